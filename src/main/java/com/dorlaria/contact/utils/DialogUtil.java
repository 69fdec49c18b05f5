/*
 * Builds and shows two dialogs in CustomDialogStyle: one with a full organization name, and a
 * rating-and-comment dialog. Both return early for a null context or a finishing Activity. Each
 * inflates a layout, sets the window to a fraction of the screen width, centers it and shows it.
 * The rating dialog passes the score, the optional comment and the dialog itself to the
 * AdjumentOnSureClick given as an argument, and does not dismiss the dialog on confirm.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.utils.StringUtils;

public class DialogUtil {
    /***
     * 显示组织机构名称，在名称过长时。
     *
     * @param context
     * @param orgFullName
     */
    public static void showOrgFullNameDialog(final Context context, String orgFullName) {
        if (context == null) {
            return;
        }
        // Skips showing a window for an Activity that is already going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog orgFullNameDialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_org_full_name, null, false);
        final TextView tvCompanyFullName = (TextView) view.findViewById(R.id.tv_company_full_name);
        tvCompanyFullName.setText(orgFullName);
        orgFullNameDialog.setContentView(view);
        orgFullNameDialog.setCancelable(true);
        orgFullNameDialog.setCanceledOnTouchOutside(true);
        // Window attributes are changed after setContentView and set back before show().
        final WindowManager.LayoutParams params = orgFullNameDialog.getWindow().getAttributes();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 80% of the screen width: on a 1080 px wide screen the dialog is 864 px.
        params.width = (int) (dm.widthPixels * 0.80);
        params.gravity = Gravity.CENTER;
        orgFullNameDialog.getWindow().setAttributes(params);
        orgFullNameDialog.show();
    }

    /***
     *  显示评价对话框（评分及评论）
     * @param context
     * @param allowComment 为"N"时隐藏评论输入框
     * @param adjumentOnSureClick
     */
    public static void showAdjumentDialog(final Context context, String allowComment, final AdjumentOnSureClick adjumentOnSureClick) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog adjumenrtDialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog_shop_layout, null, false);
        final RatingBar rating_score = (RatingBar) view.findViewById(R.id.rating_score);
        final EditText ajustment_ed = (EditText) view.findViewById(R.id.ajustment_ed);
        final TextView leftTv = (TextView) view.findViewById(R.id.left_tv);
        RelativeLayout editextRl = (RelativeLayout) view.findViewById(R.id.ajustment_ed_ll);

        final TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        // The test ignores case, so "n" also hides the comment box; null, empty or any other value
        // shows it.
        if (!TextUtils.isEmpty(allowComment) && "N".equalsIgnoreCase(allowComment)) {
            editextRl.setVisibility(View.GONE);
            editextRl.setEnabled(false);
        } else {
            editextRl.setVisibility(View.VISIBLE);
        }
        adjumenrtDialog.setContentView(view);
        adjumenrtDialog.setCancelable(true);
        adjumenrtDialog.setCanceledOnTouchOutside(true);
        final WindowManager.LayoutParams params = adjumenrtDialog.getWindow().getAttributes();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 75% of the width, so 810 px on a 1080 px screen.
        params.width = (int) (dm.widthPixels * 0.75);
        params.gravity = Gravity.CENTER;
        adjumenrtDialog.getWindow().setAttributes(params);
        adjumenrtDialog.show();
        ajustment_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is never negative, so the counter updates on every change; 37 typed
                // characters show 163 followed by word_st.
                int lenth = s.length();
                if (lenth > -1) {
                    int left = 200 - lenth;
                    leftTv.setText(left + context.getString(R.string.word_st));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the listener is not told.
                adjumenrtDialog.dismiss();
            }
        });
        sure_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null listener the confirm button does nothing and the dialog stays open.
                if (adjumentOnSureClick != null) {
                    float rating = rating_score.getRating();
                    String content = null;
                    // An empty box leaves content null, so the listener receives null rather than
                    // "".
                    if (!StringUtils.isNullOrEmpty(ajustment_ed.getText())) {
                        content = ajustment_ed.getText().toString();
                    }
                    // A zero rating is rejected with a toast. A comment is optional, so content may
                    // be null.
                    if (rating == 0) {
                        Toast.makeText(context, R.string.app_comment_error_star_null, Toast.LENGTH_SHORT).show();
                    } else if (rating < 0.000001 && content == null) {
                        Toast.makeText(context, R.string.app_comment_error_content_null, Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog stays open here; the callback receives it and decides when to
                        // dismiss it.
                        adjumentOnSureClick.onSure(rating, content, adjumenrtDialog);
                    }
                }
            }
        });
    }

    /**
     * Instance field and setter; the static showAdjumentDialog uses its own parameter and never
     * reads this field.
     */
    public AdjumentOnSureClick adjumentOnSureClick;

    public void setAdjumentOnSureClick(AdjumentOnSureClick adjumentOnSureClick) {
        this.adjumentOnSureClick = adjumentOnSureClick;
    }

    /**
     * rating comes from RatingBar.getRating() and is above 0 whenever onSure is called.
     */
    public interface AdjumentOnSureClick {
        public void onSure(float rating, String content, Dialog adjumenrtDialog);
    }
}
