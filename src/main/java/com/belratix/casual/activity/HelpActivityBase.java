/*
 * Shows a paged help screen on top of the scroll base, with the page size fixed at 298 by 204. The
 * navigation controls are re-evaluated each time the page changes.
 */
package com.belratix.casual.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.casual.controllers.AppBase;

import java.util.Locale;

public class HelpActivityBase extends ScrollActivityBase {

    protected Button backButton;
    protected Button playButton;
    protected ImageView borderImage;
    protected View itemsView;

    String onBackPageName;

    int pageWidth;
    int pageHeight;

    @Override
    public void onCreate(){
        super.onCreate();

        // These become the default page size used by the scroll base.
        pageWidth = 298;
        pageHeight = 204;

        defaultPageWidth = pageWidth;
        defaultPageHeight = pageHeight;

        // The page that backButtonPressed and dismissed jump to.
        onBackPageName = "HomeActivity";

        refreshUI();
    }

    public void loadData() {

        String imagePathFormat = "Help-Info%d";
        String imagePath = String.format(Locale.ENGLISH, imagePathFormat, GameContext.instance().appConstants.tutorialVersion);

        // One page per entry in itemList.
        pageCount = itemList.size();
        defaultKey = "imageKey";
    }

    protected void backButtonPressed(){
        dismissed();
    }

    protected void dismissed(){
        AppBase.jumpToPage(onBackPageName, 0, 0, 0);
    }

    /**
     * Obtains the HomeActivity instance, starts play through it, and only then releases the
     * instance.
     */
    protected void playButtonPressed(){
        HomeActivity home = S8Activity.instance(HomeActivity.class);
        home.play();

        S8Activity.releaseInstance(home);
    }

    public boolean isFullScreen(){
        return true;
    }


    public void scrollToPage(int pageIndex, boolean animated){
        pageControl.setCurrentPage(pageIndex);
        refreshUI();
    }

    /**
     * Example: with pageCount 3 and current page 2, onLastPage is true, so the right arrow is
     * hidden and, during the tutorial, play is shown. Outside the tutorial, back and play are left
     * as they were.
     */
    public void refreshUI(){
        boolean inTutorial = (Boolean)CallCenter.get("HomeActivity","showTutorial");
        boolean onFirstPage = (pageControl.getCurrentPage() == 0);
        boolean onLastPage = (pageControl.getCurrentPage() == pageCount - 1);

        // Each control is shown again when the page allows it. During the tutorial, back stays
        // hidden and play is hidden except on the last page.
        leftScrollArrow.setVisibility(onFirstPage || inTutorial ? View.INVISIBLE : View.VISIBLE);
        rightScrollArrow.setVisibility(onLastPage ? View.INVISIBLE : View.VISIBLE);

        if (inTutorial){
            backButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(onLastPage ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    
    /**
     * Goes back to the first page.
     */
    @Override
    public void refresh(){
        pageControl.setCurrentPage(0);
        scrollToPage(0, false);
        refreshUI();
    }



}
