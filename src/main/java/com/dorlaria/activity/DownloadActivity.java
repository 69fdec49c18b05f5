package com.dorlaria.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.utils.DownloadUtil;

import java.io.File;
import java.util.Locale;

/**
 * 文件下载: downloads the file at extra "path" as extra "file_name" into the app's file folder,
 * showing the progress, then opens it with another app. A file already downloaded opens at once.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    protected String url;
    protected String fileName;
    protected String localPath;
    protected ImageView imgFileType;
    protected TextView tvFileName;
    protected ProgressBar pgrDownload;
    protected Button btnOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        url = getIntent().getStringExtra("path");
        fileName = getIntent().getStringExtra("file_name");
        if (fileName == null && url != null) {
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        imgFileType = (ImageView) findViewById(R.id.img_download_file_type);
        tvFileName = (TextView) findViewById(R.id.tv_download_file_name);
        pgrDownload = (ProgressBar) findViewById(R.id.pgr_download_file);
        btnOpen = (Button) findViewById(R.id.btn_download_open);
        btnOpen.setOnClickListener(this);
        tvFileName.setText(fileName);
        imgFileType.setImageResource(getFileType(fileName));
        String dir = FilePathConstants.APP_FILE_PATH != null ? FilePathConstants.APP_FILE_PATH : getFilesDir().getAbsolutePath();
        File file = new File(dir, fileName == null ? "download" : fileName);
        localPath = file.getAbsolutePath();
        if (file.exists()) {
            showDownloaded();
        } else if (url != null) {
            download(dir);
        }
    }

    protected void download(String dir) {
        btnOpen.setEnabled(false);
        pgrDownload.setVisibility(View.VISIBLE);
        DownloadUtil.getInstance().download(url, fileName, dir, null, null, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                localPath = path;
                showDownloaded();
            }

            @Override
            public void onDownloading(int progress) {
                pgrDownload.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                pgrDownload.setVisibility(View.GONE);
                toast(getString(R.string.download_file_fail));
            }
        });
    }

    protected void showDownloaded() {
        pgrDownload.setVisibility(View.GONE);
        btnOpen.setEnabled(true);
        btnOpen.setText(R.string.download_file_open);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_open && !DownloadUtil.openFile(this, localPath)) {
            toast(getString(R.string.download_file_no_app));
        }
    }

    /**
     * Icon of a file by its extension.
     */
    public static int getFileType(String fileName) {
        String ext = extension(fileName);
        if (ext.matches("doc|docx|wps")) return R.drawable.file_type_word;
        if (ext.matches("xls|xlsx|et|csv")) return R.drawable.file_type_excel;
        if (ext.matches("ppt|pptx|dps")) return R.drawable.file_type_ppt;
        if (ext.equals("pdf")) return R.drawable.file_type_pdf;
        if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) return R.drawable.file_type_image;
        if (ext.matches("zip|rar|7z|tar|gz")) return R.drawable.file_type_zip;
        if (ext.matches("txt|log|xml|json")) return R.drawable.file_type_txt;
        return R.drawable.file_type_other;
    }

    public static String getMIMEType(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        return mime == null ? "*/*" : mime;
    }

    private static String extension(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void registerRequestHandler() {
    }
}
