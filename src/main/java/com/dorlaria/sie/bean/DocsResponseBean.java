/*
 * Gson model for a paged document list reply: a status and message, a last-page flag, and
 * documents that each carry an attachment list. Gson fills the fields directly, so JSON keys match
 * field names except where @SerializedName maps the annex keys, and getter names such as
 * isIsLastPage play no part in parsing.
 */
package com.dorlaria.sie.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocsResponseBean {

    private String message;
    /**
     * Gson reads the JSON key "isLastPage"; when it is absent the flag stays false.
     */
    private boolean isLastPage;
    private String status;

    /**
     * Null, not empty, when the reply has no docs key.
     */
    private List<DocsBean> docs;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DocsBean> getDocs() {
        return docs;
    }

    public void setDocs(List<DocsBean> docs) {
        this.docs = docs;
    }

    /**
     * Static so Gson can build it without an outer DocsResponseBean instance.
     */
    public static class DocsBean {

        /**
         * Read from the JSON key "docid", all lower case after doc.
         */
        private String docid;
        private String docTitle;
        private String docCreater;
        private String docDateTime;
        private String docContent;
        private String docImageUrl;
        /**
         * Read state is a boolean, while the count is kept as a string as sent.
         */
        private boolean docIsRead;
        private String docReadCount;

        public List<DocFilesBean> getDocFiles() {
            return docFiles;
        }

        public void setDocFiles(List<DocFilesBean> docFiles) {
            this.docFiles = docFiles;
        }

        /**
         * Filled from the JSON array "annex"; stays null when the key is missing.
         */
        @SerializedName("annex")
        private List<DocFilesBean> docFiles;

        public String getDocReadCount() {
            return docReadCount;
        }

        public void setDocReadCount(String docReadCount) {
            this.docReadCount = docReadCount;
        }

        public String getDocContent() {
            return docContent;
        }

        public void setDocContent(String docContent) {
            this.docContent = docContent;
        }

        public String getDocImageUrl() {
            return docImageUrl;
        }

        public void setDocImageUrl(String docImageUrl) {
            this.docImageUrl = docImageUrl;
        }

        public String getDocid() {
            return docid;
        }

        public void setDocid(String docid) {
            this.docid = docid;
        }

        public boolean isDocIsRead() {
            return docIsRead;
        }

        public void setDocIsRead(boolean docIsRead) {
            this.docIsRead = docIsRead;
        }

        public String getDocTitle() {
            return docTitle;
        }

        public void setDocTitle(String docTitle) {
            this.docTitle = docTitle;
        }

        public String getDocCreater() {
            return docCreater;
        }

        public void setDocCreater(String docCreater) {
            this.docCreater = docCreater;
        }

        public String getDocDateTime() {
            return docDateTime;
        }

        public void setDocDateTime(String docDateTime) {
            this.docDateTime = docDateTime;
        }
    }

    public static class DocFilesBean {
        /**
         * JSON keys annexUrl and annexName map onto fileUrl and fileName, so renaming these fields
         * does not change parsing but changing the annotations does.
         */
        @SerializedName("annexUrl")
        private String fileUrl;
        @SerializedName("annexName")
        private String fileName;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }


}
