package com.dorlaria.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;

import static org.junit.Assert.assertTrue;

/** Screens of the contact tab: the user's taps on rows and header entries, and what a screen shows. */
abstract class ContactTestBase extends AppTestBase {

    /** Opens the contact tab of the main screen and waits for the synced contacts' total. */
    static Activity contactTab(Activity main, int total) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        assertTrue(waitFor(() -> shown(main, total + "位联系人") != null, 15000));
        return main;
    }

    /** Taps a header entry of the contact list and returns the screen it opens. */
    static Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(5000);
    }

    static boolean waitShown(Activity a, String text) {
        return waitFor(() -> shown(a, text) != null, 10000);
    }

    /** The visible text view showing the text; with inList, only one inside a list. */
    private static TextView find(View v, String text, boolean inList) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (!inList && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text, inList && !(v instanceof AdapterView));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) {
        shown(a, text);
        View v = find(a.getWindow().getDecorView(), text, true);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /** Types into the screen's search box and presses the keyboard's search key. */
    static void search(Activity a, String key) {
        EditText et = (EditText) ((ViewGroup) a.findViewById(R.id.public_search)).getChildAt(1);
        et.setText(key);
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }
}
