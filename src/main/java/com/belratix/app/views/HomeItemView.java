/*
 * Shows one slot-machine tile on the home screen: an image button with the machine's thumbnail, a
 * highlight while pressed, and a lock badge with the required level. setup picks the machine from
 * an id, substituting placeholders for coming-soon machines and for machines whose package is
 * neither downloaded nor bundled. A tap hands that machine's id to GameController and sets the
 * flag on HomeActivity that marks the jump to the game screen.
 */
package com.belratix.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.util.ImageUtilExtensions;

import java.util.Locale;

public class HomeItemView extends RelativeLayout implements Setupable {

  /**
   * Phone and tablet tile sizes, chosen through S8ActivityBase.isTablet by the static getters
   * below.
   */
  private static int ITEM_WIDTH = 105;
  private static int ITEM_HEIGHT = 195;
  private static int ITEM_WIDTH_LARGE = 158;
  private static int ITEM_HEIGHT_LARGE = 293;

  public static int getItemHeight(Context context) {
    if (S8ActivityBase.isTablet(context)) {
      return ITEM_HEIGHT_LARGE;
    }
    return ITEM_HEIGHT;
  }

  public static int getItemWidth(Context context) {
    if (S8ActivityBase.isTablet(context)) {
      return ITEM_WIDTH_LARGE;
    }
    return ITEM_WIDTH;
  }

  protected TextView lockedLabel;
  protected ImageView lockedImage;
  protected ImageView highlightImage;
  protected S8ImageButton themeButton;
  protected View themeView;

  protected SlotMachine slotMachine;

  public HomeItemView(Context context) {
    super(context);
    init();
  }

  protected int getLayout() {
    if (S8ActivityBase.isTablet(this.getContext()))
      return R.layout.home_item_view_large;

    return R.layout.home_item_view;
  }

  protected void init() {
    LayoutInflater inflater =
        (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(this.getLayout(), this, true);

    lockedLabel = (TextView) this.findViewById(R.id.locked_label);
    lockedImage = (ImageView) this.findViewById(R.id.locked_image);
    highlightImage = (ImageView) this.findViewById(R.id.highlight_image);
    themeButton = (S8ImageButton) this.findViewById(R.id.theme_button);

    themeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        themeButtonPressed();
      }
    });

    // Shows the highlight and plays the tap sound on finger down, hides it on up or cancel, and
    // returns false so the click still reaches themeButtonPressed.
    themeButton.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          highlightImage.setVisibility(View.VISIBLE);
          playTapSound();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
            || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
          highlightImage.setVisibility(View.INVISIBLE);
        }
        return false;
      }
    });
  }

  /**
   * Does nothing for a null argument; otherwise the argument's string form must parse as an int,
   * or Integer.parseInt throws NumberFormatException.
   */
  public void setup(Object slotMachineIdStr) {
    if (slotMachineIdStr != null) {
      int slotMachineId = Integer.parseInt(slotMachineIdStr.toString());
      if (slotMachineId == GameUtils.COMING_SOON_SLOT_MACHINE_ID) {
        this.slotMachine = SlotMachineManager.comingSoonSlotMachine();
      } else {
        this.slotMachine = SlotMachineManager.instance().slotMachineForId(slotMachineId);
      }

      // Neither downloaded nor bundled: show the downloading placeholder instead
      if (!DownloadManager.instance().hasPackage(this.slotMachine.prefix) && !this.slotMachine.bundled) {
        this.slotMachine = SlotMachineManager.downloadingSlotMachine();
      }

      String thumbnail = this.slotMachine.thumbnail();
      themeButton.setImageUrl(ImageUtilExtensions.themeThumbnailImageUrlWithFileName(thumbnail));

      // All overlays are hidden first, so a tile set up again does not keep a lock left over from
      // its previous machine.
      lockedLabel.setVisibility(View.INVISIBLE);
      lockedImage.setVisibility(View.INVISIBLE);
      highlightImage.setVisibility(View.INVISIBLE);

      // The ids tested are the parsed one, while isUnlocked and minLevel come from
      // this.slotMachine, which may by now be the downloading placeholder.
      if (!this.slotMachine.isUnlocked()
          && slotMachineId != GameUtils.COMING_SOON_SLOT_MACHINE_ID
          && slotMachineId != GameUtils.DOWNLOADING_SLOT_MACHINE_ID) {
        lockedImage.setVisibility(View.VISIBLE);
        lockedLabel.setVisibility(View.VISIBLE);
        lockedLabel.setText(String.format(Locale.ENGLISH, "Level %d", slotMachine.minLevel));
      }
    }
  }

  /**
   * slotMachine is null until setup has run with a non-null argument, so setup must come first;
   * the id passed on may belong to a placeholder.
   */
  public void themeButtonPressed() {
    GameController.instance().useSlotMachine(this.slotMachine.id);
    HomeActivity.instance().jumpingHomeToGameActivity = true;
  }

  protected void playTapSound() {
    AppBase.instance().playTapSound();
  }
}
