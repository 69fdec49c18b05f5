/*
 * Stamps two right-aligned lines of text near the bottom-right corner of each image in the
 * inherited filePath list. It saves each stamped copy as a new JPEG and swaps the list over to the
 * new paths. run reads its options from mObject, which must be set before run is called, and calls
 * drawTextToRightBottom and then saveBitmap for each image. When isServerPath is 1, which is also
 * the default, it passes the new list on to the parent run; otherwise it answers the callback at
 * once with the local paths.
 */
package com.dorlaria.appshop.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.google.gson.Gson;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.widget.imgselector.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHandlerWithWater extends FileHandlerRunnable
{
    /**
     * Options read once at the start of run: isServerPath, the two text lines rowLord and rowVice,
     * and textColor.
     */
    public JSONObject mObject;

    @Override
    public void run()
    {
        int isServerPath = mObject.optInt("isServerPath", 1);
        String rowLord = mObject.optString("rowLord", null);
        String rowVice = mObject.optString("rowVice", null);
        String textColor = mObject.optString("textColor", null);

        List<String> paths = new ArrayList<String>();
        for (String path : filePath)
        {
            // textColor is hex digits without the leading '#', so "FF0000" becomes "#FF0000". A
            // missing key gives the literal "#null", which Color.parseColor rejects with an
            // IllegalArgumentException.
            Bitmap bitmap = drawTextToRightBottom(cordova.getActivity(), BitmapFactory.decodeFile(path), rowLord, rowVice, 14, Color.parseColor("#" + textColor), 200, 20);
            String p = saveBitmap(cordova.getActivity(), bitmap);
            bitmap.recycle();
            // saveBitmap returns null on an IOException; such an image is dropped.
            if (p != null)
                paths.add(p);
        }
        // The list is cleared and refilled in place, so every later step, including the parent
        // run, sees only the stamped copies.
        filePath.clear();
        filePath.addAll(paths);
        if (isServerPath == 1)//服务器路径,直接上传，返回
            super.run();
        else//上传本地路径
        {
            // Nothing is uploaded in this branch. Each entry reports its local path as serverPath,
            // and fileId is "F" followed by the current time in milliseconds.
            uploaded = new ArrayList<UploadResult>();
            for (String path : filePath)
            {
                if (path == null)
                    continue;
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
                PluginResult result = new PluginResult(PluginResult.Status.OK, arr);
                callbackContext.sendPluginResult(result);
                callbackContext.success(arr);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static String generateFileName()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by a random UUID and returns its absolute
     * path, or null on an IOException. It writes under FilePathConstants.HYBRIDROOTPATH_INNER when
     * external storage is mounted, and under image/ in the app's private files directory
     * otherwise.
     */
    public static String saveBitmap(Context context, Bitmap mBitmap)
    {
        String savePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            savePath = FilePathConstants.HYBRIDROOTPATH_INNER;
        }
        else
        {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/image/";
        }
        File filePic;
        try
        {
            // Directory and file name are joined by plain string concatenation, so the directory
            // string must end with a separator, as the private fallback does.
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                filePic.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    /**
     * 在图片右下角绘制两行文字.
     *
     * @param size 文字大小，dp单位
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, String rowVich, int size, int color, int paddingRight, int paddingBottom)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(ScreenUtils.dip2px(context, size));
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null)
        {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        // Each line is right-aligned: x is the image width minus that line's measured width minus
        // a 10 dp margin, so the longer line starts further left.
        int x = (int) (bitmap.getWidth() - paint.measureText(text) - ScreenUtils.dip2px(context, 10));

        // Example, with the text size resolving to 28 px, 10 dp to 20 px and a 1000 px tall image:
        // the first baseline is 1000 - 20 - 56 - 20 = 904 and the second is 1000 - 20 - 28 = 952.
        // The lines therefore sit one text height plus 10 dp apart.
        int y = (int) (bitmap.getHeight() - ScreenUtils.dip2px(context, 10) - paint.getTextSize() * 2 - ScreenUtils.dip2px(context, 10));//底边距+线间距+两行文字高度

        canvas.drawText(text, x, y, paint);

        y = (int) (bitmap.getHeight() - ScreenUtils.dip2px(context, 10) - paint.getTextSize());

        canvas.drawText(rowVich, (int) (bitmap.getWidth() - paint.measureText(rowVich) - ScreenUtils.dip2px(context, 10)), y, paint);
        return bitmap;
    }

    /**
     * Draw two lines of text to the Bitmap at coordinate paddingLeft, paddingTop using the parameter paint
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, String rowVich, Paint paint, Rect bounds, int paddingLeft, int paddingTop)
    {
        // Left-aligns both lines at paddingLeft, with rowVich on baseline paddingTop and text one
        // text size plus 10 dp above it. It switches on dither and bitmap filtering on the
        // caller's own paint, and draws on a mutable copy that it returns instead of the input.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null)
        {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(text, paddingLeft, (paddingTop - paint.getTextSize() - ScreenUtils.dip2px(context, 10)), paint);

        canvas.drawText(rowVich, paddingLeft, paddingTop, paint);

        return bitmap;
    }
}
