/*
 * Opens the settings screen through the running input method, changes its preferences and dialogs,
 * and checks what is saved in the default shared preferences and what reaches Settings and
 * HandWritingBoardView. New values take effect only after the screen is paused and input restarts,
 * so tests check before and after that step. The helpers open the screen, find a preference by its
 * key string, show a DialogPreference's dialog, and close it by one button, running queued looper
 * work.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings screen that key -100 opens, and how its changes reach the input method. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void switchesAndListsReachTheInputMethodWhenTheScreenIsLeft() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		PreferenceActivity screen = open(host);
		((CheckBoxPreference) find(screen, R.string.setting_lenovo_key)).setChecked(false);
		((CheckBoxPreference) find(screen, R.string.setting_vibrate_key)).setChecked(true);
		((ListPreference) find(screen, R.string.setting_style_key)).setValue("2");
		((ListPreference) find(screen, R.string.setting_classifier_key)).setValue("5");
		((EditTextPreference) find(screen, R.string.setting_register_key)).setText("alice");
		// Before the screen is left, the change has not reached Settings yet.
		assertTrue(Settings.getLenovo());
		// Pausing, stopping and destroying the screen and then restarting input pushes the new
		// values into Settings.
		host.controller.pause().stop().destroy();
		host.startInput();
		assertFalse(Settings.getLenovo());
		assertTrue(Settings.getVibrate());
		assertEquals("alice", Settings.getRegisterName());
		HandwritingTest.write(host, HandwritingTest.VERTICAL);
		HandWritingBoardView board = host.shown("mHandWritingBoardView");
		// After a character is written, the board has bDigitalInk set and sClassifier "5" from the
		// chosen list values.
		assertTrue((Boolean) ReflectionHelpers.getField(board, "bDigitalInk"));
		assertEquals("5", ReflectionHelpers.getField(board, "sClassifier"));
		host.act("tap 0");
		// With association switched off, picking the first candidate leaves host.words() null.
		assertEquals(null, host.words());
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The value is stored under the literal key 'setting_lenovo_key'; since the default is
		// true, reading false proves the save happened.
		assertFalse(saved.getBoolean("setting_lenovo_key", true));
	}

	@Test
	public void skinSetsTheStrokeColour() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		HandWritingBoardView board = host.shown("mHandWritingBoardView");
		// The default stroke paint is opaque blue. Skin "1" turns the same board's paint red once
		// the screen is paused and input restarts, without a stop or destroy.
		assertEquals(0xff0000ff, ((Paint) ReflectionHelpers.getField(board, "mPaint")).getColor());
		PreferenceActivity screen = open(host);
		((ListPreference) find(screen, R.string.setting_skin_key)).setValue("1");
		host.controller.pause();
		host.startInput();
		assertEquals(0xffff0000, ((Paint) ReflectionHelpers.getField(board, "mPaint")).getColor());
	}

	@Test
	public void strokeWidthDialogSavesOnOkAndRestoresOnCancel() throws Exception {
		PreferenceActivity screen = open(ImeHost.startAccepted());
		StrokeWidthPreference width = (StrokeWidthPreference) find(screen, R.string.setting_width_key);
		AlertDialog dialog = show(width);
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(75);
		// Progress 75 reads as '8 pixels' in the dialog's value label.
		assertEquals("8 pixels", ((TextView) dialog.findViewById(R.id.seekbar_value)).getText().toString());
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		dialog = show(width);
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(20);
		// Cancel after moving to 20 puts the preference, the saved int and the summary back at the
		// 75 kept by OK.
		close(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(75, width.getProgress());
		assertEquals(75, saved().getInt("setting_width_key", 0));
		assertEquals("8 pixels", width.getSummary());
	}

	@Test
	public void delayDialogSavesOnOkAndRestoresOnCancel() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		PreferenceActivity screen = open(host);
		DelayTimePreference delay = (DelayTimePreference) find(screen, R.string.setting_speed_key);
		AlertDialog dialog = show(delay);
		((SeekBar) dialog.findViewById(R.id.speed_bar)).setProgress(8);
		assertEquals("0.8 S", ((TextView) dialog.findViewById(R.id.speed_value)).getText().toString());
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		dialog = show(delay);
		((SeekBar) dialog.findViewById(R.id.speed_bar)).setProgress(3);
		// Cancel after moving to 3 leaves 8, and pausing the screen alone is enough for
		// Settings.getIntervalTime to return it.
		close(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(8, delay.getProgress());
		host.controller.pause();
		assertEquals(8, Settings.getIntervalTime());
	}

	@Test
	public void colourDialogPicksFromTheWheelAndSavesOnOk() throws Exception {
		PreferenceActivity screen = open(ImeHost.startAccepted());
		ColorPickerPreference colour = (ColorPickerPreference) find(screen, R.string.setting_color_key);
		int r = ColorPickerView.RADIUS;
		// At height r, a touch near the wheel's right edge gives 0xffff0000 and one near its left
		// edge 0xff00ffff; the Cancel in between keeps the saved red.
		assertEquals(0xffff0000, pickOnWheel(colour, 2 * r - 10, r, AlertDialog.BUTTON_POSITIVE));
		assertEquals(0xffff0000, pickOnWheel(colour, 10, r, AlertDialog.BUTTON_NEGATIVE));
		assertEquals(0xff00ffff, pickOnWheel(colour, 10, r, AlertDialog.BUTTON_POSITIVE));
	}

	/** Touches the wheel at x,y, closes the dialog with the button and gives the saved colour. */
	private static int pickOnWheel(ColorPickerPreference colour, int x, int y, int button) {
		// Only an ACTION_DOWN is sent, and the colour is read after the close, so it reflects what
		// the button kept, or 0 if nothing was ever saved.
		AlertDialog dialog = show(colour);
		dialog.findViewById(R.id.colorpicker).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		close(dialog, button);
		return saved().getInt("setting_color_key", 0);
	}

	@Test
	public void aboutShowsItsMessageWithOkOnlyAndHelpOpensTheHelpScreen() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		PreferenceActivity screen = open(host);
		PreferenceScreen root = screen.getPreferenceScreen();
		AlertDialog about = null;
		// Only one level of groups is searched, and the outer loop stops after the first group
		// holding an AboutPreference.
		for (int i = 0; i < root.getPreferenceCount() && about == null; i++) {
			Preference category = root.getPreference(i);
			if (category instanceof android.preference.PreferenceGroup) {
				android.preference.PreferenceGroup group = (android.preference.PreferenceGroup) category;
				for (int j = 0; j < group.getPreferenceCount(); j++) {
					if (group.getPreference(j) instanceof AboutPreference) {
						about = show((DialogPreference) group.getPreference(j));
					}
				}
			}
		}
		assertNotNull(about);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_about_dialogMessage),
				((TextView) about.findViewById(R.id.about_message)).getText().toString());
		// The about dialog keeps OK visible and hides the negative button.
		assertEquals(View.VISIBLE, about.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, about.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// performClick is called by reflection with the root screen, after which the next activity
		// started from the screen must be HelpActivity.
		ReflectionHelpers.callInstanceMethod(find(screen, R.string.setting_help_key), "performClick",
				ClassParameter.from(PreferenceScreen.class, root));
		assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Key -100 opens the settings screen as the input method starts it. */
	static PreferenceActivity open(ImeHost host) throws Exception {
		// Key -100 starts SettingsActivity, which host.activity then holds; the cast fails if a
		// different activity is there.
		host.act("key -100");
		return (SettingsActivity) host.activity;
	}

	private static Preference find(PreferenceActivity screen, int key) {
		// Preference keys are string resources, so the id is turned into its text before the
		// lookup; an unknown key gives null.
		return screen.findPreference(screen.getString(key));
	}

	private static AlertDialog show(DialogPreference preference) {
		// DialogPreference's onClick is protected, so it is called by reflection to build and show
		// the dialog that getDialog then returns.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		return (AlertDialog) preference.getDialog();
	}

	private static void close(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the dialog has closed and the
		// preference has saved or restored before the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * These are the same default shared preferences the screen writes to, fetched again on each
	 * call.
	 */
	private static SharedPreferences saved() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
