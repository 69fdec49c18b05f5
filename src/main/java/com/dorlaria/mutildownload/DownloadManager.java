/*
 * Runs multi-threaded downloads as one process-wide manager that keys each running Downloader by a
 * caller tag. init must come first: it creates the thread-info store, a fixed thread pool shared
 * by all downloads and a status delivery built on the main-looper Handler. Each download can use
 * its own CallBack, or use DownLoadCallBacks registered here, which vCallBack fans every event out
 * to. Downloaders report their end through onDestroyed, which frees their tag; pause and cancel
 * also drop the tag from the map. Progress and paused state are read from the persisted per-thread
 * rows, not from the map.
 */
package com.dorlaria.mutildownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlaria.app.VPClient;
import com.dorlaria.mutildownload.db.ThreadInfo;
import com.dorlaria.mutildownload.db.ThreadInfoDao;
import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.mutildownload.interfaces.DownloadResponse;
import com.dorlaria.mutildownload.interfaces.DownloadStatusDelivery;
import com.dorlaria.mutildownload.interfaces.Downloader;
import com.dorlaria.mutildownload.interfaces.impl.ChatFileDownloadResponseImpl;
import com.dorlaria.mutildownload.interfaces.impl.DownloadResponseImpl;
import com.dorlaria.mutildownload.interfaces.impl.DownloadStatusDeliveryImpl;
import com.dorlaria.mutildownload.interfaces.impl.DownloaderImpl;
import com.dorlaria.mutildownload.util.MutiDowL;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements Downloader.OnDownloaderDestroyedListener {

	public static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile DownloadManager sDownloadManager;
	private DownloadConfiguration mConfig;
	private ExecutorService mExecutorService;
	private DownloadStatusDelivery mDelivery;
	/**
	 * Insertion order is kept, so the pause-all and cancel-all loops visit tasks in start order.
	 */
	private Map<String, Downloader> mDownloaderMap;// key 为下载任务的 tag
	private ThreadInfoDao threadInfoDao;
	private List<DownLoadCallBack> downLoadCallBack;// 已注册的下载回调

	public static DownloadManager getInstance() {
		if (sDownloadManager == null) {
			synchronized (DownloadManager.class) {
				if (sDownloadManager == null) {
					sDownloadManager = new DownloadManager();
				}
			}
		}
		return sDownloadManager;
	}

	private DownloadManager() {
		this.mDownloaderMap = new LinkedHashMap<String, Downloader>();
		this.downLoadCallBack = new ArrayList<DownLoadCallBack>();
	}

	/**
	 * init with default DownloadConfiguration
	 */
	public void init(Context context) {
		init(context, new DownloadConfiguration());
	}

	/**
	 * init with DownloadConfiguration
	 */
	public void init(Context context, DownloadConfiguration config) {
		// For example, threadNum 5 with maxThreadNum 3 is rejected; equal values pass.
		if (config.getThreadNum() > config.getMaxThreadNum()) {
			throw new IllegalArgumentException("thread num must < max thread num");
		}
		mConfig = config;
		threadInfoDao = new ThreadInfoDao(context);

		// The pool is sized by maxThreadNum and shared, so all downloads together run at most that
		// many threads at once.
		mExecutorService = Executors.newFixedThreadPool(mConfig.getMaxThreadNum());
		mDelivery = new DownloadStatusDeliveryImpl(new Handler(Looper.getMainLooper()));
	}

	/**
	 * Each DownloaderImpl gets this manager as its destroy listener; removing the entry lets check
	 * accept the same tag again.
	 */
	@Override
	public void onDestroyed(String key, Downloader downloader) {
		if (mDownloaderMap.containsKey(key)) {
			mDownloaderMap.remove(key);
		}
	}

	/**
	 * download task
	 */
	public void sieDownload(DownloadRequest request, String tag, CallBack callBack) {
		// check skips a tag that is already running and throws if the tag is still mapped but not
		// running.
		if (check(tag)) {
			DownloadResponse response = new DownloadResponseImpl(mDelivery, callBack);
			Downloader downloader = new DownloaderImpl(request, response, mExecutorService, threadInfoDao, tag, mConfig, this);
			mDownloaderMap.put(tag, downloader);
			downloader.start();
		}
	}

	// 将下载状态分发给所有已注册的回调
	DownLoadCallBack vCallBack = new DownLoadCallBack() {

		public void onStarted(String key) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onStarted(key);
			}
		}

		public void onProgress(String key, long finished, long length, int percent) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onProgress(key, finished, length, percent);
			}
		}

		public void onFailed(String key, DownloadException e) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onFailed(key, e);
			}
		}

		public void onDownloadPaused(String key) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onDownloadPaused(key);
			}
		}

		public void onDownloadCanceled(String key) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onDownloadCanceled(key);
			}
		}

		public void onConnecting(String key) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onConnecting(key);
			}
		}

		public void onConnected(String key, long total, boolean isRangeSupport) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onConnected(key, total, isRangeSupport);
			}
		}

		public void onCompleted(String key) {
			if (downLoadCallBack == null || downLoadCallBack.size() <= 0 || StringUtils.isNullOrEmpty(key)) {
				return;
			}
			for (int i = 0; i < downLoadCallBack.size(); i++) {
				downLoadCallBack.get(i).onCompleted(key);
			}
		}

	};

	/**
	 * download task
	 */
	public void sieDownload(DownloadRequest request, String tag, DownLoadCallBack callBack) {
		// Registering before check means a caller attaching to a tag already running through this
		// overload still receives its events via vCallBack.
		registerCallBack(callBack);
		if (check(tag)) {
			// No per-request CallBack is passed; events reach callers only through vCallBack.
			DownloadResponse response = new ChatFileDownloadResponseImpl(mDelivery, null, tag, vCallBack);
			Downloader downloader = new DownloaderImpl(request, response, mExecutorService, threadInfoDao, tag, mConfig, this);
			mDownloaderMap.put(tag, downloader);
			downloader.start();
		}
	}

	/**
	 * pause download task with tag
	 * 
	 * @param tag
	 */
	public void siePause(String tag) {
		// The entry is removed even when the downloader was not running, so the same tag can be
		// started again right away.
		if (mDownloaderMap.containsKey(tag)) {
			Downloader downloader = mDownloaderMap.get(tag);
			if (downloader != null) {
				if (downloader.isRunning()) {
					downloader.pause();
				}
			}
			mDownloaderMap.remove(tag);
		}
	}

	/**
	 * cancel download task with tag
	 * 
	 * @param tag
	 */
	public void sieCancel(String tag) {
		if (mDownloaderMap.containsKey(tag)) {
			Downloader downloader = mDownloaderMap.get(tag);
			if (downloader != null) {
				downloader.cancel();
			}
			mDownloaderMap.remove(tag);
		}
	}

	/**
	 * Unlike siePause, entries stay in the map here; they leave through onDestroyed.
	 */
	public void siePauseAll() {
		Collection<Downloader> downloaders = mDownloaderMap.values();
		for (Downloader downloader : downloaders) {
			if (downloader != null) {
				if (downloader.isRunning()) {
					downloader.pause();
				}
			}
		}
	}

	/**
	 * Only running downloaders are cancelled here, while sieCancel cancels regardless of state.
	 */
	public void sieCancelAll() {
		Collection<Downloader> downloaders = mDownloaderMap.values();
		for (Downloader downloader : downloaders) {
			if (downloader != null) {
				if (downloader.isRunning()) {
					downloader.cancel();
				}
			}
		}
	}

	/**
	 * get download progress with tag
	 * 
	 * @param tag
	 * @return the download info, or null if none is stored
	 */
	public DownloadInfo getDownloadProgress(String tag) {

		// Sums over every thread row of the task; e.g. ranges 0-500 and 500-1000 with 200 and 300
		// finished give finished 500, total 1000 and progress 50.
		List<ThreadInfo> threadInfos = threadInfoDao.getThreadInfos(tag);
		if (!threadInfos.isEmpty()) {
			long finished = 0;
			long total = 0;
			for (ThreadInfo threadInfo : threadInfos) {
				finished += threadInfo.getFinished();
				total += threadInfo.getEnd() - threadInfo.getStart();
			}
			// Multiplying by 100 in long before dividing keeps integer precision, e.g. 333 of 1000
			// gives 33.
			int progress = (int) (finished * 100L / total);
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setFinished(finished);
			downloadInfo.setLength(total);
			downloadInfo.setProgress(progress);
			return downloadInfo;
		}
		return null;
	}

	/**
	 * Returns true when the tag is free, including a mapped null value.
	 */
	private boolean check(String key) {
		if (mDownloaderMap.containsKey(key)) {
			Downloader downloader = mDownloaderMap.get(key);
			if (downloader != null) {
				if (downloader.isRunning()) {
					MutiDowL.w("Task has been started!");
					return false;
				} else {
					throw new IllegalStateException("Downloader instance with same tag has not been destroyed!");
				}
			}
		}
		return true;
	}

	/**
	 * 判断是否正在下载
	 * 
	 * @param key
	 * @return 如果下载器中含有正在下载的的信息，那么即返回true
	 */
	public boolean isDownLoading(String key) {
		// False when the tag is unknown, since a paused or cancelled task is removed from the map.
		if (mDownloaderMap.containsKey(key)) {
			Downloader downloader = mDownloaderMap.get(key);
			if (downloader != null) {
				return downloader.isRunning();
			}
		}
		return false;
	}

	/**
	 * 判断是否是暂停状态
	 * 
	 * 暂停状态，自然就在数据库里有数据信息咯
	 * 
	 * @param key
	 * @return 数据库里是否有该任务的下载信息
	 */
	public boolean isPause(String key) {
		// Any stored thread row counts as paused, whether or not a downloader is mapped; before
		// init this returns false.
		boolean isPause = false;
		if (threadInfoDao != null) {
			// 取得的是单个任务的多个线程的下载信息
			List<ThreadInfo> threadInfos = threadInfoDao.getThreadInfos(key);
			if (threadInfos != null && threadInfos.size() > 0) {
				isPause = true;
			}
		}
		return isPause;
	}

	/**
	 * 是否已注册该回调
	 * 
	 * @param object
	 */
	private boolean isCallBackRegistered(Object object) {
		boolean isCallBack = false;
		// Matches by identity, so two equal but distinct callbacks can both be registered.
		for (DownLoadCallBack obj : downLoadCallBack) {
			if (obj == object) {
				isCallBack = true;
				break;
			}
		}
		return isCallBack;
	}

	/**
	 * 注册监听
	 * 
	 * @param object
	 */
	public void registerCallBack(DownLoadCallBack object) {
		if (object != null && !isCallBackRegistered(object)) {
			downLoadCallBack.add(object);
		}
	}

	/**
	 * 注销监听
	 * 
	 * @param object
	 */
	public void unregisterCallBack(DownLoadCallBack object) {
		if (object == null || downLoadCallBack == null || downLoadCallBack.size() == 0) {
			return;
		}
		// Removes only the first identical entry and stops.
		for (int i = 0; i < downLoadCallBack.size(); i++) {
			if (downLoadCallBack.get(i) == object) {
				downLoadCallBack.remove(i);
				break;
			}
		}
	}

	/**
	 * 是否存在下载信息
	 * 
	 * @param key
	 */
	public boolean isExistDownloadInfo(String key) {
		boolean isExistDownloadInfo = false;
		// Opens its own ThreadInfoDao from the application context, so unlike isPause it works
		// before init.
		List<ThreadInfo> list = new ThreadInfoDao(VPClient.getInstance().getApplicationContext()).getThreadInfos(key);
		if (list != null && !list.isEmpty()) {
			isExistDownloadInfo = true;
		}
		return isExistDownloadInfo;
	}

}
