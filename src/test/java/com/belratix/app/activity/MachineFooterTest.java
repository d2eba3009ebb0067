package com.belratix.app.activity;

import android.text.Layout;
import android.widget.TextView;

import com.belratix.app.R;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * An 1280x800 dp landscape tablet; native graphics mode makes text layout use real font
 * measurement.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineFooterTest extends AppTestBase {

	@Test
	public void onATabletTheFootersScaledValuesEachFitOnOneLine() throws Exception {
		GameActivity game = openMachine(login());
		for (int id : new int[] { R.id.lines_button_above, R.id.bet_button_above, R.id.max_lines_button_above, R.id.win_label }) {
			TextView view = game.findViewById(id);
			Layout text = view.getLayout();
			// The space left for text once padding is removed.
			int width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
			int height = view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
			// On failure the message gives the text, its line count and its size against the space
			// available.
			assertTrue(view.getText() + ": " + text.getLineCount() + " lines, " + text.getWidth() + "x" + text.getHeight() + " in " + width + "x" + height,
					text.getLineCount() == 1 && text.getLineWidth(0) <= width && text.getHeight() <= height);
		}
	}
}
