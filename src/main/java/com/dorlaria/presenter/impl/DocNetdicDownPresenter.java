/*
 * Drives the single-file download screen of the net disk. On attach it fills the size label and
 * the button text, then asks the model for the user's rights on the file. A tap on download does
 * one of two things: it starts a DownloadTask through DownloadTaskManager, or, once isDownFish is
 * set, it hands the saved file to another app. Progress reaches the view along two paths, the
 * task's own listener and DownloadEvent objects passed to onEventMainThread. Both paths set
 * isDownFish when done. The task field is shared by stop, cancel and continue, which do nothing
 * until a download has been started.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.model.impl.CommNetdicModel;
import com.dorlaria.mutildownload.interfaces.TaskListener;
import com.dorlaria.mutildownload.manager.DownloadTask;
import com.dorlaria.mutildownload.manager.DownloadTaskManager;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicDownPresenter;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicDownView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DocNetdicDownPresenter implements IDocNetdicDownPresenter {
	private IDocNetdicDownView downView;
	protected ICommNetdicModel netdicModel;
	/**
	 * Null until downDocNetdicFile starts a download. It is kept after stop or cancel, so
	 * continueDownNetdicFile can restart the same task.
	 */
	protected DownloadTask task;
	protected long downloadSrcId = System.currentTimeMillis();//下载源id
	/**
	 * Switches downDocNetdicFile from starting a download to opening the stored file. It is set by
	 * both completion paths and by setDownFish.
	 */
	public boolean isDownFish = false;//文件是否下载完成
	private Context context;

	@Override
	public void attachView(IDocNetdicDownView view, Context context) {
		this.downView = view;
		// context must be stored before initValue runs, because initValue reads string resources
		// through it.
		this.context = context;
		initValue();
		netdicModel = new CommNetdicModel();
		downView.showMark(context.getString(R.string.netdic_get_detail_str));
		// Asks for the current user's rights on this file. The numeric user id is turned into a
		// String for the call.
		netdicModel.queryFileUserPower(FolderContants.REQUESTFLAG_FILEPOWER_ACTIVITY,downView.getDocNetdicValue().fId, VPClient.getUserId()+"","");
	}


	private void initValue() {
		DocNetdicBean bean = downView.getDocNetdicValue();
		// fileSize holds a byte count as text. An empty value leaves the size label as it is, and
		// a non-numeric one makes Long.parseLong throw.
		if(!TextUtils.isEmpty(bean.fileSize)){
			String fileSize = bean.fileSize;
			String fileSizeString = FormetFileSize(Long.parseLong(fileSize));
			downView.getFileSizeTv().setText(fileSizeString);
		}

		downView.getDownBtn().setText(context.getString(R.string.netdic_bottom_pop_donw));
	}

	/**
	 * Picks the largest binary unit the size reaches (1024, 1024², 1024³) and prints the scaled
	 * value with two decimals. For example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB".
	 */
	private String FormetFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		// Zero is returned early as "0B", since the "#.00" pattern would print 0 as ".00".
		if (fileSize == 0) {
			return fileSizeString;
		}
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	@Override
	public void registerRequestHandler() {
	}

	@Override
	public void onEventMainThread(Object object) {
		if (object instanceof DownloadEvent) {
			downView.getDownLoadProgressBar().setVisibility(View.VISIBLE);
			DownloadEvent evt = (DownloadEvent)object;
			// progress is a fraction, so 1.0 or more counts as finished and the button becomes the
			// open-in-another-app action.
			if ((evt.progress * 100) >= 100) {
				 isDownFish = true;
				downView.getDownBtn().setText(context.getString(R.string.netdic_open_in_other_app));
				downView.getDownLoadInfoRL().setVisibility(View.GONE);
				downView.getDownBtn().setVisibility(View.VISIBLE);
			} else if (evt.progress < 0) {
				//下载失败
			} else {
				// A fraction of 0.42 becomes 42.0, and the bar is set to 42.
				Float progressPercent = evt.progress * 100;
				downView.getDownLoadProgressBar().setVisibility(View.VISIBLE);
				downView.getDownLoadInfoRL().setVisibility(View.VISIBLE);
				downView.getDownLoadProgressBar().setProgress(progressPercent.intValue());
			}
		}
	}

	@Override
	public void onDoClick(View mark) {
	}

	/**
	 * 停止下载
	 */
	@Override
	public void stopDownNetdic() {
		// stop, cancel and continue only swap which controls are visible. The download row and the
		// continue button alternate, so only one of them shows at a time.
		if(task!=null){
			task.stop();
			downView.getDownLoadInfoRL().setVisibility(View.GONE);
			downView.getDownBtn().setVisibility(View.GONE);
			downView.getContinueDownBtn().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 取消下载
	 */
	@Override
	public void cancelDownNetdic() {
		// Cancel only acts while the task is running; on a stopped task it changes nothing.
		if(task!=null && task.isDownloading()){
			task.cancel();
			downView.getDownLoadInfoRL().setVisibility(View.GONE);
			downView.getDownBtn().setVisibility(View.GONE);
			downView.getContinueDownBtn().setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void continueDownNetdicFile() {
		if(task!=null){
			task.restart();
			downView.getDownLoadInfoRL().setVisibility(View.VISIBLE);
			downView.getDownBtn().setVisibility(View.GONE);
			downView.getContinueDownBtn().setVisibility(View.GONE);
		}
	}

	/**
	 * 下载文档
	 * @param docBean
	 */
	@Override
	public void downDocNetdicFile(WpFilesData docBean) {
		if(!isDownFish){
			// The URL check comes first, so a bad path neither creates the directory nor registers
			// a task.
			if(!isRealNetHttp(docBean)){
				ToastUtils.showShortToastCenter(context.getString(R.string.netdic_net_is_not_right));
				return;
			}
			String filePath = FilePathConstants.DOC_NETDIC_FILE_PATH;
			File finalFile = new File(filePath);
			// mkdir creates only the last path segment, so the parent directories must already
			// exist.
			if(!finalFile.exists()){
				finalFile.mkdir();//不存在就创建目录
			}
			// The remote path serves as both the URL and the extra httpUrl value, and the file
			// name is used as the task id.
			task = downLoadNetdicFile(docBean.filePath,filePath,docBean.fileName,docBean.filePath);
			downView.getDownLoadProgressBar().setVisibility(View.VISIBLE);
			downView.getDownBtn().setVisibility(View.GONE);
		}else{
			String filePath = FilePathConstants.DOC_NETDIC_FILE_PATH;
			// The path is built by plain string concatenation of the download directory and the
			// file name, matching where the task saved it.
			openFile(context,filePath+docBean.fileName);
		}

	}
	/**
	 * 判断是否是一个真实的http请求URL
	 * @param bean
	 * @return
     */
	private boolean isRealNetHttp(WpFilesData bean){
		boolean isNetHttp = false;
		String reg = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
		Pattern pattern = Pattern.compile(reg);
		if(bean!=null){
			String httpUrl = bean.filePath;
			if(!TextUtils.isEmpty(httpUrl)){
				if(pattern.matcher(httpUrl).matches()){
					isNetHttp = true;
				}
			}
		}
		return isNetHttp;
	}

	/**
	 * 调用第三方app打开文档
	 * @param context 上下文
	 * @param path 完整路径名称
     */
	public static void openFile(Context context, String path){
		File file = new File(path);
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		String mimeType = DownloadActivity.getMIMEType(file);
		// If no installed app handles the MIME type, or the file URI is refused, startActivity
		// throws and the failure is logged.
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Log.e("kecai", "open file failed: " + e.getMessage());
		}
	}

	/**
	 * 下载文档
	 * @param url
	 * @param dir
	 * @param taskId
	 * @param httpUrl 网络路径
	 * @return
     */
	private DownloadTask downLoadNetdicFile(String url, String dir,String taskId,Object httpUrl) {
		// The manager creates and tracks the task. The listener is attached before start, so the
		// first start and progress callbacks already reach the view.
		DownloadTask downloadTask = DownloadTaskManager.
				getInstance().
				addTask(url, dir, taskId, httpUrl);
		downloadTask.registerTaskListener(new TaskListener() {
			@Override
			public void notifyProgress(String taskId, int progress, long downloadedLength, long fileLength) {
				// The listener's int progress goes to the bar directly, unlike the event path,
				// which scales a fraction by 100.
				downView.getDownLoadProgressBar().setProgress(progress);
			}

			@Override
			public void notifyProgressInBackThread(String taskId, int progress, long downloadedLength, long fileLength) {

			}

			@Override
			public void notifyFinish(String taskId, String dir, String url, long fileLength) {
				// Mirrors the finished branch of onEventMainThread and adds a success toast. From
				// now on the download button opens the file instead.
				isDownFish = true;
				downView.getDownBtn().setText(context.getString(R.string.netdic_open_in_other_app));
				downView.getDownLoadInfoRL().setVisibility(View.GONE);
				downView.getDownBtn().setVisibility(View.VISIBLE);
				ToastUtils.showShortToastCenter(context.getString(R.string.netdic_down_load_success_str));
			}

			@Override
			public void notifyError(String taskId, Exception e) {
				Log.e("kecai",taskId+"----"+e.getMessage());
				// On error the bar and the info row are hidden and the download button comes back,
				// so the user can start again.
				downView.getDownLoadProgressBar().setVisibility(View.GONE);
				downView.getDownLoadInfoRL().setVisibility(View.GONE);
				downView.getDownBtn().setVisibility(View.VISIBLE);
			}

			@Override
			public void notifyStart(String taskId, String dir, String url, long fileLength, long downLength, int downStatus) {
				downView.getDownLoadProgressBar().setVisibility(View.VISIBLE);
				downView.getDownLoadInfoRL().setVisibility(View.VISIBLE);
			}
		});
		DownloadTaskManager.getInstance().start(downloadTask);
		return downloadTask;
	}


	/**
	 * Lets the screen mark the file as already present, or clear the flag, before the next button
	 * tap.
	 */
	public void setDownFish(boolean downFish) {
		isDownFish = downFish;
	}
}
