/*
 * Local file browser used to pick files for uploading to a network-disk folder. Its view shows the
 * chosen remote folder, and tapping it opens a folder picker through the hosting Activity with
 * request code 30. History changes and file selections are passed to a delegate, which is cleared
 * when the fragment is destroyed. History entries are created as NetdicHistoryEntry so they can be
 * handed on with that type.
 */
package com.dorlaria.netdicpicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.filepicker.DirectoryFragment;
import com.dorlaria.filepicker.HistoryEntry;
import com.dorlaria.view.ui.DocNetdicChoicePathActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网盘上传的本地文件浏览；上方显示上传到的网盘目录，点击后去选择目录（请求码 30，由 Activity 接收）
 */
public class NedicDirectoryFragment extends DirectoryFragment {

    public interface DocumentSelectActivityDelegate {
        void updateToolBarName(String fName);

        void startDocumentSelectActivity();

        void didSelectFiles(NedicDirectoryFragment activity, ArrayList<String> files);

        void updateFileHistory(List<NetdicHistoryEntry> list);
    }

    /**
     * Set by the host and may be null. Each callback checks it first.
     */
    private DocumentSelectActivityDelegate netdicDelegate;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.netdicDelegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments are replaced by an empty Bundle, so the lookups below return null.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        uploadTv.setVisibility(View.VISIBLE);
        String fName = args.getString("fName");
        // Shows the remote folder name when one was passed, and otherwise a prompt to choose one.
        uploadTv.setText(fName != null && fName.length() > 0 ? getString(R.string.directory_upload_to) + fName
                : getString(R.string.please_choice_path_upload_str));
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DocNetdicChoicePathActivity.class);
                intent.putExtras(args);
                // Started from the Activity, so the result arrives in the Activity's
                // onActivityResult. The same arguments are passed to the picker.
                getActivity().startActivityForResult(intent, 30);
            }
        });
        return view;
    }

    public void setUploadTvText(DocNetdicBean bean) {
        // uploadTv is null until the view has been created, and the call is ignored then.
        if (uploadTv != null) {
            uploadTv.setText(getString(R.string.directory_upload_to) + bean.fName);
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Cleared so no delegate calls occur after the fragment is gone.
        netdicDelegate = null;
    }

    @Override
    protected HistoryEntry newEntry(File dir, String title) {
        // Every entry made here is a NetdicHistoryEntry, which the cast in onHistoryChanged relies
        // on.
        return new NetdicHistoryEntry(dir, title);
    }

    @Override
    protected void onHistoryChanged(String title) {
        if (netdicDelegate != null) {
            List<NetdicHistoryEntry> list = new ArrayList<>();
            for (HistoryEntry e : history) {
                // The cast holds only if every entry in history was created through newEntry.
                list.add((NetdicHistoryEntry) e);
            }
            // The title is sent before the list of entries.
            netdicDelegate.updateToolBarName(title);
            netdicDelegate.updateFileHistory(list);
        }
    }

    @Override
    protected void onFilesSelected(ArrayList<String> selected) {
        if (netdicDelegate != null) {
            // The paths are passed to the delegate together with this fragment.
            netdicDelegate.didSelectFiles(this, selected);
        }
    }
}
