/*
 * Click listener that stores the index passed at construction; onClick does nothing, and the
 * camera and device fields are not assigned here.
 */
package com.welvirel.capturecam.ui.view;

import android.view.View;

import com.welvirel.capturecam.MyCamera;
import com.sylato.bean.DeviceInfo;

public class MyOnClickListener implements android.view.View.OnClickListener{
	  int selectedIndex;
	  MyCamera camera;
	  DeviceInfo inf;
	  public MyOnClickListener(int index){
	    selectedIndex = index;
	  }
	  @Override
	  public void onClick(View v) {    
	   
	  }
	}
