/*
 * Keeps one shared player and one shared recorder for voice messages behind a lazily built
 * singleton. playAudio reuses a MediaPlayer until stopAudio releases it and drops the reference.
 * Recording goes through a lazily built MyAudioRecorder: start calls prepare then startRecording,
 * and stop calls stopRecording, optionally encodes the result, then releases. Stop listeners are
 * kept in an identity-checked list and are told on every stopAudio.
 */
package com.dorlaria.chat.util;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.chat.interfaces.IRecordListener;
import com.dorlaria.record.MyAudioRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放工具类
 */
public class MediaUtil {
    /**
     * Created on first getInstance and kept for the process.
     */
    private static MediaUtil instance;
    /**
     * Entries are compared by reference, and each one is called on every stopAudio.
     */
    private List<AudioStopListener> audioStopListeners = new ArrayList<AudioStopListener>();
    /**
     * Reused across playAudio calls through reset; stopAudio releases it and sets it to null, so
     * the next call builds a new one.
     */
    MediaPlayer mPlayer = null;
    AudioTrack mTrack = null;
    /**
     * Built on demand by playAudio when voice recognition is enabled, or by either startRecord.
     * The stop and encode methods do nothing while it is null.
     */
    MyAudioRecorder mAudioRecorder = null;

    public interface AudioStopListener {
        void onAudioStop();
    }

    /**
     * The synchronized keyword stops two threads that arrive together from each building an
     * instance.
     */
    public synchronized static MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    /**
     * Both branches run the same reset, setDataSource, synchronous prepare and start steps. The
     * enabled branch only builds the recorder first. Any exception, such as a bad url, is printed
     * and turns the result false. The completion listener is attached after start, and a null
     * listener leaves any earlier one in place.
     */
    public boolean playAudio(String url, MediaPlayer.OnCompletionListener listener) {
        boolean isSuccess = true;
        if (AppConfigConstance.isVoiceRegnizeEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new MyAudioRecorder();
            }
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            try {
                // reset puts a reused player back in its idle state, which setDataSource requires
                // after an earlier playback.
                mPlayer.reset();
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                if (null != listener) {
                    mPlayer.setOnCompletionListener(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        } else {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            try {
                mPlayer.reset();
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                if (null != listener) {
                    mPlayer.setOnCompletionListener(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Removes from the stop-listener list the first entry that is the same object as listener, if
     * there is one.
     */
    public void removeCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (audioStopListeners != null && audioStopListeners.size() > 0) {
            for (int i = 0; i < audioStopListeners.size(); i++) {
                if (listener == audioStopListeners.get(i)) {
                    audioStopListeners.remove(i);
                    break;
                }
            }
        } else {
            return;
        }
    }


    /**
     * Listeners are told before playback stops. The player is stopped only while playing, but it is
     * released and its reference dropped in every case, so the next playAudio builds a new one.
     * mTrack is stopped only when voice recognition is enabled and is not reset to null.
     */
    public void stopAudio() {
        if (audioStopListeners != null && audioStopListeners.size() > 0) {
            for (int i = 0; i < audioStopListeners.size(); i++) {
                audioStopListeners.get(i).onAudioStop();
            }
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        if (mTrack != null) {
            if (AppConfigConstance.isVoiceRegnizeEnable) {
                mTrack.stop();
                mTrack.release();
            }
        }
        mPlayer = null;
    }

    /**
     * 激活并开始录音
     *
     * @see MyAudioRecorder#prepare()
     */
    public void startRecord() {
        // The recorder is built on first use, and prepare must come before startRecording.
        if (mAudioRecorder == null) {
            mAudioRecorder = new MyAudioRecorder();
        }
        mAudioRecorder.prepare();
        mAudioRecorder.startRecording();
    }

    public void startRecord(IRecordListener mRecordListener) {
        if (mAudioRecorder == null) {
            mAudioRecorder = new MyAudioRecorder();
        }
        // The listener is registered before prepare and startRecording are called.
        mAudioRecorder.registerRecordListener(mRecordListener);
        mAudioRecorder.prepare();
        mAudioRecorder.startRecording();
    }

    /**
     * 停止录音
     *
     * @return 返回录音文件地址，如果录音未在进行则返回null
     * @see MyAudioRecorder#stopRecording()
     */
    public String stopRecord() {
        String resultFileName = null;
        // Encoding and release happen only while the recorder reports running. Otherwise null
        // comes back and nothing changes.
        if (mAudioRecorder != null && mAudioRecorder.isRunning()) {
            String pcmFileName = mAudioRecorder.stopRecording();
            resultFileName = mAudioRecorder.enCodeRecodeFile(pcmFileName);
            mAudioRecorder.release();
        }
        return resultFileName;
    }

    public String stopRecord(IRecordListener mRecordListener) {
        String resultFileName = null;
        // The listener is unregistered only inside this branch, so it stays registered when no
        // recording was running.
        if (mAudioRecorder != null && mAudioRecorder.isRunning()) {
            String pcmFileName = mAudioRecorder.stopRecording();
            resultFileName = mAudioRecorder.enCodeRecodeFile(pcmFileName);
            mAudioRecorder.release();
            mAudioRecorder.unregisterRecordListener(mRecordListener);
        }
        return resultFileName;
    }

    /**
     * Returns the path from stopRecording without encoding it. That path can later be passed to
     * encodeRecodeFile.
     */
    public String stopRecordWithoutEncode(IRecordListener mRecordListener) {
        String resultFileName = null;
        if (mAudioRecorder != null && mAudioRecorder.isRunning()) {
            resultFileName = mAudioRecorder.stopRecording();
            mAudioRecorder.release();
            mAudioRecorder.unregisterRecordListener(mRecordListener);
        }
        return resultFileName;
    }

    public String stopRecordWithoutEncode() {
        String resultFileName = null;
        if (mAudioRecorder != null && mAudioRecorder.isRunning()) {
            resultFileName = mAudioRecorder.stopRecording();
            mAudioRecorder.release();
        }
        return resultFileName;
    }


    /**
     * 只编码录音文件
     */
    public void encodeRecodeFile(String pcmFileName, final IEncodeRecodeFileListener encodeRecodeListener) {
        // No task starts, and the listener is never called, when the path is empty, the file does
        // not exist, or no recorder has been built.
        if (!TextUtils.isEmpty(pcmFileName)) {
            File f = new File(pcmFileName);
            if (f.exists() && mAudioRecorder != null) {
                AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Runs on the AsyncTask worker thread and reads the recorder field when it
                        // runs, not when the task was made.
                        String encodeFilePath = mAudioRecorder.enCodeRecodeFile(params[0]);
                        return encodeFilePath;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (encodeRecodeListener != null) {
                            // onPostExecute runs on the main thread, so the listener gets the
                            // encoded path there.
                            encodeRecodeListener.encodeFinsh(s);
                        }
                    }
                };
                task.execute(pcmFileName);
            }
        }
    }


    public interface IEncodeRecodeFileListener {
        void encodeFinsh(String encodeFilePath);
    }

    public void removeRecordListener(IRecordListener mRecordListener) {
        if (mAudioRecorder != null) {
            mAudioRecorder.unregisterRecordListener(mRecordListener);
        }
    }

    /**
     * 判断指定的语音停止监听器是否已经注册
     *
     * @param listener 指定的监听器
     * @return true已经注册,否则未注册.
     */
    private boolean isAudioStopListenerRegisted(Object listener) {
        boolean registed = false;
        // Reference equality, so an equal but different listener object counts as not registered.
        for (AudioStopListener listenerTemp : audioStopListeners) {
            if (listenerTemp == listener) {
                registed = true;
                break;
            }
        }
        return registed;
    }


    public void registerAudioStopListener(AudioStopListener listener) {
        // The registration check keeps each listener in the list at most once.
        if (!isAudioStopListenerRegisted(listener)) {
            audioStopListeners.add(listener);
        }
    }

    public void unregisterAudioStopListener(AudioStopListener listener) {
        // Removes only the first entry that is the same object; an unknown listener leaves the
        // list unchanged.
        for (int i = 0; i < audioStopListeners.size(); i++) {
            AudioStopListener listenerTemp = audioStopListeners.get(i);
            if (listenerTemp == listener) {
                audioStopListeners.remove(i);
                break;
            }
        }
    }

}
