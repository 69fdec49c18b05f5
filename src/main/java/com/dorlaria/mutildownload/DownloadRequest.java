/*
 * Carries one download's address, target folder and file name, built only through the nested
 * Builder. When no file name is given, build derives one from the address.
 */
package com.dorlaria.mutildownload;

import java.io.File;

/**
 * 下载请求：地址、保存目录、文件名
 */
public class DownloadRequest {

    private final String url;
    private final File folder;
    private final String fileName;

    /**
     * Private, so every instance comes from Builder.build, which has already settled the file
     * name.
     */
    private DownloadRequest(String url, File folder, String fileName) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public File getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {
        private String url;
        private File folder;
        private String fileName;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * 文件名为空时取地址的最后一段
         */
        public DownloadRequest build() {
            String name = fileName;
            if (name == null || name.length() == 0) {
                // Takes everything after the last '/': "a/b/c.zip" gives "c.zip". An address with
                // no '/' is kept whole, because lastIndexOf returns -1. An address ending in '/'
                // gives an empty name.
                name = url.substring(url.lastIndexOf('/') + 1);
            }
            return new DownloadRequest(url, folder, name);
        }
    }
}
