/*
 * Runs a handwriting and keyboard input method. Keys and recognizer results flow into mComposing,
 * a list of candidate characters shown in a candidates view or a floating popup. Committing one
 * character triggers a lookup of follow-on words from a dictionary file, which fill mLenovoList
 * and a second popup. Changes from other threads or keys go through two Handlers: one swaps the
 * input layout (QWERTY, symbols, writing board, full-screen board) and one shows or clears
 * candidates. The service also copies data files to external storage on demand, builds and caches
 * a user ID, runs a periodic update check, and periodically ends its own process.
 */
package net.zenlarel.scutgPen.IM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Acts as the keyboard listener for every KeyboardView it creates, and as the service object that
 * the writing-board and candidate views call back into through setService.
 */
public class gPenIME extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener {

    /**
     * Name of the preferences file and the boolean key that onStartInputView checks before showing
     * any input; if the key is false, the EULA activity is started instead.
     */
    static final String PREFERENCES_EULA = "eula";
    static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    /**
     * Returned by getUserID only when the hardware-based lookup yields null.
     */
    private static final String DEFAULTUSERID = "0a1b2c3d4e5f";


    /**
     * Message codes for showWritingResultHandler. CLEAR_CANDIDATE (-1) is also sent to that
     * handler.
     */
    protected static final int SHOW_CANDIDATE = 1;
    protected static final int SHOW_LENOVOWORD = 2;
    protected static final int Dimiss_LENOVOWORD_VIEW = 3;
    protected static final int SHOW_QUICK_CANDIDATE = 4;

    /**
     * Values stored in mCurrentKeyboardStyle by changeViewHandler; onStartInputView reads them
     * back to rebuild the matching layout.
     */
    protected static final int KEYBOARD_QWERTY = 1;
    protected static final int KEYBOARD_QWERTY_SHIFT = 2;
    protected static final int KEYBOARD_SYMBOLS = 3;
    protected static final int KEYBOARD_SYMBOLS_SHIFT = 4;
    protected static final int KEYBOARD_WRITING = 5;
    protected static final int KEYBOARD_WRITING_FULL = 6;
    protected static final int KEYBOARD_WRITING_LAND = 7;


    /**
     * Skin numbers that Settings.getSkinStyle returns as text; onStartInputView parses them to
     * pick panel bitmaps and stroke colours.
     */
    protected static final int PANEL_BG_DEFAULT = 1;
    protected static final int PANEL_BG_ORANGE = 2;
    protected static final int PANEL_BG_GREEN = 3;
    protected static final int PANEL_BG_PINK = 4;
    protected static final int PANEL_BG_BLUE = 5;
    protected static final int PANEL_BG_FOOTBALL = 6;


    protected static final int MAX_LENOVONUM = 50;

    //fix keycode
    protected static final int CLEAR_CANDIDATE = -1;

    /**
     * Negative key codes from the custom keyboards, handled in onKey, plus CHANGE_TO_FULLSCREEN,
     * which only showWritingPanelFullScreen posts to changeViewHandler.
     */
    protected static final int CHANGE_TO_WRITING = -11;
    protected static final int CHANGE_TO_QWERTY = -12;
    protected static final int CHANGE_TO_SYMBOLS = -13;
    protected static final int CHANGE_TO_FULLSCREEN = -14;

    /**
     * SHAPE_SETTING toggles bIsSBC; the two system codes close the input method and open an
     * activity.
     */
    protected static final int SHAPE_SETTING = -99;
    protected static final int SYSTEM_SETTING = -100;
    protected static final int SYSTEM_HELP = -101;
    //for caculate keyboard size

    public int mKeyWidth; //keyboard key width
    public int mKeyHeight; //keyboard key height
    /**
     * Pixel height of one candidate row, set in onCreate as font height plus vertical padding;
     * used as the height of the portrait popups and the width of the landscape ones.
     */
    public int mCandidateViewHeight;

    public int mLenovoViewPaddingTop;

    public int mLandscapeKeyWidth; //keyboard key width
    public int mLandscapeKeyHeight; //keyboard key height


    // for full-screen mode
    private PopupWindow popupProtraitWindowBg;
    /**
     * Full-screen writing popup, and the background popup shown under it at the same size and
     * position.
     */
    private PopupWindow popupProtraitWindow;
    private Bitmap mFullPanelBgBitmap;
    private HandWritingBoardView mFullScreenWritingBoardView;

    //for candidate in protrait
    private PopupWindow popupCandidateWindowProtrait;
    private CandidateViewProtrait mCandidateViewProtrait;
    private LinearLayout candidateViewProtrait;
    private LinearLayout candidateLayoutProtrait;

    //for lenovoword in protrait
    private PopupWindow popupLenovoWordWindow;
    private LenovoWordView mLenovoWordView;
    private LinearLayout lenovowordView;
    private LinearLayout lenovowordLayout;

    //for small panel bg in protrait
    private PopupWindow popupSmallWindow;
    private PopupWindow popupSmallWindowBg;

    // for softkeyboard and writingboard in normal input state in protrait
    private KeyboardView mNormalBoardView;
    private LatinKeyboard mFunctionKeyboard;

    private HandWritingBoardView mHandWritingBoardView;
    private Bitmap mWritingPpanelBgBitmap;
    private Bitmap mKeyboardBgBitmap;

    //for candidate in landscape
    private PopupWindow popupCandidateWindowLandscape;
    private CandidateViewLandscape mCandidateViewLandscape;
    private LinearLayout candidateViewLandscape;
    private LinearLayout candidateLayoutLandscape;

    //for lenovoword in landscape
    private PopupWindow popupLenovoWordWindowLandscape;
    private LenovoWordViewLandscape mLenovoWordViewLandscape;
    private LinearLayout lenovowordViewLandscape;
    private LinearLayout lenovowordLayoutLandscape;

    //for small panel bg in landscape
    private PopupWindow popupLandWindowL;
    private PopupWindow popupLandWindowR;
    private PopupWindow popupLandWindowBg;
    private Bitmap panelBgBitmapLandscape;

    //for writingboard in landscape
    private LatinKeyboard mFunctionKeyboardLand;
    private LinearLayout mLandFunctionBoardLayout;
    private KeyboardView mKeyboardViewLand;
    private HandWritingBoardView mHandWritingBoardViewLand;

    //for general
    private LinearLayout mInputBoardView;
    private LinearLayout mLandscapeView;
    private LinearLayout mNormalInputView;
    private LinearLayout mLandscapeKeyboradLayout;
    private LinearLayout mLandscapeWritingboardLayout;

    //for normal input
    private CandidateView mCandidateView;

    private LatinKeyboard mNormalKeyBoard;
    private LatinKeyboard mQwertyKeyboard;
    private LatinKeyboard mSymbolsKeyboard;
    private LatinKeyboard mSymbolsShiftedKeyboard;
    private LatinKeyboard mCurKeyboard;

    private Timer updateTimer;
    private Timer mSuicideTimer;

    private Toast error_toast;

    /**
     * True while the full-screen portrait board is shown; setSuggestions and
     * showLenovowordWindowProtrait use it to choose where candidates appear.
     */
    public boolean bFullScreenShowing = false;
    public boolean bIsLandScape = false;
    /**
     * Set whenever a candidate or follow-on word list is shown; read by other views through
     * getCandidateShowing.
     */
    private boolean bIsCandidateShowing = false;
    private boolean bIsBusy = false;
    /**
     * Replaced in onCreate with the installed package's versionCode; UpdateThread compares the
     * downloaded version digit against it.
     */
    private int curVersionCode = 10;

    /**
     * Screen size in density-independent units, always stored as portrait width and height
     * whatever the current rotation (see onCreate).
     */
    public int protraitWidth = 320;    // standard value
    public int protraitHeight = 480;
    /**
     * Last width from getMaxWidth; onInitializeInterface skips rebuilding the keyboards while it
     * is unchanged.
     */
    private int mLastDisplayWidth;

    private Vibrator mVibrator = null;

    protected long[] mVibratePattern = {1, 40}; // pattern for key-press vibration

    private CompletionInfo[] mCompletions;

    /**
     * Candidate characters from the recognizer or keyboard; index 0 is the default one put in the
     * editor as composing text.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Recognizer result in its own order, kept so pickSuggestionManually can report which
     * recognizer rank the user picked.
     */
    private StringBuilder mNetComposing = new StringBuilder();

    /**
     * Once a candidate is picked, this is true and showWritingCandidates ignores new results until
     * setConfirmType(false) is called.
     */
    boolean bCnofirmType = false;

    /**
     * Follow-on words for the last committed character, filled by callLenovoWord through
     * showLenovoWord.
     */
    ArrayList<String> mLenovoList = new ArrayList<String>();
    private SoundManager mSoundManager;
    /**
     * Directory on external storage holding the recognizer resource file and the word dictionary
     * copied from raw resources.
     */
    private final String RESOURCEFILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "gPenDatabase";
    private final String RESOURCEFILENAME = "gpenirs.irs";
    private final String WORDBLIBFILENAME = "gpenword.dic";

    private String userID = "";

    private boolean mPredictionOn;

    private boolean mCompletionOn;

    private boolean mCapsLock;


    private String mWordSeparators;
    private LenovoWord lenovoword;

    private PopupWindow halfProtraitWindow;
    private PopupWindow halfProtraitWindowBg;

    /**
     * When true, sendKey commits full-width comma and full stop in place of ASCII ',' and '.';
     * toggled by SHAPE_SETTING.
     */
    private boolean bIsSBC = false;


    /**
     * Starts at PANEL_BG_BLUE, which equals 5, the same value as KEYBOARD_WRITING, so the first
     * onStartInputView brings up the portrait writing layout.
     */
    private int mCurrentKeyboardStyle = PANEL_BG_BLUE;
    /**
     * Time of the last single Shift press, used by checkToggleCapsLock to detect a double press.
     */
    private long mLastShiftTime;


    /**
     * Prepares data files, sizes, bitmaps, orientation, settings and the two background timers.
     * The Settings singleton is created here and released in onDestroy, so other methods can call
     * its static getters.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // copy the data files to the SD card when they are missing
        if ((isgPenDataAvailable() == -1)
                && (isSDCardMemoryEnough() != -1)) {
            // Both files are copied only when at least one is missing and at least 5 MB is free on
            // external storage; each copy skips a file that already exists.
            loadResourceFile();
            loadLenovoWordLib();
        }

        mWordSeparators = getResources().getString(R.string.word_separators);

        mKeyHeight = getResources().getDimensionPixelSize(R.dimen.key_height);
        mKeyWidth = getResources().getDimensionPixelSize(R.dimen.key_width);

        mLandscapeKeyHeight = getResources().getDimensionPixelSize(R.dimen.land_key_height);
        mLandscapeKeyWidth = getResources().getDimensionPixelSize(R.dimen.land_key_width);

        // Example: a 20 px font plus 10 px padding gives a 30 px candidate row.
        mCandidateViewHeight = getResources().getDimensionPixelSize(R.dimen.candidate_font_height)
                + getResources().getDimensionPixelSize(R.dimen.candidate_vertical_padding);

        mLenovoViewPaddingTop = getResources().getDimensionPixelSize(R.dimen.lenovoview_padding_top);

        mFullPanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_large);

        panelBgBitmapLandscape = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_landscape);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        float width = dm.widthPixels;           // standard value
        float height = dm.heightPixels;
        float density = dm.density;

        // get orientation
        int iOri = wm.getDefaultDisplay().getOrientation();
        // Rotations of 90 or 270 degrees mean landscape, so width and height are swapped to keep
        // protraitWidth the shorter portrait width. Example: a 800x480 px landscape screen at
        // density 1.5 gives protraitWidth 320 and protraitHeight 533.
        if (iOri != Surface.ROTATION_90 && iOri != Surface.ROTATION_270) {
            bIsLandScape = false;
            protraitWidth = (int) (width / density);
            protraitHeight = (int) (height / density);
        } else {
            bIsLandScape = true;
            protraitWidth = (int) (height / density);
            protraitHeight = (int) (width / density);
        }

        mSoundManager = SoundManager.getInstance(this);
        mVibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);

        lenovoword = new LenovoWord();
        userID = getUserIDFromHardware();
        // Must run before any Settings getter such as getSkinStyle, getLenovo, getKeySound or
        // getVibrate is used.
        Settings.getInstance(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        // If the package lookup fails, neither timer is created, and onDestroy then calls cancel
        // on null fields.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersionCode = info.versionCode;
            updateTimer = new Timer();
            // Runs the update check at once and then every 1000*3600*60 ms, which is 60 hours. The
            // UpdateThread object is only used as a Runnable for a fresh thread.
            updateTimer.schedule(new TimerTask() {
                public void run() {
                    UpdateThread updatethread = new UpdateThread();
                    new Thread(updatethread).start();
                }
            }, 0, 1000 * 3600 * 60);

            mSuicideTimer = new Timer();
            // First run after 24 hours, then every 2000*3600-10000 ms = 7,190,000 ms, ten seconds
            // short of two hours, so at least one run falls inside each 3:00 to 4:59 window that
            // SuicideThread checks.
            mSuicideTimer.schedule(new TimerTask() {
                public void run() {
                    SuicideThread suicidethread = new SuicideThread();
                    new Thread(suicidethread).start();
                }
            }, 1000 * 3600 * 24, 2000 * 3600 - 10000);

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Stops both timers before the Settings singleton is released, so no timer task runs after
     * that.
     */
    @Override
    public void onDestroy() {
        updateTimer.cancel();
        mSuicideTimer.cancel();
        Settings.releaseInstance();
        super.onDestroy();
    }

    /**
     * Hides every popup so none stays anchored to a view that is about to be replaced, then builds
     * the keyboards.
     */
    @Override
    public void onInitializeInterface() {
        showPopupProtraitWindow(false);
        showCandidatesWindowProtrait(false);
        showLenovowordWindowProtrait(false);
        showCandidatesWindowLandscape(false);
        showLenovowordWindowLandscape(false);

        // On a later call with the same display width, the existing keyboards and bIsLandScape are
        // kept and the method returns early.
        if (mCurKeyboard != null) {
            // Configuration changes can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }

        // mCurKeyboard becomes QWERTY each time the keyboards are rebuilt; onStartInputView may
        // then switch it to a function keyboard.
        mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
        mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
        mSymbolsShiftedKeyboard = new LatinKeyboard(this, R.xml.symbols_shift);

        mFunctionKeyboard = new LatinKeyboard(this, R.xml.functionkeyboard);
        mFunctionKeyboardLand = new LatinKeyboard(this, R.xml.functionkeyboard_land);

        mCurKeyboard = mQwertyKeyboard;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int iOri = wm.getDefaultDisplay().getOrientation();
        if (iOri != Surface.ROTATION_90 && iOri != Surface.ROTATION_270) {
            bIsLandScape = false;
        } else {
            bIsLandScape = true;
        }


    }


    /**
     * Builds every layout once: mInputBoardView is the container returned to the framework, and
     * changeViewHandler and onStartInputView swap its children between mNormalInputView,
     * mHandWritingBoardView and mLandscapeView.
     */
    @Override
    public View onCreateInputView() {

        mInputBoardView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.blank_layout_view, null);

        // initial the normal input view
        mNormalInputView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.normal_view, null);

        mNormalBoardView = (KeyboardView) mNormalInputView
                .findViewById(R.id.normalkeyboard);

        mNormalKeyBoard = mQwertyKeyboard;
        mNormalBoardView.setKeyboard(mNormalKeyBoard);
        mNormalBoardView.setOnKeyboardActionListener(this);


        // initial the writing board in protrait

        View writingview = getLayoutInflater().inflate(R.layout.writing_board, null);

        mHandWritingBoardView = (HandWritingBoardView) writingview;
        mHandWritingBoardView.setService(this);

        // Also creates mFullScreenWritingBoardView; onStartInputView sets its stroke colour, so
        // this must run before that.
        createPopupProtraitWindow();


        // initial the writing board in landscape
        View landwritingview = getLayoutInflater().inflate(R.layout.land_writingboard, null);

        mHandWritingBoardViewLand = (HandWritingBoardView) landwritingview;
        mHandWritingBoardViewLand.setBackgroundDrawable(new BitmapDrawable(panelBgBitmapLandscape));
        mHandWritingBoardViewLand.setService(this);


        // to get the landscape view ready
        mLandscapeView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.land_view_layout, null);

        mLandscapeWritingboardLayout = (LinearLayout) mLandscapeView.findViewById(R.id.landscape_writingboard_linearlayout);
        mLandscapeWritingboardLayout.addView(mHandWritingBoardViewLand);


        // to get the function keyboard ready in landscape
        mLandFunctionBoardLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.land_functionboard_view, null);

        mKeyboardViewLand = (KeyboardView) mLandFunctionBoardLayout.findViewById(R.id.landfunctionkeyboard);
        mKeyboardViewLand.setKeyboard(mFunctionKeyboardLand);
        mKeyboardViewLand.setOnKeyboardActionListener(this);


        mLandscapeKeyboradLayout = (LinearLayout) mLandscapeView.findViewById(R.id.landscape_functionkeyboard_linearlayout);
        mLandscapeKeyboradLayout.addView(mLandFunctionBoardLayout);


        // The container starts with the normal keyboard view only.
        mInputBoardView.addView(mNormalInputView);

        return mInputBoardView;
    }

    /**
     * Standard candidates view used when neither landscape nor full-screen popups are active (see
     * setSuggestions).
     */
    @Override
    public View onCreateCandidatesView() {

        View candidateview = getLayoutInflater().inflate(R.layout.candiate_view, null);

        mCandidateView = (CandidateView) candidateview;
        mCandidateView.setService(this);

        return mCandidateView;
    }

    /**
     * Resets composing state, creates the candidate popups if missing, and sets prediction and
     * completion flags from the editor's input type.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

        mComposing.setLength(0);
        mLenovoList.clear();
        updateCandidates();

        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;

        // Creation is lazy and happens once, so setSuggestions can rely on mCandidateViewProtrait
        // and mCandidateViewLandscape after the first input session.
        createCandidatesWindowProtrait();
        createCandidatesWindowLandscape();

        // We are now going to initialize our state based on the type of
        // text being edited.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            // Every branch leaves mPredictionOn false, so handleCharacter always commits keys
            // directly rather than composing them.
            case InputType.TYPE_CLASS_TEXT:
                // Make sure that passwords are not displayed in candidates
                mPredictionOn = false;
                final int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = false;
                }

                // Completions from the editor are shown only in fullscreen mode, and only for
                // fields flagged as auto-complete.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                    mCompletionOn = isFullscreenMode();
                }

                // We also want to look at the current state of the editor
                // to decide whether our alphabetic keyboard should start out
                // shifted.
                updateShiftKeyState(attribute);
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                // Fall through
            case InputType.TYPE_CLASS_PHONE:
                break;

            case InputType.TYPE_NULL:
            default:
                // Make sure the default keyboard is loaded and visible
                updateShiftKeyState(attribute);
                break;
        }
        // Update the label on the enter key, depending on what the application
        // says it will do.
        mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
    }


    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();

        mComposing.setLength(0);
        mLenovoList.clear();
        updateCandidates();

        // Hiding the candidates view and every popup here means nothing stays on screen once the
        // field loses focus.
        setCandidatesViewShown(false);

        showPopupProtraitWindow(false);
        showCandidatesWindowProtrait(false);
        showLenovowordWindowProtrait(false);
        showCandidatesWindowLandscape(false);
        showLenovowordWindowLandscape(false);

        if (mNormalBoardView != null)
            mNormalBoardView.closing();
    }

    /**
     * Each call hides and then shows the extract view, whatever shown is.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        // the area around the candidates follows them only when the extract view changes
        setExtractViewShown(false);
        setExtractViewShown(true);
    }

    /**
     * Checks the EULA and data files, applies the skin from Settings, then rebuilds the layout
     * that mCurrentKeyboardStyle records.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        // Without acceptance, the input method closes itself and starts the EULA activity, but the
        // rest of this method still runs.
        final SharedPreferences eulaPrefs = getSharedPreferences(PREFERENCES_EULA, 0);
        final boolean accepted = eulaPrefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
        if (!accepted) {
            handleClose();
            launchEULA();
        }


        // Same copy as in onCreate; if space is short, a long toast is shown in a horizontal
        // layout and the view still opens.
        if (isgPenDataAvailable() == -1) {
            if (isSDCardMemoryEnough() != -1) {
                loadResourceFile();
                loadLenovoWordLib();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "gPen词典不存在，请检查SDCard是否正常!", Toast.LENGTH_LONG);
                View view = toast.getView();
                LinearLayout lay = new LinearLayout(getApplicationContext());
                lay.setOrientation(LinearLayout.HORIZONTAL);
                lay.addView(view);
                toast.setView(lay);
                toast.show();
            }
        }


        // Hidden here so only the layout chosen below decides whether the candidates view appears.
        setCandidatesViewShown(false);

        mHandWritingBoardViewLand.updateSettingsValue();

        // The stored skin must be numeric text; an unknown number falls to the default case, which
        // uses the green bitmaps.
        int iSkinStyle = Integer.parseInt(Settings.getSkinStyle());


        // Each skin loads a writing-panel bitmap and a keyboard bitmap and sets one ARGB stroke
        // colour (opaque red or opaque blue) on all three writing boards.
        switch (iSkinStyle) {
            case PANEL_BG_DEFAULT: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_default1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_default2);
                mHandWritingBoardView.setStrokeColor(0xffff0000);
                mFullScreenWritingBoardView.setStrokeColor(0xffff0000);
                mHandWritingBoardViewLand.setStrokeColor(0xffff0000);
            }
            break;

            case PANEL_BG_ORANGE: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_orange1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_orange2);
                mHandWritingBoardView.setStrokeColor(0xff0000ff);
                mFullScreenWritingBoardView.setStrokeColor(0xff0000ff);
                mHandWritingBoardViewLand.setStrokeColor(0xff0000ff);
            }
            break;

            case PANEL_BG_GREEN: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_green1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_green2);
                mHandWritingBoardView.setStrokeColor(0xff0000ff);
                mFullScreenWritingBoardView.setStrokeColor(0xff0000ff);
                mHandWritingBoardViewLand.setStrokeColor(0xff0000ff);
            }
            break;

            case PANEL_BG_PINK: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_pink1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_pink2);
                mHandWritingBoardView.setStrokeColor(0xff0000ff);
                mFullScreenWritingBoardView.setStrokeColor(0xff0000ff);
                mHandWritingBoardViewLand.setStrokeColor(0xff0000ff);
            }
            break;

            case PANEL_BG_BLUE: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_blue1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_blue2);
                mHandWritingBoardView.setStrokeColor(0xffff0000);
                mFullScreenWritingBoardView.setStrokeColor(0xffff0000);
                mHandWritingBoardViewLand.setStrokeColor(0xffff0000);
            }
            break;

            case PANEL_BG_FOOTBALL: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_football1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_football2);
                mHandWritingBoardView.setStrokeColor(0xffff0000);
                mFullScreenWritingBoardView.setStrokeColor(0xffff0000);
                mHandWritingBoardViewLand.setStrokeColor(0xffff0000);
            }
            break;

            default: {
                mWritingPpanelBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_green1);
                mKeyboardBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sym_panel_bg_small_green2);
                mHandWritingBoardView.setStrokeColor(0xff0000ff);
                mFullScreenWritingBoardView.setStrokeColor(0xff0000ff);
                mHandWritingBoardViewLand.setStrokeColor(0xff0000ff);
            }
            break;
        }

        // Bitmaps are decoded again on every onStartInputView and wrapped in new drawables.
        mHandWritingBoardView.setBackgroundDrawable(new BitmapDrawable(mWritingPpanelBgBitmap));
        mNormalBoardView.setBackgroundDrawable(new BitmapDrawable(mKeyboardBgBitmap));


        // In landscape, only the portrait writing styles switch to mLandscapeView here;
        // KEYBOARD_WRITING_LAND and the keyboard styles leave the container as it is.
        if (bIsLandScape) {
            if ((mCurrentKeyboardStyle == KEYBOARD_WRITING)
                    || (mCurrentKeyboardStyle == KEYBOARD_WRITING_FULL)) {
                setCandidatesViewShown(false);
                mCurKeyboard = mFunctionKeyboardLand;
                mNormalBoardView.setKeyboard(mCurKeyboard);
                mNormalBoardView.closing();
                mInputBoardView.removeAllViews();
                mInputBoardView.addView(mLandscapeView);
            }
        } else {
            // Portrait writing layout: the board goes above the function keyboard, and the
            // standard candidates view is shown.
            if (mCurrentKeyboardStyle == KEYBOARD_WRITING) {
                mCurKeyboard = mFunctionKeyboard;
                mNormalBoardView.setKeyboard(mCurKeyboard);
                mNormalBoardView.closing();
                mInputBoardView.removeAllViews();
                mInputBoardView.addView(mHandWritingBoardView);
                mInputBoardView.addView(mNormalInputView);
                setCandidatesViewShown(true);
            } else if (mCurrentKeyboardStyle == KEYBOARD_WRITING_FULL) {
                // Full-screen style: only the keyboard stays in the container, and the full-screen
                // board opens as popups above it.
                mCurKeyboard = mFunctionKeyboard;
                mNormalBoardView.setKeyboard(mCurKeyboard);
                mNormalBoardView.closing();
                mInputBoardView.removeAllViews();
                mInputBoardView.addView(mNormalInputView);
                setCandidatesViewShown(false);

                // Does nothing if the popup already exists, and then showPopupProtraitWindow only
                // shows the windows that are not yet showing.
                createPopupProtraitWindow();
                showPopupProtraitWindow(true);
            }
        }
    }

    /**
     * Pending candidates are dropped when the cursor or selection no longer ends where the
     * composing text ends. Example: composing ends at 5 and the user taps at 2, so newSelStart 2
     * differs from candidatesEnd 5 and the list is cleared.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (mComposing != null && mComposing.length() > 0
                && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {

            mComposing.setLength(0);
            mLenovoList.clear();
            updateCandidates();

            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }


    }

    /**
     * Only used when onStartInput enabled completions; each non-null entry's text becomes one
     * suggestion, and a null array clears the suggestions.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (mCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                setSuggestions(null, false, false);
                return;
            }

            List<String> stringList = new ArrayList<String>();
            for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
                CompletionInfo ci = completions[i];
                if (ci != null) stringList.add(ci.getText().toString());
            }
            setSuggestions(stringList, true, true);
        }
    }

    /**
     * Back hides the popups but still falls through to the superclass so the input method itself
     * is dismissed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The InputMethodService already takes care of the back
                // key for us, to dismiss the input method if it is shown.
                // Our popup windows are dismissed here first.


                if (event.getRepeatCount() == 0 && mNormalBoardView != null) {
                    // The repeat count check makes a held Back key close the popups only once.
                    showPopupProtraitWindow(false);
                    showCandidatesWindowProtrait(false);
                    showLenovowordWindowProtrait(false);
                    showCandidatesWindowLandscape(false);
                    showLenovowordWindowLandscape(false);
                    mNormalBoardView.closing();
                }

                break;

            // Delete is consumed only while candidates are pending; otherwise the superclass
            // passes it on to the editor.
            case KeyEvent.KEYCODE_DEL:
                // Special handling of the delete key: if we currently are
                // composing text for the user, we want to modify that instead
                // of let the application to the delete itself.
                if (mComposing != null && mComposing.length() > 0) {
                    // Routed through onKey so the press also gets vibration and sound, and then
                    // reaches handleBackspace.
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these.
                return false;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the QWERTY keyboard is shifted; caps lock or the editor's caps mode at the cursor (for
     * example at the start of a sentence) turns shift on.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        if (attr != null && mNormalBoardView != null && mQwertyKeyboard == mNormalBoardView.getKeyboard()) {
            int caps = 0;
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != InputType.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }

            mNormalBoardView.setShifted(mCapsLock || caps != 0);
        }
    }

    private boolean isAlphabet(int code) {
        if (Character.isLetter(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a press and a release so the editor sees one full key stroke.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Newline and digits become real key events; every other code is committed as a single
     * character.
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                // Digits map onto consecutive key codes. Example: '7' is 55, minus '0' (48) gives
                // 7, so KEYCODE_0 + 7, which is KEYCODE_7.
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    if (bIsSBC) {
                        // full-width comma and ideographic full stop
                        if (keyCode == ',' || keyCode == '.') {
                            if (keyCode == ',') {
                                getCurrentInputConnection().commitText(String.valueOf((char) 0xff0c), 1);
                            } else {
                                if (keyCode == '.') {
                                    getCurrentInputConnection().commitText(String.valueOf((char) 0x3002), 1);
                                }
                            }
                        } else {
                            getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                        }
                    } else {
                        getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                    }
                }
                break;
        }
    }

    /**
     * Central dispatch for all soft keyboards. Feedback comes first, then the code is matched
     * against separators, editing keys, the custom negative codes and finally plain characters.
     */
    public void onKey(int primaryCode, int[] keyCodes) {
        tryVibrate();
        trySound();

        // Handle separator
        if (isWordSeparator(primaryCode)) {
            // Before a separator, only the first pending candidate is committed.
            if (mComposing != null && mComposing.length() > 0) {
                commitTyped(getCurrentInputConnection(), 0);
            }
            sendKey(primaryCode);
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            handleClose();
        } else if (primaryCode == SHAPE_SETTING) {
            // Updates the shape and comma/period key icons on the current keyboard and the
            // landscape function keyboard, and reattaches each keyboard so its view picks up the
            // new icons.
            bIsSBC = !bIsSBC;
            mCurKeyboard.setShapeKeyIcon(getResources(), bIsSBC);
            mCurKeyboard.setCommaPeriodKeyIcon(getResources(), bIsSBC);
            mNormalBoardView.setKeyboard(mCurKeyboard);

            mFunctionKeyboardLand.setCommaPeriodKeyIconLandscape(getResources(), bIsSBC);
            mKeyboardViewLand.setKeyboard(mFunctionKeyboardLand);
        } else if (primaryCode == SYSTEM_SETTING) {
            handleClose();
            launchSettings();
        } else if (primaryCode == SYSTEM_HELP) {
            handleClose();
            launchHelp();
        } else if (primaryCode == CHANGE_TO_WRITING && mNormalBoardView != null) {
            // Layout changes are posted to changeViewHandler instead of done inline, so they run
            // after the current key event returns.
            Message message = new Message();
            message.what = primaryCode;
            changeViewHandler.sendMessage(message);
        } else if ((primaryCode == CHANGE_TO_QWERTY
                || primaryCode == CHANGE_TO_SYMBOLS) && mNormalBoardView != null) {
            Message message = new Message();
            message.what = primaryCode;
            changeViewHandler.sendMessage(message);
        } else {
            handleCharacter(primaryCode, keyCodes);
        }
    }

    /**
     * Commits a whole text key; the batch edit groups the pending candidate commit and the new
     * text into one editor update.
     */
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        if (mComposing != null && mComposing.length() > 0) {
            commitTyped(ic, 0);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }


    /**
     * Commits only the character at mSelectedIndex, not the whole candidate string, then clears
     * candidates and looks up follow-on words for that character. Example: with candidates "ABC"
     * and index 1, "B" is committed.
     */
    private void commitTyped(InputConnection inputConnection, int mSelectedIndex) {
        if (mComposing != null && mComposing.length() > 0) {
            StringBuilder curString = new StringBuilder();

            // The index must lie inside mComposing; callers pass 0 or a position in the shown
            // candidate list.
            curString.append(mComposing.charAt(mSelectedIndex));

            mComposing.setLength(0);
            mLenovoList.clear();
            inputConnection.commitText(curString, curString.length());
            updateCandidates();
            showCandidatesWindowProtrait(false);
            showCandidatesWindowLandscape(false);
            // With clearCandidate true, callLenovoWord calls clearWritingCandidates, which here
            // only resets bIsCandidateShowing because mComposing was just emptied.
            callLenovoWord(curString.charAt(curString.length() - 1), true);
        }
    }


    /**
     * Commits a whole follow-on word, then chains a new lookup from its last character. Example:
     * committing a three-character word looks up words that follow its third character.
     */
    private void commitLenovoWord(InputConnection inputConnection, int mSelectedIndex) {
        if (mLenovoList != null && mLenovoList.size() > 0) {

            StringBuilder curString = new StringBuilder();

            curString.append(mLenovoList.get(mSelectedIndex));

            mLenovoList.clear();
            inputConnection.commitText(curString, curString.length());
            updateCandidates();
            callLenovoWord(curString.charAt(curString.length() - 1), true);

        }
    }

    /**
     * Does nothing while editor completions are on. Otherwise pending candidates take priority
     * over follow-on words, and with neither the suggestions are cleared.
     */
    private void updateCandidates() {
        if (!mCompletionOn) {
            if (mComposing != null && mComposing.length() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(mComposing.toString());
                setSuggestions(list, true, true);
            } else if (mLenovoList != null && mLenovoList.size() > 0) {
                setLenovoSuggestions(mLenovoList, true, true);
            } else {
                setSuggestions(null, false, false);
            }
        }
    }

    /**
     * Picks one of three displays: the landscape popup, the full-screen portrait popup, or the
     * standard candidates view. In the two popup modes a null list changes nothing. In all modes
     * the first pending candidate is set as composing text in the editor.
     */
    public void setSuggestions(List<String> suggestions, boolean completions,
                               boolean typedWordValid) {
        // Landscape shows candidates in a vertical popup beside the writing board, so the standard
        // candidates view is kept hidden.
        if (bIsLandScape) {
            setCandidatesViewShown(false);
            if (mCandidateViewLandscape != null) {
                // only for writing input
                if (suggestions != null) {
                    mCandidateViewLandscape.setSuggestions(suggestions, completions, typedWordValid);
                    showCandidatesWindowLandscape(true);
                    if (mComposing != null && mComposing.length() > 0) {
                        StringBuilder curString = new StringBuilder();
                        curString.append(mComposing.charAt(0));
                        getCurrentInputConnection().setComposingText(curString, 1);

                        bIsCandidateShowing = true;
                    } else {
                        bIsCandidateShowing = false;
                    }
                }
            }
        } else if (bFullScreenShowing) {
            // Full-screen portrait uses its own popup because the standard candidates view would
            // sit under the full-screen board.
            setCandidatesViewShown(false);
            if (mCandidateViewProtrait != null) {
                if (suggestions != null) {
                    mCandidateViewProtrait.setSuggestions(suggestions, completions, typedWordValid);
                    showCandidatesWindowProtrait(true);
                    if (mComposing != null && mComposing.length() > 0) {
                        StringBuilder curString = new StringBuilder();
                        curString.append(mComposing.charAt(0));
                        getCurrentInputConnection().setComposingText(curString, 1);
                        bIsCandidateShowing = true;
                    } else {
                        bIsCandidateShowing = false;
                    }
                }
            }
        } else {
            // The standard view is shown for a non-empty list, or kept shown while the extract
            // view is shown; it is not hidden here otherwise.
            if (suggestions != null && suggestions.size() > 0) {
                setCandidatesViewShown(true);
            } else if (isExtractViewShown()) {
                setCandidatesViewShown(true);
            }
            if (mCandidateView != null) {
                mCandidateView.setSuggestions(suggestions, completions, typedWordValid);

                if (mComposing != null && mComposing.length() > 0) {
                    StringBuilder curString = new StringBuilder();
                    curString.append(mComposing.charAt(0));
                    getCurrentInputConnection().setComposingText(curString, 1);
                    bIsCandidateShowing = true;
                } else {
                    bIsCandidateShowing = false;
                }
            }
        }
    }

    /**
     * A null list hides both follow-on popups; otherwise only the popup for the current
     * orientation is filled and shown.
     */
    public void setLenovoSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        if (suggestions == null) {
            showLenovowordWindowProtrait(false);
            showLenovowordWindowLandscape(false);
        } else {
            if (bIsLandScape) {
                if (mLenovoWordViewLandscape != null) {
                    mLenovoWordViewLandscape.setSuggestions(suggestions, completions, typedWordValid);
                    showLenovowordWindowLandscape(true);
                    if (suggestions.size() > 0) {
                        bIsCandidateShowing = true;
                    } else {
                        bIsCandidateShowing = false;
                    }
                }
            } else {
                if (mLenovoWordView != null) {
                    mLenovoWordView.setSuggestions(suggestions, completions, typedWordValid);
                    showLenovowordWindowProtrait(true);
                    if (suggestions.size() > 0) {
                        bIsCandidateShowing = true;
                    } else {
                        bIsCandidateShowing = false;
                    }
                }
            }
        }
    }

    /**
     * Called with a recognizer result. Gesture characters are carried out by handleGesture and
     * stop here; other results are merged into mComposing and displayed through
     * showWritingResultHandler. A null or empty result skips handleGesture and goes straight to
     * the merge.
     */
    public void showWritingCandidates(StringBuilder wComposing) {
        if ((wComposing == null) || (wComposing.length() == 0)
                || (handleGesture(wComposing.charAt(0)) != 0)) {
            // While a pick is confirmed, newer results are dropped.
            if (bCnofirmType == true) {
                return;
            } else {

                // Keeps the caller's builder itself, not a copy, for pickSuggestionManually.
                mNetComposing = wComposing;
                try {
                    // When the old default differs from the new one, the new list starts with the
                    // new default, then the old default, then the rest of the new result without
                    // the old default, capped at 10 characters. Example: old "XY", new "ABC" gives
                    // "AXBC".
                    if ((mComposing != null) && (mComposing.length() != 0) && (mComposing.charAt(0) != wComposing.charAt(0))) {
                        char tmpChar = mComposing.charAt(0);
                        mComposing.setLength(0);

                        mComposing.append(wComposing.charAt(0));
                        mComposing.append(tmpChar);

                        // The cap check follows each append, so at most 10 characters are kept.
                        for (int i = 1; i < wComposing.length(); i++) {
                            if (tmpChar != wComposing.charAt(i)) {
                                mComposing.append(wComposing.charAt(i));
                            }
                            if (mComposing.length() == 10) {
                                break;
                            }
                        }
                    } else {
                        // Same first character: the new result replaces the list outright and
                        // mComposing now shares the caller's builder.
                        mComposing = wComposing;
                    }
                } catch (StringIndexOutOfBoundsException e) {

                }
                // The display update is posted to the handler, so views are changed on the
                // handler's thread, not on the caller's.
                Message sMessage = new Message();
                sMessage.what = SHOW_CANDIDATE;
                showWritingResultHandler.sendMessage(sMessage);
            }
        }
    }

    /**
     * Same merge as showWritingCandidates but without gesture handling or the confirm check. The
     * posted SHOW_QUICK_CANDIDATE message updates candidates without a follow-on word lookup.
     */
    public void showQuickRecgCandidates(StringBuilder wComposing) {

        mNetComposing = wComposing;
        try {
            if ((mComposing != null) && (mComposing.length() != 0) && (mComposing.charAt(0) != wComposing.charAt(0))) {
                char tmpChar = mComposing.charAt(0);
                mComposing.setLength(0);

                mComposing.append(wComposing.charAt(0));
                mComposing.append(tmpChar);

                for (int i = 1; i < wComposing.length(); i++) {
                    if (tmpChar != wComposing.charAt(i)) {
                        mComposing.append(wComposing.charAt(i));
                    }
                    if (mComposing.length() == 10) {
                        break;
                    }
                }
            } else {
                mComposing = wComposing;
            }
        } catch (StringIndexOutOfBoundsException e) {

        }
        Message sMessage = new Message();
        sMessage.what = SHOW_QUICK_CANDIDATE;
        showWritingResultHandler.sendMessage(sMessage);
    }

    /**
     * Resets the showing flag at once; the clear itself is posted only when candidates are
     * pending.
     */
    public void clearWritingCandidates() {
        bIsCandidateShowing = false;

        if (mComposing != null && mComposing.length() > 0) {
            Message sMessage = new Message();
            sMessage.what = CLEAR_CANDIDATE;
            showWritingResultHandler.sendMessage(sMessage);
        }

    }

    /**
     * Posts a message that hides both candidate and follow-on popups in both orientations.
     */
    public void dimissLenovoWordView() {
        Message sMessage = new Message();
        sMessage.what = Dimiss_LENOVOWORD_VIEW;
        showWritingResultHandler.sendMessage(sMessage);
    }

    /**
     * Creates the follow-on popups if needed. A null or empty list hides them; otherwise the list
     * becomes mLenovoList and the display is posted to the handler.
     */
    public void showLenovoWord(ArrayList<String> slist) {
        createLenovowordWindowProtrait();
        createLenovowordWindowLandscape();

        if (slist == null) {
            showLenovowordWindowProtrait(false);
            showLenovowordWindowLandscape(false);
            return;
        }

        if (slist.size() <= 0) {
            showLenovowordWindowProtrait(false);
            showLenovowordWindowLandscape(false);
            return;
        }

        // The list is stored at once, so code running right after this call already sees the new
        // words.
        mLenovoList = slist;

        Message sMessage = new Message();
        sMessage.what = SHOW_LENOVOWORD;
        showWritingResultHandler.sendMessage(sMessage);
    }

    public boolean getCandidateShowing() {
        return bIsCandidateShowing;
    }

    public boolean getIsLandScape() {
        return bIsLandScape;
    }

    public int getKeyHeight() {
        return mKeyHeight;
    }

    public int getKeyWidth() {
        return mKeyWidth;
    }

    public int getLandscapeKeyHeight() {
        return mLandscapeKeyHeight;
    }

    public int getLandscapeKeyWidth() {
        return mLandscapeKeyWidth;
    }

    /**
     * Flag for other views to read through getRecognitionBusy; nothing else in this class reads
     * it.
     */
    public void setRecognitionBusy(boolean busy) {
        if (busy) {
            bIsBusy = true;
        } else {
            bIsBusy = false;
        }
    }

    public boolean getRecognitionBusy() {
        return bIsBusy;
    }

    public boolean isWritingPanelFullScreen() {
        return bFullScreenShowing;
    }

    /**
     * Sets the flag at once, then posts the layout change; leaving full screen returns to the
     * normal writing layout.
     */
    public void showWritingPanelFullScreen(boolean bShowFullScreen) {
        if (bShowFullScreen == true) {
            bFullScreenShowing = true;
            Message message = new Message();
            message.what = CHANGE_TO_FULLSCREEN;
            changeViewHandler.sendMessage(message);

        } else {
            bFullScreenShowing = false;
            Message message = new Message();
            message.what = CHANGE_TO_WRITING;
            changeViewHandler.sendMessage(message);

        }
    }

    // returns 0 when the character is a gesture that has been handled
    private int handleGesture(char c) {
        // Each case handles the character and returns 0; any other character returns -1 and is
        // treated as a recognition result.
        switch (c) {
            // Carriage return commits the first pending candidate and then sends 10, which sendKey
            // turns into an Enter key event.
            case 13: {
                if (mComposing != null && mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection(), 0);
                }
                sendKey(10);
                updateShiftKeyState(getCurrentInputEditorInfo());
                return 0;
            }
            case 30:
                return 0;
            // Space and tab are committed as they are.
            case 32:
            case 9:
                StringBuilder curString = new StringBuilder();

                curString.append(c);

                getCurrentInputConnection().commitText(curString, 1);
                updateShiftKeyState(getCurrentInputEditorInfo());
                return 0;
            // Backspace (8) acts like the Delete key.
            case 8: {
                handleBackspace();
                return 0;
            }
            default:
                return -1;
        }
    }

    /**
     * If candidates are pending, they are dropped and the editor text is left unchanged; otherwise
     * a real Delete key event is sent. When only follow-on words are showing, they are hidden and
     * Delete is still sent.
     */
    private void handleBackspace() {
        if (mComposing != null && mComposing.length() > 0) {
            mComposing.setLength(0);
            mLenovoList.clear();
            // Committing an empty string replaces the composing span, which removes the default
            // candidate that setSuggestions put there.
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();

            // Tells the writing board that the candidates were cancelled, using the code 99 in
            // place of a candidate position.
            mHandWritingBoardView.sendBackConfirmType(99);
        } else {
            if (mLenovoList != null && mLenovoList.size() > 0) {
                mComposing.setLength(0);
                mLenovoList.clear();
                updateCandidates();
                keyDownUp(KeyEvent.KEYCODE_DEL);
            } else {
                keyDownUp(KeyEvent.KEYCODE_DEL);
            }
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    /**
     * On QWERTY, Shift toggles shift or, on a double press, caps lock. On the symbol keyboards it
     * swaps between the plain and shifted sets.
     */
    private void handleShift() {
        if (mNormalBoardView == null) {
            return;
        }

        Keyboard currentKeyboard = mNormalBoardView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            // Alphabet keyboard
            checkToggleCapsLock();
            // Caps lock keeps the keyboard shifted; otherwise each press flips the current shift
            // state.
            mNormalBoardView.setShifted(mCapsLock || !mNormalBoardView.isShifted());
        } else if (currentKeyboard == mSymbolsKeyboard) {
            // The shifted state is set on both keyboards so their shift keys look consistent after
            // the swap.
            mSymbolsKeyboard.setShifted(true);
            mNormalBoardView.setKeyboard(mSymbolsShiftedKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mNormalBoardView.setKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
        }
    }


    /**
     * Upper-cases the code if the visible keyboard is shifted. Since mPredictionOn stays false,
     * every character is committed at once.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        if (isInputViewShown()) {
            if (mNormalBoardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        if (isAlphabet(primaryCode) && mPredictionOn) {
            mComposing.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateShiftKeyState(getCurrentInputEditorInfo());
            updateCandidates();
        } else {
            getCurrentInputConnection().commitText(
                    String.valueOf((char) primaryCode), 1);
        }
    }


    /**
     * Hides every popup and the candidates view, commits the first pending candidate, then hides
     * the input method.
     */
    private void handleClose() {
        showPopupProtraitWindow(false);
        showCandidatesWindowProtrait(false);
        showLenovowordWindowProtrait(false);
        showCandidatesWindowLandscape(false);
        showLenovowordWindowLandscape(false);

        setCandidatesViewShown(false);

        // Does nothing when no candidate is pending.
        commitTyped(getCurrentInputConnection(), 0);
        requestHideSelf(0);

        // Release the keyboard.
        mNormalBoardView.closing();
    }

    /**
     * Two Shift presses within 800 ms toggle caps lock. Example: presses at 1000 and 1500 ms give
     * 1800 > 1500, so it toggles, and the stored time resets to 0 so a third quick press does not
     * toggle again.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 800 > now) {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    /**
     * A code is a separator if its character appears in the word_separators string resource.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }


    /**
     * Picks candidate 0, which is the one already shown as composing text.
     */
    public void pickDefaultCandidate() {
        pickSuggestionManually(0);
    }

    /**
     * Editor completions are committed through the editor. Otherwise the picked candidate's
     * position in the recognizer's own order is reported to the writing board, and the candidate
     * is committed.
     */
    public void pickSuggestionManually(int index) {
        if (mCompletionOn && mCompletions != null && index >= 0 && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (mCandidateView != null) {
                mCandidateView.clear();
            }
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (mComposing != null && mComposing.length() > 0 && mNetComposing != null) {

            // index must be within mComposing; the list shown comes from mComposing, so a valid
            // tap position is.
            char selectedChar = mComposing.charAt(index);
            int i = 0;
            for (i = 0; i < mNetComposing.length(); i++) {
                if (mNetComposing.charAt(i) == selectedChar)
                    break;
            }
            // Blocks later recognizer results in showWritingCandidates until
            // setConfirmType(false).
            bCnofirmType = true;
            // If the picked character is not in the raw result, rank 0 is reported. Example:
            // mNetComposing "ABC" and pick 'C' gives 2.
            if (i == mNetComposing.length())
                i = 0;
            mHandWritingBoardView.sendBackConfirmType(i);
            // Commit comes after the report; mNetComposing is then emptied.
            commitTyped(getCurrentInputConnection(), index);
            mNetComposing.setLength(0);
        }
    }


    /**
     * Editor completions are handled as in pickSuggestionManually. Otherwise any pending candidate
     * is committed first, then the follow-on word at index.
     */
    public void pickLenovowordManually(int index) {
        if (mCompletionOn && mCompletions != null && index >= 0 && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (mCandidateView != null) {
                mCandidateView.clear();
            }
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else {
            if (mLenovoList != null && mLenovoList.size() > 0) {
                if (mComposing != null && mComposing.length() > 0) {
                    // commitTyped clears mLenovoList and its lookup may replace it, so the word
                    // committed below is taken from the list that lookup produced; if that list is
                    // empty, nothing more is committed.
                    commitTyped(getCurrentInputConnection(), 0);
                    if (bIsLandScape) {
                        if (mCandidateViewLandscape != null) {
                            mCandidateViewLandscape.clear();
                            showCandidatesWindowProtrait(false);
                            showCandidatesWindowLandscape(false);
                        }
                    }
                }
                // Does nothing if mLenovoList is empty or null.
                commitLenovoWord(getCurrentInputConnection(), index);
            }
        }
    }

    public void setConfirmType(boolean b) {
        bCnofirmType = b;
    }

    /**
     * Swipes on the keyboard: right picks the default completion, left deletes, down closes, up
     * does nothing.
     */
    public void swipeRight() {
        if (mCompletionOn) {
            pickDefaultCandidate();
        }
    }

    public void swipeLeft() {
        handleBackspace();
    }

    public void swipeDown() {
        handleClose();
    }

    public void swipeUp() {
    }

    public void onPress(int primaryCode) {
    }

    public void onRelease(int primaryCode) {
    }


    /**
     * Swaps the input layout. It runs on the thread that built the service (the main thread), so
     * view changes from keys or the writing board happen there. With no input connection, the
     * message is ignored completely.
     */
    Handler changeViewHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            InputConnection ic = getCurrentInputConnection();
            // Each switch first commits the first pending candidate, then clears every candidate
            // list and hides every popup, so no popup stays anchored to a removed view.
            if (ic != null) {
                if (mComposing != null && mComposing.length() > 0) {
                    commitTyped(ic, 0);
                }

                mComposing.setLength(0);
                mLenovoList.clear();
                updateCandidates();
                setCandidatesViewShown(false);
                showPopupProtraitWindow(false);
                showCandidatesWindowProtrait(false);
                showLenovowordWindowProtrait(false);
                showCandidatesWindowLandscape(false);
                showLenovowordWindowLandscape(false);

                // Each case records the chosen style in mCurrentKeyboardStyle, which
                // onStartInputView uses to rebuild the same layout next time.
                switch (msg.what) {
                    case CHANGE_TO_WRITING: {
                        if (bIsLandScape) {
                            setCandidatesViewShown(false);
                            mCurKeyboard = mFunctionKeyboardLand;
                            mNormalBoardView.setKeyboard(mCurKeyboard);
                            mNormalBoardView.closing();
                            mInputBoardView.removeAllViews();
                            mInputBoardView.addView(mLandscapeView);

                            // Landscape writing uses the combined landscape view with its own
                            // function keyboard.
                            mCurrentKeyboardStyle = KEYBOARD_WRITING_LAND;

                        } else {
                            setCandidatesViewShown(false);
                            mCurKeyboard = mFunctionKeyboard;
                            mNormalBoardView.setKeyboard(mCurKeyboard);
                            mNormalBoardView.closing();
                            mInputBoardView.removeAllViews();

                            mInputBoardView.addView(mHandWritingBoardView);
                            mInputBoardView.addView(mNormalInputView);

                            // Portrait writing puts the board above the function keyboard view.
                            mCurrentKeyboardStyle = KEYBOARD_WRITING;

                        }
                    }
                    break;
                    case CHANGE_TO_QWERTY: {
                        mCurKeyboard = mQwertyKeyboard;
                        mNormalBoardView.setKeyboard(mCurKeyboard);
                        mInputBoardView.removeAllViews();
                        mInputBoardView.addView(mNormalInputView);

                        mCurrentKeyboardStyle = KEYBOARD_QWERTY;
                    }
                    break;
                    case CHANGE_TO_SYMBOLS: {
                        mCurKeyboard = mSymbolsKeyboard;
                        mNormalBoardView.setKeyboard(mCurKeyboard);
                        mInputBoardView.removeAllViews();
                        mInputBoardView.addView(mNormalInputView);

                        mCurrentKeyboardStyle = KEYBOARD_SYMBOLS;
                    }
                    break;
                    // Full screen is only available in portrait; in landscape the message only
                    // clears state.
                    case CHANGE_TO_FULLSCREEN: {
                        if (!bIsLandScape) {
                            mCurKeyboard = mFunctionKeyboard;
                            mNormalBoardView.setKeyboard(mCurKeyboard);
                            mInputBoardView.removeAllViews();
                            mInputBoardView.addView(mNormalInputView);

                            createPopupProtraitWindow();
                            showPopupProtraitWindow(true);

                            mCurrentKeyboardStyle = KEYBOARD_WRITING_FULL;
                        }
                    }
                    break;
                }

                super.handleMessage(msg);
            }
        }
    };

    /**
     * Updates candidate displays on the main thread for results posted from the show and clear
     * methods above.
     */
    Handler showWritingResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Each candidate character becomes one entry. After the candidates are shown,
                // follow-on words are looked up for the default candidate without clearing the
                // candidates.
                case SHOW_CANDIDATE: {
                    if ((mComposing != null) && (mComposing.length() > 0)) {
                        ArrayList<String> list = new ArrayList<String>();
                        StringBuilder curString = new StringBuilder();
                        for (int i = 0; i < mComposing.length(); i++) {
                            curString.setLength(0);
                            curString.append(mComposing.charAt(i));
                            list.add(curString.toString());
                        }

                        setSuggestions(list, true, true);
                        // also show the lenovo word
                        callLenovoWord(mComposing.charAt(0), false);
                    } else {
                        setSuggestions(null, false, false);
                    }
                }
                break;
                case SHOW_LENOVOWORD: {
                    if (mLenovoList != null && mLenovoList.size() > 0) {
                        setLenovoSuggestions(mLenovoList, true, true);
                    } else {
                        setLenovoSuggestions(null, false, false);
                    }
                }
                break;
                case Dimiss_LENOVOWORD_VIEW:
                    showCandidatesWindowProtrait(false);
                    showLenovowordWindowProtrait(false);
                    showCandidatesWindowLandscape(false);
                    showLenovowordWindowLandscape(false);
                    break;
                // Same list as SHOW_CANDIDATE but without the follow-on word lookup.
                case SHOW_QUICK_CANDIDATE: {
                    if ((mComposing != null) && (mComposing.length() > 0)) {
                        ArrayList<String> list = new ArrayList<String>();
                        StringBuilder curString = new StringBuilder();
                        for (int i = 0; i < mComposing.length(); i++) {
                            curString.setLength(0);
                            curString.append(mComposing.charAt(i));
                            list.add(curString.toString());
                        }

                        setSuggestions(list, true, true);
                    } else {
                        setSuggestions(null, false, false);
                    }
                }
                break;
                // Drops pending candidates and makes the editor keep its current composing text as
                // final text.
                case CLEAR_CANDIDATE: {
                    if ((mComposing != null) && (mComposing.length() > 0)) {
                        mComposing.setLength(0);
                        mLenovoList.clear();
                        updateCandidates();

                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            ic.finishComposingText();
                        }

                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Builds the full-screen board popup and its background popup once; both have the same size so
     * they overlap exactly.
     */
    private void createPopupProtraitWindow() {
        if (popupProtraitWindow == null) {
            int width = protraitWidth;
            // Leaves room for one key row plus 25 units. Example: protraitHeight 480 and
            // mKeyHeight 50 give a height of 405.
            int height = protraitHeight - mKeyHeight - 25;

            View boardview = getLayoutInflater().inflate(R.layout.fullscreen_board, null);

            mFullScreenWritingBoardView = (HandWritingBoardView) boardview;
            mFullScreenWritingBoardView.setService(this);
            popupProtraitWindow = new PopupWindow(boardview, width, height);
            popupProtraitWindow.setBackgroundDrawable(null);
            popupProtraitWindow.setOutsideTouchable(false);
            popupProtraitWindow.setClippingEnabled(false);

            // The background is created only together with the board popup and uses the large
            // panel bitmap.
            if (popupProtraitWindowBg == null) {
                ImageView imageview = new ImageView(this);
                popupProtraitWindowBg = new PopupWindow(imageview, width, height);
                popupProtraitWindowBg.setBackgroundDrawable(new BitmapDrawable(mFullPanelBgBitmap));
            }
        }
    }

    /**
     * Shows or hides the background and then the board, both anchored bottom-left above one key
     * row. The board is shown after the background, so it sits above it. bFullScreenShowing
     * follows whichever window changed last.
     */
    private void showPopupProtraitWindow(boolean show) {
        if (popupProtraitWindowBg != null && mInputBoardView != null) {
            if (show) {
                if (!popupProtraitWindowBg.isShowing()) {
                    popupProtraitWindowBg.showAtLocation(mInputBoardView, Gravity.LEFT | Gravity.BOTTOM, 0, mKeyHeight);
                    bFullScreenShowing = true;
                }
            }

            if (!show && popupProtraitWindowBg.isShowing()) {
                popupProtraitWindowBg.dismiss();
                bFullScreenShowing = false;
            }
        }

        if (popupProtraitWindow != null && mInputBoardView != null) {
            if (show) {
                if (!popupProtraitWindow.isShowing()) {
                    popupProtraitWindow.showAtLocation(mInputBoardView, Gravity.LEFT | Gravity.BOTTOM, 0, mKeyHeight);
                    bFullScreenShowing = true;
                }
            }

            if (!show && popupProtraitWindow.isShowing()) {
                popupProtraitWindow.dismiss();
                bFullScreenShowing = false;
            }
        }

    }

    /**
     * Builds the portrait candidate popup once, one candidate row high and the full portrait
     * width.
     */
    private void createCandidatesWindowProtrait() {
        if (popupCandidateWindowProtrait == null) {
            int width = protraitWidth;
            int height = mCandidateViewHeight;

            View cview = getLayoutInflater().inflate(R.layout.candidate_view_protrait, null);

            mCandidateViewProtrait = (CandidateViewProtrait) cview;
            mCandidateViewProtrait.setService(this);

            candidateLayoutProtrait = (LinearLayout) getLayoutInflater().inflate(R.layout.candidate_layout_protrait, null);

            candidateViewProtrait = (LinearLayout) candidateLayoutProtrait.findViewById(R.id.candidate_layout_protrait);
            candidateViewProtrait.addView(mCandidateViewProtrait);

            popupCandidateWindowProtrait = new PopupWindow(candidateLayoutProtrait, width, height);
            popupCandidateWindowProtrait.setBackgroundDrawable(null);
            popupCandidateWindowProtrait.setOutsideTouchable(false);
            popupCandidateWindowProtrait.setClippingEnabled(true);
        }
    }

    /**
     * Shows the popup at the same y offset as the full-screen board height, so it sits at the
     * board's top edge; if it is already showing, it is refreshed instead.
     */
    private void showCandidatesWindowProtrait(boolean show) {
        if (popupCandidateWindowProtrait != null && mInputBoardView != null) {
            if (show) {
                if (!popupCandidateWindowProtrait.isShowing()) {
                    popupCandidateWindowProtrait.showAtLocation(mInputBoardView, Gravity.LEFT | Gravity.BOTTOM, 0, protraitHeight - mKeyHeight - 25);
                } else {
                    popupCandidateWindowProtrait.update();
                }
            }

            if (!show && popupCandidateWindowProtrait.isShowing()) {
                popupCandidateWindowProtrait.dismiss();
            }
        }
    }

    /**
     * Builds the portrait follow-on word popup once, with the same size as the candidate popup.
     */
    private void createLenovowordWindowProtrait() {
        if (popupLenovoWordWindow == null) {
            int width = protraitWidth;
            int height = mCandidateViewHeight;

            View lview = getLayoutInflater().inflate(R.layout.lenovoword_view, null);

            mLenovoWordView = (LenovoWordView) lview;
            mLenovoWordView.setService(this);

            lenovowordLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.lenovoword_layout, null);

            lenovowordView = (LinearLayout) lenovowordLayout.findViewById(R.id.lenovoword_view);
            lenovowordView.addView(mLenovoWordView);

            popupLenovoWordWindow = new PopupWindow(lenovowordLayout, width, height);
            popupLenovoWordWindow.setBackgroundDrawable(null);
            popupLenovoWordWindow.setOutsideTouchable(false);
            popupLenovoWordWindow.setClippingEnabled(true);
        }
    }

    /**
     * Refreshed if already showing; otherwise its position depends on the mode when it first
     * opens.
     */
    private void showLenovowordWindowProtrait(boolean show) {
        if (popupLenovoWordWindow != null && mInputBoardView != null) {
            if (show) {
                if (!popupLenovoWordWindow.isShowing()) {
                    // In full screen it sits one candidate row plus 2 units above the candidate
                    // popup. Example: 480 - 50 - 25 - 2 - 30 = 373. Outside full screen it is
                    // placed at the top with a y offset of 42.
                    if (bFullScreenShowing) {
                        popupLenovoWordWindow.showAtLocation(mInputBoardView, Gravity.LEFT | Gravity.BOTTOM, 0, protraitHeight - mKeyHeight - 25 - 2 - mCandidateViewHeight);
                    } else {
                        popupLenovoWordWindow.showAtLocation(mInputBoardView, Gravity.TOP, 0, 42);
                    }
                } else {
                    popupLenovoWordWindow.update();
                }
            }

            if (!show && popupLenovoWordWindow.isShowing()) {
                popupLenovoWordWindow.dismiss();
            }
        }
    }

    /**
     * Landscape candidates are a vertical strip: one candidate row wide and five landscape keys
     * tall.
     */
    private void createCandidatesWindowLandscape() {
        if (popupCandidateWindowLandscape == null) {
            // Example: a 30 px row and 40 px keys give a 30 by 200 popup.
            int width = mCandidateViewHeight;    //for landscape
            int height = mLandscapeKeyHeight * 5;


            View cview = getLayoutInflater().inflate(R.layout.candidate_view_landscape, null);

            mCandidateViewLandscape = (CandidateViewLandscape) cview;
            mCandidateViewLandscape.setService(this);

            candidateLayoutLandscape = (LinearLayout) getLayoutInflater().inflate(R.layout.candidate_layout_landscape, null);

            candidateViewLandscape = (LinearLayout) candidateLayoutLandscape.findViewById(R.id.candidate_layout_landscape);
            candidateViewLandscape.addView(mCandidateViewLandscape);

            popupCandidateWindowLandscape = new PopupWindow(candidateLayoutLandscape, width, height);
            popupCandidateWindowLandscape.setBackgroundDrawable(null);
            popupCandidateWindowLandscape.setOutsideTouchable(false);
            popupCandidateWindowLandscape.setClippingEnabled(true);
        }
    }

    /**
     * Anchored bottom-right, two landscape keys plus 50 from the right edge. Example: key width 60
     * gives 170.
     */
    private void showCandidatesWindowLandscape(boolean show) {
        if (popupCandidateWindowLandscape != null && mInputBoardView != null) {
            if (show) {
                if (!popupCandidateWindowLandscape.isShowing()) {
                    // Placed 42 units further left than the follow-on strip, which uses 2 keys
                    // plus 8, so the two strips sit side by side.
                    popupCandidateWindowLandscape.showAtLocation(mInputBoardView, Gravity.RIGHT | Gravity.BOTTOM,
                            mLandscapeKeyWidth * 2 + 50, 0);
                } else {
                    popupCandidateWindowLandscape.update();
                }
            }

            if (!show && popupCandidateWindowLandscape.isShowing()) {
                popupCandidateWindowLandscape.dismiss();
            }
        }
    }


    /**
     * Same size as the landscape candidate strip.
     */
    private void createLenovowordWindowLandscape() {
        if (popupLenovoWordWindowLandscape == null) {
            int width = mCandidateViewHeight;    //for landscape
            int height = mLandscapeKeyHeight * 5;

            View lview = getLayoutInflater().inflate(R.layout.lenovoword_view_landscape, null);

            mLenovoWordViewLandscape = (LenovoWordViewLandscape) lview;
            mLenovoWordViewLandscape.setService(this);

            lenovowordLayoutLandscape = (LinearLayout) getLayoutInflater().inflate(R.layout.lenovoword_layout_landscape, null);

            lenovowordViewLandscape = (LinearLayout) lenovowordLayoutLandscape.findViewById(R.id.lenovoword_view_landscape);
            lenovowordViewLandscape.addView(mLenovoWordViewLandscape);

            popupLenovoWordWindowLandscape = new PopupWindow(lenovowordLayoutLandscape, width, height);
            popupLenovoWordWindowLandscape.setBackgroundDrawable(null);
            popupLenovoWordWindowLandscape.setOutsideTouchable(false);
            popupLenovoWordWindowLandscape.setClippingEnabled(true);
        }
    }

    /**
     * Anchored bottom-right, two landscape keys plus 8 from the right edge.
     */
    private void showLenovowordWindowLandscape(boolean show) {
        if (popupLenovoWordWindowLandscape != null && mInputBoardView != null) {
            if (show) {
                if (!popupLenovoWordWindowLandscape.isShowing()) {
                    popupLenovoWordWindowLandscape.showAtLocation(mInputBoardView, Gravity.RIGHT | Gravity.BOTTOM,
                            mLandscapeKeyWidth * 2 + 8, 0);
                } else {
                    popupLenovoWordWindowLandscape.update();
                }
            }

            if (!show && popupLenovoWordWindowLandscape.isShowing()) {
                popupLenovoWordWindowLandscape.dismiss();
            }
        }
    }

    /**
     * Looks up words that can follow curChar in the dictionary file and passes up to 30 of them to
     * showLenovoWord. It does nothing more when follow-on words are turned off, when curChar does
     * not encode to two GBK bytes, or when the lookup returns nothing.
     */
    private void callLenovoWord(char curChar, boolean clearCandidate) {
        boolean bEnableLenovo = Settings.getLenovo();
        if (!bEnableLenovo) {
            showLenovowordWindowProtrait(false);
            showLenovowordWindowLandscape(false);
            return;
        }

        // Only committing paths pass true; the SHOW_CANDIDATE display passes false to keep the
        // candidates visible.
        if (clearCandidate) {
            clearWritingCandidates();
        }

        byte[] mbFisrtChar;
        String cus = String.valueOf(curChar);

        try {
            // GBK is used because the dictionary indexes characters by their two-byte GBK code.
            mbFisrtChar = cus.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return;
        }
        // Characters of one byte, such as ASCII letters, have no follow-on words.
        if (mbFisrtChar.length <= 1)
            return;

        int uCharCode = mbFisrtChar[0] & 0xff;	//else mbFisrtChar[0]'s value may be signed extension to byte and then int
        // The first byte is the high byte. Example: bytes 0xB0 and 0xA1 give the code 0xB0A1.
        uCharCode = (uCharCode << 8) + (mbFisrtChar[1] & 0xff);

        // The dictionary path is set before each lookup.
        int idx = lenovoword.GetIndexFromGBChar(uCharCode);
        lenovoword.SetWordLibPath(RESOURCEFILEPATH + "/" + WORDBLIBFILENAME);
        int cnt = -1;
        LenovoWord.ResultClass pResult = lenovoword.getLenovoWord(idx, cnt, LenovoWord.LenovoType.ALL);

        // A null array with a count of -1 means no words were found.
        if ((pResult.wordArray == null) && (-1 == pResult.wordCount)) {
            showLenovowordWindowProtrait(false);
            showLenovowordWindowLandscape(false);
            return;
        }

        int qq;
        ArrayList<String> list = new ArrayList<String>();
        // At most 30 words are converted, even if the lookup returns more.
        for (int i = 0; i < Math.min(pResult.wordCount, 30); i++) {
            // Holds up to four two-byte characters.
            byte[] pq = new byte[8];
            int j;
            for (j = 0; j < pResult.wordArray[i].uCharCount; j++) {
                qq = lenovoword.GetGBCharFromIndex(pResult.wordArray[i].uChar[j]);
                // The low byte of each converted code is written first, and the pair is then
                // decoded as GBK in that order.
                pq[j * 2 + 0] = (byte) (qq & 0xff);
                pq[j * 2 + 1] = (byte) ((qq >> 8) & 0xff);
            }
            // skip the first character, which has already been committed
            byte[] g_wszLenovo = new byte[(j - 1) * 2];
            // The first character is dropped because it is curChar, which is already committed.
            // Example: a three-character word copies bytes 2 to 5, giving a two-character string.
            System.arraycopy(pq, 2, g_wszLenovo, 0, (j - 1) * 2);

            String candidateString;
            try {
                candidateString = new String(g_wszLenovo, "GBK");
                list.add(candidateString);
            } catch (UnsupportedEncodingException e) {
            }
        }
        // Runs showLenovoWord even when the list is empty, which then hides the popups.
        showLenovoWord(list);
    }

    /**
     * Returns -1 when under 5 MB is free on external storage, 0 otherwise. Four blocks are
     * subtracted first, and MB here means 1,000,000 bytes. Example: 2,004 free blocks of 4,096
     * bytes give 2,000*4,096/1,000,000 = 8, so 0 is returned.
     */
    private int isSDCardMemoryEnough() {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdcard);
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks() - 4;
        int availableSize = (int) (blocks * blockSize / 1000000); //MB
        if (availableSize < 5) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 if the data directory or either data file is missing, and 0 only when all three
     * exist.
     */
    private int isgPenDataAvailable() {
        String resourceFilename = RESOURCEFILEPATH + "/" + RESOURCEFILENAME;
        String wordlibFilename = RESOURCEFILEPATH + "/" + WORDBLIBFILENAME;
        File f = new File(RESOURCEFILEPATH);
        if (!f.exists()) {
            return -1;
        }

        f = new File(resourceFilename);
        if (!f.exists()) {
            return -1;
        }

        f = new File(wordlibFilename);
        if (!f.exists()) {
            return -1;
        }

        return 0;
    }

    /**
     * Copies the raw recognizer resource to external storage if it is not there yet. Returns false
     * on any failure and true when the file exists or was copied.
     */
    private boolean loadResourceFile() {
        String resourceFilename = RESOURCEFILEPATH + "/" + RESOURCEFILENAME;
        try {
            File f = new File(RESOURCEFILEPATH);
            if (!f.exists()) {
                f.mkdir();
            }

            f = new File(resourceFilename);
            if (!f.exists()) {
                // Copied in 8 KB chunks until read returns no more bytes.
                InputStream isTemp = getResources().openRawResource(R.raw.gpen_dll);
                FileOutputStream osTemp = null;
                try {
                    osTemp = new FileOutputStream(resourceFilename);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = isTemp.read(buffer)) > 0) osTemp.write(buffer, 0, count);
                } catch (Exception e) {
                    // A partial file is deleted so the next existence check will copy it again.
                    f.delete();
                    return false;
                } finally {
                    // Streams are closed on both paths; an exception while closing is caught by
                    // the outer handler and returns false.
                    if (osTemp != null) osTemp.close();
                    isTemp.close();
                }
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same copy as loadResourceFile, for the follow-on word dictionary.
     */
    private boolean loadLenovoWordLib() {
        String wordlibFilename = RESOURCEFILEPATH + "/" + WORDBLIBFILENAME;
        try {
            File f = new File(RESOURCEFILEPATH);
            if (!f.exists()) {
                f.mkdir();
            }

            f = new File(wordlibFilename);
            if (!f.exists()) {
                InputStream isTemp = getResources().openRawResource(R.raw.word_lib);
                FileOutputStream osTemp = null;
                try {
                    osTemp = new FileOutputStream(wordlibFilename);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = isTemp.read(buffer)) > 0) osTemp.write(buffer, 0, count);
                } catch (Exception e) {
                    f.delete();
                    return false;
                } finally {
                    if (osTemp != null) osTemp.close();
                    isTemp.close();
                }
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Plays the key sound only when enabled in Settings.
     */
    private void trySound() {
        boolean bEnableSound = Settings.getKeySound();
        if (bEnableSound) {
            mSoundManager.playKeyDown();
        }
    }

    /**
     * Vibrates only when enabled in Settings and a vibrator service exists; any error from the
     * vibrator is ignored.
     */
    private void tryVibrate() {
        boolean bEnableVibrate = Settings.getVibrate();
        if (bEnableVibrate) {
            if (mVibrator != null)
                try {
                    // The pattern waits 1 ms, vibrates for 40 ms, and the -1 means it does not
                    // repeat.
                    mVibrator.vibrate(mVibratePattern, -1);
                } catch (Exception e) {
                }
        }
    }

    /**
     * The three launch methods open an activity from the service.
     */
    private void launchSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        // A new task is needed because a service has no activity task to start into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void launchHelp() {
        Intent intent = new Intent();
        intent.setClass(this, HelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void launchEULA() {
        Intent intent = new Intent();
        intent.setClass(this, EULAactivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns the cached ID from private preferences, or builds one from the Wi-Fi MAC address,
     * then the telephony device ID, then the current time, and stores it.
     */
    private String getUserIDFromHardware() {
        SharedPreferences preferences = getSharedPreferences("useridpref", MODE_PRIVATE);
        String userid = preferences.getString("userid", null);
        // Only built once; later calls return the stored value.
        if (userid == null) {
            WifiManager wifiMan = (WifiManager) getSystemService(
                    android.content.Context.WIFI_SERVICE);

            WifiInfo info = wifiMan.getConnectionInfo();
            userid = info.getMacAddress();
            if (userid != null) {
                // MAC address without the colons
                char[] macBuffer = new char[12];
                // Assumes the colon-separated form, taking two hex digits from each of the six
                // groups and skipping the colons at 2, 5, 8, 11 and 14.
                macBuffer[0] = userid.charAt(0);
                macBuffer[1] = userid.charAt(1);
                macBuffer[2] = userid.charAt(3);
                macBuffer[3] = userid.charAt(4);
                macBuffer[4] = userid.charAt(6);
                macBuffer[5] = userid.charAt(7);
                macBuffer[6] = userid.charAt(9);
                macBuffer[7] = userid.charAt(10);
                macBuffer[8] = userid.charAt(12);
                macBuffer[9] = userid.charAt(13);
                macBuffer[10] = userid.charAt(15);
                macBuffer[11] = userid.charAt(16);
                userid = new String(macBuffer);
            }
            // Falls back to the telephony device ID when Wi-Fi gives no address.
            if (userid == null) {
                TelephonyManager tm = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
                userid = tm.getDeviceId();
            }
            // An ID missing or containing "000000" is replaced by the year, month, day, hour,
            // minute and second joined as digits; Calendar.MONTH counts from 0.
            if (userid == null || userid.contains("000000")) {
                Calendar c = Calendar.getInstance();
                userid = "" + c.get(Calendar.YEAR)
                        + c.get(Calendar.MONTH)
                        + c.get(Calendar.DATE)
                        + c.get(Calendar.HOUR_OF_DAY)
                        + c.get(Calendar.MINUTE)
                        + c.get(Calendar.SECOND);
            }
            // The time-based fallback makes userid non-null here, so it is always stored.
            if (userid != null) {
                SharedPreferences.Editor shareeditor = getSharedPreferences("useridpref", MODE_PRIVATE).edit();
                shareeditor.putString("userid", userid);
                shareeditor.commit();
            }
        }
        return userid;
    }

    /**
     * Returns the ID set in onCreate, looking it up again only if the field is null.
     */
    public String getUserID() {
        if (userID == null) {
            userID = getUserIDFromHardware();
            if (userID == null)
                userID = DEFAULTUSERID;
        }
        return userID;
    }

    /**
     * Downloads a small version file and, if the digit at index 12 is greater than the installed
     * versionCode, posts a notification that opens NotificationView. Any network or parsing error
     * is ignored.
     */
    class UpdateThread extends Thread {
        public void run() {
            try {
                // The URL can be replaced with the gpen.update.url system property.
                URL myURL = new URL(System.getProperty("gpen.update.url",
                        "http://www.updates.example/gpen/gpenversion/gpenversiondata.txt"));

                URLConnection ucon = myURL.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                try {
                    // Reads the whole response byte by byte into a growing buffer.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }
                String strGetVersion = new String(baf.toByteArray());
                // Only one character is read, so versions 0 to 9 can be compared; a response
                // shorter than 13 characters throws and is ignored.
                char c = strGetVersion.charAt(12);
                int versionCode = c - '0';
                // Example: a '9' at index 12 gives 9, which triggers the notification if
                // versionCode is 8.
                if (versionCode > curVersionCode) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            gPenIME.this,
                            0,
                            new Intent(gPenIME.this, NotificationView.class), 0);
                    Notification n = new
                            Notification(R.drawable.icon, "发现新版本的SCUT gPen", System.currentTimeMillis());
                    n.setLatestEventInfo(gPenIME.this,
                            "更新提示",
                            "发现SCUT gPen新版本, 请下载更新!",
                            contentIntent);
                    nm.notify(0, n);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Ends this service's own process when run on an even day of the month during hour 3 or 4; at
     * any other time it does nothing.
     */
    class SuicideThread extends Thread {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                int dd = c.get(Calendar.DAY_OF_MONTH);
                int hh = c.get(Calendar.HOUR_OF_DAY);


                // Odd days are skipped. Example: on day 14 at 03:20 the process is killed; on day
                // 15 it is not.
                if ((dd % 2) != 0) {
                } else {
                    if ((hh == 3) || (hh == 4)) // 进程自杀
                        android.os.Process.killProcess(android.os.Process.myPid());
                }
            } catch (Exception e) {
            }

        }
    }


    public boolean getIsSBC() {
        return bIsSBC;
    }


    /**
     * Builds a new custom toast for each call, keeps it in error_toast so cancelNetErrToast can
     * remove it, and places it according to the current layout.
     */
    public void toastNetworkError() {
        if (error_toast != null) {
            error_toast = null;
        }

        error_toast = new Toast(getApplicationContext());
        error_toast.setDuration(Toast.LENGTH_SHORT);

        String err = getResources().getString(R.string.string_error_network);

        View tLayout = getLayoutInflater().inflate(R.layout.toast_network_error, null);
        TextView text = (TextView) tLayout.findViewById(R.id.network_error_text);
        text.setText(err);

        text.setTextColor(0xaaffffff);
        // Landscape places the toast bottom-left. Portrait places it just above one key row, with
        // fully opaque text in full screen and semi-transparent text otherwise.
        if (bIsLandScape) {
            error_toast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 50, 5);
        } else {
            if (bFullScreenShowing) {
                text.setTextColor(0xffffffff);
                error_toast.setGravity(Gravity.BOTTOM, 0, mKeyHeight + 5);
            } else {
                error_toast.setGravity(Gravity.BOTTOM, 0, mKeyHeight + 5);
            }
        }

        error_toast.setView(tLayout);
        error_toast.show();
    }

    /**
     * Cancels only the most recent toast made by toastNetworkError.
     */
    public void cancelNetErrToast() {
        if (error_toast != null) {
            error_toast.cancel();
        }
    }


}
