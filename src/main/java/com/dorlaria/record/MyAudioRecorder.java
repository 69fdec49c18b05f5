/*
 * Records microphone audio as raw 16 kHz mono 16-bit PCM and can wrap a finished recording in a
 * WAV file. Callers run prepare, then startRecording, which starts a thread that copies
 * AudioRecord reads into a new timestamped .pcm file. The thread runs until stopRecording clears
 * the volatile running flag and joins it. release frees the AudioRecord, and prepare calls it
 * first. enCodeRecodeFile then copies a .pcm file behind a 44-byte WAV header into a .wav file
 * next to it.
 */
package com.dorlaria.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.interfaces.IRecordListener;
import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音：AudioRecord 录 16kHz 单声道 16 位 PCM 到 .pcm 文件，enCodeRecodeFile 把它封装成 .wav
 */
public class MyAudioRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord;
    private int bufferSize;
    private String pcmFile;
    private volatile boolean running;
    private Thread recordThread;
    /**
     * Duplicate registrations are ignored, and unregistering an unknown listener does nothing.
     */
    private final List<IRecordListener> listeners = new ArrayList<>();

    public void registerRecordListener(IRecordListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterRecordListener(IRecordListener listener) {
        listeners.remove(listener);
    }

    /**
     * Uses the configured audio root and falls back to the app cache directory when that is null.
     * mkdirs creates the folder before a file is opened in it.
     */
    private static File audioDir() {
        File dir = FilePathConstants.APP_AUDIO_ROOT_PATH != null ? new File(FilePathConstants.APP_AUDIO_ROOT_PATH)
                : VPClient.getInstance().getApplicationContext().getCacheDir();
        dir.mkdirs();
        return dir;
    }

    /**
     * 建好录音器和本次的 pcm 文件名
     */
    public void prepare() {
        // Releasing first lets prepare be called again without leaking the previous AudioRecord.
        release();
        // getMinBufferSize can return a negative error code or a small size. The 2048-byte floor
        // keeps both the record buffer and the read buffer at 2048 bytes or more, i.e. 1024 16-bit
        // samples or 64 ms at 16 kHz.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Each prepare picks a new file named after the current millisecond time, so successive
        // recordings do not overwrite each other unless they start in the same millisecond.
        pcmFile = new File(audioDir(), "rec_" + System.currentTimeMillis() + ".pcm").getAbsolutePath();
    }

    public void startRecording() {
        // Without a successful prepare, or if the microphone could not be initialized, this
        // silently does nothing and running stays false.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        audioRecord.startRecording();
        // Set before the thread starts so that its loop does not exit at once.
        running = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[bufferSize];
                OutputStream os = null;
                try {
                    os = new FileOutputStream(pcmFile);
                    // The loop checks running only between reads, so stopRecording may wait until
                    // the current read returns.
                    while (running) {
                        int n = audioRecord.read(buf, 0, buf.length);
                        // Reads that return 0 or a negative error code are skipped, not written.
                        if (n > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    close(os);
                }
            }
        });
        recordThread.start();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return 本次录音的 pcm 文件路径
     */
    public String stopRecording() {
        // Clearing running ends the writer loop. The join waits up to 2 s, so the pcm file is
        // normally closed before its path is returned.
        running = false;
        try {
            if (recordThread != null) {
                recordThread.join(2000);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        recordThread = null;
        // The device is stopped only after the writer thread has finished or the wait has timed
        // out.
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        // The path is returned even if nothing was recorded, and it is null if prepare never ran;
        // enCodeRecodeFile returns null for a missing file.
        return pcmFile;
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * pcm 加上 WAV 头存为同名 .wav，返回其路径；失败返回 null
     */
    public String enCodeRecodeFile(String pcmPath) {
        File pcm = pcmPath == null ? null : new File(pcmPath);
        if (pcm == null || !pcm.exists()) {
            return null;
        }
        // Only a trailing .pcm is stripped; e.g. rec_123.pcm becomes rec_123.wav, while a name
        // without that suffix just gains .wav.
        File wav = new File(pcm.getParentFile(), pcm.getName().replaceAll("\\.pcm$", "") + ".wav");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(pcm);
            os = new FileOutputStream(wav);
            // The header's size fields come from the pcm length measured before copying.
            os.write(wavHeader(pcm.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return wav.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Builds the standard 44-byte little-endian PCM WAV header. For 32000 bytes of data (one
     * second), it holds RIFF size 32036, fmt chunk size 16, format 1 (PCM), 1 channel, 16000 Hz,
     * byte rate 32000, block align 2, 16 bits and data size 32000.
     */
    private static byte[] wavHeader(long dataLen) {
        int channels = 1, bits = 16;
        long byteRate = (long) SAMPLE_RATE * channels * bits / 8;
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        long riffLen = dataLen + 36;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, riffLen);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        // Bytes 21, 23, 33 and 35 stay 0 as the high bytes of these 16-bit fields.
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * bits / 8);
        h[34] = (byte) bits;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLen);
        return h;
    }

    /**
     * Writes the low 32 bits in little-endian order; e.g. 32036 (0x7D24) gives 24 7D 00 00.
     */
    private static void putInt(byte[] b, int off, long v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
        b[off + 2] = (byte) ((v >> 16) & 0xff);
        b[off + 3] = (byte) ((v >> 24) & 0xff);
    }

    /**
     * Close errors are swallowed so that cleanup in finally blocks cannot hide the original
     * outcome.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
