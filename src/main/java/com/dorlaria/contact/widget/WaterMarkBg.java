/*
 * Drawable that fills its bounds with a background color and tiles its logo text diagonally as a
 * watermark. On every draw it parses the color strings, rotates the canvas by -36 degrees and
 * draws rows spaced bounds height / lines apart, shifting the start of every other row by one text
 * width. Setters take effect on the next draw. The color strings must be in a form
 * Color.parseColor accepts, or draw throws IllegalArgumentException.
 */
package com.dorlaria.contact.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.DimensionUtils;

public class WaterMarkBg extends Drawable {

    protected Paint paint = new Paint();
    /**
     * 显示的文字
     */
    protected String logo = "logo";
    /**
     * 背景颜色
     */
    protected String waterBgColor = "#f5f5f5";
    /**
     * 文本颜色
     */
    protected String waterTextColor = "#AEAEAE";
    /**
     * 行数
     */
    protected int lines = 8;
    /**
     * 文本大小
     */
    protected int waterTextSize = 30;

    public WaterMarkBg(String logo) {

        this.logo = logo;
    }

    public void setWaterBgColor(String waterBgColor) {
        this.waterBgColor = waterBgColor;
    }

    public void setWaterTextColor(String waterTextColor) {
        this.waterTextColor = waterTextColor;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Uses right and bottom as the width and height, which matches the drawn area only when
        // the bounds start at the origin.
        int canvasWidth = getBounds().right;
        int canvasHeight = getBounds().bottom;

        // 设置背景颜色
        canvas.drawColor(Color.parseColor(waterBgColor));

        // 设置画笔，并绘制文字
        paint.setColor(Color.parseColor(waterTextColor));

        paint.setAntiAlias(true);
        // The size is given in dp and converted to pixels through the application context, so 30
        // becomes a larger pixel size on denser screens.
        paint.setTextSize(DimensionUtils.dip2Pixel(VPClient.getInstance().getApplicationContext(), waterTextSize));

        canvas.save();

        // 旋转画布
        canvas.rotate(-36);

        // Example: a height of 800 with 8 lines gives a 100 px row spacing. More lines than pixels
        // gives 0, which the loop guard below skips, and lines = 0 throws ArithmeticException
        // here.
        int spaceY = canvasHeight / lines;

        // 计算水印X方向的起始点
        float initX = -canvasWidth;

        float textWidth = paint.measureText(logo);

        int textCount = 0;

        // 行距为0时不绘制，否则会死循环
        for (int positionY = spaceY; spaceY > 0 && positionY <= canvasHeight; positionY += spaceY) {
            // 每行偏移一半
            float positionX = initX + (textCount++ % 2 * textWidth);

            // The textWidth > 0 test stops an endless loop when the logo is empty.
            for (; textWidth > 0 && positionX < canvasWidth; positionX += (2 * textWidth)) {
                canvas.drawText(logo, positionX, positionY, paint);
            }
        }

        // Undoes the rotation so later drawing on this canvas is not tilted.
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
