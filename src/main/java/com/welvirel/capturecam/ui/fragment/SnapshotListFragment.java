/*
 * Empty list fragment that adds nothing to the support ListFragment.
 */
package com.welvirel.capturecam.ui.fragment;

import android.support.v4.app.ListFragment;

public class SnapshotListFragment extends ListFragment  {	
}
