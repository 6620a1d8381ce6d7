package net.zenlarel.scutgPen.IM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts gPenIME as Android would, with Robolectric as the host, and plays actions on it:
 * mvn -q test -Dtest=ImeHost -Dgpen.actions="accept;stroke 100,20 100,120;wait 1500;tap 2"
 * Actions, separated by ';': key N, stroke x,y x,y ..., tap N, word N, accept, refuse, complete a,b,
 * wait MS. -Dgpen.landscape=true starts it on a rotated display, -Dgpen.autocomplete=true in a field
 * that asks for auto-completion. It is also the tests' helper.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeHost {
	gPenIME ime;
	EditText edit;
	/** The last activity the input method started, and its controller. */
	Activity activity;
	ActivityController<? extends Activity> controller;
	private InputMethod im;

	@Test
	public void run() throws Exception {
		// The editor is multi-line, so enter inserts a newline.
		ImeHost host = start(Boolean.getBoolean("gpen.landscape"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| (Boolean.getBoolean("gpen.autocomplete") ? InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE : 0));
		System.out.println(host.state());
		for (String action : System.getProperty("gpen.actions", "").split(";")) {
			if (!action.trim().isEmpty()) {
				System.out.println("> " + action.trim());
				host.act(action.trim());
				System.out.println(host.state());
			}
		}
	}

	/** A new process: the input method is created, attached to a window and started on an editor. */
	static ImeHost start(boolean landscape, int inputType) throws Exception {
		// Settings is static, so it is reset as in a fresh process. Otherwise values set by one
		// test would carry into the next.
		ReflectionHelpers.setStaticField(Settings.class, "mInstance", null);
		ReflectionHelpers.setStaticField(Settings.class, "mRefCount", 0);
		if (landscape) {
			// Both the resource qualifier and the display rotation are set, so landscape layouts
			// load and the rotation reads as 90 degrees.
			RuntimeEnvironment.setQualifiers("+land");
			Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService("window")).getDefaultDisplay();
			shadowOf(display).setRotation(Surface.ROTATION_90);
		}
		// Free space is registered for external storage so its checks find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ImeHost host = new ImeHost();
		// A focused activity hosts the editor, so it can take focus and create an input
		// connection.
		Activity app = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		host.edit = new EditText(app) {
			@Override
			public void onCommitCompletion(CompletionInfo completion) {
				append(completion.getText());
			}
		};
		host.edit.setInputType(inputType);
		app.setContentView(host.edit);
		host.edit.requestFocus();
		host.ime = Robolectric.buildService(gPenIME.class).create().get();
		// The input method's window needs a token before showWindow can add it.
		Object window = ReflectionHelpers.getField(host.ime, "mWindow");
		Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(window, new Binder());
		// Input is delivered through this interface, as the system would deliver it.
		host.im = (InputMethod) host.ime.onCreateInputMethodInterface();
		host.startInput();
		return host;
	}

	/** Starts a host and accepts the licence through its dialog, as a user would. */
	static ImeHost startAccepted() throws Exception {
		ImeHost host = start(false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		host.act("accept");
		return host;
	}

	/** The editor is focused again: input starts and the window shows. */
	void startInput() {
		EditorInfo ei = new EditorInfo();
		// onCreateInputConnection fills in the EditorInfo that is then handed to the input method.
		im.startInput(edit.onCreateInputConnection(ei), ei);
		ime.showWindow(true);
		idle(50);
	}

	void act(String action) throws Exception {
		String[] words = action.split("\\s+");
		switch (words[0]) {
		case "key":
			int code = Integer.parseInt(words[1]);
			ime.onKey(code, new int[] { code });
			break;
		case "stroke":
			// Boards are tried in this order: full-screen, then landscape, then portrait.
			View board = shown("mFullScreenWritingBoardView", "mHandWritingBoardViewLand", "mHandWritingBoardView");
			long down = SystemClock.uptimeMillis();
			for (int i = 1; i < words.length; i++) {
				String[] xy = words[i].split(",");
				// The first point is the down and the last the up. A single point sends only a
				// down.
				int type = i == 1 ? MotionEvent.ACTION_DOWN : i == words.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Points are 10 ms apart and all share one down time.
				board.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, type, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			}
			break;
		case "tap":
			touch((View) shown("mCandidateViewLandscape", "mCandidateViewProtrait", "mCandidateView"), Integer.parseInt(words[1]));
			break;
		case "word":
			touch((View) shown("mLenovoWordViewLandscape", "mLenovoWordView"), Integer.parseInt(words[1]));
			break;
		case "accept":
		case "refuse":
			// The latest dialog is taken to be the licence dialog.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(words[0].equals("accept") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(50);
			// Answering the dialog finishes its activity, so input is restarted as when the editor
			// regains focus.
			startInput();
			break;
		case "complete":
			String[] texts = words[1].split(",");
			CompletionInfo[] completions = new CompletionInfo[texts.length];
			for (int i = 0; i < texts.length; i++) {
				// Each completion's position doubles as its id.
				completions[i] = new CompletionInfo(i, i, texts[i]);
			}
			ime.onDisplayCompletions(completions);
			break;
		case "wait":
			idle(Long.parseLong(words[1]));
			break;
		default:
			throw new IllegalArgumentException(action);
		}
		// Every action ends with a short idle, so work it posted has run before anything is read.
		idle(50);
	}

	/**
	 * Notifications already printed are counted here, so each one is printed once.
	 */
	private int notified;

	/** Runs the main looper while the input method's timers and threads work. */
	void idle(long ms) {
		// Wall-clock time is used so the input method's threads really run. The looper is drained
		// every 5 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(5);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification")).getAllNotifications();
		for (; notified < posted.size(); notified++) {
			System.out.println("notification: " + posted.get(notified).tickerText + " -> "
					+ shadowOf(posted.get(notified).contentIntent).getSavedIntent().getComponent().getShortClassName());
		}
		Intent intent;
		// Every started activity is built and set up, but only the last is kept.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started: " + intent.getComponent().getShortClassName());
			try {
				controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				activity = controller.get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Touches the n-th word where the view draws it, past the last word at the end of the bar, nothing with no bar. */
	private void touch(View v, int n) {
		if (v == null) {
			return;
		}
		CandidateView view = (CandidateView) v;
		int[] start = view.mWordStart;
		// This is the middle of the n-th word. With n past the last word it is the end of the bar,
		// which the view's ranges exclude. Example: {0, 30, 70} gives 50 for n = 1 and 70 for n =
		// 5, which picks nothing.
		int along = n + 1 < start.length ? (start[n] + start[n + 1]) / 2 : start[start.length - 1];
		// The touch goes across the bar at its middle.
		float x = view.mVertical ? view.getWidth() / 2 : along;
		float y = view.mVertical ? along : view.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The first of the input method's views that is on screen: attached, and it and every ancestor visible. */
	@SuppressWarnings("unchecked")
	<T extends View> T shown(String... fields) {
		for (String field : fields) {
			View v = ReflectionHelpers.getField(ime, field);
			// isShown is false for a view that is detached or under a hidden ancestor.
			if (v != null && v.isShown()) {
				return (T) v;
			}
		}
		return null;
	}

	String text() {
		return edit.getText().toString();
	}

	List<String> candidates() {
		View v = shown("mCandidateViewLandscape", "mCandidateViewProtrait", "mCandidateView");
		// This reads the view's own copy of the suggestions.
		return v == null ? null : ReflectionHelpers.<List<String>>getField(v, "mSuggestions");
	}

	List<String> words() {
		View v = shown("mLenovoWordViewLandscape", "mLenovoWordView");
		return v == null ? null : ReflectionHelpers.<List<String>>getField(v, "mSuggestions");
	}

	String state() {
		return "text: \"" + text() + "\"  candidates: " + candidates() + "  words: " + words();
	}
}
