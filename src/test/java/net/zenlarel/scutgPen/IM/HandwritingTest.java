/*
 * Drives gPenIME through ImeHost with scripted strokes, taps and waits, then checks the editor
 * text, the candidate and association lists, which views are on screen, and, by reflection, the
 * board's delete-gesture test and digital ink width. Each test starts a fresh host, most of them
 * after accepting the licence, and several call startInput again after changing a setting. The
 * expected characters pin down what recognition returns for these strokes.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.text.InputType;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Writing on the board: recognition, gestures, association words and the board's modes. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
	/**
	 * One downward stroke in the middle of the board; after the wait its candidates are the ten
	 * numerals.
	 */
	static final String VERTICAL = "stroke 160,40 160,80 160,120";
	static final List<String> NUMERALS = Arrays.asList("一", "二", "三", "四", "五", "六", "七", "八", "九", "十");

	@Test
	public void writtenCharacterShowsCandidatesAndTheTappedOneIsCommitted() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		write(host, VERTICAL);
		assertEquals(NUMERALS, host.candidates());
		// The first candidate is already in the editor before any tap; the tap below replaces it
		// rather than appending.
		assertEquals("一", host.text());
		host.act("tap 2");
		assertEquals("三", host.text());
		// After the wait the two-stroke character's 二 is committed after 三; the next stroke, with
		// no wait, leaves the text unchanged.
		write(host, VERTICAL, "stroke 200,40 200,80 200,120");
		host.act(VERTICAL);
		assertEquals("三二", host.text());
	}

	@Test
	public void eachQuarterOfTheBoardHasItsTarget() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		// Each stroke lies in one quarter: x near 40 or 280, y within 20 to 100 or 140 to 220;
		// each quarter leads with a capital, a small letter, a digit or a punctuation mark.
		String[] strokes = { "stroke 40,20 40,60 40,100", "stroke 280,20 280,60 280,100",
				"stroke 40,140 40,180 40,220", "stroke 280,140 280,180 280,220" };
		String[] firsts = { "A", "a", "1", "," };
		for (int i = 0; i < 4; i++) {
			write(host, strokes[i]);
			assertEquals(firsts[i], host.candidates().get(0));
			// Tapping commits the candidate before the next quarter is tried.
			host.act("tap 0");
		}
	}

	@Test
	public void panelRangeChineseOnlyTurnsTheGesturesOff() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		// A flat left-to-right stroke is taken as the space gesture while the panel target is on;
		// switched off, the same stroke is recognized as 一, which follows the space.
		write(host, "stroke 60,120 160,122 260,121");
		assertEquals(" ", host.text());
		Settings.setPanelTarget(false);
		// Starting input again is what makes the changed setting apply here.
		host.startInput();
		write(host, "stroke 60,120 160,122 260,121");
		assertEquals(" 一", host.text());
	}

	@Test
	public void gesturesDeleteEnterAndSpace() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		write(host, VERTICAL);
		host.act("tap 1");
		// A flat right-to-left stroke deletes the committed 二, leaving the editor empty.
		write(host, "stroke 260,120 160,122 60,121");
		assertEquals("", host.text());
		write(host, VERTICAL);
		// A stroke moving left and down ends the line, and the flat left-to-right stroke after it
		// adds a space.
		write(host, "stroke 260,80 200,110 160,140");
		write(host, "stroke 60,120 160,122 260,121");
		assertEquals("一\n ", host.text());
	}

	@Test
	public void associationWordsFollowTheCommittedCharacter() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		write(host, VERTICAL);
		host.act("tap 1");
		// The association bar lists words to follow the committed character; picking one appends
		// it and rebuilds the list from the new text.
		assertEquals(Arrays.asList("十", "月"), host.words());
		host.act("word 0");
		assertEquals("二十", host.text());
		assertEquals(Arrays.asList("分", "月"), host.words());
		Settings.setLenovo(false);
		write(host, VERTICAL);
		host.act("tap 0");
		// With association off no association bar is on screen, so the list reads as null.
		assertNull(host.words());
	}

	@Test
	public void quickModeRecognizesEachStrokeAtOnce() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		// With the classifier and interval set this way, each stroke is recognized within a 200 ms
		// wait, and after a longer wait the top candidate is committed.
		Settings.setClassifier("5");
		Settings.setIntervalTime(15);
		host.startInput();
		host.act(VERTICAL);
		host.act("wait 200");
		assertEquals(NUMERALS, host.candidates());
		host.act("stroke 200,40 200,80 200,120");
		host.act("wait 200");
		assertEquals("二", host.candidates().get(0));
		host.act("wait 2000");
		assertEquals("二", host.candidates().get(0));
		assertEquals("二", host.text());
	}

	@Test
	public void cornerTapSwitchesToTheFullScreenBoardAndBack() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		// A short stroke near the upper-right corner switches to the full-screen board; the same
		// stroke switches back.
		host.act("stroke 300,10 305,20 310,30");
		assertNotNull(host.shown("mFullScreenWritingBoardView"));
		write(host, "stroke 160,150 160,220 160,300");
		assertNotNull(host.shown("mCandidateViewProtrait"));
		assertEquals(NUMERALS, host.candidates());
		host.act("tap 0");
		assertNotNull(host.shown("mLenovoWordView"));
		host.act("stroke 300,10 305,20 310,30");
		assertNull(host.shown("mFullScreenWritingBoardView"));
		assertNotNull(host.shown("mHandWritingBoardView"));
	}

	@Test
	public void landscapeShowsTheSideKeysAndColumns() throws Exception {
		// Started rotated, so the licence is accepted through act rather than startAccepted.
		ImeHost host = ImeHost.start(true, InputType.TYPE_CLASS_TEXT);
		host.act("accept");
		assertNotNull(host.shown("mHandWritingBoardViewLand"));
		assertNotNull(host.shown("mKeyboardViewLand"));
		write(host, "stroke 190,80 190,100 190,160");
		CandidateView column = host.shown("mCandidateViewLandscape");
		assertTrue(column.mVertical);
		assertEquals(NUMERALS, host.candidates());
		host.act("tap 1");
		assertEquals("二", host.text());
		assertTrue(((CandidateView) host.shown("mLenovoWordViewLandscape")).mVertical);
		assertEquals(Arrays.asList("十", "月"), host.words());
	}

	@Test
	public void landscapeCompletionsAreShownAndCommitted() throws Exception {
		// The field asks for auto-completion; ImeHost's EditText appends a committed completion,
		// so the text shows which one the tap chose.
		ImeHost host = ImeHost.start(true, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		host.act("accept");
		host.act("complete apple,apricot");
		assertEquals(Arrays.asList("apple", "apricot"), host.candidates());
		host.act("tap 1");
		assertEquals("apricot", host.text());
	}

	@Test
	public void digitalInkWidthFollowsThePenSpeed() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		Settings.setPenStyle("2");
		host.startInput();
		HandWritingBoardView board = host.shown("mHandWritingBoardView");
		DigitalInk ink = ReflectionHelpers.getField(board, "dInk");
		host.act("stroke 20,20 22,21 24,22 26,23 28,24");
		double slow = ink.GetCurrentStroke().GetCurrentWidth();
		host.act("stroke 20,20 80,60 140,100 200,140 260,180");
		double fast = ink.GetCurrentStroke().GetCurrentWidth();
		// With all five points added, each slow step is about 2.24 px, a target of about 7.44, and
		// the width ends near 7.58; each fast step is about 72 px, a target of 1.5, and the width
		// ends at 1.5 + 6.5 × 0.7⁴ ≈ 3.06.
		assertTrue(slow > 7 && fast < slow - 3);
	}

	@Test
	public void deleteGestureNeedsOneFlatRightToLeftStroke() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		HandWritingBoardView board = host.shown("mHandWritingBoardView");
		// Cases: one flat right-to-left stroke passes; the same points counted as two strokes,
		// drawn left to right, drifting down 50 px, or dipping 40 px in the middle all fail.
		assertTrue(isDelete(board, 1, 300, 100, 200, 102, 100, 101));
		assertFalse(isDelete(board, 2, 300, 100, 200, 102, 100, 101));
		assertFalse(isDelete(board, 1, 100, 100, 200, 102, 300, 101));
		assertFalse(isDelete(board, 1, 300, 100, 200, 140, 100, 150));
		assertFalse(isDelete(board, 1, 300, 100, 200, 140, 100, 100));
	}

	private static boolean isDelete(View board, int strokes, int... xy) {
		Vector<Point> points = new Vector<Point>();
		for (int i = 0; i < xy.length; i += 2) {
			points.add(new Point(xy[i], xy[i + 1]));
		}
		// Two points with x of -1 follow the coordinates, and the count passed includes them.
		points.add(new Point(-1, 0));
		points.add(new Point(-1, -1));
		return ReflectionHelpers.callInstanceMethod(board, "isGestureDelete", ClassParameter.from(Vector.class, points),
				ClassParameter.from(int.class, points.size()), ClassParameter.from(int.class, strokes));
	}

	/** Writes one character of the given strokes and waits for its candidates. */
	static void write(ImeHost host, String... strokes) throws Exception {
		for (String stroke : strokes) {
			host.act(stroke);
		}
		// The wait gives recognition time to finish and show its candidates.
		host.act("wait 1000");
	}
}
