/*
 * Registers on the default EventBus in onCreate and unregisters in onDestroy. Each
 * RequestCompleteEvent or RequestErrorEvent is looked up by its what code in the matching map and
 * handed by method name to BaseActivity.invokeHandler. Subclasses override registerRequestHandler
 * to fill the maps and the handlePushMsg pair to claim push messages. Mask, toast and navigation
 * helpers forward to the host activity and do nothing when the fragment is detached.
 */
package com.dorlaria.contact.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment twin of BaseActivity: request results are dispatched to the methods named in
 * requestCompleteListener / requestErrorListener, and the mask is the host activity's.
 */
public class BaseFragment extends Fragment {
    /**
     * Keys are request what codes and values are handler method names; subclasses fill both maps
     * in registerRequestHandler.
     */
    protected HashMap<Integer, String> requestCompleteListener = new HashMap<Integer, String>();
    protected HashMap<Integer, String> requestErrorListener = new HashMap<Integer, String>();
    protected boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before registering so the maps are filled before any event can arrive.
        registerRequestHandler();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void registerRequestHandler() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            // Requests with no registered name are ignored, so every fragment can receive every
            // event and only the owner reacts.
            String name = requestCompleteListener.get(evt.what);
            if (name != null) {
                BaseActivity.invokeHandler(this, name, evt.response, evt);
            }
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent evt = (RequestErrorEvent) event;
            String name = requestErrorListener.get(evt.what);
            if (name != null) {
                // An error handler gets the error event as both the payload and the event
                // argument.
                BaseActivity.invokeHandler(this, name, evt, evt);
            }
        }
    }

    /**
     * Push messages for this page; true when handled.
     */
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    public boolean handlePushMsg(String moduleType, List msg) {
        return false;
    }

    public void showMask() {
        Activity act = getActivity();
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).showMask();
        }
    }

    public void showMask(String title, String content) {
        Activity act = getActivity();
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).showMask(title, content);
        }
    }

    public void hideMask() {
        Activity act = getActivity();
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).hideMask();
        }
    }

    protected void toast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void toActivity(Class<?> clz, int req, Object... params) {
        if (getActivity() == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(getActivity(), clz);
        BaseActivity.putExtras(intent, params);
        // Any req above 0 starts for a result delivered to this fragment's onActivityResult; 0 or
        // below starts plainly.
        if (req > 0) {
            startActivityForResult(intent, req);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than in onDestroyView means events still arrive after the view
        // is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
