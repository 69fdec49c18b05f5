/*
 * Abstract base for upload jobs that load each image in the inherited filePath list through
 * ImageUtils.getScaledBitmap, stamp an optional logo, title and time on it, and save it as a JPEG
 * in the app image cache. run replaces filePath with the processed paths. It then either calls the
 * parent run when mPicConfig.isServerPath is 1 or answers the callback with local paths. doUpload
 * takes one file from the front of filePath per call and posts it; once the list is empty it
 * reports the uploaded list and calls free(). Subclasses supply only the logo, through getLogo.
 */
package com.dorlaria.appshop.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.MorePicConfig;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ImageUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 处理水印相关的.
 *
 */

public abstract class FileWithWaterMarkRunnable extends FileHandlerRunnable
{
    /**
     * Must be set before run. run and processPic read watermarkColor, watermarkLogo,
     * watermarkTitle, watermarkTime, isCompression and isServerPath from it.
     */
    public MorePicConfig mPicConfig;

    /**
     * 存放压缩＋添加水印之后的图片.
     * @param input 原图片路径
     * @return 处理后图片的路径，失败时为null
     */
    protected String processPic(String input)
    {
        File file = new File(input);
        String filePath = null;

        // A missing input file skips everything and returns null, so run drops that entry.
        if(file.exists()){

            Context context = cordova.getActivity();
            Bitmap bitmap = ImageUtils.getScaledBitmap(context,
                    input, mPicConfig.isCompression);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // watermarkColor is hex without the '#', so "FFFFFF" becomes "#FFFFFF".
            paint.setColor(Color.parseColor(String.format("#%s",mPicConfig.watermarkColor)));
            // A fixed 28 raw pixels, not scaled by density, so the text's relative size depends on
            // the image resolution.
            int size = 28;//像素
            paint.setTextSize(size);
            paint.setAntiAlias(true);
            Rect bounds = new Rect();
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null)
            {
                bitmapConfig = Bitmap.Config.RGB_565;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            Bitmap newBitmap = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(newBitmap);

            // All positions are fixed pixels: the logo's top-left is at (50, 50), the title
            // baseline at x 50 and height - 56, and the time baseline at x 20 and height - 20. On
            // an 800 px tall image the title sits at 744 and the time at 780, 36 px apart, which
            // leaves 8 px between the 28 px lines.
            int height = newBitmap.getHeight();

            //绘制图标
            if(mPicConfig.watermarkLogo == 1){
                canvas.drawBitmap(getLogo(), 50, 50 , paint);
            }
            //绘制标题
            if(!TextUtils.isEmpty(mPicConfig.watermarkTitle)){
                canvas.drawText(mPicConfig.watermarkTitle, 50, height - 56, paint);
            }
            //绘制时间
            if(!TextUtils.isEmpty(mPicConfig.watermarkTime)){
                canvas.drawText(mPicConfig.watermarkTime, 20, height - 20, paint);
            }
            try {
                // The output name is a random UUID with the source file name appended, so
                // "photo.jpg" becomes "<uuid>photo.jpg" and repeated runs on the same source
                // produce separate files.
                File filePic = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, UUID.randomUUID().toString() + file.getName());
                if (!filePic.exists()) {
                    filePic.getParentFile().mkdirs();
                    filePic.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(filePic);
                // JPEG quality is 70. The recycle calls after this run only when the write
                // succeeded.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();

                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                if(!newBitmap.isRecycled()){
                    newBitmap.recycle();
                }

                // The path is assigned only after every earlier step has succeeded; any exception
                // leaves it null, which run treats as a dropped image.
                filePath = filePic.getAbsolutePath();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return filePath;
    }

    /**
     * 获取图标.
     */
    protected abstract Bitmap getLogo();

    @Override
    public void run()
    {
        // Replaces filePath with the processed paths, dropping failures. It then either
        // hands off to the parent run or reports the local paths directly.
        String result = null;

        List<String> paths = new ArrayList<>();
        for (String path : filePath)
        {
            result = processPic(path);
            if (result != null)
                paths.add(result);
        }
        filePath.clear();
        filePath.addAll(paths);

        if (mPicConfig.isServerPath == 1)//服务器路径,直接上传，返回
            super.run();
        else//上传本地路径
        {
            // In the local branch each entry's serverPath is its local path, and fileId is "F"
            // followed by the current time in milliseconds.
            uploaded = new ArrayList<UploadResult>();
            for (String path : filePath)
            {
                File file = new File(path);
                UploadResult currentFile = new UploadResult();
                currentFile.serverPath = file.getPath();
                currentFile.filePath = path;
                currentFile.fileName = file.getName();
                currentFile.fileId = "F" + System.currentTimeMillis();
                uploaded.add(currentFile);
            }
            try
            {
                Gson gson = new Gson();
                JSONArray arr = new JSONArray(gson.toJson(uploaded));
                PluginResult result1 = new PluginResult(PluginResult.Status.OK, arr);
                callbackContext.sendPluginResult(result1);
                callbackContext.success(arr);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doUpload()
    {
        // Consumes filePath from the front, one file per call. The removed path becomes
        // currentFile and is posted as the multipart field "fileInfo" to
        // UrlConstants.MP_UPLOAD_URL, with the inherited callback receiving the response.
        if (filePath != null && filePath.size() > 0)
        {
            String lp = filePath.remove(0);
            File f = new File(lp);
            currentFile = new UploadResult();
            currentFile.filePath = lp;
            currentFile.fileName = f.getName();
            currentFile.fileId = "F" + System.currentTimeMillis();
            PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().addFile("fileInfo", f.getName(), f).url(UrlConstants.MP_UPLOAD_URL);//上传
            builder.headers(null).build().execute(callback);
        }
        else
        {
            // Once the list is empty, the loading dialog is closed only when no progress callback
            // name was set. The activity must be an H5Activity or the cast throws.
            if (StringUtils.isNullOrEmpty(callProgress))
            {
                H5Activity act = (H5Activity) cordova.getActivity();
                act.dissmisDownloadDlg();
            }
            try
            {
                Gson gson = new Gson();
                JSONArray arr = new JSONArray(gson.toJson(uploaded));
                PluginResult result = new PluginResult(PluginResult.Status.OK, arr);
                callbackContext.sendPluginResult(result);
                callbackContext.success(arr);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, cordova.getActivity().getString(R.string.upload_fail));
                callbackContext.sendPluginResult(result);
                callbackContext.error(cordova.getActivity().getString(R.string.upload_fail));
            }
            // free runs after either reply, once the list has been used up.
            free();
        }

    }
}
