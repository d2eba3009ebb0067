/*
 * Runs a game screen that draws through a GLView and ties the Android lifecycle and the game-loop
 * controls to that GL surface. init must run first: it builds the view through startOpenGL, sets
 * it as the content view, starts rendering, and then passes on any GL events that queueGLEvent
 * collected earlier. Until the view exists, the GL-facing methods either skip their work or buffer
 * it, and isCurrentGLThread reports true. Rendering stops in onStop and stopAnimation and restarts
 * in onRestart and startAnimation. The pause, stop, end-game and exit paths stop animation or
 * flush game state before they jump to another page or end the process.
 */
package com.belratix.casual.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.casual.StormApi;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.models.UserInfo;
import com.belratix.casual.views.GLView;
import com.belratix.casual.views.GameAppListView;
import com.belratix.dolphin.drive.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class GameActivityBase extends GLActivity {
	
    /**
     * Remembers the last state asked of showTeamLavaButton, so refreshTeamLavaButton can apply it
     * again after the promotion view changes.
     */
    private boolean wasTeamLavaButtonShown;
    public GLView glview; 
    /**
     * Time of the last info-header refresh, in milliseconds from System.currentTimeMillis. Its
     * starting value of 0 lets the first refresh go through.
     */
    private long lastRefreshTime;
    /**
     * Minimum gap in milliseconds between two refreshes that refreshInfoHeader actually performs,
     * however often the timer calls it.
     */
    private int INFO_REFRESH_TIME = 500; //ms
    
    //cheaper way to update the infoHeader. 
    protected GameLoopTimerSelector refreshInfoHeaderTimer;
    
    // GL events queued while the GL view doesn't exist yet.
    private List<Runnable> queuedGLEvents = new ArrayList<Runnable>();
    
    protected boolean initialized;
    protected boolean active;
    
    protected TextView infoLabel;
    protected S8ImageButton teamLavaButton;
    protected GameAppListView teamLavaView;
    protected PromotionButtonView promotionButtonView;
    
    
    /**
     * startOpenGL assigns glview, so it must run before the null check that sets the content view
     * and starts rendering. GL events queued before then go to the new view in arrival order.
     */
    protected void init(){
    	
        startOpenGL();
        
        if (glview != null) {
            setContentView(glview);
            glview.startRendering();
            for (Runnable event : queuedGLEvents) {
                glview.queueEvent(event);
            }
            queuedGLEvents.clear();
        }
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden list takes no layout space. Nothing happens when the
     * view is null.
     */
    public void showTeamLavaView(boolean show){
        if (teamLavaView != null){
            // Take a snapshot of the game app list on show.
            if (show) {
                teamLavaView.setup(GameContext.instance().availableGameApps);
            }
            teamLavaView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * The state is recorded even when promotionButtonView is null, so a later
     * refreshTeamLavaButton can still apply it.
     */
    public void showTeamLavaButton(boolean show){
        wasTeamLavaButtonShown = show;
        
        if (promotionButtonView != null){
            promotionButtonView.showPromotionButton(show);
        }
    }
    
    public void refreshTeamLavaButton(){
        showTeamLavaButton(wasTeamLavaButtonShown);
    }
    
    public void immediatelyHidePromotionMenu()
    {
        promotionButtonView.showPromotionMenu(false,false);
    }
    /**
     * Callers can use this to decide whether to run GL work now or pass it to queueGLEvent.
     */
    public boolean isCurrentGLThread(){
        return 
                glview == null                  // This divert the GL function
                || glview.isCurrentGLThread();  // since the glview hasn't been created
    }

    
    /**
     * Only builds and sizes the view. init attaches it and starts rendering, so calling this alone
     * leaves the view detached.
     */
    protected void startOpenGL() {
        
        // Create the GL view.
        glview = new GLView(this);
        glview.orientation = 3;
        // The view is sized from ScreenMetrics, so those metrics must already be set when this
        // runs.
        glview.setViewSize(ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight());
    }
 
    public GLView getGLView(){
    
        return glview;
    }
    
    public void releaseOpenGLResource() {
        
        if (glview != null) {
            
            glview.releaseResource();
        } 
    }
    
    /**
     * Once glview exists, events go straight to its GL queue. Before that they collect in
     * queuedGLEvents in arrival order, and init hands them on.
     */
    public void queueGLEvent(Runnable event) {
        
        if (glview != null) {
            glview.queueEvent(event);
        } else{
            queuedGLEvents.add(event);
        }
    }
    
    /**
     * Asks the GL view to draw one frame. Before the view exists the request is dropped, not
     * queued.
     */
    public void renderGLFrame() {
        
        if (glview != null) {
            glview.requestRender();
        }
    }
    
    
    /**
     * Pairs with onStop, so rendering resumes when the activity comes back into view.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (glview != null) {
            glview.startRendering();
        }
    }
    
    
    /**
     * Stops rendering while the activity is not visible. Unlike stopGlView, this happens even
     * during an internal activity transition.
     */
    @Override
    protected void onStop(){
        
        super.onStop();
        
        if (glview != null) {
            glview.stopRendering();
        }
    }
    
    public void stopGlView() {
        
        if (glview != null) {
            if (!isInternalActivityTransition()) { // Do not stop the rendering when transition internally
                glview.stopRendering();
            }
        }
    }
    
    /**
     * postInvalidate also asks the view to redraw, so the first frame after a restart is not left
     * stale.
     */
    public void startGlView() {
        
        if (glview != null) {
            glview.startRendering();
            glview.postInvalidate();
        }
    }
    
    @Override
    public void startAnimation() {
        startGlView();
    }
    
    @Override
    public void stopAnimation() {
        stopGlView();
    }
    
    /**
     * 
     * @return true if this activity is currently the Active Activity. 
     */
    public boolean isActive(){
    	return active;
    }
    
    /**
     * Starts another game app from its package name. If no activity can handle the intent, the
     * exception is caught and nothing happens.
     */
    public void startGameApp(String packageName) {
        // Launch game app
        try{
           
            Intent intent = CallCenter.getGameAppIntent(this, packageName);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e){
        }
    }
    
    /**
     * 
     * @return true if this activity has been initialized
     */
    public boolean isInitialized(){
        return initialized;
    }
    
    /**
     * Animation stops before the jump, so the GL view stops rendering (unless an internal
     * transition is under way) while the pause page is shown.
     */
    protected void pauseButtonPressed() {
        GameController.instance().trackKey("action", "pause");
        stopAnimation();
        AppBase.jumpToPage("PauseActivity", 0, 0, 0);
    }

    protected void stopButtonPressed() {
        handleEndGame(GameController.instance().currentScore);
    }

    /**
     * The order is: stop animation, record the score in the top-score list and save it, then show
     * the summary page.
     */
    public void handleEndGame(final int score) {
        stopAnimation();
        
        // update scores
        GameContext.instance().userInfo.scoreSettings.updateTopScoresListAndSave(score);
        
        AppBase.jumpToPage("SummaryActivity", 0, 0, 0);
    }
    
    /**
     * Ends the process only after the player confirms. setCancelable(false) means the dialog
     * closes only through Yes or No.
     */
    public void exit() {
        
        // The dialog is built on the game activity returned by CallCenter, not on this instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(CallCenter.getGameActivity());
        builder.setMessage("Are you sure you want to exit?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Before the app has loaded there is no game state to save, so the process exits
                // at once.
                if (AppBase.hasLoaded) {
                    // Pending state changes are flushed first, so the check below sees every
                    // change event.
                    GameController.instance().flushPendingStateChanges();  
                    if (GameContext.instance().hasChangeEvents()) {
                        // The exit waits for the server to answer the change request. The callback
                        // then clears the processing indicator, saves the music playlist, releases
                        // music resources and ends the process.
                        StormApi.instance().applyChanges(
                            new StormApiRequestDelegate() {

                                @Override
                                public void apiCalledWithResult(StormHashMap callResult) {
                                    ViewUtil.setProcessing(false);
                                    MusicController musicController = MusicController.instance();
                                    musicController.savePlaylistToDisk();
                                    musicController.releaseResource();
                                    
                                    System.exit(0);
                                }
                            }
                        );
                        
                        // The processing indicator stays up until either the API callback or the
                        // fallback timer runs. Both of them clear it and exit.
                        ViewUtil.setProcessing(true);
                        
                        // if this doesn't return in 10 seconds just exit
                        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivityBase.exit",
                            new Runnable() {

                                @Override
                                public void run() {
                                    ViewUtil.setProcessing(false);
                                    MusicController musicController = MusicController.instance();
                                    musicController.savePlaylistToDisk();
                                    musicController.releaseResource();
                                    
                                    System.exit(0);
                                }
                            }, 10.0, 0.0, true));
                    } else {
                        // With no change events there is nothing to send, so the process exits
                        // without saving the playlist.
                        System.exit(0);
                    }
                } else {
                    System.exit(0);
                }
                
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Throttled by INFO_REFRESH_TIME. For example, calls at t, t+200 and t+600 ms refresh at t,
     * skip t+200 (200 < 500) and refresh again at t+600. With infoLabel null nothing happens, and
     * lastRefreshTime is left unchanged.
     */
    protected void refreshInfoHeader(){
        if (infoLabel != null){
            if (System.currentTimeMillis() - lastRefreshTime >= INFO_REFRESH_TIME){
                
                UserInfo userInfo = GameContext.instance().userInfo;
                infoLabel.setText("");
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.setBackgroundResource(0);
                
                // The timestamp is taken after the update, so the next gap is measured from when
                // this refresh finished.
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Runs refreshInfoHeader from the game loop. Because the timer is created only while the field
     * is null, repeated calls never register a second timer.
     */
    protected void startRefreshInfoHeaderTimer()
    {
        if (refreshInfoHeaderTimer == null) {
            refreshInfoHeaderTimer = GameLoopTimerSelector.timerSelector(
                "GameActivity.refreshInfoHeader()",
                new Runnable() {
                    @Override
                    public void run() {
                        GameActivityBase.this.refreshInfoHeader();
                    }
                },
                0, 
                .2, 
                true);
            GameController.instance().addGameLoopTimerSelector(refreshInfoHeaderTimer);
        }
    }
    
    /**
     * ViewUtil gets the first chance to consume Back. The default activity behaviour runs only
     * when it reports the press as not handled.
     */
    @Override
    public void onBackPressed(){
        if(!ViewUtil.handleBackPressed())
        {
            super.onBackPressed();
        }
    }
}
