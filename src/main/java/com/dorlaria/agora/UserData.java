/*
 * Plain holder of one user's id and of whether that user's video and audio are muted, with a
 * getter and setter for each field and no other logic.
 */
package com.dorlaria.agora;

public class UserData {
    private int userId;
    private boolean videoMute;
    private boolean audioMute;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }
}
