package com.dorlaria.chat;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

/** The messages tab and chat rows as zhangsan sees them; peers talk to the server as other users' phones. */
public abstract class ChatTestBase extends AppTestBase {

    /** Signs zhangsan in, opens the messages tab and taps the conversation named {@code name}; returns the chat. */
    protected Activity openConversation(String name) {
        return openConversation(signIn("zhangsan", "123456"), name);
    }

    /** On the main screen, opens the messages tab and taps the conversation named {@code name}; returns the chat. */
    protected static Activity openConversation(Activity main, String name) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        View[] row = new View[1];
        waitFor(() -> {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                View list = f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
                if (list != null && (row[0] = find(main, (RecyclerView) list, name)) != null) return true;
            }
            return false;
        }, 15000);
        row[0].performClick();
        return next(10000);
    }

    /** The row of the list that shows the text, laid out as on a 1080x1920 screen; null when none. */
    protected static View find(Activity a, RecyclerView list, String text) {
        root(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Long-presses the row's first long-clickable view and taps the menu item with the label. */
    protected static void longPressMenu(View row, String label) {
        View target = longClickable(row);
        target.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static View longClickable(View v) {
        for (int i = 0; !v.isLongClickable() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = longClickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v.isLongClickable() ? v : null;
    }

    /** The peer's 406 sync from the start. */
    protected JsonObject sync(String session) throws Exception {
        return call(session, "com.dorlaria.msg.svr.syncMessage.biz.ext", "{\"page\":{\"length\":50}}");
    }
}
