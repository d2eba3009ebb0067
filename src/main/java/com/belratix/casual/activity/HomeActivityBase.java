/*
 * Runs the home lobby. It shows a title screen and logs in until the app has loaded; after that,
 * initialize finds the paged scroll view, the arrows, the page control and the header, and records
 * screen metrics. refresh rebuilds the item list, which subclasses fill through
 * populateCurrentItemList; this class then acts as the scroll view's adapter and page listener,
 * laying items out four to a page. From onStart, and after each jump back into the page, a
 * once-a-second checkpoint timer calls callCheckpoint on the UI thread. Lifecycle callbacks detach
 * and re-find the scroll view and save downloads.
 */
package com.belratix.casual.activity;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.views.GameHeaderView;
import com.belratix.app.views.HomeItemView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.base.view.TitleScreenView;
import com.belratix.casual.controllers.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivityBase extends S8Activity implements S8ScrollView.PageChangeListener, S8ScrollView.Adapter {

    protected boolean viewIsReady;
    protected boolean pageControlUsed;
    
    protected GameHeaderView gameHeaderView;

    protected ImageView leftScrollArrow;
    protected ImageView rightScrollArrow;
    
    //TODO, we should consolidate the currentItemList with itemViewList by creating a Item Object
    protected ArrayList<Object> currentItemList;
    /**
     * Kept the same length as currentItemList. It is filled with nulls on each refresh, so indexes
     * match between the two lists.
     */
    protected ArrayList<Object> currentItemViewList;
    
    public boolean skipCheckpoint;
    /**
     * -1 means no page has been shown yet. A refresh turns it into 0 before using it.
     */
    protected int lastVisiblePage = -1;
    protected S8PageControl pageControl;
    protected S8ScrollView scrollView;
    
    protected StormHashMap cellCache;

    protected boolean active;
    protected boolean initialized;
    
    protected boolean pageScrollAnimationEnabled;
    /**
     * When true, onPause detaches the scroll view's adapter. onResume then looks the view up
     * again.
     */
    public boolean jumpingHomeToGameActivity = false;
    
    protected TitleScreenView titleScreenView;

    protected Timer checkpointTimer;
    protected View teamLavaButtonView;
    protected S8ImageView teamLavaImageView;
    protected Button teamLavaButton;
    protected Button teamLavaNotificationButton;
    public boolean showTutorial;
    
    @Override
    protected void onCreate() {
        super.onCreate();

        // Makes the volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initialized = false;

        GameController.initiateMusic();

        StoreManager.instance().setContext(this);
        
        // Before the app has loaded, only the title screen and the login start here, and the lobby
        // is not set up.
        if (!AppBase.hasLoaded) {
            showTitleScreen();
            AppBase.instance().login();
        } else {
            initialize();
        }
        
    }
    
    protected void showTitleScreen() {
        titleScreenView = new TitleScreenView(this);
        setContentView(titleScreenView);
    }

    /**
     * Only drops the reference. The content view is not changed here.
     */
    public void hideTitleScreen() {
        titleScreenView = null;
    }

    /**
     * Guarded by initialized, so it does its work once. The views it finds must exist in the
     * current content view, and pageControl in particular is used by refresh without a null check.
     */
    public void initialize() {
        if (!initialized) {
            showTeamLavaView(true);
            
            try  {
                if (getResources() != null && getResources().getDisplayMetrics() != null) {
                    // Get screen density
                    ScreenMetrics.density = getResources().getDisplayMetrics().density;
                }
            } catch (Exception e) {
                // NPE can happen in some environment, fail gracefully
            }

            currentItemList = new ArrayList<Object>();
            currentItemViewList = new ArrayList<Object>();
            cellCache = new StormHashMap();
            
            scrollView = (S8ScrollView)findViewById(R.id.scroll_view);
            if (scrollView != null) {
                scrollView.setHorizontalScrollBarEnabled(false);
                scrollView.setPageChangeListener(this);
            }

	        leftScrollArrow = (ImageView)findViewById(R.id.left_scroll_arrow);
	        if (leftScrollArrow != null) {
                leftScrollArrow.setVisibility(View.INVISIBLE);
                // On large screens the arrow's margin is halved. For example, a leftMargin of 40
                // becomes 20.
                if ((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leftScrollArrow.getLayoutParams();
                    params.leftMargin /= 2;
                    leftScrollArrow.setLayoutParams(params);
                }
                
	        }
	        rightScrollArrow = (ImageView)findViewById(R.id.right_scroll_arrow);
	        if (rightScrollArrow != null) {
                rightScrollArrow.setVisibility(View.INVISIBLE);
                if ((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rightScrollArrow.getLayoutParams();
                    params.rightMargin /= 2;
                    rightScrollArrow.setLayoutParams(params);
                }
	        }

            pageControl = (S8PageControl)findViewById(R.id.page_control);

	        gameHeaderView = (GameHeaderView) findViewById(R.id.game_header_view);
            
            // refresh does nothing until this is set.
            viewIsReady = true;
            
            pageScrollAnimationEnabled = true;

            initialized = true;
            
            //hide the title screen
            hideTitleScreen();
            setupScreenMetrics();
            
            // Sound loading runs on a separate thread, so it does not hold up the UI thread. It
            // may still be running when the lobby first shows.
            new Thread() {
                public void run() {
                    AppBase.instance().loadSound();
                }
            }.start();
        }
    }
    
    protected void setupScreenMetrics() {
        // setup screen metrics (scale & dimensions)
        try {
            if (getResources() != null && getResources().getDisplayMetrics() != null) {
                ScreenMetrics.density = getResources().getDisplayMetrics().density;
            }
        }
        catch (Exception e) {
          // NPE can happen in some environment, fail gracefully
        }
        
        
        // Compute screen metrics. The size must be in landscape format.
        View homeRootView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int Width = homeRootView.getWidth();
        int Height = homeRootView.getHeight();
        // A content view not laid out yet (the lobby made again once the app has loaded) has no
        // size, so the full-screen display's size stands for it.
        if (Width == 0 || Height == 0) {
            Width = getResources().getDisplayMetrics().widthPixels;
            Height = getResources().getDisplayMetrics().heightPixels;
        }
        // The larger side is always stored as width. A 720x1280 content view gives 1280x720.
        if (Width < Height) {
            int temp = Width;
            Width = Height;
            Height = temp;
        }
        
    	// Always landscape order, width first, as arranged above.
    	ScreenMetrics.setNativeDimensions(Width, Height);
    }
    
    public void refreshHeader() {
    }
    
    
    
    @Override
    public void refresh() {
        // Before initialize has run there are no lists or views, so refresh does nothing.
        if (viewIsReady) {
            
            if (scrollView != null) {
                scrollView.scrollingEnabled = true;
            }
            
            refreshForCategory();
        }
        
    }
    private void refreshForCategory()
    {
                refreshForCategoryHelper();

    }
    
    //Override this to add all the items to the currentItemList.
    protected void populateCurrentItemList()
    {
        
    }

	/**
	 * Example: 9 items at 4 per page gives ceil(2.25) = 3 pages, and 0 items gives 0 pages. The
	 * last visible page is restored, with -1 treated as 0, and both the page control and the
	 * scroll view are moved to it.
	 */
	private void refreshForCategoryHelper(){
	    int ordering=0;
		
		currentItemList.clear();
		currentItemViewList.clear();
		
		// Subclasses add the lobby items here, after both lists have been cleared.
		populateCurrentItemList();
		
		for (int ii=0;ii<currentItemList.size();ii++)
		{
		    currentItemViewList.add(null);
		}
		
		if(lastVisiblePage < 0){
		    lastVisiblePage = 0;
		}
		pageControl.setNumberOfPages((int)Math.ceil((float)currentItemList.size() / itemsPerPage()));
        pageControl.setCurrentPage(lastVisiblePage);
        if (scrollView != null) {
    		scrollView.setAdapter(this, lastVisiblePage, ordering);
    		scrollView.scrollToPage(lastVisiblePage, false);
        }
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		active = true;
		
        if (initialized) {
            
          // The view is looked up again because clearScrollView may have set it to null on the way
          // to the game activity.
          scrollView = (S8ScrollView)findViewById(R.id.scroll_view);
          if (scrollView != null) {
              scrollView.setHorizontalScrollBarEnabled(false);
              scrollView.setPageChangeListener(this);
          }
			
        	// Only a request: the runtime may ignore it.
        	System.gc();  
        }
        
	}

	@Override
	protected void onPause() {
		super.onPause();

		//really need to stop and remove the loop timers that might be still tied to lots of views.
		if (jumpingHomeToGameActivity)
		{
		    clearScrollView();
		}
		
		active = false;
	}

    @Override
    protected void onStart() {
        super.onStart();
        
        // The tutorial flag is reset each time the activity becomes visible, and checkpoint ticks
        // start again.
        showTutorial = false;
        // start the checkpoint timer when entering the home page
        startCheckpointTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (AppBase.hasLoaded) {
            GameController.instance().gameStopped();
        }
        
        // save downloads when we stop the activity
        DownloadManager.instance().save();
        
    }

    @Override
    public void onBackPressed() {
        // Before initialization, any Back press exits the app. After it, Back exits only when
        // ViewUtil does not consume the press.
        if(!initialized || !ViewUtil.handleBackPressed())
        {
            RootAppBase.instance().exit();
        }
    }

    /**
     * The adapter is detached before the reference is dropped, so the scroll view stops asking
     * this activity for items.
     */
    public void clearScrollView(){
        if (scrollView != null){
            scrollView.setAdapter(null, 0, 0);
            scrollView = null;
        }
    }
    
    @Override
    public void onNumberOfPageChanged(int newNumberOfPages) {
        pageControl.setNumberOfPages(newNumberOfPages);
    }
    
    
    @Override
    public void onCurrentPageChanged(int newCurrentPage, boolean human) {
        onCurrentPageChanged(newCurrentPage);
    }
    
    /**
     * The arrows show where the player can still scroll. With 3 pages, page 0 hides the left arrow
     * and page 2 hides the right one. With a single page both are hidden.
     */
    @Override
    public void onCurrentPageChanged(int newCurrentPage) {
        pageControl.setCurrentPage(newCurrentPage);
        if (leftScrollArrow != null) {
           if (pageControl.getCurrentPage() == 0) {
                leftScrollArrow.setVisibility(View.INVISIBLE);
            } else {
                leftScrollArrow.setVisibility(View.VISIBLE);
            }
        }
        if (rightScrollArrow != null) {
            if (pageControl.getCurrentPage() == pageControl.getNumberOfPages() - 1) {
                 rightScrollArrow.setVisibility(View.INVISIBLE);
             } else {
                 rightScrollArrow.setVisibility(View.VISIBLE);
             }
         }
    }

    public void achievementButtonPressed(){
    }
    
    public void friendsButtonPressed(){
    }
    
    public void scoreButtonPressed() {
        AppBase.jumpToPage("ScoreActivity", 0, 0, AppBase.menuSlideInSound);
    }
    
    public void playButtonPressed(){
    	
    }
    
    public void newsButtonPressed(){
    }
    
    public void settingButtonPressed() {
        AppBase.jumpToPage("SettingActivity", 0, 0, AppBase.menuSlideInSound);
    }
    
    public void storeButtonPressed() {
    }
    
    public void storm8ButtonPressed() {
    	showTeamLavaView(true);
    }
    
    public Class<?> getDefaultItemViewClass() {
		return HomeItemView.class;
	}
    
    @Override
    public int rowsPerPage(){
    	return 1;
    }
    
    @Override
    public int itemsPerRow(){
    	return 4;
    }
    
    /**
     * 1 row times 4 items gives 4 items per page, the divisor used in refreshForCategoryHelper.
     */
    public int itemsPerPage(){
    	return rowsPerPage() * itemsPerRow();
    }

	@Override
	public float getItemWidth() {
	    return HomeItemView.getItemWidth(getContext());
	}
	
	@Override
	public float getItemHeight() {
		return HomeItemView.getItemHeight(getContext());
	}
	

	@Override
	public float getHorizontalSpacing() {
		return 0;
	}
	
	@Override
	public float getVerticalSpacing() {
		return 0;
	}
	
	@Override
	public float getContentPaddingLeft() {
		return 0;
	}
	@Override
	public float getContentPaddingRight() {
		return 20;
	}
	@Override
	public float getContentPaddingTop() {
		return 0;
	}
	@Override
	public float getContentPaddingBottom() {
		return 0;
	}
	
	@Override
	public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
		return S8ScrollView.FillingOrder.ColumnFirst;
	}
	
	@Override
	public int getNumberOfItems() {
		return currentItemList.size();
	}
	
	/**
	 * Returns 0 when there is no page control, for example before initialize.
	 */
	public int currentPage() {
	    return pageControl == null ? 0 : pageControl.getCurrentPage();
	}

	
	public int getNumberOfPages(){
	    return pageControl.getNumberOfPages();
	}

	
    @Override
    public Class<? extends View> getItemViewClass(int position) {
        return getItemViewClass(currentItemList.get(position));
    }
    
    /**
     * Returns HomeItemView for every item.
     */
    public Class<? extends View> getItemViewClass(Object obj) {
        return HomeItemView.class;
    }
    
    /**
     * Only views that implement Setupable get their item, taken from the same index in
     * currentItemList. Other views are left as they are.
     */
    @Override
    public void setupView(int position, View view) {
    	if ( view instanceof Setupable) {
    		Setupable setupable = (Setupable)view;
    		setupable.setup(currentItemList.get(position));
    	}
    }
    
  //change pages
    public void changePage(View sender) {
        if (scrollView != null && sender instanceof ImageView) {
            Object tag = sender.getTag();
            if (tag != null) {
                int value = Integer.parseInt(tag.toString());
                if (value == 1) {
                    scrollView.scrollToPrevPage(true);       
                } else {
                    scrollView.scrollToNextPage(true);
                }
            }
        }
    }

    public void playBackDidFinish() {
    }

    
    /**
     * The timer first fires after one second and then every second. Each tick posts callCheckpoint
     * to the UI thread. A timer already running is cancelled first, so only one runs.
     */
    public void startCheckpointTimer() {
        stopCheckpointTimer();
        checkpointTimer = new Timer();
        checkpointTimer.scheduleAtFixedRate(new TimerTask() {
            // Created once per timer and reused on every tick, so no new Runnable is made each
            // second.
            private Runnable task = new Runnable() {

                @Override
                public void run() {
                    callCheckpoint();
                }
            };

            @Override
            public void run() {
                AppBase.runOnUiThread(task);
            }
        }, 1000, 1000);
    }

    /**
     * Cancelling stops future ticks. Setting the field to null lets startCheckpointTimer create a
     * fresh Timer, since a cancelled Timer cannot take new tasks.
     */
    public void stopCheckpointTimer() {
        if (checkpointTimer != null) {
            checkpointTimer.cancel();
            checkpointTimer = null;
        }
    }

    public void callCheckpoint() {
    	
    }
    
    /**
     * Entering the page restarts the checkpoint ticks and clears the tutorial flag, the same as
     * onStart.
     */
    public void didJumpIntoPage() {
        startCheckpointTimer();
        showTutorial = false;
    }
    
    public void didJumpOutOfPage() {
        stopCheckpointTimer();
    }
    
    public void play() {
        playButtonPressed();
    }
    
    public void showTeamLavaView(boolean show) {
    }

    
}
