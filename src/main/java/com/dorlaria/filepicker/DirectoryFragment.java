/*
 * File browser fragment. It starts at the external storage root and keeps a stack of entered
 * directories as history. Item clicks either open a folder, adding to history, or pass the clicked
 * file to the delegate. Back removes the top history entry and relists the one below. Each history
 * change sends the title and a copy of the history to the delegate.
 */
package com.dorlaria.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 本地文件浏览：列出目录，点文件夹进入，点文件即选中；历史为从根目录起的路径
 */
public class DirectoryFragment extends Fragment {

    public interface DocumentSelectActivityDelegate {
        void startDocumentSelectActivity();

        void didSelectFiles(DirectoryFragment activity, ArrayList<String> files);

        void updateToolBarName(String toolBarName);

        void updateFileHistory(List<HistoryEntry> list);
    }

    private DocumentSelectActivityDelegate delegate;
    protected List<HistoryEntry> history = new ArrayList<>();
    /**
     * Kept index-aligned with the adapter rows. The click handler looks up the clicked file by
     * list position.
     */
    protected File[] files = new File[0];
    protected ArrayAdapter<String> adapter;
    protected TextView emptyView;
    protected TextView uploadTv;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_directory);
        emptyView = (TextView) view.findViewById(R.id.tv_directory_empty);
        uploadTv = (TextView) view.findViewById(R.id.tv_directory_upload);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                File file = files[position];
                if (file.isDirectory()) {
                    openDir(file, file.getName());
                } else {
                    ArrayList<String> selected = new ArrayList<>();
                    selected.add(file.getAbsolutePath());
                    onFilesSelected(selected);
                }
            }
        });
        // The root is listed and becomes the first history entry when the view is created.
        openDir(Environment.getExternalStorageDirectory(), getString(R.string.directory_root_title));
        return view;
    }

    /** 进入目录并记入历史 */
    protected void openDir(File dir, String title) {
        // The entry is added before the relist and the notify, so the delegate sees the new
        // directory in the history.
        history.add(newEntry(dir, title));
        listDir(dir);
        onHistoryChanged(title);
    }

    protected void listDir(File dir) {
        // listFiles returns null when a directory cannot be read, and that case shows the empty
        // view.
        File[] list = dir.listFiles();
        List<File> shown = new ArrayList<>();
        if (list != null) {
            for (File f : list) {
                // Names starting with a dot are hidden.
                if (!f.getName().startsWith(".")) {
                    shown.add(f);
                }
            }
        }
        files = shown.toArray(new File[shown.size()]);
        // Folders come before files, and each group is ordered by name ignoring case. For example,
        // "b/", "C/", "a.txt", "B.txt".
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : files) {
            // A trailing slash marks folders in the text list.
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
    }

    /** 返回 true 表示已在根目录，由 Activity 关闭；否则回到上一级 */
    public boolean onBackPressed_() {
        // The single remaining entry is the root, so the host should close instead of going back
        // further.
        if (history.size() <= 1) {
            return true;
        }
        // Removes the current directory, then relists the previous one without adding a new entry.
        history.remove(history.size() - 1);
        HistoryEntry last = history.get(history.size() - 1);
        listDir(last.dir);
        onHistoryChanged(last.getTitle());
        return false;
    }

    /**
     * After this, history and selection changes are no longer reported.
     */
    public void onFragmentDestroy() {
        delegate = null;
    }

    /**
     * Subclasses can override this to build their own kind of entry.
     */
    protected HistoryEntry newEntry(File dir, String title) {
        return new HistoryEntry(dir, title);
    }

    protected void onHistoryChanged(String title) {
        if (delegate != null) {
            delegate.updateToolBarName(title);
            // The delegate gets a copy, so changes on its side do not touch this fragment's
            // history.
            delegate.updateFileHistory(new ArrayList<>(history));
        }
    }

    protected void onFilesSelected(ArrayList<String> selected) {
        if (delegate != null) {
            delegate.didSelectFiles(this, selected);
        }
    }
}
