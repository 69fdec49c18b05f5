/*
 * Holds app feature switches as private booleans with defaults, read through is-getters and
 * changed through setters. The data-clearing switch is the only one without a setter, so within
 * this class it keeps its initial false.
 */
package com.dorlaria.beans;

/**
 * 功能 App 一些功能配置信息
 */
public class VAppConfig {
    /**
     * 是否要清理数据
     */
    private boolean clearDataEnable = false;
    /**
     * 是否开启消息发送
     */
    private boolean sendMessageEnable = true;
    /**
     * 是否开启服务工单功能
     */
    private boolean appUseServiceOrder = false;
    /**
     * 是否开启工作圈红点提醒
     */
    private boolean appUserRedPoint = false;
    /**
     * 是否开启钱包
     */
    private boolean walletEnable = false;

    /**
     * 是否开启会议功能
     */
    private boolean meetingEnable = false;

    /**
     * Defaults to true, unlike most switches here; sendMessageEnable and isSelectParent are the
     * only others that start true.
     */
    private boolean huajiaoLiveEnable = true;

    /**
     * h5离线包是否需要下载
     */
    private boolean isH5Download = false;

    private boolean isSelectParent = true;

    private boolean isVisieBranchOffice = false;

    public boolean isClearDataEnable() {
        return clearDataEnable;
    }

    public boolean isSendMessageEnable() {
        return sendMessageEnable;
    }

    public void setSendMessageEnable(boolean sendMessageEnable) {
        this.sendMessageEnable = sendMessageEnable;
    }

    public boolean isAppUseServiceOrder() {
        return appUseServiceOrder;
    }

    public void setAppUseServiceOrder(boolean appUseServiceOrder) {
        this.appUseServiceOrder = appUseServiceOrder;
    }

    public boolean isAppUserRedPoint() {
        return appUserRedPoint;
    }

    public void setAppUserRedPoint(boolean appUserRedPoint) {
        this.appUserRedPoint = appUserRedPoint;
    }

    public boolean isWalletEnable() {
        return walletEnable;
    }

    public void setWalletEnable(boolean walletEnable) {
        this.walletEnable = walletEnable;
    }

    public boolean isMeetingEnable() {
        return meetingEnable;
    }

    public void setMeetingEnable(boolean meetingEnable) {
        this.meetingEnable = meetingEnable;
    }

    public boolean isHuajiaoLiveEnable() {
        return huajiaoLiveEnable;
    }

    public void setHuajiaoLiveEnable(boolean huajiaoLiveEnable) {
        this.huajiaoLiveEnable = huajiaoLiveEnable;
    }

    public boolean isH5Download() {
        return isH5Download;
    }

    /**
     * Accessors for fields named isX drop the prefix, here and in the two pairs below:
     * setH5Download writes isH5Download. Bean-style tools therefore see the property as
     * "h5Download".
     */
    public void setH5Download(boolean h5Download) {
        isH5Download = h5Download;
    }

    public boolean isSelectParent() {
        return isSelectParent;
    }

    public void setSelectParent(boolean selectParent) {
        isSelectParent = selectParent;
    }

    public boolean isVisieBranchOffice() {
        return isVisieBranchOffice;
    }

    public void setVisieBranchOffice(boolean visieBranchOffice) {
        isVisieBranchOffice = visieBranchOffice;
    }
}
