/*
 * Hides the action bar after giving it a custom title view and fills the slideshow layout. On a
 * fresh start, it adds the fragment that the subclass supplies into the content container.
 * Subclasses only implement createContent. After recreation, the fragment manager's restored
 * fragment is used instead.
 */
package com.welvirel.capturecam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.welvirel.capturecam2.R;

public abstract class SlideShowActivity<T extends Fragment> extends FragmentActivity{
	
	protected static final String TAG_SLIDESHOW_FRAGMENT = "slideshow_fragment"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		// The custom title is set while the bar is hidden, so it shows only if the bar is shown
		// later.
		getActionBar().setCustomView(R.layout.captured_data_title);
		
        TextView text_title = (TextView)getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        text_title.setText(R.string.title_slideshow);
        
		setContentView(R.layout.activity_slideshow);	 
		
		// After recreation the fragment manager has already restored the fragment.
		if (savedInstanceState != null)
			return;
		T fragment = createContent(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// The fixed tag lets subclasses look the fragment up again with findFragmentByTag.
		ft.add(R.id.content, fragment, TAG_SLIDESHOW_FRAGMENT );
		ft.commit();
	}
	
	/**
	 * Called only when savedInstanceState is null, so implementations always receive null here.
	 */
	protected abstract T createContent(Bundle savedInstanceState);
	

}
