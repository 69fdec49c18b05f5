/*
 * Shows a QR code card for a group or a user, with the owner's name and avatar above the code.
 * onCreate reads the intent extras, looks the group or user up for display data, and builds the
 * code text from a type prefix plus the id. createQRCode turns that text into a bitmap 240
 * density-independent pixels square. The text is built from the id even when the lookup finds
 * nothing, so a code is drawn for any id.
 */
package com.dorlaria.contact.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码名片：个人（extra isMine、targetUserId）或群（extra groupId、isGroupQRCode）。
 * 二维码内容为 "USER:用户id" 或 "GROUP:群id"
 */
public class QRCodeCardActivity extends BaseActivity {
    /**
     * Prefixes of the code text; group 42, for example, encodes as "GROUP:42".
     */
    public static final String QR_PREFIX_USER = "USER:";
    public static final String QR_PREFIX_GROUP = "GROUP:";

    private boolean isGroupQRCode;
    private boolean isMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_qrcode_card);
        isGroupQRCode = getIntent().getBooleanExtra("isGroupQRCode", false);
        isMine = getIntent().getBooleanExtra("isMine", false);
        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        ImageView imgQrCode = (ImageView) findViewById(R.id.img_qr_code);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);

        String name = "";
        String avatar = null;
        String content;
        int defaultAvatar;
        if (isGroupQRCode) {
            long groupId = getIntent().getLongExtra("groupId", 0);
            MpGroups group = (MpGroups) DAOUtils.getEntity(MpGroups.class, groupId);
            if (group != null) {
                name = group.groupName;
                avatar = group.groupAvatar;
            }
            // A missing groupId extra gives 0, which still encodes as "GROUP:0".
            content = QR_PREFIX_GROUP + groupId;
            defaultAvatar = R.drawable.default_group;
            tvTip.setText(R.string.qrcode_group_tip);
        } else {
            // On one's own card a missing targetUserId falls back to the current user's id;
            // otherwise it falls back to 0.
            long userId = getIntent().getLongExtra("targetUserId", isMine ? VPClient.getUserId() : 0);
            // One's own card takes name and avatar from the current user object instead of a
            // database lookup.
            MpUsers user = isMine ? VPClient.getInstance().getCurrentUser() : (MpUsers) DAOUtils.getEntity(MpUsers.class, userId);
            if (user != null) {
                name = user.userName;
                avatar = user.avatar;
            }
            content = QR_PREFIX_USER + userId;
            defaultAvatar = R.drawable.default_avatar;
            tvTip.setText(R.string.qrcode_user_tip);
        }
        tvName.setText(TextUtils.isEmpty(name) ? "" : name);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoaderUtils.loadImage(this, imgAvatar, avatar, defaultAvatar);
        } else {
            imgAvatar.setImageResource(defaultAvatar);
        }
        // Scales by screen density; at density 2.0 the code is 240 * 2 = 480 pixels square.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = createQRCode(content, size);
        if (bitmap != null) {
            imgQrCode.setImageBitmap(bitmap);
        }
    }

    /**
     * 用 zxing 生成黑白二维码位图
     */
    public static Bitmap createQRCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 for the text and a quiet border of one module.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Size is read back from the matrix instead of reusing the requested size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: with width 480, the point x 3, y 2 goes to index 2 * 480 +
                    // 3 = 963.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any encoding failure returns null, and onCreate then leaves the code view unset.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void createCenterTitle() {
        // Also reads the extra directly, so the title does not depend on whether onCreate has set
        // the field yet.
        super.createCenterTitle(getString(isGroupQRCode || getIntent().getBooleanExtra("isGroupQRCode", false)
                ? R.string.group_qrcode : R.string.qrcode_card));
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
