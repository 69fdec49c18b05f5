/*
 * Shows the app name with its version and a QR code built from the download URL the server returns
 * for this package. onCreate fills the version text and then calls initQRcode, which shows a mask
 * dialog and sends request 363 with the user id, the "ANDROID" OS name and the package name.
 * registerRequestHandler maps the reply to the two handler methods by name. Each handler hides the
 * mask first. The success handler draws the QR code or toasts the server's message, and the fail
 * handler toasts a no-network or generic error.
 */
package com.dorlaria.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.manager.QrCodeManager;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DeviceUtils;

import java.util.HashMap;

public class AboutActivity extends BaseActivity {
    protected TextView tvVersion;
    protected ImageView imgQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // setting_about is a format string, and the app name fills its placeholder in the centred
        // title.
        createCenterTitle(String.format(getString(R.string.setting_about), getString(R.string.app_name)));
        tvVersion = (TextView) findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.app_name) + " " + DeviceUtils.getVersionName());
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        });
        imgQrcode = (ImageView) findViewById(R.id.img_about_qrcode);
        // Must run after imgQrcode is bound, because the success handler writes the generated
        // bitmap into it.
        initQRcode();

    }

    public void initQRcode() {
        getAppLastHisByPackage(VPClient.getUserId(), "ANDROID", VPClient.getInstance().getApplicationContext().getPackageName());
    }

    protected void getAppLastHisByPackage(long userId, String osName, String pkgName) {
        showMask(null, getString(R.string.dialog_feedback_checkapp));
        // Arguments go as one flat array of alternating keys and values, and 363 must match the id
        // registered in registerRequestHandler.
        VPClient.sendRequest(363, new Object[]{"osName", osName, "userId", userId, "pkgName", pkgName});
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are registered as method-name strings, so these names must match the public
        // methods below exactly.
        requestCompleteListener.put(363, "getAppLastHisByPackageAboutSuccess");
        requestErrorListener.put(363, "getAppLastHisByPackageAboutFail");
    }

    public void getAppLastHisByPackageAboutSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null && response.size() > 0) {
            // String.valueOf turns a missing errCode into the text "null", which matches neither S
            // nor E, so nothing is shown in that case.
            String code = String.valueOf(response.get("errCode"));
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                MpAppHisV his = (MpAppHisV) response.get("his");
                // A reply with no his object or an empty appUrl leaves the image view unchanged
                // and shows no message.
                if (his != null && !TextUtils.isEmpty(his.appUrl)) {
                    QrCodeManager qrCodeManager = new QrCodeManager();
                    Bitmap b = qrCodeManager.generateQRCode(his.appUrl);
                    imgQrcode.setImageBitmap(b);
                }
            } else if (!TextUtils.isEmpty(code) && "E".equalsIgnoreCase(code)) {
                // Falls back to the generic request-error text when the server sends no errMsg.
                String errMsg = (String) response.get("errMsg");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void getAppLastHisByPackageAboutFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A Volley NoConnectionError swaps in the no-network text. Any other error keeps the
        // message it carries, or the generic text if that message is empty.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }

}
