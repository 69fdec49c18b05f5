/*
 * Lets the current user turn a fingerprint lock on or off with a switch whose starting state comes
 * from FingerprintLockUtil for the user's code. Turning it on requires passing toLock's permission
 * and device checks, then typing the account password in a dialog, before lock is called. Turning
 * it off starts FingerprintUnLockActivity in clear-lock mode and calls unlock only when that
 * screen returns RESULT_OK. Whenever a step fails or is cancelled, resetStatus puts the switch
 * back without firing its listener again.
 */
package com.dorlaria.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.ArrayList;
import java.util.List;

public class FingerprintSettingActivity extends BaseActivity {
    private Switch switchFingerprint;
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    /**
     * Key for every lock-state read and write here; set from the current user in onCreate.
     */
    private String userCode = "";
    /**
     * Both request codes are 1, but one is used only for permission results and the other only for
     * activity results, so they never meet in the same callback.
     */
    private final int REQUEST_CODE_CLEANLOCK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprintsetting);

        createCenterTitle(getString(R.string.fingerprint_setting_title));
        // userCode must be set before bindView, which reads the lock state with it.
        userCode = VPClient.getInstance().getCurrentUser().userCode;
        bindView();
        checkFingerprintPermission();
    }

    protected void bindView() {
        switchFingerprint = (Switch) findViewById(R.id.switch_fingerprint_setting);
        switchFingerprint.setChecked(FingerprintLockUtil.getInstance().isLocked(userCode));
        // The listener is attached after setChecked, so showing the initial state does not start a
        // lock or unlock flow.
        switchFingerprint.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * The lint suppression covers checkSelfPermission and requestPermissions, which exist from API
     * 23 and are reached only behind the SDK check; on older versions the permission is granted at
     * install time.
     */
    @SuppressLint("NewApi")
    protected void checkFingerprintPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int getFingerprintPermission = checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
            List<String> permissionList = new ArrayList<>();
            if (getFingerprintPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.USE_FINGERPRINT);
            }

            if (!permissionList.isEmpty()) {
                String[] permissions = permissionList
                        .toArray(new String[permissionList.size()]);
                // The outcome arrives in onRequestPermissionsResult under this request code.
                requestPermissions(permissions, REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }

        }
    }

    /**
     * By the time this runs, the switch already shows its new state, and each failure path calls
     * resetStatus to undo it.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                // On failure toLock has already shown a toast, and the switch goes back off.
                if (!toLock(userCode)) {
                    resetStatus(false);
                } else {
                    showCheckUserDialog();
                }
            } else {
                Intent intent = new Intent(FingerprintSettingActivity.this, FingerprintUnLockActivity.class);
                intent.putExtra("type", FingerprintUnLockActivity.TYPE_CLEARCLOCK); //关闭指纹锁
                // The switch stays off until onActivityResult runs; any result other than
                // RESULT_OK turns it back on.
                startActivityForResult(intent, REQUEST_CODE_CLEANLOCK);
            }

        }
    };

    /**
     * Returns true only when the permission is held and both device checks pass. Each failure
     * shows its own toast, and a missing permission is reported before the device checks are made.
     */
    protected boolean toLock(String userCode) {
        boolean result = false;
        if (!FingerprintLockUtil.getInstance().checkFingerprintPermission(this)) {
            toast(getString(R.string.toast_fingerprint_setting_permissions_error));
        } else if (!FingerprintLockUtil.getInstance().isSupportFingerprint() || !FingerprintLockUtil.getInstance().isOpenFingerprint()) {
            toast(getString(R.string.dialog_fingerprint_setting_error));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                int checkResult = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkResult++;
                    }
                }
                if (checkResult == permissions.length) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerRequestHandler() {
    }

    private void showCheckUserDialog() {
        // The stored password is decrypted before the comparison; if decryption throws, the value
        // as stored is compared instead.
        String pwdStr = SharedPreferencesUtils.getString("userPwd", "");
        try {
            pwdStr = EncryptUtils.getInstance().decrypt(pwdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String pwd = pwdStr;
        PublicDialog dialog = new PublicDialog(FingerprintSettingActivity.this);
        dialog.setTitle(R.string.fingerprint_setting_checkuser);

        final EditText editText = new EditText(FingerprintSettingActivity.this);
        // The password variation combined with the text class hides the typed characters.
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lp);
        dialog.setContent(editText);

        dialog.setLeftButton(R.string.sure);
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces around the typed value are trimmed, then it must match the stored
                // password exactly, including case.
                String input = editText.getText().toString().trim();
                if (input.equals(pwd)) {
                    FingerprintLockUtil.getInstance().lock(userCode);
                } else {
                    Toast.makeText(FingerprintSettingActivity.this, R.string.toast_fingerprint_setting_checkuser_error, Toast.LENGTH_SHORT).show();
                    resetStatus(false);
                }
            }
        });

        // The right button and a dialog cancel both turn the switch back off, since the lock was
        // never set.
        dialog.setRightButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetStatus(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                resetStatus(false);
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLEANLOCK) {
            if (resultCode == Activity.RESULT_OK) {
                FingerprintLockUtil.getInstance().unlock(userCode);
            } else {
                resetStatus(true);
            }
        }
    }

    /**
     * Detaching the listener around setChecked keeps the change silent. Without it,
     * resetStatus(false) would fire onCheckedChanged and start FingerprintUnLockActivity, and
     * resetStatus(true) would run toLock and the password dialog again.
     */
    protected void resetStatus(boolean isCheck) {
        switchFingerprint.setOnCheckedChangeListener(null);
        switchFingerprint.setChecked(isCheck);
        switchFingerprint.setOnCheckedChangeListener(checkedChangeListener);
    }
}
