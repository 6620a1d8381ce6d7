/*
 * Shows the licence dialog over the given activity, and every way out finishes that activity. Only
 * the accept button first stores true under gPenIME's EULA preference file and key.
 */
package net.zenlarel.scutgPen.IM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** 许可协议: accepting stores the acceptance that the input method checks; refusing stores nothing. */
public class Eula {

	public static void show(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setCancelable(true)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is saved before the activity
						// finishes.
						activity.getSharedPreferences(gPenIME.PREFERENCES_EULA, Activity.MODE_PRIVATE).edit()
								.putBoolean(gPenIME.PREFERENCE_EULA_ACCEPTED, true).commit();
						activity.finish();
					}
				})
				.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling, as with the back key, is handled like refusing.
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.show();
	}
}
