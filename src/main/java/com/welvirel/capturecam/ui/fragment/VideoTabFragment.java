/*
 * Empty fragment that adds nothing to the support Fragment class.
 */
package com.welvirel.capturecam.ui.fragment;

import android.support.v4.app.Fragment;

public class VideoTabFragment extends Fragment  {
}
