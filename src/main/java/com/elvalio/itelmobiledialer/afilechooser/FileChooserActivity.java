/*
 * Lists one folder at a time: show fills entries and builds the row names from it in the same
 * order, so a clicked row's position indexes entries directly. A folder click calls show again, a
 * file click ends the activity with RESULT_OK, and back calls show on the parent until folder
 * equals root. folder and entries are the state the three handlers share.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses storage from the external storage root: a folder opens, a file is returned as the
 * result's data Uri. Back goes up a folder, and cancels at the root.
 */
public final class FileChooserActivity extends ListActivity {

    private File root;
    private File folder;
    private File[] entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        folder = dir;
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be read; an empty array then gives an
        // empty list instead of failing in the sort.
        entries = files == null ? new File[0] : files;
        // Folders and files are mixed in path order; names is built after sorting so it stays
        // aligned with entries.
        Arrays.sort(entries);
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++)
            names[i] = entries[i].isDirectory() ? entries[i].getName() + "/" : entries[i].getName();
        setTitle(dir.getAbsolutePath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = entries[position];
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (folder.equals(root))
            super.onBackPressed();
        else
            show(folder.getParentFile());
    }
}
