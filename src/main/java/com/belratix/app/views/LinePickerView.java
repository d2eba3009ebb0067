package com.belratix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical touch bar: the finger's Y position picks an entry from lines, which is shown in a
 * side indicator and passed to the delegate as an int.
 */
public class LinePickerView extends FrameLayout {

	public interface LinePickerViewDelegate {
		void lineSelected(final int selectedLine);
	}

	private boolean isLeftSide;
	private TextView leftLinePickerIndicator;
	private TextView rightLinePickerIndicator;
	private TextView currentLinePickerIndicator;

	private View linePickerBar;
	private int linePickerBarWidth = 0;
	private View linePickerViewContainer;
	private int linePickerViewContainerWidth = 0;

	/**
	 * Every entry must parse as an int, or Integer.valueOf throws while dragging. An empty list
	 * makes touches do nothing.
	 */
	public List<String>lines;

	public LinePickerView(Context context) {
		super(context);
		init();
	}

	public LinePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinePickerViewDelegate delegate;

	protected void init() {
		lines = new ArrayList<String>();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.line_picker_view, this, true);

		linePickerViewContainer = this
				.findViewById(R.id.line_picker_view_container);

		leftLinePickerIndicator = (TextView) this
				.findViewById(R.id.left_line_indicator);
		rightLinePickerIndicator = (TextView) this
				.findViewById(R.id.right_line_indicator);
		linePickerBar = this.findViewById(R.id.line_picker_bar);

		// These widths come from layout params at inflate time, not from measured sizes.
		linePickerBarWidth = linePickerBar.getLayoutParams().width;
		linePickerViewContainerWidth = linePickerViewContainer
				.getLayoutParams().width;

		addLineIndicatorView();
	}

	private boolean detectIsLeftSide() {
		// "left" selects the left indicator and any other tag, or none, selects the right one.
		return "left".equals(getTag());
	}

	protected void addLineIndicatorView() {
		isLeftSide = detectIsLeftSide();
		if (isLeftSide) {
			currentLinePickerIndicator = leftLinePickerIndicator;
		} else {
			currentLinePickerIndicator = rightLinePickerIndicator;
		}

		// Start with lineIndiacator hidden
		hideLineIndicator();

		currentLinePickerIndicator.setLayoutParams(layoutParamsForLineIndicator());
	}

	RelativeLayout.LayoutParams layoutParamsForLineIndicator() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLinePickerIndicator
				.getLayoutParams();

		// add offset to compensate for a users fingers hiding the
		// line text
		int fingerBuffer = 75;
		int middle = (linePickerViewContainer.getLayoutParams().width / 2);
		// Offset toward the centre by fingerBuffer. With container 400 and indicator 60, the left
		// side gives 200+75-30=245 and the right side gives 200-75-30=95.
		int newXOffset = middle + (isLeftSide ? 1 : -1) * fingerBuffer
				- (layoutParams.width / 2);
		layoutParams.leftMargin = newXOffset;

		return layoutParams;
	}

	protected void hideLineIndicator() {
		currentLinePickerIndicator.setVisibility(View.INVISIBLE);
	}

	protected void showLineIndicator() {
		currentLinePickerIndicator.setVisibility(View.VISIBLE);
	}

	protected boolean isTouchWithinBar(MotionEvent event) {
		int touchXPosition = (int) event.getX();
		// Accepts x within barWidth either side of the centre. With container 200 and bar 40, x
		// must be between 60 and 140.
		return touchXPosition >= (linePickerViewContainerWidth / 2)
				- linePickerBarWidth
				&& touchXPosition <= (linePickerViewContainerWidth / 2)
						+ linePickerBarWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		// when finger hits the screen
		case MotionEvent.ACTION_DOWN:
			// Only a down press on the bar starts a selection. Presses elsewhere are handed to the
			// superclass.
			if (isTouchWithinBar(event)) {
				emitLineSelected(event);
				showLineIndicator();
			} else {
				// leave it to the parent
				return super.onTouchEvent(event);
			}
			break;

		// Once we've started interacting, we don't care about tracking when the
		// user
		// swipes outside the bar

		// when finger is released
		case MotionEvent.ACTION_UP:
			// The release emits the final line before the indicator is hidden.
			emitLineSelected(event);
			hideLineIndicator();
			break;

		// when finger is moving
		// This is the important one because it continually notifies the
		// delegate
		case MotionEvent.ACTION_MOVE:
			emitLineSelected(event);
			break;

		// when the gesture is cancelled
		case MotionEvent.ACTION_CANCEL:
			hideLineIndicator();
			break;

		default:
			return super.onTouchEvent(event);
		}
		// Returning true claims the gesture, so the later MOVE and UP events keep arriving.
		return true;
	}

	protected void emitLineSelected(MotionEvent event) {

		if (lines == null || lines.size() == 0) {
			// do nothing
			return;
		}

		float touchPositionY = event.getY();
		float lineSelectorHeight = getHeight();

		setLineIndicatorPosition(touchPositionY);

		// If the finger is beyond the boundaries of the view
		if ((touchPositionY < 0) || (touchPositionY > lineSelectorHeight)) {
			// Outside the view the indicator still follows the finger, but no line is emitted.
			return;
		}

		// Divide the view into equal slots, one per line
		int lineIndex = (int) (touchPositionY / (lineSelectorHeight / lines.size()));


		// With height 300 and 10 lines each slot is 30, so y=95 gives index 3. y equal to the
		// height gives index 10, which this check rejects.
		if (lineIndex >= 0 && lineIndex < lines.size()) {
			currentLinePickerIndicator.setText(String.valueOf(lines
					.get(lineIndex)));

			if (delegate != null) {
				delegate.lineSelected(Integer.valueOf(lines.get(lineIndex)));
			}
			
		}
	}

	protected void setLineIndicatorPosition(float verticalTouchPosition) {
		// Set the vertical position of indicator to the finger
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLinePickerIndicator
				.getLayoutParams();

		// Center the indicator onto the finger
		float newVerticalIndicatorPosition = verticalTouchPosition
				- (layoutParams.height / 2);

		// Clamp the indicator inside the view. With height 300 and indicator 40, y=10 gives top 0
		// and y=290 gives top 260.
		if (newVerticalIndicatorPosition > 0
				&& (layoutParams.height + newVerticalIndicatorPosition) < getHeight()) {
			layoutParams.topMargin = (int) newVerticalIndicatorPosition;
		} else if (newVerticalIndicatorPosition <= 0) {
			// Top of indicator at the top
			layoutParams.topMargin = 0;
		} else {
			// Bottom of indicator at the bottom
			layoutParams.topMargin = getHeight() - layoutParams.height;
		}

		currentLinePickerIndicator.setLayoutParams(layoutParams);
	}
}
