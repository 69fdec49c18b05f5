/*
 * A search bar built in code as a row of search icon, single-line text field and clear button.
 * Pressing the keyboard search action or Enter passes the trimmed text to the listener's onSearch.
 * The clear button is visible only while the field has text, and clicking it empties the field and
 * then calls onClear.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * 公共搜索框：输入后按键盘搜索键回调 onSearch，点清除按钮清空并回调 onClear
 */
public class PublicSearch extends LinearLayout {
    private final EditText etSearch;
    private final ImageView imgClear;
    private OnPubicSearchListener onPubicSearchListener;

    public PublicSearch(Context context) {
        this(context, null);
    }

    public PublicSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp of horizontal padding and 4dp of vertical padding, converted to pixels.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);

        ImageView imgSearch = new ImageView(context);
        imgSearch.setImageResource(android.R.drawable.ic_menu_search);
        addView(imgSearch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        etSearch = new EditText(context);
        etSearch.setSingleLine(true);
        etSearch.setTextSize(14);
        etSearch.setHint(R.string.search);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 lets the field take all the space left between the two icons.
        addView(etSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        imgClear = new ImageView(context);
        imgClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        imgClear.setVisibility(GONE);
        addView(imgClear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME search action and a hardware Enter trigger a search; matching only
                // ACTION_DOWN for Enter avoids searching twice for one key press.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (onPubicSearchListener != null) {
                        // Leading and trailing spaces are removed, so "  tom " searches for "tom"
                        // and blank input searches for an empty string.
                        onPubicSearchListener.onSearch(etSearch.getText().toString().trim());
                    }
                    // Returning true consumes the action, so the keyboard's default handling does
                    // not run.
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for both typed and programmatic changes, so clearEditSearch also hides
                // the button.
                imgClear.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared first, so the clear button is already hidden when onClear
                // runs.
                clearEditSearch();
                if (onPubicSearchListener != null) {
                    onPubicSearchListener.onClear();
                }
            }
        });
    }

    public void setSearchTip(String tip) {
        etSearch.setHint(tip);
    }

    public void clearEditSearch() {
        // This does not call onClear; only the clear button does.
        etSearch.setText("");
    }

    public void setOnPubicSearchListener(OnPubicSearchListener listener) {
        this.onPubicSearchListener = listener;
    }

    public interface OnPubicSearchListener {
        void onSearch(String key);

        void onClear();
    }
}
