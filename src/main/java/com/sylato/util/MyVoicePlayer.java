package com.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * The one sound-wave player the app shares.
 */
public class MyVoicePlayer {
	private static VoicePlayer instance;

	public static synchronized VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}
}
