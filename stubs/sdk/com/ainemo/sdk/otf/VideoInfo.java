// Stand-in for the Xiaoyu (ainemo) video SDK's participant stream info, for local runs and tests.
package com.ainemo.sdk.otf;

public class VideoInfo {
    int participantId;
    String dataSourceID;
    String remoteName;
    boolean content;
    boolean audioMute;
    boolean videoMute;

    public int getParticipantId() {
        return participantId;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }
}
