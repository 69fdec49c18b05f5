/*
 * Shows a share sheet for content passed in the launching Intent. onCreate reads title, content
 * and link and wires four buttons. Each click either shares or does nothing, then finishes the
 * activity, which closes with a fade. The two WeChat buttons send a web-page message to a chat or
 * to the timeline, and the other button hands plain text to the system chooser.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.wallet.utils.WeChatPayWrapper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享面板：内容（extra title、content、link、imgUrl、contentType、bitmap）分享给微信好友、
 * 微信朋友圈或其他应用（系统分享）
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    /** 应用下载页，分享应用时作为链接 */
    public static String appDownloadUrl = UrlConstants.MP_HOST;
    /** 应用图标地址，分享应用时作为图片 */
    public static String logoUrl = null;

    private String title;
    private String content;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        link = getIntent().getStringExtra("link");
        ((TextView) findViewById(R.id.txt_share_title)).setText(title);
        findViewById(R.id.txt_share_wechat).setOnClickListener(this);
        findViewById(R.id.txt_share_timeline).setOnClickListener(this);
        findViewById(R.id.txt_share_other).setOnClickListener(this);
        findViewById(R.id.txt_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_share_wechat) {
            // Session sends to a single chat; Timeline posts to the user's timeline.
            shareToWeChat(SendMessageToWX.Req.WXSceneSession);
        } else if (id == R.id.txt_share_timeline) {
            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
        } else if (id == R.id.txt_share_other) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // The link is appended after a space only when present, e.g. content "Hi" and link L
            // give "Hi L".
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? content : content + " " + link);
            startActivity(Intent.createChooser(send, getString(R.string.share_other)));
        }
        // Runs after every button, including cancel and the case where WeChat is missing and only
        // a toast was shown.
        finish();
    }

    private void shareToWeChat(int scene) {
        if (!CheckUtils.isWeixinAvilible(this)) {
            Toast.makeText(this, R.string.no_install_weixin_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same app id as the WeChat payment wrapper and registers it with the SDK before
        // sending.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatPayWrapper.APP_ID, false);
        api.registerApp(WeChatPayWrapper.APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = content;
        Bitmap bmp = getIntent().getParcelableExtra("bitmap");
        if (bmp != null) {
            // A bitmap extra becomes a 120x120 thumbnail; without one the message goes out with no
            // image.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Time-based id, so successive requests carry different transaction strings.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
