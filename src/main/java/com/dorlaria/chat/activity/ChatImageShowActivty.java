package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.ImageLoaderUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * 单张大图（可缩放）。Extras: url、showMenu（显示“保存图片”）、defaultImg（没有图片时显示的 drawable，-1 为无）
 */
public class ChatImageShowActivty extends BaseActivity {

    protected String url;
    protected boolean showMenu;
    protected int defaultImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_show);
        url = getIntent().getStringExtra("url");
        showMenu = getIntent().getBooleanExtra("showMenu", false);
        defaultImg = getIntent().getIntExtra("defaultImg", -1);
        createCenterTitle("");
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_chat_image_show);
        if (defaultImg > 0) {
            photoView.setImageResource(defaultImg);
        } else {
            ImageLoaderUtils.loadImage(this, photoView, url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 默认图片不提供保存
        if (showMenu && defaultImg <= 0) {
            getMenuInflater().inflate(R.menu.menu_chat_image_show, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_chat_image_save) {
            FileUtils.savePicAsync(this, url);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void registerRequestHandler() {
    }
}
