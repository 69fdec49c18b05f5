package com.dorlaria.file;

import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.mutildownload.interfaces.TaskListener;
import com.dorlaria.mutildownload.manager.DownloadTask;
import com.dorlaria.mutildownload.manager.DownloadTaskManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadDownloadTest extends AppTestBase {

    public static class Completed {
        volatile UploadNotifyEvent event;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(UploadNotifyEvent e) {
            if (UploadQueueMgr.ACTION_COMPLETE.equals(e.eventType)) event = e;
        }
    }

    /** A chat file goes up through the upload queue and comes back through the file download byte for byte. */
    @Test
    public void uploadedFileDownloadsByteForByte() throws Exception {
        signIn("zhangsan", "123456");
        byte[] bytes = new byte[700 * 1024 + 13];
        new Random().nextBytes(bytes);
        String webPath = upload(bytes, "report.bin");

        // as a received file is downloaded (DocNetdicDownPresenter): a task named by the file, into the document folder
        download(DownloadTaskManager.getInstance().addTask(webPath, FilePathConstants.DOC_NETDIC_FILE_PATH, "received.bin", webPath));
        assertArrayEquals(bytes, Files.readAllBytes(new File(FilePathConstants.DOC_NETDIC_FILE_PATH, "received.bin").toPath()));
    }

    /** A download of the same name but another address replaces one still running: the file holds the new one's bytes alone. */
    @Test
    public void sameNameOtherAddressReplacesRunningDownload() throws Exception {
        signIn("zhangsan", "123456");
        byte[] first = new byte[3 * 1024 * 1024];
        byte[] second = new byte[700 * 1024];
        new Random().nextBytes(first);
        new Random().nextBytes(second);
        String firstPath = upload(first, "first.bin"), secondPath = upload(second, "second.bin");

        DownloadTaskManager.getInstance().start(DownloadTaskManager.getInstance().addTask(firstPath, FilePathConstants.DOC_NETDIC_FILE_PATH, "same.bin", firstPath));
        download(DownloadTaskManager.getInstance().addTask(secondPath, FilePathConstants.DOC_NETDIC_FILE_PATH, "same.bin", secondPath));
        waitFor(() -> false, 2000); // what else writes the file has its time
        assertArrayEquals(second, Files.readAllBytes(new File(FilePathConstants.DOC_NETDIC_FILE_PATH, "same.bin").toPath()));
    }

    /** As the chat screens send a file: a stored upload record, then the queue; returns the file's address. */
    private static String upload(byte[] bytes, String name) throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(local.toPath(), bytes);
        MpPhysicalFiles file = VPIMClient.getInstance().getDefaultUploadFile(local.getPath(), "CHAT", "FILE", null, VPClient.getUserId());
        Completed completed = new Completed();
        EventBus.getDefault().register(completed);
        UploadQueueMgr.getIntance().addPendingFile(file);
        assertTrue("upload completes", waitFor(() -> completed.event != null, 20000));
        EventBus.getDefault().unregister(completed);
        return DbOperationUtils.getMpPhysicalFilesByClientId(completed.event.clientId).webPath;
    }

    /** Starts the task and waits until it finishes. */
    private static void download(DownloadTask task) {
        final boolean[] finished = new boolean[1];
        task.registerTaskListener(new TaskListener() {
            public void notifyStart(String id, String dir, String name, long length, long done, int progress) { }
            public void notifyProgress(String id, int progress, long done, long length) { }
            public void notifyProgressInBackThread(String id, int progress, long done, long length) { }
            public void notifyFinish(String id, String dir, String name, long length) { finished[0] = true; }
            public void notifyError(String id, Exception e) { throw new AssertionError(e); }
        });
        DownloadTaskManager.getInstance().start(task);
        assertTrue("download finishes", waitFor(() -> finished[0], 20000));
    }
}
