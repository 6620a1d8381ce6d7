/*
 * Holds the input method's user options in static fields, loaded from a SharedPreferences store
 * and written back on request. The first getInstance call records the store and reads every option
 * into the fields; later calls only raise a reference count that releaseInstance lowers. The
 * static getters and setters work on memory alone, so changes reach the store only through
 * writeBack. updateCustomSetValue refreshes the drawing, classifier, skin, style and register
 * fields after the store has been edited elsewhere.
 */
package net.zenlarel.scutgPen.IM;

import android.content.SharedPreferences;

public class Settings {
	
	static private final String ANDPY_CONFS_VIBRATE_KEY = "setting_vibrate_key";
	static private final String ANDPY_CONFS_KEYSOUND_KEY = "setting_sound_key";
	static private final String ANDPY_CONFS_LENOVO_KEY = "setting_lenovo_key";
	static private final String ANDPY_CONFS_PENSTYLE_KEY = "setting_style_key";
	static private final String ANDPY_CONFS_TARGETALL_KEY = "setting_panel_range_key";
	static private final String ANDPY_CONFS_COLOR_KEY = "setting_color_key";
	static private final String ANDPY_CONFS_WIDTH_KEY = "setting_width_key";
	static private final String ANDPY_CONFS_CLASSIFIER_KEY = "setting_classifier_key";
	static private final String ANDPY_CONFS_SPEED_KEY = "setting_speed_key";
	static private final String ANDPY_CONFS_SKINSTYLE_KEY = "setting_skin_key";
	static private final String ANDPY_CONFS_REGISTER_KEY = "setting_register_key";
	
	/**
	 * Fallbacks used by initConfs and updateCustomSetValue when a key is absent from the store;
	 * the pen style, classifier and skin options are kept as strings.
	 */
	static private int DEFAULT_PAINTCOLOR = 0xff0000ff;
	static private int DEFAULT_STROKEWIDTH = 40;
	static private int DEFAULT_INTERVALTIME = 5;
	static private String DEFAULT_PENSTYLE = "1"; 
	static private String DEFAULT_CLASSIFIER = "2"; 
	static private String DEFAULT_SKINSTYLE = "3"; 
	
	static private boolean bKeySound = true;
	static private boolean bVibrate = false;
	static private boolean bLenovo = true;
	static private boolean bTargetAll = true;
	
	static private int iPaintColor = DEFAULT_PAINTCOLOR;
	static private int iStrokeWidth = DEFAULT_STROKEWIDTH;
	static private int iIntervalTime = DEFAULT_INTERVALTIME;

	static private String sPenStyle = DEFAULT_PENSTYLE;
	static private String sClassifier = DEFAULT_CLASSIFIER;
	static private String sSkinStyle = DEFAULT_SKINSTYLE;
	
	/**
	 * Stays null until a register name is stored, because the read falls back to null.
	 */
	static private String sRegisterName = null;
	
	/**
	 * mInstance and mRefCount track the handle's lifetime, while mSharedPref outlives it because
	 * releaseInstance never clears it.
	 */
	static private Settings mInstance = null; 
	static private int     mRefCount   = 0;
	static private SharedPreferences mSharedPref = null;
	
	protected Settings(SharedPreferences pref) {
		mSharedPref = pref;
		initConfs();
	}
	
	/**
	 * Only the first call uses pref. With assertions enabled, passing a different store later
	 * fails the assert. Each call adds one to the count that releaseInstance takes away.
	 */
	public static Settings getInstance(SharedPreferences pref) {		
		if (mInstance == null)
			mInstance = new Settings(pref);
		
		assert (pref == mSharedPref);

		mRefCount++;
		
		return mInstance;
	}
	
	/**
	 * Requires getInstance to have run first, or mSharedPref is null and edit throws. Paint color,
	 * stroke width and interval time are not written here, so the store keeps whatever was last
	 * put under those keys.
	 */
	public static void writeBack() {

		SharedPreferences.Editor editor = mSharedPref.edit();

		editor.putBoolean(ANDPY_CONFS_VIBRATE_KEY, bVibrate);
		editor.putBoolean(ANDPY_CONFS_KEYSOUND_KEY, bKeySound);
		editor.putBoolean(ANDPY_CONFS_LENOVO_KEY, bLenovo);
		editor.putBoolean(ANDPY_CONFS_TARGETALL_KEY, bTargetAll);
		
		editor.putString(ANDPY_CONFS_CLASSIFIER_KEY, sClassifier);
		editor.putString(ANDPY_CONFS_SKINSTYLE_KEY, sSkinStyle);
		editor.putString(ANDPY_CONFS_PENSTYLE_KEY, sPenStyle);
		
		editor.putString(ANDPY_CONFS_REGISTER_KEY, sRegisterName);
		
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
		
	}
	
	/**
	 * After as many releases as getInstance calls, the next getInstance builds a new handle and
	 * rereads the store; the option fields keep their values in between. Releasing more often than
	 * acquiring pushes the count below zero, after which it no longer reaches zero.
	 */
	public static void releaseInstance() {
		mRefCount--;
		
		if (mRefCount == 0)
			mInstance = null;
	}
	
	/**
	 * Called once from the constructor. The boolean fallbacks match the field initializers, so a
	 * missing key leaves the built-in value.
	 */
	private void initConfs() {
		bKeySound = mSharedPref.getBoolean(ANDPY_CONFS_KEYSOUND_KEY, true);
		bVibrate = mSharedPref.getBoolean(ANDPY_CONFS_VIBRATE_KEY, false);
		bLenovo = mSharedPref.getBoolean(ANDPY_CONFS_LENOVO_KEY, true);
		bTargetAll = mSharedPref.getBoolean(ANDPY_CONFS_TARGETALL_KEY, true);
		
		iPaintColor = mSharedPref.getInt(ANDPY_CONFS_COLOR_KEY, DEFAULT_PAINTCOLOR);
		iStrokeWidth = mSharedPref.getInt(ANDPY_CONFS_WIDTH_KEY, DEFAULT_STROKEWIDTH);
		iIntervalTime = mSharedPref.getInt(ANDPY_CONFS_SPEED_KEY, DEFAULT_INTERVALTIME);
		
		sClassifier = mSharedPref.getString(ANDPY_CONFS_CLASSIFIER_KEY, DEFAULT_CLASSIFIER);
		sSkinStyle = mSharedPref.getString(ANDPY_CONFS_SKINSTYLE_KEY, DEFAULT_SKINSTYLE);
		sPenStyle = mSharedPref.getString(ANDPY_CONFS_PENSTYLE_KEY, DEFAULT_PENSTYLE);
		sRegisterName = mSharedPref.getString(ANDPY_CONFS_REGISTER_KEY, null);
	}
	
	/**
	 * Unlike initConfs, this leaves the four boolean options as they are in memory.
	 */
	public static void updateCustomSetValue() {
		iPaintColor = mSharedPref.getInt(ANDPY_CONFS_COLOR_KEY, DEFAULT_PAINTCOLOR);
		iStrokeWidth = mSharedPref.getInt(ANDPY_CONFS_WIDTH_KEY, DEFAULT_STROKEWIDTH);
		iIntervalTime = mSharedPref.getInt(ANDPY_CONFS_SPEED_KEY, DEFAULT_INTERVALTIME);
		sClassifier = mSharedPref.getString(ANDPY_CONFS_CLASSIFIER_KEY, DEFAULT_CLASSIFIER);
		sSkinStyle = mSharedPref.getString(ANDPY_CONFS_SKINSTYLE_KEY, DEFAULT_SKINSTYLE);
		sPenStyle = mSharedPref.getString(ANDPY_CONFS_PENSTYLE_KEY, DEFAULT_PENSTYLE);
		sRegisterName = mSharedPref.getString(ANDPY_CONFS_REGISTER_KEY, null);
	}
	
	static public boolean getKeySound() {
		return bKeySound;
	}
	
	/**
	 * Each setter changes only the static field; a later writeBack is needed to persist the value.
	 */
	static public void setKeySound(boolean keySound) {
		if (bKeySound != keySound) {
			bKeySound = keySound;
		}
	}
	
	static public boolean getVibrate() {
		return bVibrate;
	}
	
	static public void setVibrate(boolean vibrate) {
		if (bVibrate != vibrate) {
			bVibrate = vibrate;
		}
	}
	
	static public boolean getLenovo() {
		return bLenovo;
	}
	
	static public void setLenovo(boolean lenovo) {
		if (bLenovo != lenovo) {
			bLenovo = lenovo;
		}
	}
	
	static public String getPenStyle() {
		return sPenStyle;
	}

	static public void setPenStyle(String style) {
			sPenStyle = style;
	}

	static public boolean getPanelTarget() {
		return bTargetAll;
	}
	
	static public void setPanelTarget(boolean panelTarget) {
		if (bTargetAll != panelTarget) {
			bTargetAll = panelTarget;
		}
	}
	
	static public int getIntervalTime() {
		return iIntervalTime;
	}

	static public void setIntervalTime(int interval) {
			iIntervalTime = interval;
	}
	
	static public int getStrokeWidth() {
		return iStrokeWidth;
	}

	static public void setStrokeWidth(int width) {
			iStrokeWidth = width;
	}
	
	static public int getPaintColor() {
		return iPaintColor;
	}
	
	static public void setPaintColor(int color) {
		iPaintColor = color;
	}
	
	static public String getClassifier() {
		return sClassifier;
	}

	static public void setClassifier(String clsf) {
			sClassifier = clsf;
	}
	
	static public String getSkinStyle() {
		return sSkinStyle;
	}

	static public void setSkinStyle(String style) {
			sSkinStyle = style;
	}
	
	static public String getRegisterName() {
		return sRegisterName;
	}
	
	static public void setRegisterName(String name) {
		sRegisterName = name;
	}
	
}
