/*
 * Reads the entries of the app-specific external Pictures folder once, in onCreate, and shows them
 * through RecyclerViewAdapter in a two-column grid that is the whole content view.
 */
package com.selvinor.sketch.picture.art.editor.photomaker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher screen: shows the images saved in the app's own Pictures folder in a two-column grid.
 */
public class MySketchActivity extends Activity {
    /**
     * The list handed to the adapter; it is filled only in onCreate, so files saved later appear
     * only after the Activity is recreated.
     */
    final ArrayList<File> sketches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles returns null when the folder can't be read, which leaves the grid empty.
        if (files != null) {
            sketches.addAll(Arrays.asList(files));
        }
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new RecyclerViewAdapter(this, sketches));
        setContentView(recyclerView);
    }
}
