/*
 * Runs the lobby: a paged list of slot machines, a header, a bonus bar that fills as bonus cash
 * builds up, collect buttons and an offer-wall button. initialize inflates the phone or tablet
 * layout and wires the views. didJumpIntoPage, which onResume also calls, sets lobby state,
 * registers this screen as a download and header-refresh delegate and refreshes everything;
 * didJumpOutOfPage, called from onPause, removes those registrations. The static instance field
 * lets other code reach the most recently created screen.
 */
package com.belratix.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberia.slots7.App;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BonusManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.GameHeaderView;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.StormApi;
import com.belratix.casual.activity.HomeActivityBase;
import com.belratix.casual.controllers.AppBase;

import java.util.ArrayList;
import java.util.Locale;

public class  HomeActivity extends HomeActivityBase implements GameHeaderView.GameHeaderViewRefreshDelegate, DownloadManager.PackageDelegate {
    protected GameHeaderView gameHeaderView;    
    protected View bonusBarViewContainer;
    
    protected View bonusBarView;
    protected View bonusBarBackgr;
    protected View gameFooterView;
    protected ImageView flattened;
    protected TextView bonusCashReady;
    protected ImageView bonusContainerBackgrGlow;
    protected Button collectMaxButton;
    protected Button collectButton;
    protected TextView infoLabel;
    protected ImageButton hudButton;

    private static HomeActivity instance = null;

    /**
     * Returns the screen that last ran onCreate, or null before any has; nothing shown here resets
     * it.
     */
    public static HomeActivity instance() {
        return instance;
    }

    public void onCreate() {
        // The instance is set before super.onCreate, so instance() already returns this screen
        // during the base setup.
        instance = this;
        CallCenter.registerBackgroundActivity(this);
        super.onCreate();
    }

    public void initialize() {
    	// Releases the drawables of any content already set before a new view tree replaces it.
    	unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
        setContentView(getLayout());
        super.initialize();
        
        // Every id looked up here must exist in both layouts chosen by getLayout; hud_button and
        // info_label are the only ones checked for null before use.
        flattened = (ImageView)findViewById(R.id.imageView2);
        gameHeaderView = (GameHeaderView)findViewById(R.id.game_header_view);
        gameFooterView = findViewById(R.id.game_footer_view);
        bonusBarViewContainer = findViewById(R.id.bonus_bar_view_container);
        bonusBarView = findViewById(R.id.bonus_bar_view);
        bonusBarBackgr = findViewById(R.id.bonus_bar_backgr);
        bonusCashReady = (TextView)findViewById(R.id.bonus_cash_ready);
        bonusContainerBackgrGlow = (ImageView)findViewById(R.id.bonus_container_backgr_glow);
        
        collectButton = (Button)findViewById(R.id.collect_button);
        // Both buttons run collectBonus, and refreshBonusView shows only one of them at a time.
        collectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                collectBonus();
            }
        });
        
        collectMaxButton = (Button)findViewById(R.id.collect_max_button);
        collectMaxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                collectBonus();
            }
        });
        
        gameHeaderView.hideSoundButton();
        gameHeaderView.hideBackButton();
        // -1 means no page has been left yet; didJumpOutOfPage later stores the page being shown.
        lastVisiblePage = -1;
        infoLabel = (TextView) findViewById(R.id.info_label);

        hudButton = (ImageButton)findViewById(R.id.hud_button);

        // The button shows only when offers are enabled in the app constants; if the layout has no
        // such button, neither branch runs.
        if (hudButton != null && GameContext.instance().appConstants.isAarkiOffersEnabled){
        	hudButton.setVisibility(View.VISIBLE);
        } else if (hudButton != null){
        	hudButton.setVisibility(View.INVISIBLE);
        }

        // Ends with the page-entry refresh, which does nothing until AppBase.hasLoaded is true.
        didJumpIntoPage();
    }

    public void hudButtonTapped(View view){
        showOfferWall("icon");
    }

    public void showOfferWall(String source)
    {
        // The processing indicator stays on while the request runs, and showOfferWallCallBack
        // turns it off. source tags the request, for example "icon" from the HUD button.
        ViewUtil.setProcessing(true);
        StormApi.instance().getOffersWithDelegate(new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap result) {
                showOfferWallCallBack(result);
            }

        }, source);
    }

    public void showOfferWallCallBack(StormHashMap result)
    {
        ViewUtil.setProcessing(false);
        // If the success flag is false, a check-back-later message appears; otherwise the offer
        // page opens.
        if (!result.getBoolean("success")){
            MessageDialogView messageDialogView = MessageDialogView.getViewWithFailureMessage(this.getContext(), "There are no current offers.  Please check back later!");
            messageDialogView.show();
        } else {
            //ask aarki to display the offer wall
            AppBase.jumpToPage("OfferActivity", 0, 0, 0);

        }
    }
    
    public int getLayout() {
        // The tablet and phone layouts are separate resources, and both must keep the ids wired in
        // initialize.
        return isTablet()? R.layout.home_activity_large : R.layout.home_activity_normal;
    }

    public void refreshHeader() {
        // Refreshes the bonus bar along with the header and leaves the info label empty but
        // visible.
        gameHeaderView.refreshHeader();
        refreshBonusView();
        if (infoLabel != null){
        	infoLabel.setText("");
        	infoLabel.setVisibility(View.VISIBLE);
        }
    }
    
    protected void populateCurrentItemList() {
            // Appends every machine id and then three coming-soon entries, so 5 machines add 8
            // items. It adds to the existing list without clearing it first.
            ArrayList<String> items = SlotMachineManager.instance().slotMachineIds();
        for (String item : items) {
            currentItemList.add(item);
        }
        for (int i=0; i<3; i++) {
            currentItemList.add(Integer.toString(GameUtils.COMING_SOON_SLOT_MACHINE_ID));
        }
    }
    
    public void animateBonusBackgroundGlow() {
        // The glow starts only while it is not already visible, so repeated refreshes don't
        // restart it. Alpha goes from 1 to 0 in 500 ms and reverses without end, one full pulse
        // per second.
        if (bonusContainerBackgrGlow.getVisibility() != View.VISIBLE) {
            bonusContainerBackgrGlow.clearAnimation();
            bonusContainerBackgrGlow.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(500);
            bonusContainerBackgrGlow.startAnimation(anim);
        }
    }
    
    public void refreshBonusView() {
        AppConstants constants = GameContext.instance().appConstants;
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams)bonusBarBackgr.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bonusBarView.getLayoutParams();
        
        // BonusManager picks one of two states. When ready, the bar is full and the collect-max
        // button shows; otherwise the bar width and a dollar label follow the cash built up so
        // far. Amounts are in cents.
        if (BonusManager.instance().isReadyToCollect()) {
            animateBonusBackgroundGlow();
            double divider = constants.bonusCash;
            // With bonusCash 5000 and bonusExtraCash 1000, the extra is 20 and the label reads
            // "$50 + 20%". The dollar part uses integer division, so 5050 cents still shows $50.
            long bonusExtraPercentage = (long)((constants.bonusExtraCash / divider) * 100);
            // Matching the background's width draws the bar as full.
            lp.width = backLp.width;
            bonusBarView.setLayoutParams(lp);
            bonusCashReady.setText(String.format(Locale.ENGLISH, "$%d + %d%%", 
            		constants.bonusCash/100, bonusExtraPercentage));
            collectButton.setVisibility(View.INVISIBLE);
            collectMaxButton.setVisibility(View.VISIBLE);
        } else {
            // The float cast stops the ratio from truncating to 0: 2500 of 5000 cents on a 400 px
            // background gives a 200 px bar.
            lp.width = (int)((float)BonusManager.instance().bonusCashReadyToCollect() / 
                             constants.bonusCash * backLp.width);
            bonusBarView.setLayoutParams(lp);
            
            // Converts cents to dollars: 1234 shows "$12.34".
            double bonusCashDollars = BonusManager.instance().bonusCashReadyToCollect() / 100.0;
            
            this.bonusCashReady.setText(String.format(Locale.ENGLISH, "$%.2f", bonusCashDollars));
            collectButton.setVisibility(View.VISIBLE);
            collectMaxButton.setVisibility(View.INVISIBLE);
            // Collect stays disabled while nothing has built up.
            collectButton.setEnabled(!(bonusCashDollars == 0));
        }
    }
    
    protected void playTapSound() {
        AppBase.instance().playTapSound();
    }

    public void settingButtonPressed(View view) {
        playTapSound(); 
        // Opens settings through CallCenter with a slide-up entry animation, after the tap sound.
        Intent intent = CallCenter.getActivityIntent(this, "SettingActivity");
        startActivity(intent, R.anim.slide_up, 0);
    }
    
    public void collectBonus() {
        // Both collect buttons end here. The manager collects, the header animates the payout, and
        // the glow stops and hides, so animateBonusBackgroundGlow's visibility check can start it
        // again next time.
        BonusManager.instance().collect();
        SoundEffect.play("cash");
        gameHeaderView.animateCollectBonus();
        bonusContainerBackgrGlow.clearAnimation();
        bonusContainerBackgrGlow.setVisibility(View.INVISIBLE);
    }
    
    public void didJumpIntoPage() {
        // Everything below waits until the app has loaded.
        if (AppBase.hasLoaded){
        	super.didJumpIntoPage();

            // -1 puts App in lobby mode, where playSound plays without waiting for a machine's
            // sounds to load.
            App.instance().currentSlotMachineId = -1;

            // Paired with the removal in didJumpOutOfPage, so packageComplete refreshes the lobby
            // only while it is showing.
            DownloadManager.instance().packageDelegates.add(this);
        	
        	AppConstants appConstants = GameContext.instance().appConstants;
	        if (appConstants != null && appConstants.lobbyBgMusicFile != null) {
	            MusicController mc = MusicController.instance();
	            
	            // Music starts only when the constants and a lobby music file exist; the
	            // controller then applies the stored music settings.
	            GameUtils.playBgMusic(appConstants.lobbyBgMusicFile);
	            mc.syncMusicSettings();
	        }
        
        	// Also cleared in didJumpOutOfPage, so header refreshes go to this screen only while
        	// it is entered.
        	GameController.instance().gameHeaderViewRefreshDelegate = this;

            if (GameContext.instance().userInfo != null)
                GameUtils.instance().userDisplayLevel = GameContext.instance().userInfo.getLevel();
        
	        refreshHeader();
	        refreshBonusView();
	        // Machines are sorted after the header and bonus refresh, before the page refresh
	        // below.
	        SlotMachineManager.sortSlotMachines();

			bonusContainerBackgrGlow.setVisibility(View.INVISIBLE);
			refresh();
			
			//prep header for animation
			if(GameContext.instance().userInfo != null)
			{
				// Saves the current experience and cash, so the header can animate from these
				// values to later ones.
				gameHeaderView.firstRun = true;
				gameHeaderView.oldExperienceValue = GameContext.instance().userInfo.getExperience();
				gameHeaderView.oldCashValue = GameContext.instance().userInfo.getCash();
			}
			
			if(gameHeaderView != null && gameHeaderView.promotionButtonView != null) {
				gameHeaderView.promotionButtonView.showPromotionButton(true);
				// If the promotion button ends up INVISIBLE, it is changed to GONE so it takes no
				// layout space.
				if(gameHeaderView.promotionButtonView.getVisibility() == View.INVISIBLE)
					gameHeaderView.promotionButtonView.setVisibility(View.GONE);
			}
        }
    }
    
    public void didJumpOutOfPage() {
        super.didJumpOutOfPage();
        DownloadManager.instance().packageDelegates.remove(this);
        GameController.instance().gameHeaderViewRefreshDelegate = null;
        // Remembers the page in view when leaving; initialize resets this to -1.
        lastVisiblePage = currentPage();
    }
    
    public void onResume(){
    	// Entry runs after the base resume, while exit in onPause runs before the base pause.
    	super.onResume();
    	this.didJumpIntoPage();
    }
    
    public void onPause(){

    	this.didJumpOutOfPage();
    	
        super.onPause();
    }
    
    public void packageComplete(String filename) {
        // Called when a package download finishes, so the lobby redraws with the new content.
        refresh();
    }

    public void clear(){
    	unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public void jumpToFirstPage() {
    	// Goes back to the first page only if a pager exists.
    	if (scrollView != null){
    		scrollView.scrollToPage(0,false);

    	}
    		
    }
}
