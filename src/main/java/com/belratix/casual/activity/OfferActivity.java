/*
 * Shows the offers page in a WebView sized from the screen metrics. It loads the page from the
 * game context and routes every link itself. Web links stay inside the WebView, and any other URI
 * is handed to an external activity. Back steps through the WebView history first and then returns
 * to the home page.
 */
package com.belratix.casual.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.casual.controllers.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;

public class OfferActivity extends S8Activity {
	WebView offerView = null;

	@Override
    protected void onCreate () 
    {	
		super.onCreate();
		setContentView(ResourceHelper.getLayout("offer_activity"));
		RelativeLayout offerFrame = (RelativeLayout) findViewById(ResourceHelper.getId("offer_frame"));
		// The width is the oriented screen width less 100 scaled units, with a floor of 480
		// density units. At density 2 and scale 2, a 1280 width gives 1080, which stays above the
		// 960 floor; a 1000 width gives 800, which is raised to 960.
		int desiredWidth = (int)(ScreenMetrics.orientedWidth()-100.0f*ScreenMetrics.scale());
		if(desiredWidth<480*ScreenMetrics.density)
			desiredWidth = (int)(480*ScreenMetrics.density);
		offerFrame.getLayoutParams().width = desiredWidth;
		offerView = (WebView) findViewById(ResourceHelper.getId("offer_view"));
		offerView.getSettings().setLoadWithOverviewMode(true);
		offerView.getSettings().setUseWideViewPort(true);
        offerView.getSettings().setJavaScriptEnabled(true);
		offerView.getSettings().setUseWideViewPort(true);
		offerView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        offerView.loadUrl(GameContext.instance().offersHtml);
		offerView.setBackgroundColor(0);
		// The WebView is kept 80 density units narrower than the frame, so at density 2 a 1080
		// frame gets a 920 view. This reads the frame width set above, so it must come after that
		// assignment.
		offerView.getLayoutParams().width = (int)(offerFrame.getLayoutParams().width-80*ScreenMetrics.density);
		offerView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {			
                // http and https links load in this same WebView. Because the method returns true
                // on every path, the WebView never navigates on its own.
                if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				else {
					// Drops the five-character "tpbow" prefix so the rest is parsed as the URI to
					// open.
					if(url.startsWith("tpbow"))
						url = url.substring(5);
					Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and selector leaves resolution to the action, the
					// browsable category and the data alone.
					browseIntent.setComponent(null);
					browseIntent.setSelector(null);
					// When no installed app can handle the URI, the exception is caught and the
					// tap does nothing.
					try {
						startActivity(browseIntent);
					} catch (ActivityNotFoundException e) {
					}
				}
				return true;
			}
		});
		TextView versionLabel = (TextView) findViewById(R.id.version_label);
		String versionString = getResources().getString(R.string.app_name)+" "+AppBase.getVersionName();
		versionLabel.setText(versionString);
    }

    
	@Override
	public void refresh() {
	}
	@Override
	public void onBackPressed()
	{
		// Back goes to the previous offers page while there is history, and only leaves the screen
		// when the WebView is at its first page.
		if(offerView!=null && offerView.canGoBack())
			offerView.goBack();
		else 
			dismissed(null);
	}
	
    /**
     * The View parameter lets this serve as a click handler; it is ignored, and back calls it with
     * null. It plays the tap sound and slides to the home page.
     */
    public void dismissed(View view) {
		AppBase.instance().playTapSound();
		AppBase.jumpToPage("HomeActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
}
