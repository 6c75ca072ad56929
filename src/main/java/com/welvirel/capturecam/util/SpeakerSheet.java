/*
 * Keeps one process-wide Listening flag, true by default, read and set through static methods.
 * getInstance lazily creates a shared instance using double-checked locking on a volatile field.
 */
package com.welvirel.capturecam.util;

public class SpeakerSheet {
	
	private static SpeakerSheet singleton = new SpeakerSheet();
	
	private static boolean  Listening = true;
	
	private volatile static SpeakerSheet instance;
	
	public static SpeakerSheet getInstance(){
		if(instance==null){
			synchronized(SpeakerSheet.class){
				if(instance==null){
					instance = new SpeakerSheet();
				}
			}
		}
		
		return instance;
	}

	public static boolean isListening() {
		return Listening;
	}

	public static void setListening(boolean listening) {
		Listening = listening;
	}
}
