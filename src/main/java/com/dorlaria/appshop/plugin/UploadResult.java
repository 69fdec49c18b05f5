package com.dorlaria.appshop.plugin;

/**
 * One file handed back to an H5 page after an upload (serialised with Gson).
 */
public class UploadResult {
    public String fileId;
    public String fileName;
    /** local path */
    public String filePath;
    /** download url given by the server (or the local path when nothing is uploaded) */
    public String serverPath;
}
