/*
 * Shows the help page from the configured help URL in a web view with JavaScript on and a
 * transparent background, under a label with the app name and version. The close button and goBack
 * both leave through dismissed, which plays a tap, opens the settings page and releases this
 * screen's drawables.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.controllers.AppBase;

public class HelpActivity extends S8Activity {
    private ImageButton closeButton;

    @Override
    protected void onCreate() {
        super.onCreate();

        setContentView(R.layout.help_activity);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(GameContext.instance().appConstants.helpURL);
        webView.setBackgroundColor(Color.TRANSPARENT);

        TextView textView = (TextView) findViewById(R.id.version_label);
        // The app name and version are joined by one space: name "Slots" with version "1.2" gives
        // "Slots 1.2".
        String versionText = getResources().getString(R.string.app_name) + " " + AppBase.getVersionName();

        textView.setText(versionText);
        closeButton = (ImageButton) findViewById(R.id.back_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed();
            }
        });
    }

    @Override
    public void refresh() {

    }

    public void goBack() {
        dismissed();
    }

    public void clear() {
        unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    protected void dismissed() {
        playTapSound();
        AppBase.jumpToPage("SettingActivity", 0, 0, 0);
        // Drawables are released only after the jump to settings has been requested.
        clear();
    }

    protected void playTapSound() {
        AppBase.instance().playTapSound();
    }
}
