/*
 * Base for a launch screen that asks for a set of runtime permissions before moving on. A subclass
 * calls checkPermission, which collects the permissions not yet granted. If there are none, or the
 * device is below API 23, it calls the subclass's intoActivity at once; otherwise it shows a
 * dialog whose only button starts the system request, and onRequestPermissionsResult then calls
 * intoActivity. Each path sets isIntoActivity to true right after intoActivity. A LogoutEvent
 * delivered on the main thread finishes the activity.
 */
package com.dorlaria.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dorlaria.R;
import com.dorlaria.chat.bean.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractWelcomeActivity extends AppCompatActivity {
    //启动时请求所需权限的请求码
    protected final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0x6f;

    /**
     * Set to true right after each call to intoActivity, so subclasses can tell whether the next
     * screen has been entered; nothing here resets it.
     */
    protected boolean isIntoActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    protected void checkPermission() {
        // Runtime permission checks exist only from API 23; on older devices permissions are
        // granted at install time, so the method goes straight to intoActivity.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int hasRecoreAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);

            // Holds only the permissions still denied, so a granted one is never requested again;
            // e.g. if only CAMERA is missing, the list has just that one entry.
            final List<String> permissions = new ArrayList<>();
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (hasRecoreAudio != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_CONTACTS);
            }

            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                builder.setMessage(String.format(getString(R.string.dialog_permission_content), getString(R.string.app_name)) + "\n"
                        + getString(R.string.dialog_permission_content1) + "\n"
                        + getString(R.string.dialog_permission_content2) + "\n"
                        + getString(R.string.dialog_permission_content3));
                // With cancel disabled and no negative button, the confirm button is the way out
                // of the dialog, and it is the only path to the request and so to intoActivity.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system reports back through onRequestPermissionsResult with this
                        // same request code.
                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
                    }
                });
                Dialog dialog =  builder.create();
                dialog.show();

            } else {
                intoActivity();
                isIntoActivity = true;
            }
        } else {
            intoActivity();
            isIntoActivity = true;
        }
    }

    /**
     * Subclass hook that opens the next screen; called from checkPermission or from the permission
     * result.
     */
    public abstract void intoActivity();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                // Proceeds without looking at grantResults, so intoActivity runs even when the
                // user denies some or all of the permissions.
                intoActivity();
                isIntoActivity = true;
                break;
        }
    }

    /**
     * Runs on the main thread when an EventBus this instance is registered with posts a
     * LogoutEvent, closing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }
}
