/*
 * Checks where the splash screen leads. Each call to next() builds a fresh splash and returns what
 * it started, so the first run, which signs in the default user, goes to the wizard and a later
 * run goes to the main screen.
 */
package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylato.manager.UserManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static Intent next() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing may start during the first 1900 ms, and something must start within the next 100
		// ms, so the splash delay is pinned to between 1900 and 2000 ms.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensTheWizardOnceThenTheMainScreen() {
		assertEquals(WizardActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("admin", UserManager.getInstance().getUser().getUserName());
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}
}
