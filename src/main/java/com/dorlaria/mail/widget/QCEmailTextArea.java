/*
 * An EditText whose text is rebuilt from an insertion-ordered key-to-name map, with each entry
 * written as "name; ". appendContent adds pairs whose key is new, reports each added pair to the
 * add listener, and then refresh rewrites the whole text with the cursor at the end. A key
 * listener catches delete presses while the cursor is inside the built text. It removes the most
 * recently added entry, rebuilds the text and reports that key to the delete listener.
 */
package com.dorlaria.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 邮件收件人/抄送人输入区：以 "名字; " 的形式显示已加入的对象（key 唯一），
 * 删除键移除最后一个对象。不允许输入文字时只能通过 appendContent 添加。
 */
public class QCEmailTextArea extends EditText {

    public interface OnDeleteObjListener {
        void delete(String key);
    }

    public interface OnAddObjListener {
        void add(String objName, String outKey);
    }

    /**
     * key -> 名字，按加入顺序
     */
    private final LinkedHashMap<String, String> objs = new LinkedHashMap<>();
    private OnDeleteObjListener onDeleteObjListener;
    private OnAddObjListener onAddObjListener;

    public QCEmailTextArea(Context context) {
        this(context, null);
    }

    public QCEmailTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN means one press removes one entry rather than one
                // on down and another on up. The cursor limit is the built text length: for names
                // "Ann" and "Bo" it is 5 + 4 = 9, so a cursor past 9, in typed text, deletes
                // normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && !objs.isEmpty()
                        && getSelectionStart() <= objsTextLength()) {
                    // Iterating to the end of the LinkedHashMap leaves lastKey holding the most
                    // recently inserted key.
                    String lastKey = null;
                    for (String key : objs.keySet()) {
                        lastKey = key;
                    }
                    objs.remove(lastKey);
                    refresh();
                    if (onDeleteObjListener != null) {
                        onDeleteObjListener.delete(lastKey);
                    }
                    // Consuming the event keeps the default handling from also deleting a
                    // character of the rebuilt text.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passing true changes nothing; it does not put back a key listener that was removed earlier.
     */
    public void setAllowInputText(boolean allow) {
        if (!allow) {
            setKeyListener(null);
            setFocusableInTouchMode(true);
        }
    }

    public void setOnDeleteObjListener(OnDeleteObjListener listener) {
        this.onDeleteObjListener = listener;
    }

    public void setOnAddObjListener(OnAddObjListener listener) {
        this.onAddObjListener = listener;
    }

    /**
     * 加入对象，已有的 key 不重复加入
     */
    public void appendContent(String[] names, String[] keys) {
        // Stops at the shorter of the two arrays. A key already present, or repeated within the
        // same call, is skipped, so the first name given for a key wins.
        for (int i = 0; i < names.length && i < keys.length; i++) {
            if (objs.containsKey(keys[i])) {
                continue;
            }
            objs.put(keys[i], names[i]);
            if (onAddObjListener != null) {
                onAddObjListener.add(names[i], keys[i]);
            }
        }
        refresh();
    }

    private int objsTextLength() {
        int len = 0;
        for (String name : objs.values()) {
            // Adds 2 for the "; " that refresh appends after each name, keeping this count equal
            // to the rebuilt text's length.
            len += name.length() + 2;
        }
        return len;
    }

    private void refresh() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : objs.entrySet()) {
            sb.append(e.getValue()).append("; ");
        }
        // setText replaces the whole content, so anything typed after the entries is dropped on
        // every rebuild.
        setText(sb);
        setSelection(sb.length());
    }
}
