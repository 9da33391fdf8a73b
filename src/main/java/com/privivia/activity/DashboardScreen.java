/*
 * Builds the home screen. After making the window full-screen and title-less, onCreate classifies
 * the screen size once and uses it to choose each entry's layout params and one font size shared
 * by all three labels. The Download and Stock albums buttons both go through openWebPage, which
 * starts WebViewActivity with the page address under the "URL" extra. The My Albums holder starts
 * MyAlbumScreen instead. Every entry finishes the dashboard after starting the next screen, so the
 * dashboard does not stay on the back stack.
 */
package com.privivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privivia.utils.URL;
import com.selrivan.config.PortingConfigDashboardScreen;
import com.selrivan.config.ScreenDimensionChecker;
import com.selrivan.config.ScreenDimensionChecker.STANDARD_SCREEN_SIZE;

/**
 * Home screen: Download, Stock albums and My Albums, placed for the current screen size.
 */
public class DashboardScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android accepts window features only before content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);
        ScreenDimensionChecker.check(this);
        STANDARD_SCREEN_SIZE screenSize = ScreenDimensionChecker.getMatchingStandardScreenSize();
        int fontSize = PortingConfigDashboardScreen.getFontSize(screenSize);

        Button btnDownload = (Button) findViewById(R.id.btn_download);
        // setLayoutParams replaces the params inflated from activity_dashboard. Placement rules,
        // such as the stock button sitting below this one, therefore come only from the params
        // returned for this size.
        btnDownload.setLayoutParams(PortingConfigDashboardScreen.getLayoutParamForDownloadButton(screenSize));
        btnDownload.setTextSize(fontSize);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebPage(URL.URL_DOWNLOAD_PAGE);
            }
        });

        Button btnStockAlbum = (Button) findViewById(R.id.btn_stock_album_page);
        btnStockAlbum.setLayoutParams(PortingConfigDashboardScreen.getLayoutParamForStockPageButton(screenSize));
        btnStockAlbum.setTextSize(fontSize);
        btnStockAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebPage(URL.URL_STOCK_ALBUMS_PAGE);
            }
        });

        RelativeLayout rlMyAlbum = (RelativeLayout) findViewById(R.id.rl_my_album);
        rlMyAlbum.setLayoutParams(PortingConfigDashboardScreen.getLayoutParamForMyAlbumHolder(screenSize));
        ImageView ivMyAlbum = (ImageView) findViewById(R.id.iv_my_album_icon);
        ivMyAlbum.setLayoutParams(PortingConfigDashboardScreen.getLayoutParamForMyAlbumIcon(screenSize));
        ((TextView) findViewById(R.id.tv_my_album)).setTextSize(fontSize);
        rlMyAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DashboardScreen.this, MyAlbumScreen.class));
                finish();
            }
        });
    }

    /**
     * WebViewActivityTest also starts WebViewActivity with its address under this same "URL" key.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(DashboardScreen.this, WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
        finish();
    }
}
