/*
 * Builds sound players for WAV and MPEG streams, and keeps an app-wide audio on/off switch that
 * callers read and write through static methods.
 */
package unnamed;

import android.media.AudioManager;

import j2ab.android.app.J2ABMIDletActivity;

import java.io.InputStream;

public final class AudioUtil {
	
	public static SoundPlayer createPlayer(InputStream in, String mimeType) {
		
		// Any other MIME type gives null, so callers must check for it; a null mimeType throws.
		if(mimeType.compareTo("audio/x-wav") == 0 || mimeType.compareTo("audio/mpeg") == 0)
			return new SoundPlayer(in);
		else
			return null;
	}
	static private boolean audioEnabled = false;
	
	public static void setAudioEnabled(boolean enabled) {
		audioEnabled = enabled;
	}
	
	public static boolean getAudioEnabled() {
		return audioEnabled;
	}
	
	/**
	 * Routes the device volume keys to the music stream of the running activity.
	 */
	public static void useMusicVolume() {
		System.out.println("Setting volume control stream to MUSIC");
		J2ABMIDletActivity.c.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
