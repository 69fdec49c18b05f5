/*
 * Shows one image whose title, description and path come from the launching intent, and can let
 * the user replace it. A toolbar action calls replacePhoto, which opens the image selector or a
 * camera according to the intent flags. onActivityResult then sets lastPhotoFile from the returned
 * data, or keeps the path recorded before a system-camera shot. It clears the path if no file
 * exists there, and when autoApply is on, completeShow returns the path to the caller and closes
 * the page.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlaria.R;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.CameraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//只显示一张图片，可配置为允许替换图片
public class SingleImageShow extends PicShowItemActivity{

    private String imgDesc;
    private String imgPath;
    private String imgTitle;
    private boolean allowReplace;
    private String replaceText;
    /**
     * Drawable resource id from the intent; 0 means none was given, so the text button is built
     * instead of the icon item.
     */
    private int reaplceDrawable;  //替换按钮的自定义图标
    private boolean allowSelect;   //图片替换时是否进入图片选择页面
    private String cameraType;   //拍照使用的相机类型：STANDARD 或 SIMPLE
    private boolean autoApply;    //获取到照片后是否自动返回结果并关闭页面

    /**
     * Request codes shared by replacePhoto and onActivityResult; the result handler reacts only to
     * these three values.
     */
    protected int REQ_SELECT_PHOTO = 2000;
    protected int REQ_TAKE_PHOTO_BY_SYSTEM = 2001;
    protected int REQ_TAKE_PHOTO_BY_CUSTOM = 2002;
    /**
     * Path of the latest candidate replacement; it is set before a system-camera shot or from a
     * result, and reset to null when no file exists at it.
     */
    private String lastPhotoFile;



    @Override
    protected int getDefaultImage() {
        return -1;
    }

    @Override
    protected int getImageCount() {
        // A single page, so every curIndex maps to the same title, summary and path.
        return 1;
    }

    @Override
    protected String getImageTitle(int curIndex) {
        return imgTitle;
    }

    @Override
    protected String getImageSummary(int curIndex) {
        return imgDesc;
    }

    @Override
    protected String getImageUrl(int curIndex) {
        return imgPath;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        // The action_delete and action_sample_done items start a replacement, not a deletion.
        // The click is always reported back as unhandled (false).
        if (id == R.id.action_delete || id == R.id.action_sample_done) {
            replacePhoto();
        }

        return false;
    }

    protected void initContentData() {
        // When extras are missing, the strings stay null, allowReplace defaults to false,
        // allowSelect and autoApply to true, the drawable to 0, and cameraType (below) to
        // STANDARD.
        imgDesc = getIntent().getStringExtra("imgDesc");
        imgTitle = getIntent().getStringExtra("imgTitle");
        imgPath = getIntent().getStringExtra("imgPath");

        allowReplace = getIntent().getBooleanExtra("allowReplace",false);
        replaceText = getIntent().getStringExtra("replaceText");
        reaplceDrawable = getIntent().getIntExtra("reaplceDrawable", 0);
        allowSelect = getIntent().getBooleanExtra("allowSelect", true);
        cameraType = getIntent().getStringExtra("cameraType");
        if(cameraType == null){
            cameraType = "STANDARD";
        }
        autoApply = getIntent().getBooleanExtra("autoApply", true);

        // The fields are filled before the base initialization runs, so anything it calls reads
        // the intent values rather than nulls.
        super.initContentData();
    }

    //header右上角的菜单
    @Override
    protected void initToolbarMenu() {

        if(allowReplace) {
            if(reaplceDrawable != 0){
                headerToolbar.inflateMenu(R.menu.pic_show_menu);
                MenuItem doneBtn = headerToolbar.getMenu().findItem(R.id.action_sample_done);
                doneBtn.setIcon(reaplceDrawable);
                // Clicks on the icon item go to onMenuItemClick, which calls replacePhoto.
                headerToolbar.setOnMenuItemClickListener(this);
            }else{
                headerToolbar.inflateMenu(R.menu.simple_text_done);
                MenuItem doneBtn = headerToolbar.getMenu().findItem(R.id.action_sample_done);
                // A custom action view receives its own clicks instead of the menu click listener,
                // so the button below calls replacePhoto directly; its label falls back to a fixed
                // text when replaceText is null.
                LinearLayout doneActionView = (LinearLayout) View.inflate(this, R.layout.menu_item_button_layout, null);
                Button doneButton = (Button) doneActionView.findViewById(R.id.btn_action_item);
                doneButton.setText(replaceText==null?"重新设置" : replaceText);
                doneButton.setTextColor(getResources().getColor(R.color.white));
                doneButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replacePhoto();
                    }
                });
                doneBtn.setActionView(doneActionView);
            }

        }
    }

    @Override
    protected void registerRequestHandler() {

    }


    protected void replacePhoto(){
        // The selector takes precedence; a camera is used only when allowSelect is false, and a
        // cameraType other than STANDARD or SIMPLE (case ignored) starts nothing.
        if (allowSelect) {
            ImageSelectorActivity.start(SingleImageShow.this, REQ_SELECT_PHOTO, 1, false, true, true, false);
        }else{
            if("STANDARD".equalsIgnoreCase(cameraType)){
                takePhotoBySysCamera();
            }else if("SIMPLE".equalsIgnoreCase(cameraType)) {
                takePhotoByCustomCamera();
            }
        }
    }

    /**
     * 使用系统相机
     */
    protected void takePhotoBySysCamera() {
        // The target path is recorded before launching because the system-camera branch of
        // onActivityResult reads no path from the returned intent.
        lastPhotoFile = FileUtils.getNewPhotoFileName();
        CameraUtils.takePhoto(REQ_TAKE_PHOTO_BY_SYSTEM,this);
    }

    /**
     * 自定义相机
     */
    protected void takePhotoByCustomCamera() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQ_SELECT_PHOTO || requestCode == REQ_TAKE_PHOTO_BY_SYSTEM || requestCode == REQ_TAKE_PHOTO_BY_CUSTOM) {
            // Only a successful result with data changes lastPhotoFile; an empty or missing list
            // sets it to null, otherwise the first entry is used.
            if(requestCode == REQ_SELECT_PHOTO && resultCode == RESULT_OK && data != null){
                List<String> select = data.getStringArrayListExtra("images");
                lastPhotoFile = select==null||select.size()==0?null:select.get(0);
            }else if(requestCode == REQ_TAKE_PHOTO_BY_SYSTEM && resultCode == RESULT_OK && data != null){
                //系统相机的照片路径已在拍照前记录在lastPhotoFile中
            }else if(requestCode == REQ_TAKE_PHOTO_BY_CUSTOM && resultCode == RESULT_OK && data != null){
                List<String> selected = data.getStringArrayListExtra("photos");
                lastPhotoFile = selected==null||selected.size()==0?null:selected.get(0);
            }

            // Example: a cancelled system-camera shot leaves the recorded path pointing at a file
            // that was never written, so exists() is false, the path is cleared and nothing is
            // returned.
            if(lastPhotoFile != null){
                File file = new File(lastPhotoFile);
                if(!file.exists()){
                    lastPhotoFile = null;
                }
            }

            // With autoApply false the page stays open and the path is only kept in lastPhotoFile.
            if(autoApply && lastPhotoFile != null){
                completeShow();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns the path as a one-element ArrayList under the extra photos with RESULT_OK, then
     * closes the page; it does nothing while lastPhotoFile is null.
     */
    private void completeShow(){
        if (lastPhotoFile != null) {
            Intent intent = new Intent();
            ArrayList<String> select = new ArrayList<String>();
            select.add(lastPhotoFile);
            intent.putExtra("photos", select);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
