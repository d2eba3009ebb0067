/*
 * Shows a paged pay table for the current slot machine. Its four reachable pages cover symbol
 * payouts, the wild, bonus and scatter symbols, paylines, and rules. Every page move goes through
 * onCurrentPageChanged, which clamps the index and tears down all page views and label lists
 * through deallocView. It then records the page in the page control and has setupView inflate and
 * fill only the requested page into pageLayout. Page contents come from the slot machine's symbol
 * dictionaries, the app string table and the pay-table image list, which is read by fixed slots 0
 * to 13. The prev and next handlers enable or dim their buttons after each move.
 */
package com.belratix.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.util.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Only one page view is alive at a time: each visit inflates a fresh layout, and the previous
 * page's views are dropped before the new one is built.
 */
public class PayTableActivity extends S8Activity {

    /**
     * Read by every setupPage method, so it must be assigned before the first page is built in
     * onCreate.
     */
    protected SlotMachine slotMachine;
    private RelativeLayout pageLayout;
    private S8ImageView payTableDialogBackground;
    private S8PageControl payTablePageControl;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton backButton;

    private View page1View;
    private View page2View;
    private View page3View;
    private View page4View;
    private View page5View;

    private TextView page1Description;
    private TextView page2ScatterDescription;
    private TextView page2BonusDescription;
    private TextView page2BonusDescriptionMiniGame;
    private S8ImageView page3PaylinesImage;
    private TextView page2WildDescription;
    private TextView page4RulesDescription1;
    private TextView page4RulesDescription2;
    private TextView page4RulesDescription3;
    private TextView page4RulesDescription4;

    private TextView page5MiniGameDescription1;
    private TextView page5MiniGameDescription2;
    private TextView page5MiniGameDescription3;
    private TextView page5MiniGameDescription4;

    private S8ImageView page2WildImage;
    private S8ImageView page2ScatterImage;
    private S8ImageView page2BonusImage;
    private TextView page3PaylinesDescription;

    /**
     * Index k holds the row for symbol list position k / 4 and match count k % 4 + 2. For example,
     * index 9 is symbol 2 with four matching symbols.
     */
    protected ArrayList<TextView> page1MatchLabels;
    protected ArrayList<TextView> page1PayoutLabels;
    protected ArrayList<S8ImageView> page1Images;

    protected ArrayList<TextView> page2WildMatchLabels;
    protected ArrayList<TextView> page2WildPayoutLabels;
    protected ArrayList<TextView> page2ScatterMatchLabels;
    protected ArrayList<TextView> page2ScatterPayoutLabels;
    protected ArrayList<TextView> page2BonusMatchLabels;
    protected ArrayList<TextView> page2BonusPayoutLabels;

    /**
     * The steps run in a fixed order: the content view is set, the slot machine is fetched, the
     * controls are bound, and only then is page 0 built, because page building reads both the
     * layout and the model.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before any findViewById call, since the lookups below search this layout.
        setContentView(getLayout());

        // Taken from the shared manager once per creation. Later pages keep using this reference
        // until onDestroy clears it.
        this.slotMachine = SlotMachineManager.instance().model.slotMachine;

        pageLayout = (RelativeLayout) findViewById(R.id.page_layout);

        payTableDialogBackground = (S8ImageView) findViewById(R.id.pay_table_dialog_background);
        payTablePageControl = (S8PageControl) findViewById(R.id.page_control);
        // Page count is lastPageIndex() + 1, which gives four dots for the index range 0..3.
        payTablePageControl.setNumberOfPages(lastPageIndex() + 1);
        prevButton = (ImageButton) findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevButtonPressed();
            }
        });
        nextButton = (ImageButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonPressed();
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });

        // Builds and shows the first page. It also runs deallocView first when the page control
        // already reports a non-negative page.
        onCurrentPageChanged(0);
        
        // Page 0 has no earlier page, so the prev button starts disabled with its dark image. The
        // next handler re-enables it.
        prevButton.setEnabled(false);
        prevButton.setImageResource(R.drawable.btn_prev_dark);
    }

    /**
     * Subclasses can override this to supply a different root layout. That layout must still
     * contain the ids looked up in onCreate.
     */
    public int getLayout() {
        return R.layout.pay_table_activity;
    }

    /**
     * Shows a match label and its payout label as a pair, or hides both. A null or empty payout
     * counts as "no payout for this match count".
     */
    private void setupMatchLabel(TextView matchLabel, TextView payoutLabel, String payout)
    {
        // Only a non-empty payout makes the row visible and writes its text. The match label's own
        // text is left as the layout defines it.
        if ((payout != null) && !payout.isEmpty()) {
            matchLabel.setVisibility(View.VISIBLE);
            payoutLabel.setVisibility(View.VISIBLE);

            payoutLabel.setText(payout);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the other rows in the grid do
            // not shift when one match count has no payout.
            matchLabel.setVisibility(View.INVISIBLE);
            payoutLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page changes are clamped to 0..lastPageIndex(), so with 3 the reachable pages are 0, 1, 2 and 3.
     */
    public int lastPageIndex()
    {
        return 3;
    }

    /**
     * Moves one page back. The next button is re-enabled unconditionally, because any page reached
     * by stepping back has a later page after it.
     */
    public void prevButtonPressed()
    {
        // Derived from the page control's current page. onCurrentPageChanged clamps it, so from
        // page 0 it would still land on 0.
        int prevPage = payTablePageControl.getCurrentPage() - 1;
        onCurrentPageChanged(prevPage);

        nextButton.setEnabled(true);
        nextButton.setImageResource(R.drawable.btn_next_up);

        // Compares the unclamped target. From page 1, prevPage is 0, so prev is dimmed on arrival
        // at the first page.
        if (prevPage == 0)
        {
            prevButton.setEnabled(false);
            prevButton.setImageResource(R.drawable.btn_prev_dark);
        }
    }

    /**
     * Moves one page forward and re-enables prev, since any page reached by stepping forward has
     * an earlier page.
     */
    public void nextButtonPressed() {
        // For example, at page 2 this gives 3, which equals lastPageIndex(), so the check below
        // dims next.
        int nextPage = payTablePageControl.getCurrentPage() + 1;
        onCurrentPageChanged(nextPage);

        prevButton.setEnabled(true);
        prevButton.setImageResource(R.drawable.btn_prev_up);

        // nextPage equal to lastPageIndex() is the last index the clamp allows, so the button is
        // disabled there.
        if (nextPage >= lastPageIndex())
        {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.btn_next_dark);
        }
    }

    /**
     * The tap sound plays before onBackPressed, which finishes via super and then nulls all views
     * through dealloc.
     */
    public void backButtonPressed() {
        AppBase.instance().playTapSound();
        onBackPressed();
    }

    /**
     * Fills the payout grid for ordinary symbols (symbolType 0): up to 10 symbols with 4 match
     * counts each, plus 10 symbol images.
     */
    public void setupPage1()
    {
        // Inflated without a parent. setupView attaches it to pageLayout afterwards.
        page1View = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_table_payout_view, null, false);

        page1Description = (TextView)page1View.findViewById(R.id.page_1_description);

        page1MatchLabels =  new ArrayList<TextView>();
        page1PayoutLabels = new ArrayList<TextView>();
        page1Images = new ArrayList<S8ImageView>();

        // The 40 labels are found by string tags: match labels 1000..1039 and payout labels
        // 2000..2039, in the same order as the index formula below.
        for (int i = 0; i < 10*4; i++)
        {
            page1MatchLabels.add((TextView)page1View.findViewWithTag(Integer.toString(1000 + i)));
            page1PayoutLabels.add((TextView)page1View.findViewWithTag(Integer.toString(2000 + i)));
        }

        // Symbol images use tags 3000..3009, one per grid row.
        for (int i = 0; i < 10; i++)
        {
            page1Images.add((S8ImageView)page1View.findViewWithTag(Integer.toString(3000 + i)));
        }

        // The loop walks every symbol in list order, but only type 0 symbols write labels. A
        // non-type-0 symbol leaves its four-label row as the layout defines it.
        for (int i = 0; i< slotMachine.symbols.size(); i++)
        {
            StormHashMap symbol = (StormHashMap) slotMachine.symbols.get(i);

            if (symbol.getInt("symbolType") == 0)
            {
                for (int j = 0; j < 4; j++)
                {
                    // Multiplier keys are match counts "2" to "5", so j = 0 reads "2" and j = 3
                    // reads "5". A missing or empty entry hides that row.
                    String multiplier = symbol.getDictionary("multipliers").getString(Integer.toString(j+2));

                    // The row comes from the symbol's position in the full list, not from a count
                    // of type 0 symbols. A type 0 symbol at position 2 fills indexes 8..11.
                    int index = i*4+j;
                    // Symbols at position 10 or later fall outside the 40 labels and are skipped
                    // silently.
                    if ((index < page1MatchLabels.size()) && (index < page1PayoutLabels.size())) {
                        setupMatchLabel(page1MatchLabels.get(index), page1PayoutLabels.get(index), multiplier);
                    }
                }
            }
        }

        page1Description.setText(GameContext.instance().appStrings.getString("PAYTABLE:PAGE1_DESCRIPTION"));

        ArrayList<Object> payTableImages = slotMachine.payTableImages;

        // Image file names are the slot machine prefix, an underscore, then the list entry. Slot 0
        // is the dialog background.
        payTableDialogBackground.setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(0).toString())));

        // Slots 1..10 feed the ten row images. The list must hold at least 11 entries, or
        // ArrayList.get throws IndexOutOfBoundsException.
        for (int i = 0; i < 10; i++)
        {
            page1Images.get(i).setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(i+1).toString())));
        }
    }

    /**
     * Fills the special-symbols page: up to 4 wild payout rows, 3 scatter free-spin rows, and
     * either 4 bonus payout rows or a mini-game description.
     */
    public void setupPage2()
    {
        // A freshly inflated view each time means visibility changes made on an earlier visit,
        // such as hiding page2BonusDescription, do not carry over.
        page2View = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_table_symbols_view, null, false);

        page2WildDescription = (TextView)page2View.findViewById(R.id.page_2_wild_description);
        page2BonusDescriptionMiniGame = (TextView)page2View.findViewById(R.id.page_2_bonus_description_mini_game);
        page2BonusDescription = (TextView)page2View.findViewById(R.id.page_2_bonus_description);
        page2ScatterDescription = (TextView)page2View.findViewById(R.id.page_2_scatter_description);
        page2WildImage = (S8ImageView)page2View.findViewById(R.id.page_2_wild_image);
        page2ScatterImage = (S8ImageView)page2View.findViewById(R.id.page_2_scatter_image);
        page2BonusImage = (S8ImageView)page2View.findViewById(R.id.page_2_bonus_image);

        page2WildMatchLabels =  new ArrayList<TextView>();
        page2WildPayoutLabels = new ArrayList<TextView>();
        page2ScatterMatchLabels =  new ArrayList<TextView>();
        page2ScatterPayoutLabels = new ArrayList<TextView>();
        page2BonusMatchLabels =  new ArrayList<TextView>();
        page2BonusPayoutLabels = new ArrayList<TextView>();

        // Wild rows use tags 4000..4003 and 5000..5003, for match counts 2 to 5.
        for (int i = 0; i < 4; i++)
        {
            page2WildMatchLabels.add((TextView)page2View.findViewWithTag(Integer.toString(4000 + i)));
            page2WildPayoutLabels.add((TextView)page2View.findViewWithTag(Integer.toString(5000 + i)));
        }

        // Scatter has three rows, tags 6000..6002 and 7000..7002, for 3 to 5 scatter symbols.
        for (int i = 0; i < 3; i++)
        {
            page2ScatterMatchLabels.add((TextView)page2View.findViewWithTag(Integer.toString(6000 + i)));
            page2ScatterPayoutLabels.add((TextView)page2View.findViewWithTag(Integer.toString(7000 + i)));
        }

        // Bonus rows use tags 4500..4503 and 5500..5503, for match counts 2 to 5.
        for (int i = 0; i < 4; i++)
        {
            page2BonusMatchLabels.add((TextView)page2View.findViewWithTag(Integer.toString(4500 + i)));
            page2BonusPayoutLabels.add((TextView)page2View.findViewWithTag(Integer.toString(5500 + i)));
        }

        // If the list holds several symbols of one type, the later one overwrites the labels and
        // texts written by the earlier one.
        for (int i = 0; i< slotMachine.symbols.size(); i++)
        {
            StormHashMap symbol = (StormHashMap) slotMachine.symbols.get(i);
            StormHashMap dict = symbol.getDictionary("multipliers");

            // Symbols without a multipliers dictionary are skipped for all three types, including
            // scatter, which itself reads only freeSpins.
            if (dict != null) {
                if (symbol.getInt("symbolType") == 1) { // Wild
                    for (int j = 0; j < 4; j++) {
                        String multiplier = dict.getString(Integer.toString(j + 2));
                        if ((j < page2WildMatchLabels.size()) && (j < page2WildPayoutLabels.size())) {
                            setupMatchLabel(page2WildMatchLabels.get(j), page2WildPayoutLabels.get(j), multiplier);
                        }
                    }

                    page2WildDescription.setText(GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_WILD"));
                } else if (symbol.getInt("symbolType") == 2) { // Bonus
                    // The minimum count shown in the bonus texts comes straight from the symbol,
                    // not from its multiplier keys.
                    int lowestMatchNumber = symbol.getInt("bonusSymbolsRequiredForBonusGame");

                    // Mini-game mode needs both a positive bonus game id and the manager's
                    // bonusGameEnabled flag. Otherwise the bonus symbol is shown with plain
                    // payouts.
                    if ((slotMachine.bonusGameId > 0) && (SlotMachineManager.instance().model.bonusGameEnabled))
                    {
                        page2BonusDescriptionMiniGame.setVisibility(View.VISIBLE);
                        page2BonusDescription.setVisibility(View.INVISIBLE);

                        // Passing null hides every bonus row, so only the mini-game text describes
                        // this symbol.
                        for (int j = 0; j < 4; j++)
                        {
                            if ((j < page2BonusMatchLabels.size()) && (j < page2BonusPayoutLabels.size())) {
                                setupMatchLabel(page2BonusMatchLabels.get(j), page2BonusPayoutLabels.get(j), null);
                            }
                        }

                        // The app string is used as a format pattern with the required
                        // bonus-symbol count as its single argument.
                        page2BonusDescriptionMiniGame.setText(String.format(Locale.ENGLISH, GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_BONUS_MINIGAME"), lowestMatchNumber));
                    }
                    else
                    {
                        // page2BonusDescription is not made visible here. It relies on the freshly
                        // inflated layout's own visibility.
                        page2BonusDescriptionMiniGame.setVisibility(View.INVISIBLE);

                        for (int j = 0; j < 4; j++) {
                            // Same key scheme as the wild rows, "2" to "5", read from the symbol's
                            // multipliers dictionary.
                            String multiplier = symbol.getDictionary("multipliers").getString(Integer.toString(j + 2));
                            if ((j < page2BonusMatchLabels.size()) && (j < page2BonusPayoutLabels.size())) {
                                setupMatchLabel(page2BonusMatchLabels.get(j), page2BonusPayoutLabels.get(j), multiplier);
                            }
                        }

                        // matchOnPaylineOnly selects between the payline-only and anywhere
                        // wording. Both take the same count argument.
                        if (symbol.getBoolean("matchOnPaylineOnly"))
                        {
                            page2BonusDescription.setText(String.format(Locale.ENGLISH, GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_BONUS_ONLY_PAYLINE"), lowestMatchNumber));
                        }
                        else
                        {
                            page2BonusDescription.setText(String.format(Locale.ENGLISH, GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_BONUS_ANYWHERE"), lowestMatchNumber));
                        }
                    }
                } else if (symbol.getInt("symbolType") == 3) { // Scatter
                    // Stays 0 if no free-spin entry is filled in, and that 0 is then passed to the
                    // description.
                    int lowestMatchNumber = 0;

                    for (int j = 0; j < 3; j++) {
                        // Free-spin keys are scatter counts "3" to "5", so j = 0 reads "3".
                        String freeSpins = symbol.getDictionary("freeSpins").getString(Integer.toString(j + 3));

                        String freeSpinsString = null;
                        if ((freeSpins != null) && !freeSpins.isEmpty()) {
                            // Uses the default locale, unlike the other String.format calls here.
                            // A value of 10 becomes "= 10 Free Spins".
                            freeSpinsString = String.format("= %s Free Spins", freeSpins);
                        }

                        if ((j < page2ScatterMatchLabels.size()) && (j < page2ScatterPayoutLabels.size())) {
                            setupMatchLabel(page2ScatterMatchLabels.get(j), page2ScatterPayoutLabels.get(j), freeSpinsString);
                        }

                        // Records the first count with a non-empty entry. If "3" is empty and "4"
                        // holds 10, the lowest match number becomes 4.
                        if ((lowestMatchNumber == 0) && (freeSpins != null) && !freeSpins.isEmpty()) {
                            lowestMatchNumber = j + 3;
                        }
                    }

                    if (symbol.getBoolean("matchOnPaylineOnly"))
                    {
                        page2ScatterDescription.setText(String.format(Locale.ENGLISH, GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_SCATTER_ONLY_PAYLINE"), lowestMatchNumber));
                    }
                    else
                    {
                        page2ScatterDescription.setText(String.format(Locale.ENGLISH, GameContext.instance().appStrings.getString("PAYTABLE:PAGE2_SCATTER_ANYWHERE"), lowestMatchNumber));
                    }
                }
            }
        }

        ArrayList<Object> payTableImages = slotMachine.payTableImages;

        // Resets the background to slot 0, the same image page 1 uses.
        payTableDialogBackground.setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(0).toString())));
        // Slots 11, 12 and 13 hold the bonus, scatter and wild images, so the list needs at least
        // 14 entries for this page.
        page2BonusImage.setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(11).toString())));
        page2ScatterImage.setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(12).toString())));
        page2WildImage.setImageUrl(ImageUtilExtensions.themePaytableImageUrlWithFileName(String.format(Locale.ENGLISH, "%s_%s", slotMachine.prefix, payTableImages.get(13).toString())));
    }

    /**
     * Shows the paylines text and a shared image chosen by how many lines the player's displayed
     * level allows. The dialog background is left as the previous page set it.
     */
    public void setupPage3()
    {
        page3View = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_table_paylines_view, null, false);

        page3PaylinesDescription = (TextView)page3View.findViewById(R.id.page_3_paylines_description);
        page3PaylinesImage = (S8ImageView)page3View.findViewById(R.id.page_3_paylines_image);

        page3PaylinesDescription.setText(GameContext.instance().appStrings.getString("PAYTABLE:PAGE3_PAYLINES"));

        // Line count depends on GameUtils' display level, so the image can change as the player
        // levels up.
        int lines = slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel());
        // The line count is used as a string key into the payline image dictionary, for example 20
        // becomes "20".
        String imageName = GameContext.instance().paylineImages.getString(Integer.toString(lines));
        page3PaylinesImage.setImageUrl(ImageUtilExtensions.sharedImageUrl(imageName));

    }

    /**
     * Fills four rule paragraphs from the string table.
     */
    public void setupPage4()
    {
        page4View = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_table_rules_view, null, false);

        page4RulesDescription1 = (TextView)page4View.findViewById(R.id.page_4_rules_description_1);
        page4RulesDescription2 = (TextView)page4View.findViewById(R.id.page_4_rules_description_2);
        page4RulesDescription3 = (TextView)page4View.findViewById(R.id.page_4_rules_description_3);
        page4RulesDescription4 = (TextView)page4View.findViewById(R.id.page_4_rules_description_4);

        // Each rule is prefixed with a bullet character and a space.
        page4RulesDescription1.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE4_RULES1")));
        page4RulesDescription2.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE4_RULES2")));
        page4RulesDescription3.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE4_RULES3")));
        page4RulesDescription4.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE4_RULES4")));
    }

    /**
     * Fills four mini-game paragraphs with the same bullet prefix as the rules page. setupView's
     * switch has no case that calls it.
     */
    public void setupPage5()
    {
        page5View = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_table_minigames_view, null, false);

        page5MiniGameDescription1 = (TextView)page5View.findViewById(R.id.page_5_mini_games_description_1);
        page5MiniGameDescription2 = (TextView)page5View.findViewById(R.id.page_5_mini_games_description_2);
        page5MiniGameDescription3 = (TextView)page5View.findViewById(R.id.page_5_mini_games_description_3);
        page5MiniGameDescription4 = (TextView)page5View.findViewById(R.id.page_5_mini_games_description_4);

        page5MiniGameDescription1.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE5_MINIGAME1")));
        page5MiniGameDescription2.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE5_MINIGAME2")));
        page5MiniGameDescription3.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE5_MINIGAME3")));
        page5MiniGameDescription4.setText(String.format(Locale.ENGLISH, "\u2022 %s", GameContext.instance().appStrings.getString("PAYTABLE:PAGE5_MINIGAME4")));
    }


    /**
     * Clears the container and attaches the page built for the given index. Each case must call
     * its setup method before addView, because that call creates the view field being added.
     */
    public void setupView(int page, View view)
    {
        // Anything other than a RelativeLayout is left untouched, and no page is built.
        if (view instanceof RelativeLayout) {
            ((RelativeLayout)view).removeAllViews();

            // Cases 0 to 3 match the clamp range of onCurrentPageChanged.
            switch (page) {
                case 0:
                    setupPage1();
                    ((RelativeLayout)view).addView(page1View);
                    break;
                case 1:
                    setupPage2();
                    ((RelativeLayout)view).addView(page2View);
                    break;
                case 2:
                    setupPage3();
                    ((RelativeLayout)view).addView(page3View);
                    break;
                case 3:
                    setupPage4();
                    ((RelativeLayout)view).addView(page4View);
                    break;
                // Any other index leaves the container empty after removeAllViews.
                default:
                    break;
            }
        }
    }

    /**
     * The single entry point for page changes, used by onCreate and both arrow handlers. The arrow
     * handlers adjust button states themselves, so callers from elsewhere must do the same.
     */
    public void onCurrentPageChanged(int newCurrentPage) {
        // Out-of-range requests are clamped to 0..lastPageIndex() rather than rejected.
        if (newCurrentPage < 0)
            newCurrentPage = 0;
        if (newCurrentPage > lastPageIndex())
            newCurrentPage = lastPageIndex();

        // The previous page's views are dropped before the new index is stored, so the new page is
        // always built from freshly inflated views.
        if (payTablePageControl.getCurrentPage() >= 0) {
            deallocView();
        }

        // Must run before setupView, because the arrow handlers read the next move from
        // getCurrentPage.
        payTablePageControl.setCurrentPage(newCurrentPage);

        // Builds into pageLayout, the container bound in onCreate.
        setupView(newCurrentPage, pageLayout);
    }

    /**
     * Clearing slotMachine here means any later page build would dereference null, so no page is
     * built after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        this.slotMachine = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Empties the label lists, then nulls them along with every page view and its subviews; page
     * 1's drawables are released first. The lists are emptied only when their page view exists,
     * because otherwise they may be null.
     */
    public void deallocView()
    {
        // Drawables are unbound only for page 1's view. The other pages are only dereferenced
        // below.
        if (page1View != null) {
            unbindDrawables(page1View);
            page1MatchLabels.clear();
            page1PayoutLabels.clear();
            page1Images.clear();
        }

        // Clearing these lists is tied to page2View, which is non-null only after setupPage2
        // created the lists.
        if (page2View != null) {
            page2WildMatchLabels.clear();
            page2WildPayoutLabels.clear();
            page2ScatterMatchLabels.clear();
            page2ScatterPayoutLabels.clear();
            page2BonusMatchLabels.clear();
            page2BonusPayoutLabels.clear();
        }

        // Nulling the lists after clearing means the next setupPage call must recreate them, which
        // each setup method does before filling.
        page1MatchLabels = null;
        page1PayoutLabels = null;
        page1Images = null;
        page2WildMatchLabels = null;
        page2WildPayoutLabels = null;
        page2ScatterMatchLabels = null;
        page2ScatterPayoutLabels = null;
        page2BonusMatchLabels = null;
        page2BonusPayoutLabels = null;

        page1Description = null;

        page1View = null;
        page2View = null;
        page3View = null;
        page4View = null;
        page5View = null;

        page2ScatterDescription = null;
        page2BonusDescription = null;
        page2BonusDescriptionMiniGame = null;
        page3PaylinesImage = null;
        page2WildImage = null;

        page2WildDescription = null;
        page2ScatterImage = null;
        page2BonusImage = null;

        page3PaylinesDescription = null;

        page4RulesDescription1 = null;
        page4RulesDescription2 = null;
        page4RulesDescription3 = null;
        page4RulesDescription4 = null;

        page5MiniGameDescription1 = null;
        page5MiniGameDescription2 = null;
        page5MiniGameDescription3 = null;
        page5MiniGameDescription4 = null;
    }

    /**
     * Drops the controls bound in onCreate, then every page view through deallocView. Afterwards
     * onCurrentPageChanged cannot be used, because it reads payTablePageControl.
     */
    @Override
    public void dealloc()
    {
        payTableDialogBackground = null;
        payTablePageControl = null;
        prevButton = null;
        nextButton = null;
        backButton = null;

        // Runs after the control fields are nulled. This is safe because deallocView touches only
        // page views and label lists.
        deallocView();
    }

    /**
     * Both the back button and the system back key arrive here.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // Called after super.onBackPressed, so views are released once the screen has begun to
        // close.
        dealloc();
    }
}
