/*
 * Drives the input method through ImeHost. Each test starts it, all but one with the licence
 * already accepted, then feeds key codes through type and pen strokes or waits as action strings.
 * It checks the edited text, its composing span, and which keyboard or view the service holds,
 * read by reflection. Key sound and vibration follow the static Settings switches, so a test sets
 * those before typing.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Start, licence, keyboard typing and key feedback. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodTest {

	@Test
	public void startCopiesTheDataAndShowsTheBoardKeysAndCandidateBar() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		File dir = new File(Environment.getExternalStorageDirectory(), "gPenDatabase");
		assertTrue(new File(dir, "gpenirs.irs").length() > 0);
		// The word file's length is asserted exactly, so any change to the copied file's size
		// fails this line.
		assertEquals(6763 * 24, new File(dir, "gpenword.dic").length() - 17 * 16);
		assertNotNull(host.shown("mHandWritingBoardView"));
		KeyboardView keys = host.shown("mNormalBoardView");
		// At start the key board shows the very mFunctionKeyboard object the service holds, as
		// assertSame requires.
		assertSame(ReflectionHelpers.getField(host.ime, "mFunctionKeyboard"), keys.getKeyboard());
		assertNotNull(host.shown("mCandidateView"));
	}

	@Test
	public void licenceRefusedKeepsClosingAndOnlyAcceptOpensTheBoard() throws Exception {
		// Starting with false puts EULAactivity up in place of the board.
		ImeHost host = ImeHost.start(false, InputType.TYPE_CLASS_TEXT);
		assertTrue(host.activity instanceof EULAactivity);
		Activity refused = host.activity;
		// Refusing finishes that activity, stores no acceptance and opens a fresh EULAactivity, so
		// the licence keeps being asked for until it is accepted.
		host.act("refuse");
		assertTrue(refused.isFinishing());
		assertFalse(host.ime.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
		assertTrue(host.activity instanceof EULAactivity && host.activity != refused);
		host.act("accept");
		assertTrue(host.ime.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
		// Clearing the activity before restarting input shows that, once accepted, starting
		// launches no licence screen and goes straight to the board.
		host.activity = null;
		host.startInput();
		assertNull(host.activity);
		assertNotNull(host.shown("mHandWritingBoardView"));
	}

	@Test
	public void keyboardTyping() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		KeyboardView keys = ReflectionHelpers.getField(host.ime, "mNormalBoardView");
		// Traced by the expected text: -5 removes the 'b', -1 capitalizes only the next letter
		// 'c', and 32 and 10 type a space and a newline.
		type(host, -12, 'a', 'b', -5, -1, 'c', 32, 'd', 10, ';');
		assertEquals("aC d\n;", host.text());
		// After -13 and '1', -1 flips to mSymbolsShiftedKeyboard; '~' is typed there and the next
		// -1 flips back to mSymbolsKeyboard.
		type(host, -13, '1', -1);
		assertSame(ReflectionHelpers.getField(host.ime, "mSymbolsShiftedKeyboard"), keys.getKeyboard());
		type(host, '~', -1);
		assertSame(ReflectionHelpers.getField(host.ime, "mSymbolsKeyboard"), keys.getKeyboard());
		assertEquals("aC d\n;1~", host.text());
		type(host, -11);
		assertNotNull(host.shown("mHandWritingBoardView"));
		// Between the two -99 presses ',' and '.' come out as the full-width '，' and '。'; after
		// the second press ',' is plain again.
		type(host, -99, ',', '.', -99, ',');
		assertEquals("aC d\n;1~，。,", host.text());
		host.act("stroke 100,40 100,60 100,120");
		// After the wait the stroke's character sits in a composing span that starts just past the
		// existing text; -3 ends the span and leaves '一' committed.
		host.act("wait 1200");
		assertEquals("aC d\n;1~，。,".length(), BaseInputConnection.getComposingSpanStart(host.edit.getText()));
		type(host, -3);
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.edit.getText()));
		assertEquals("aC d\n;1~，。,一", host.text());
	}

	@Test
	public void capsLockNeedsTwoShiftsWithin800ms() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		// Two -1 presses in a row lock capitals, so 'a' and 'b' both come out upper case around
		// the space.
		type(host, -12, -1, -1, 'a', 32, 'b');
		assertEquals("A B", host.text());
		type(host, -1, -1, 'c', -1);
		// Sleeping 850 ms puts the next -1 past the 800 ms window, so this pair does not lock
		// again and 'd' stays lower case.
		Thread.sleep(850);
		type(host, -1, 'd');
		assertEquals("A Bcd", host.text());
	}

	@Test
	public void fullWidthKeyChangesTheCommaAndPeriodIcons() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		Keyboard functions = ReflectionHelpers.getField(host.ime, "mFunctionKeyboard");
		Keyboard land = ReflectionHelpers.getField(host.ime, "mFunctionKeyboardLand");
		// One -99 swaps in the sbc icon, the '_sc' comma and period icons on the portrait board,
		// and the combined comma-period icon that mFunctionKeyboardLand keeps under ','.
		type(host, -99);
		assertEquals(R.drawable.sym_keyboard_sbc, iconOf(functions, -99));
		assertEquals(R.drawable.sym_keyboard_comma_sc, iconOf(functions, ','));
		assertEquals(R.drawable.sym_keyboard_period_sc, iconOf(functions, '.'));
		assertEquals(R.drawable.sym_keyboard_commaperiod_sc, iconOf(land, ','));
		// A second -99 brings back the dbc and '_dc' icons.
		type(host, -99);
		assertEquals(R.drawable.sym_keyboard_dbc, iconOf(functions, -99));
		assertEquals(R.drawable.sym_keyboard_commaperiod_dc, iconOf(land, ','));
	}

	@Test
	public void separatorCommitsTheComposingCharacterFirst() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		host.act("stroke 100,40 100,60 100,120");
		host.act("wait 1200");
		host.act("stroke 100,40 100,60 100,120");
		host.act("stroke 130,40 130,60 130,120");
		host.act("wait 1200");
		// The two strokes before the second wait make one character, '二', after the committed '一';
		// ',' commits that composing character before typing itself, so no composing span remains.
		type(host, ',');
		assertEquals("一二,", host.text());
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.edit.getText()));
	}

	@Test
	public void keySoundAndVibrationFollowTheSettings() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		final int[] clicks = { 0 };
		Context app = RuntimeEnvironment.getApplication();
		// The SoundManager singleton's mAudioManager is replaced by one that only counts
		// playSoundEffect calls, so clicks[0] counts key sounds.
		ReflectionHelpers.setField(SoundManager.getInstance(app), "mAudioManager", new AudioManager(app) {
			@Override
			public void playSoundEffect(int effectType) {
				clicks[0]++;
			}
		});
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Settings.setKeySound(true);
		Settings.setVibrate(false);
		// With sound on, each of the two keys plays one effect, giving 2; with vibration off no
		// pattern is recorded.
		type(host, -12, 'a');
		assertEquals(2, clicks[0]);
		assertNull(shadowOf(vibrator).getPattern());
		Settings.setKeySound(false);
		Settings.setVibrate(true);
		type(host, 'b');
		assertEquals(2, clicks[0]);
		// Sound off adds no click for 'b'; with vibration on, entry 1 of the pattern (the first
		// on-time in Android's off/on form) is 40.
		assertEquals(40, shadowOf(vibrator).getPattern()[1]);
	}

	/**
	 * Sends each code in order as its own 'key' action.
	 */
	static void type(ImeHost host, int... codes) throws Exception {
		for (int code : codes) {
			host.act("key " + code);
		}
	}

	/**
	 * Gives the resource id of the icon on the first key whose primary code matches, or 0 when no
	 * key has that code.
	 */
	private static int iconOf(Keyboard keyboard, int code) {
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes[0] == code) {
				return shadowOf(key.icon).getCreatedFromResId();
			}
		}
		return 0;
	}
}
