/*
 * Shows the saved albums in a grid. onCreate sets up a full-screen, title-less window and then
 * fills the grid through updateGridView, which reads album_list.xml and hands the list to a new
 * AlbumAdapter. The adapter also receives this activity as its IUpdateAdapter, so it can call
 * updateGridView to rebuild the grid after the list changes.
 */
package com.privivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.privivia.adapter.AlbumAdapter;
import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;
import com.privivia.utils.FileSystemUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The grid of the albums listed in album_list.xml.
 */
public class MyAlbumScreen extends Activity implements AlbumAdapter.IUpdateAdapter {

    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_album);
        mGridView = (GridView) findViewById(R.id.gv_my_album);
        updateGridView();
    }

    /**
     * Reads album_list.xml again; with no file the grid is empty.
     */
    @Override
    public void updateGridView() {
        ArrayList<Album> albums = null;
        File file = new File(FileSystemUtility.getParentAlbumFolderPath(this), "album_list.xml");
        if (file.exists()) {
            try {
                albums = SaveAlbumsNew.readFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A fresh adapter is set on each call, so a call after a delete rebuilds the grid from the
        // file as it now stands.
        mGridView.setAdapter(new AlbumAdapter(this, albums, this, this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(MyAlbumScreen.this, DashboardScreen.class));
        finish();
    }
}
