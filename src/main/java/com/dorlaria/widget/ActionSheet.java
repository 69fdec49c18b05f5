/*
 * A bottom sheet of buttons built as a DialogFragment. The Builder collects the cancel title, item
 * titles, tag, outside-touch rule and listener, then copies them into a new sheet and shows it
 * under the tag. onCreateDialog builds the views in code. fillItems adds one button per item.
 * Clicks set isCancel before dismissing, and onDismiss reports that flag to the listener.
 * changeItems swaps the items while the sheet is showing.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单。getTag() 为 Builder.setTag 给的标记。
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    private String[] items;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Stays true unless an item is tapped, so the cancel button, back key or an outside touch all
     * report isCancel true.
     */
    private boolean isCancel = true;
    private LinearLayout itemLayout;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The views are built directly in code. itemLayout is kept so changeItems can rebuild the
        // item buttons later.
        Context ctx = getActivity();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // Items sit 1px apart on this grey background, so the gaps show as divider lines.
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        itemLayout = new LinearLayout(ctx);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);
        // Must run after itemLayout is created, because fillItems returns early while it is null.
        fillItems();
        if (cancelTitle != null) {
            Button cancel = createButton(ctx, cancelTitle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is 8dp converted to pixels. For example, density 2.0 gives 16px.
            lp.topMargin = (int) (8 * ctx.getResources().getDisplayMetrics().density);
            root.addView(cancel, lp);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set explicitly so the later onDismiss reports a cancel even if an item was
                    // tapped earlier.
                    isCancel = true;
                    dismiss();
                }
            });
        }
        // A title-less dialog anchored at the bottom and stretched to full width.
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Defaults to false unless the Builder enabled it.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private Button createButton(Context ctx, String text) {
        Button btn = new Button(ctx);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setBackgroundColor(Color.WHITE);
        return btn;
    }

    private void fillItems() {
        // A call from changeItems before the dialog exists only stores the items. onCreateDialog
        // fills them later.
        if (itemLayout == null) {
            return;
        }
        // Old buttons are removed first, so changing the items replaces them rather than
        // appending.
        itemLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            Button btn = createButton(getActivity(), items[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first button has no top gap, and each later one sits 1px below the previous.
            lp.topMargin = i == 0 ? 0 : 1;
            itemLayout.addView(btn, lp);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so onDismiss reports false. The listener receives the
                    // item's position in the items array.
                    isCancel = false;
                    dismiss();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
        }
    }

    /**
     * 显示中更换菜单项
     */
    public void changeItems(String[] newItems) {
        // Passing null clears all item buttons and keeps the cancel button.
        items = newItems;
        fillItems();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal path reaches this, reporting the isCancel value at that moment.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        private String[] items;
        /**
         * This becomes the fragment tag, so getTag() returns it. Sheets shown without setTag share
         * it.
         */
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setCancelButtonTitle(int resId) {
            return setCancelButtonTitle(context.getString(resId));
        }

        public Builder setOtherButtonTitles(String... titles) {
            items = titles;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new sheet from the current builder values, so one builder can show
         * several sheets.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelTitle = cancelTitle;
            sheet.items = items;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            // Commits through the FragmentManager and returns the sheet right away, so the caller
            // can keep it for changeItems.
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
