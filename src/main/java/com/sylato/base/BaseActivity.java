package com.sylato.base;

import android.app.Activity;

/** Base of the plain (non action bar) screens, such as the splash. */
public class BaseActivity extends Activity {
}
