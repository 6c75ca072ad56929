/*
 * Holds process-wide static state: an event list, time zone name lists and the current TimeZone,
 * built from an hour offset.
 */
package com.welvirel.capturecam.util;

import android.util.Log;

import com.welvirel.capturecam.data.model.EventInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HelperStorage {
 public static List<EventInfo> list=null;
 
 


 public static ArrayList<String> timezonesString  = null;
 public static String[] timezonesArray = null;
 public static TimeZone timezone = null;
 
 
  public static void setTimezone(int timezoneinput){
	  
	   // A positive offset needs an explicit plus, giving "GMT+8:00" for 8, while a negative one
	   // carries its own sign, giving "GMT-5:00" for -5.
	   if(timezoneinput>0){
		   timezone = TimeZone.getTimeZone("GMT+"+timezoneinput+":00");
	   }
	   else{
		   timezone = TimeZone.getTimeZone("GMT"+timezoneinput+":00");
	   }
	   Log.e("timezone", " inputed timezone mainfrag "+timezoneinput);
  }
}
