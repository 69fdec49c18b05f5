package com.dorlaria.mutildownload;

/**
 * 下载配置：每个任务的线程数，及线程池的最大线程数
 */
public class DownloadConfiguration {

    public static final int DEFAULT_THREAD_NUM = 3;
    public static final int DEFAULT_MAX_THREAD_NUM = 6;

    private int threadNum = DEFAULT_THREAD_NUM;
    private int maxThreadNum = DEFAULT_MAX_THREAD_NUM;

    public int getThreadNum() {
        return threadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }
}
