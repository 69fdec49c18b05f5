/*
 * Holds chat messages whose attached files are still uploading, and sends each message once all of
 * its files are up. addFileMsgInfo maps a file clientId to its message and subscribes to upload
 * events. Each event is looked up by that id: progress is relayed to listeners, and a completed
 * file has its remote path written into the message JSON. The message goes out through the request
 * manager once no other file of it remains. A failed file marks the message failed and drops all
 * of its entries, and the EventBus subscription lasts only while the map is non-empty.
 */
package com.dorlaria.chat.manager;

import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.UploadNotifyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带文件的消息：文件上传完后把远程路径写进消息并发送；进度、成功、失败通知给聊天界面
 */
public class UploadFileMsgManager {

    /**
     * These are matched case-insensitively against UploadNotifyEvent.eventType.
     */
    public static final String ACTION_COMPLETE = "com.sie.mp.file.upload.complete";
    public static final String ACTION_PROGRESS = "com.sie.mp.file.upload.updateProgress";
    public static final String ACTION_EXCEPTION = "com.sie.mp.file.upload.exception";

    public interface UploadMsgListener {
        void onUploadProgressListener(String flag, AbstractMsgHis his, int pro);

        void onUploadMsgSuccessListener(String flag, AbstractMsgHis his);

        void onUploadMsgFailListener(String flag, String errMsg, AbstractMsgHis his);
    }

    /**
     * 文件 clientId -> 等它上传的消息
     */
    protected Map<String, AbstractMsgHis> fileMsgMap = new HashMap<>();
    protected List<UploadMsgListener> listeners = new ArrayList<>();

    public UploadFileMsgManager() {
    }

    public void registerUploadMsgListener(UploadMsgListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterUploadMsgListener(UploadMsgListener listener) {
        listeners.remove(listener);
    }

    public void addFileMsgInfo(String fileClientId, AbstractMsgHis his, String moduleType) {
        if (TextUtils.isEmpty(fileClientId) || his == null) {
            return;
        }
        // A moduleType already set on the message takes precedence over the argument.
        if (TextUtils.isEmpty(his.moduleType)) {
            his.moduleType = moduleType;
        }
        fileMsgMap.put(fileClientId, his);
        // 只在有等待上传的消息时监听上传事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Every removal goes through here, so the EventBus registration ends as soon as the last
     * waiting message is gone.
     */
    protected AbstractMsgHis removeFileMsg(String fileClientId) {
        AbstractMsgHis his = fileMsgMap.remove(fileClientId);
        if (fileMsgMap.isEmpty() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        return his;
    }

    /**
     * 文件上传失败：消息记为发送失败
     */
    public void notifyFileError(String fileClientId, String errMsg) {
        AbstractMsgHis his = removeFileMsg(fileClientId);
        if (his == null) {
            return;
        }
        his.sendState = "ERROR";
        // Drops the message's other file entries too, such as a video's thumbnail, so their later
        // events find nothing and the failed message is never sent. It iterates over a copy of the
        // keys because removeFileMsg changes the map.
        for (String key : new ArrayList<>(fileMsgMap.keySet())) {
            if (his.equals(fileMsgMap.get(key))) {
                removeFileMsg(key);
            }
        }
        VPIMClient.getInstance().removePendingMsg(his.clientId);
        DBSyncHandler.push(8, his);
        // Listeners are called from a copy so that one may unregister itself inside its callback.
        for (UploadMsgListener l : new ArrayList<>(listeners)) {
            l.onUploadMsgFailListener(fileClientId, errMsg, his);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadNotifyEvent event) {
        if (event == null || event.clientId == null) {
            return;
        }
        String fileClientId = String.valueOf(event.clientId);
        AbstractMsgHis his = fileMsgMap.get(fileClientId);
        if (his == null) {
            return;
        }
        if (ACTION_PROGRESS.equalsIgnoreCase(event.eventType) || "PROGRESS".equalsIgnoreCase(event.eventType)) {
            // For the percent complete, 512 of 2048 bytes gives 25, and a total of 0 reports 0
            // instead of dividing by zero.
            int pro = event.totalSize > 0 ? (int) (event.uploadSize * 100 / event.totalSize) : 0;
            for (UploadMsgListener l : new ArrayList<>(listeners)) {
                l.onUploadProgressListener(fileClientId, his, pro);
            }
        } else if (ACTION_COMPLETE.equalsIgnoreCase(event.eventType)) {
            // This is removed before the containsValue check so that this file no longer counts as
            // pending for its message.
            removeFileMsg(fileClientId);
            setWebPath(his, DbOperationUtils.getMpPhysicalFilesByClientId(fileClientId));
            // 同一消息的其他文件（如视频的缩略图）都传完才发送
            if (!fileMsgMap.containsValue(his)) {
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(his, VPClient.getUserId(), his.clientId);
                for (UploadMsgListener l : new ArrayList<>(listeners)) {
                    l.onUploadMsgSuccessListener(fileClientId, his);
                }
            }
        } else if (ACTION_EXCEPTION.equalsIgnoreCase(event.eventType)) {
            notifyFileError(fileClientId, null);
        }
    }

    /**
     * 消息内容 JSON 中文件 clientId 键与路径键的对应（图片/文件/语音、位置截图、视频、视频缩略图）
     */
    protected static final String[][] PATH_KEYS = {{"clientId", "webPath"}, {"imgClientId", "imagePath"},
            {"videoClientId", "videoWebPath"}, {"thumbnailCilentId", "thumbnailWebPath"}};

    /**
     * 消息内容 JSON 中属于该文件的本地路径换成上传后的远程路径
     */
    protected void setWebPath(AbstractMsgHis his, MpPhysicalFiles file) {
        if (file == null || TextUtils.isEmpty(file.webPath)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(his.messageContent);
            for (String[] keys : PATH_KEYS) {
                // Each key pair is tested on its own, so a file id named under several keys gets
                // every matching path set. For example, a completed upload whose clientId equals
                // videoClientId fills videoWebPath.
                if (file.clientId.equals(json.optString(keys[0]))) {
                    json.put(keys[1], file.webPath);
                }
            }
            his.messageContent = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
