/*
 * Runs a status runnable on some chosen thread, decoupling workers from listeners.
 */
package com.dorlaria.mutildownload.interfaces;

/**
 * 把状态回调转到指定线程执行
 */
public interface DownloadStatusDelivery {

    void post(Runnable status);
}
