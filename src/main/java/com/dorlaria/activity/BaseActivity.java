package com.dorlaria.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's screens: a toolbar (headerToolbar) with a centred title, a loading mask, and
 * request results dispatched by name. registerRequestHandler puts the request code and the name
 * of a public method into requestCompleteListener / requestErrorListener; the method gets the
 * response (usually HashMap<String, Object>) or the RequestErrorEvent.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar headerToolbar;
    protected TextView txtTitle;
    protected TextView tvCancel;
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<Integer, String>();
    protected HashMap<Integer, String> requestErrorListener = new HashMap<Integer, String>();
    protected Dialog dlgLoadingMask;
    protected View maskView;

    /**
     * Screen off marks the app as in the background, so the lock screen shows when it comes back.
     * Registered by PortalActivity.
     */
    protected BroadcastReceiver mActionScreenReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AppLockUtils.isNeedLockApp) {
                AppLockUtils.isCurrentRunningForeground = false;
            }
        }
    };

    /**
     * Network changes go to notifyNetworkChanged; registered by the screens that want them.
     */
    protected BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyNetworkChanged(NetworkUtils.checkNet(context));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar of the layout is the action bar, whatever the theme says.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        registerRequestHandler();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (VPClient.getInstance() != null) VPClient.getInstance().onBaseActivtiyCreate(this);
    }

    protected abstract void registerRequestHandler();

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    /**
     * A layout without its own toolbar (R.id.toolbar_actionbar) is placed under the base toolbar.
     */
    @Override
    public void setContentView(View view) {
        View root = view;
        if (view.findViewById(R.id.toolbar_actionbar) == null) {
            root = View.inflate(this, R.layout.activity_base, null);
            FrameLayout content = (FrameLayout) root.findViewById(R.id.base_content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        super.setContentView(root);
        headerToolbar = (Toolbar) root.findViewById(R.id.toolbar_actionbar);
        tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelTvClick();
                }
            });
        }
        initToolbar();
    }

    protected void initToolbar() {
        if (headerToolbar != null) {
            setSupportActionBar(headerToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            headerToolbar.setNavigationIcon(R.drawable.ic_back_button);
            headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCurrentPage();
                }
            });
            createCenterTitle();
        }
    }

    protected void createCenterTitle() {
        createCenterTitle(getTitle());
    }

    /**
     * The title view is added to the toolbar's centre container once; later calls reset its text.
     */
    protected void createCenterTitle(CharSequence title) {
        if (title == null) {
            title = getTitle();
        }
        if (txtTitle == null) {
            LinearLayout grp = (LinearLayout) findViewById(R.id.toolbae_center_container);
            if (grp == null) {
                return;
            }
            txtTitle = (TextView) View.inflate(this, R.layout.activity_center_title, null);
            grp.addView(txtTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setTitle(title); // shows in txtTitle, and stays there when onPostCreate reports the title again
        if (headerToolbar != null) {
            headerToolbar.setTitle("");
        }
    }

    /**
     * setTitle, also from a page fragment, shows in the centred title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * onPostCreate reports the activity's title again; a title the screen set on txtTitle stays.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence shown = txtTitle == null ? null : txtTitle.getText();
        super.onPostCreate(savedInstanceState);
        if (shown != null) txtTitle.setText(shown);
    }

    protected void closeCurrentPage() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeCurrentPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the toolbar's cancel text, used while a page is in edit mode.
     */
    public void setCancelTvVisible(boolean visible) {
        if (tvCancel != null) {
            tvCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onCancelTvClick() {
        setCancelTvVisible(false);
    }

    /**
     * A value from the activity's manifest meta-data, or def when it has none.
     */
    protected Object getActivityAttribute(String name, Object def) {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                return info.metaData.get(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public void showMask() {
        showMask(getString(R.string.app_name), getString(R.string.loading));
    }

    public void showMask(String title, String content) {
        if (isFinishing()) {
            return;
        }
        if (dlgLoadingMask == null) {
            dlgLoadingMask = new Dialog(this);
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
            maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(false);
        }
        TextView tt = (TextView) maskView.findViewById(R.id.txt_title);
        tt.setText(title);
        tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
        TextView tc = (TextView) maskView.findViewById(R.id.txt_content);
        tc.setText(content);
        if (!dlgLoadingMask.isShowing()) {
            dlgLoadingMask.show();
        }
    }

    public void hideMask() {
        if (dlgLoadingMask != null && dlgLoadingMask.isShowing()) {
            dlgLoadingMask.dismiss();
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts clz with the extras given as key/value pairs; req > 0 starts it for a result.
     */
    public void toActivity(Class<?> clz, int req, Object... params) {
        toActivity(clz, req, null, params);
    }

    /**
     * As above, with a list of chosen members passed as "contact".
     */
    public void toActivity(Class<?> clz, int req, List<?> list, Object... params) {
        Intent intent = new Intent(this, clz);
        putExtras(intent, params);
        if (list != null) {
            intent.putExtra("contact", (Serializable) list);
        }
        if (req > 0) {
            startActivityForResult(intent, req);
        } else {
            startActivity(intent);
        }
    }

    public static void putExtras(Intent intent, Object... params) {
        if (params == null) {
            return;
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            String key = String.valueOf(params[i]);
            Object v = params[i + 1];
            if (v instanceof String) intent.putExtra(key, (String) v);
            else if (v instanceof Integer) intent.putExtra(key, (Integer) v);
            else if (v instanceof Long) intent.putExtra(key, (Long) v);
            else if (v instanceof Boolean) intent.putExtra(key, (Boolean) v);
            else if (v instanceof Double) intent.putExtra(key, (Double) v);
            else if (v instanceof Float) intent.putExtra(key, (Float) v);
            else if (v instanceof Serializable) intent.putExtra(key, (Serializable) v);
            else if (v != null) intent.putExtra(key, String.valueOf(v));
        }
    }

    /**
     * Push messages for this screen; true when handled.
     */
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    public void notifyNetworkChanged(boolean hasNetwork) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            String name = requestCompleteListener.get(evt.what);
            if (name != null) {
                invokeHandler(this, name, evt.response, evt);
            }
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent evt = (RequestErrorEvent) event;
            String name = requestErrorListener.get(evt.what);
            if (name != null) {
                invokeHandler(this, name, evt, evt);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    /**
     * Calls target's one-argument method called name with arg, or with event when the parameter
     * does not take arg.
     */
    public static void invokeHandler(Object target, String name, Object arg, Object event) {
        Method m = findHandler(target.getClass(), name, arg);
        if (m == null) {
            m = findHandler(target.getClass(), name, event);
        }
        if (m == null) {
            return;
        }
        try {
            if (m.getParameterTypes().length == 0) {
                m.invoke(target);
            } else {
                m.invoke(target, m.getParameterTypes()[0].isInstance(arg) || arg == null ? arg : event);
            }
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Method findHandler(Class<?> clz, String name, Object arg) {
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals(name) && (types.length == 0
                        || (types.length == 1 && (arg == null ? !types[0].isPrimitive() : types[0].isInstance(arg))))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VPClient.getInstance() != null) VPClient.getInstance().onBaseActivtiyResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VPClient.getInstance() != null) VPClient.getInstance().onBaseActivtiyPause(this);
    }

    @Override
    protected void onRestart() {
        AppLockUtils.isRunningForegroun4OnRestart(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        AppLockUtils.isRunningForegroun4OnStop(this);
        super.onStop();
        if (VPClient.getInstance() != null) VPClient.getInstance().onBaseActivtiyStop(this);
    }

    @Override
    protected void onDestroy() {
        hideMask();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (VPClient.getInstance() != null) VPClient.getInstance().onBaseActivtiyDestory(this);
    }
}
