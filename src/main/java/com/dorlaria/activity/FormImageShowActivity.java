/*
 * Shows a pager of form images described by a JSON array from the launching intent, and lets the
 * user delete them. initContentData reads the "images" JSON and the allowDelete flag. getImageUrl
 * resolves each entry to a file record, building one from the JSON when the database has none, and
 * caches it in files beside the JSON array. A confirmed delete removes the current item from both
 * lists, and closing the page returns the removed positions to the caller.
 */
package com.dorlaria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormImageShowActivity extends PicShowItemActivity {

    /**
     * Records cached by getImageUrl; position i is meant to match JSON entry i, so every removal
     * must hit both lists at the same index.
     */
    private List<MpPhysicalFiles> files;
    private PublicDialog dialogTip;

    /**
     * Positions removed so far, each taken against the list as it stood at that moment; sent back
     * in closeCurrentPage.
     */
    private ArrayList<Integer> deleteItems = new ArrayList<Integer>();

    @Override
    protected void registerRequestHandler() {}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The dialog is built on first use and reused, so its listeners are attached only once.
        if (dialogTip == null) {
            dialogTip = new PublicDialog(this);
            dialogTip.setTitle(getString(R.string.app_name));
            dialogTip.setContent(getString(R.string.tip_formimageshow_delete));
            dialogTip.setLeftButton(getString(R.string.cancel));
            dialogTip.setRightButton(getString(R.string.sure));
            dialogTip.setLeftButtonVisible(true);
            dialogTip.setRightButtonVisible(true);
            dialogTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTip.dismissDialog();
                }
            });
            dialogTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss first, because deleteImage may close the whole page when the last
                    // image goes.
                    dialogTip.dismissDialog();
                    deleteImage();
                }
            });
        }
        dialogTip.showDialog();
        return false;
    }

    @Override
    protected int getImageCount() {
        return imgs.length();
    }

    @Override
    protected String getImageTitle(int index) {
        String title = null;
        try {
            JSONObject js = imgs.getJSONObject(index);
            // Entries without itemName, or a failed read, give a null title.
            if (js.has("itemName")) {
                title = js.getString("itemName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    protected String getImageSummary(int index) {
        return null;
    }

    @Override
    protected String getImageTag(int position) {
        if (position >= files.size()) return null;
        return null;
    }

    @Override
    protected boolean imageExists(String url) {
        boolean exist = false;
        // Only records already loaded by getImageUrl are checked, by case-insensitive match of the
        // url against clientId.
        if (url != null && files != null) {
            for (MpPhysicalFiles m : files) {
                if (url.equalsIgnoreCase(m.clientId)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    @Override
    protected String getImageUrl(int index) {
        String url = null;
        try {
            // Lazily load the file record for this image, falling back to the JSON data
            if (index >= files.size()) {
                JSONObject js = imgs.getJSONObject(index);
                String id = js.getString("fileId");
                // Looks up a stored record whose CLIENT_ID equals the entry's fileId.
                MpPhysicalFiles f = (MpPhysicalFiles)DAOUtils.queryDataSimple4First(MpPhysicalFiles.class, "CLIENT_ID", id);
                if (f == null) {
                    // With no stored record, one is built from the JSON, using filePath for both
                    // local and web paths and marking the current user as creator.
                    f = new MpPhysicalFiles();
                    f.clientId = id;
                    f.localPath = js.getString("filePath");
                    f.webPath = js.getString("filePath");
                    f.createdBy = VPClient.getUserId();
                }
                // Appending keeps positions aligned only when indexes are requested in order,
                // since index must equal files.size() here.
                files.add(f);
            }
            MpPhysicalFiles mf = files.get(index);
            // For the current user's own files a local copy is preferred, with filePath taking
            // priority over localPath; otherwise the web path is used.
            if (mf.createdBy == VPClient.getUserId()) {
                String path = mf.filePath != null ? mf.filePath : mf.localPath;
                File f = new File(path);
                if (f.exists()) {
                    url = "file://" + path;
                } else {
                    url = mf.webPath;
                }
            } else {
                url = mf.webPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected int getDefaultImage() {
        return -1;
    }

    @Override
    protected void initContentData() {
        // allowDelete is not used in this class.
        allowDelete = getIntent().getBooleanExtra("allowDelete", false);
        String imagesJson = getIntent().getStringExtra("images");
        files = new ArrayList<MpPhysicalFiles>();
        try {
            // If the JSON cannot be parsed, imgs stays unset and the count and title lookups have
            // no array to read.
            imgs = new JSONArray(imagesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void deleteImage() {
        // The image on screen is the one deleted, so its pager position is the index for both
        // lists.
        int index = pager.getCurrentItem();
        files.remove(index);
        try {
            // JSONArray.remove is only available from API 19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imgs.remove(index);
            } else {
                imgs = removeArrayElement(imgs, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshPager();

        // Deleting position 2 of five, then the item that slides into position 2, records [2, 2],
        // not the original positions 2 and 3.
        deleteItems.add(index);
        if (files.size() == 0) {
            closeCurrentPage();
        }
    }

    @Override
    protected void closeCurrentPage() {
        // A result is set only when something was deleted; otherwise the caller gets the default
        // result.
        if (deleteItems != null && deleteItems.size() > 0) {
            Intent it = new Intent();
            it.putIntegerArrayListExtra("deleteItems", deleteItems);
            setResult(RESULT_OK, it);
        }
        super.closeCurrentPage();
    }

    /**
     * Copies every element except the one at index into a new array; an index outside the array
     * yields a full copy.
     */
    public static JSONArray removeArrayElement(JSONArray jarr, int index) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarr.length(); i++) {
                if (i != index) {
                    Njarray.put(jarr.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }

    protected JSONArray imgs;
}
