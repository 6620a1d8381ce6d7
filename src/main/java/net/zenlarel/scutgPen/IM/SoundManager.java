package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.media.AudioManager;

/** Plays the system key-click sound; one instance is shared by the whole input method. */
public class SoundManager {

	private static SoundManager mInstance = null;
	private final AudioManager mAudioManager;

	private SoundManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static SoundManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new SoundManager(context.getApplicationContext());
		return mInstance;
	}

	public void playKeyDown() {
		mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
	}
}
