package com.sylato.base;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.sylato.otto.BusProvider;
import com.sylato.util.PreferenceUtil;

/**
 * Base of the app's fragments: its Helper reads the settings that User stores and shows short
 * messages; the fragment is registered on the app's Bus while it exists.
 */
public class BaseFragment extends SherlockFragment {

	public class Helper {
		public String getConfig(String key) {
			return PreferenceUtil.getInstance().getString(key);
		}

		public void showMessage(String message) {
			if (getActivity() != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private final Helper helper = new Helper();

	public Helper getHelper() {
		return helper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
}
