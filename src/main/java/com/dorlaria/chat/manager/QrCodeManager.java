/*
 * Builds a square QR bitmap for the given text, with its side sized to 240 dp in pixels for the
 * current screen.
 */
package com.dorlaria.chat.manager;

import android.graphics.Bitmap;

import com.dorlaria.app.VPClient;
import com.dorlaria.contact.activity.QRCodeCardActivity;

/**
 * 二维码生成，交给 QRCodeCardActivity.createQRCode（240dp 见方）
 */
public class QrCodeManager {

    /**
     * 内容为空或编码失败时返回 null
     */
    public Bitmap generateQRCode(String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        // This converts dp to px, so at density 3.0 the side is 720 px, and the cast drops any
        // fraction.
        int size = (int) (240 * VPClient.getInstance().getApplicationContext().getResources().getDisplayMetrics().density);
        return QRCodeCardActivity.createQRCode(content, size);
    }
}
