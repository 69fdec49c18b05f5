/*
 * Lets the user pick one file from storage and returns its path to the calling screen. onCreate
 * binds the views and calls checkPermission. On API 23 and up, missing storage permissions are
 * requested first, and initFileData runs either right away or from onRequestPermissionsResult once
 * every requested permission is granted. initFileData adds a DirectoryFragment whose delegate does
 * two jobs: it returns the first selected path through setResult and finish, and it refills
 * listHistory, which drives a horizontal strip. Back presses go to the fragment first, and
 * onDestroy lets the fragment release itself.
 */
package com.dorlaria.filepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.chat.adapter.FilePickerRecyclerAdapter;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器UI
 */

public class FilePickerActivity extends BaseActivity {

    private FilePickerRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View viewDivider;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private DirectoryFragment mDirectoryFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        createCenterTitle(getString(R.string.filepicker_title));
        recyclerView = (RecyclerView) findViewById(R.id.recycle_file_picker);
        viewDivider = findViewById(R.id.divider_file_picker);
        checkPermission();
    }

    /**
     * Runs only once storage access is held, either on pre-M devices or after every requested
     * permission was granted, so the fragment and strip never exist without it.
     */
    protected void initFileData(){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        mDirectoryFragment = new DirectoryFragment();
        // The delegate is the fragment's only path back to this screen: file selection and history
        // changes both arrive here.
        mDirectoryFragment.setDelegate(new DirectoryFragment.DocumentSelectActivityDelegate(){

            @Override
            public void startDocumentSelectActivity() {

            }

            @Override
            public void didSelectFiles(DirectoryFragment activity, ArrayList < String > files) {
                selectFile(files);
            }

            @Override
            public void updateToolBarName(String toolBarName) {

            }

            @Override
            public void updateFileHistory(List<HistoryEntry> list) {
                // Clears and refills the same list object instead of replacing it, because that
                // object was passed to the adapter in initRecycleView.
                listHistory.clear();
                if(list != null){
                    listHistory.addAll(list);
                }

                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }

                // With entries the strip scrolls to the last one, for example position 2 of 3, and
                // the strip and divider show; a null or empty list hides both.
                if(list != null && list.size() > 0){
                    recyclerView.smoothScrollToPosition(listHistory.size()-1);
                    recyclerView.setVisibility(View.VISIBLE);
                    viewDivider.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.GONE);
                }
            }
        });
        // The fragment's toString serves as its tag.
        fragmentTransaction.add(R.id.fragment_container, mDirectoryFragment, ""+mDirectoryFragment.toString());
        // commit is asynchronous, so delegate callbacks can only arrive after the list and
        // RecyclerView below are set up.
        fragmentTransaction.commit();
        // Replaced before initRecycleView so the adapter is built on this fresh list, which the
        // delegate then changes in place.
        listHistory = new ArrayList<HistoryEntry>();
        initRecycleView();
        // Hidden until the first non-empty history update arrives.
        recyclerView.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    protected List<HistoryEntry> listHistory = new ArrayList<>();

    /**
     * Both handlers are empty, so tapping or long-pressing a history entry does nothing on this
     * screen.
     */
    protected IRecycleItemClickListener mItemClickListener = new IRecycleItemClickListener() {
        @Override
        public void onItemLongClick(View v, int pos, Object obj) {
        }

        @Override
        public void onItemClick(View v, int pos, Object obj) {
        }
    };

    /**
     * Needs listHistory and recyclerView already set, so it runs after the list is created in
     * initFileData.
     */
    protected void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(false);
        adapter = new FilePickerRecyclerAdapter(this, listHistory, mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stays null when permission was refused, because initFileData never ran.
        if(mDirectoryFragment!=null){
            mDirectoryFragment.onFragmentDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onBackPressed() {
        // The activity closes when there is no fragment or the fragment's onBackPressed_ returns
        // true; otherwise the press goes no further.
        if(mDirectoryFragment==null || mDirectoryFragment.onBackPressed_()){
            super.onBackPressed();
        }
    }

    /**
     * Only the first path is returned, under the extra "filePath". A null or empty list leaves the
     * screen open.
     */
    private void selectFile(ArrayList<String> filesPath){
        if(filesPath != null && filesPath.size() > 0){
            String filePaht = filesPath.get(0);
            Intent intent = new Intent();
            intent.putExtra("filePath",filePaht);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Before Android M, permissions are granted at install, so the data loads directly. On M and
     * up, only the permissions not yet held are requested.
     */
    protected void checkPermission() {
        //请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+ Permission APIs
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // If both are already held, no dialog is shown and loading starts at once.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }else {
                initFileData();
            }
        }else
            initFileData();
    }

    /**
     * The file data loads only when the result is non-empty and every permission in it was granted; otherwise a toast
     * is shown and the screen stays empty.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int checkPermissionCount = 0;
        // Any other request code leaves the count at zero, so a non-empty result with a different
        // code also ends in the toast.
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS: {
                for (int i = 0; i < permissions.length; i++) {
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        checkPermissionCount++;
                    }
                }

                break;
            }
            default:
                break;
        }
        // An empty result, as when the request is interrupted, also counts as failure. For
        // example, 2 permissions with 1 granted gives count 1 ≠ 2, which shows the toast.
        if(permissions.length > 0 && checkPermissionCount == permissions.length){
            initFileData();
        }else{
            Toast.makeText(this,getString(R.string.permission_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
