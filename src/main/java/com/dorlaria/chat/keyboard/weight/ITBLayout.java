/*
 * Builds the chat input bar from itb_layout and switches it between text, voice and panel modes by
 * changing visibility. The panel shows one child at a time: the emoji grid, the plugin grid or a
 * view a plugin supplies. Plugins load when setITBActivityInfo is called and get the message
 * listener, with this layout as their action listener; plugin grid taps and activity results go to
 * them. Recording is driven by touches on the hold-to-talk button through MediaUtil, and finished
 * recordings are reported through OnRecordListener.
 */
package com.dorlaria.chat.keyboard.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.chat.keyboard.bean.ITBAppBean;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.util.ITBAppTypePullUtil;
import com.dorlaria.chat.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入栏：文字、表情、按住说话，以及“更多”面板中的插件（res/xml/itb_app_type，按模块类型分组）
 */
public class ITBLayout extends LinearLayout implements IITBActionClickListener {

    /**
     * 插件配置文件 res/xml/itb_app_type
     */
    public static final String FILE_ITB_APP_TYPE = "itb_app_type";

    /**
     * 录音结束的回调
     */
    public interface OnRecordListener {
        /**
         * 录音结束（未编码），返回发送的文件与消息信息，不发送时返回 null
         */
        Map<String, Object> onRecordFinishWithoutEncode(String filePath, int duration);

        void onRecordEncodeFinish(String filePath, int duration, Map<String, Object> map);
    }

    protected ITBEditText editText;
    protected Button btnSend;
    protected ImageView btnVoice, btnEmoji, btnMore;
    protected TextView btnRecord;
    protected FrameLayout panel;
    protected GridView gridEmoji, gridApps;

    protected ITBActivityInfo itbActivityInfo;
    protected IITBAddMsgListener addMsgListener;
    protected OnRecordListener recordListener;
    /**
     * A parallel list to apps: index i of appBeans describes the plugin at index i of apps, which
     * lets a grid position pick the plugin to run.
     */
    protected List<ITBAppBean> appBeans = new ArrayList<>();
    protected List<IITBAppDetail> apps = new ArrayList<>();
    /**
     * Time in milliseconds when the record button was pressed, used to work out the duration on
     * release.
     */
    protected long recordStart;

    public ITBLayout(Context context) {
        this(context, null);
    }

    public ITBLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this layout itself (attachToRoot is true), so the findViewById calls below
        // search these children.
        LayoutInflater.from(context).inflate(R.layout.itb_layout, this, true);
        editText = (ITBEditText) findViewById(R.id.itb_edit);
        btnSend = (Button) findViewById(R.id.itb_btn_send);
        btnVoice = (ImageView) findViewById(R.id.itb_btn_voice);
        btnEmoji = (ImageView) findViewById(R.id.itb_btn_emoji);
        btnMore = (ImageView) findViewById(R.id.itb_btn_more);
        btnRecord = (TextView) findViewById(R.id.itb_btn_record);
        panel = (FrameLayout) findViewById(R.id.itb_panel);
        gridEmoji = (GridView) findViewById(R.id.itb_grid_emoji);
        gridApps = (GridView) findViewById(R.id.itb_grid_apps);
        initListeners();
        initEmoji();
        // apps is still empty here, so the more button starts hidden.
        checkSendBtnState();
    }

    protected void initListeners() {
        btnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice mode is entered when the record button is not showing; each tap flips
                // between voice and text mode and hides the panel.
                boolean toVoice = btnRecord.getVisibility() != VISIBLE;
                btnRecord.setVisibility(toVoice ? VISIBLE : GONE);
                editText.setVisibility(toVoice ? GONE : VISIBLE);
                panel.setVisibility(GONE);
                if (toVoice) {
                    // The keyboard is closed only when entering voice mode.
                    closeKeyboard();
                }
            }
        });
        btnEmoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(gridEmoji);
            }
        });
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(gridApps);
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(GONE);
            }
        });
        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordStart = System.currentTimeMillis();
                        btnRecord.setText(R.string.itb_record_release);
                        MediaUtil.getInstance().startRecord();
                        // Returning true on DOWN claims the gesture, so this view also receives
                        // the UP or CANCEL that follows.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnRecord.setText(R.string.itb_record_hold);
                        // stopRecordWithoutEncode runs on both UP and CANCEL, so every press that
                        // started a recording also ends it with this call.
                        String path = MediaUtil.getInstance().stopRecordWithoutEncode();
                        // Whole seconds, truncated: a 1.8 s press gives 1 and is sent, a 0.9 s
                        // press gives 0 and is dropped.
                        int duration = (int) ((System.currentTimeMillis() - recordStart) / 1000);
                        // 不足 1 秒或取消的录音不发送
                        if (event.getAction() == MotionEvent.ACTION_UP && duration >= 1
                                && !TextUtils.isEmpty(path) && recordListener != null) {
                            recordListener.onRecordFinishWithoutEncode(path, duration);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    protected void togglePanel(View content) {
        // Tapping the same button while its content is showing hides the panel; tapping the other
        // button switches the content without hiding the panel.
        if (panel.getVisibility() == VISIBLE && content.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            return;
        }
        closeKeyboard();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Exactly one panel child stays visible, which is how the check above knows which
            // content is showing.
            panel.getChildAt(i).setVisibility(panel.getChildAt(i) == content ? VISIBLE : GONE);
        }
        panel.setVisibility(VISIBLE);
        // Opening the panel always returns the bar to text mode.
        btnRecord.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
    }

    protected void closeKeyboard() {
        // The keyboard helper needs an Activity; with any other context, such as a wrapper,
        // nothing is closed.
        if (getContext() instanceof Activity) {
            ITBUtils.closeSoftKeyboard((Activity) getContext());
        }
    }

    protected void initEmoji() {
        // Copies the codes once, in the manager's order, so grid position i is code i; later
        // changes to the manager's map do not reach this grid.
        final List<String> codes = new ArrayList<>(VPClient.getInstance().getEmojiManager().getEmojiIconMap().keySet());
        gridEmoji.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.size();
            }

            @Override
            public Object getItem(int position) {
                return codes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // Looks the drawable up by code on every call; the Integer returned by the map is
                // unboxed here.
                img.setImageResource(VPClient.getInstance().getEmojiManager().getEmojiIconMap().get(codes.get(position)));
                return img;
            }
        });
        gridEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection start is -1 when the field has no selection, so it is clamped to 0
                // and the code goes at the front.
                int start = Math.max(editText.getSelectionStart(), 0);
                String text = editText.getText().toString();
                // Example: text "ab" with the cursor at 1 and the four-character code [微笑] gives
                // "a[微笑]b", and the cursor then moves to 5, just after the code.
                String newText = text.substring(0, start) + codes.get(position) + text.substring(start);
                // The whole text, not only the new code, passes through EmojiUtil.getEmojiText
                // before it is set back, which is why the cursor is placed again on the next line.
                editText.setText(EmojiUtil.getEmojiText(newText, editText.getPaint()));
                editText.setSelection(start + codes.get(position).length());
            }
        });
    }

    /**
     * 按会话的模块类型载入“更多”面板中的插件
     */
    protected void initApps() {
        // Cleared first, so calling setITBActivityInfo again replaces the plugins rather than
        // adding to them; with no info set, the lists stay empty.
        appBeans.clear();
        apps.clear();
        if (itbActivityInfo == null) {
            return;
        }
        // Reads only the itb_app_type entries for this conversation's module type.
        List<ITBAppBean> list = new ITBAppTypePullUtil().getMsgTypeDataFromXml(getContext(), FILE_ITB_APP_TYPE, itbActivityInfo.getModuleType());
        if (list != null) {
            for (ITBAppBean bean : list) {
                try {
                    // All the setup for one plugin is inside the try, and both lists are appended
                    // only at its end. A plugin whose class is missing, has no no-argument
                    // constructor or fails in init is skipped, and the two lists stay aligned.
                    IITBAppDetail app = (IITBAppDetail) Class.forName(bean.getClassName()).newInstance();
                    app.init(getContext(), bean.getConfigParams());
                    app.setITBActivityInfo(itbActivityInfo);
                    // Passes the current listener, which may still be null; setITBAddMsgListener
                    // updates plugins created before it.
                    app.sendMsgListener(addMsgListener);
                    app.setIITBActionClickListener(this);
                    appBeans.add(bean);
                    apps.add(app);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Recomputed because the more button depends on whether any plugin loaded.
        checkSendBtnState();
        gridApps.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return appBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return appBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are plain TextViews with the icon drawn above the title.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(appBeans.get(position).getTitle());
                tv.setCompoundDrawablesWithIntrinsicBounds(null, appBeans.get(position).getIcon(), null, null);
                return tv;
            }
        });
        gridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to the plugin at the same index in apps.
                apps.get(position).onClick(getContext(), view);
            }
        });
    }

    public void setITBActivityInfo(ITBActivityInfo info) {
        this.itbActivityInfo = info;
        initApps();
    }

    public void setITBAddMsgListener(IITBAddMsgListener listener) {
        this.addMsgListener = listener;
        // Pushes the new listener into plugins already loaded; plugins loaded later get it in
        // initApps, so the two setters can be called in either order.
        for (IITBAppDetail app : apps) {
            app.sendMsgListener(listener);
        }
    }

    public void setRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * 有文字时显示发送按钮，否则显示“更多”按钮
     */
    public void checkSendBtnState() {
        // The text is trimmed, so whitespace alone counts as empty. Examples: "  " with two
        // plugins shows more and hides send, "hi" shows send and hides more, and empty input with
        // no plugins hides both.
        boolean hasText = editText.getText().toString().trim().length() > 0;
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnMore.setVisibility(hasText || apps.isEmpty() ? GONE : VISIBLE);
    }

    public ITBEditText getEditText() {
        return editText;
    }

    public Button getSendBtn() {
        return btnSend;
    }

    /**
     * 插件启动的界面返回后转给各插件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every plugin sees every result, so each must ignore request codes it did not issue.
        for (IITBAppDetail app : apps) {
            app.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void resetLayout() {
        panel.setVisibility(GONE);
        btnRecord.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
    }

    @Override
    public void changeItbLayout(View view, boolean isShow) {
        // A null view or isShow false only resets the bar.
        if (!isShow || view == null) {
            resetLayout();
            return;
        }
        // A view that is already attached is not added again; later calls with the same view only
        // toggle it.
        if (view.getParent() == null) {
            view.setVisibility(GONE); // a new view is not showing yet, so togglePanel shows it
            panel.addView(view);
        }
        // togglePanel hides the other panel children; if this view is already the one showing, the
        // call closes the panel instead.
        togglePanel(view);
    }
}
