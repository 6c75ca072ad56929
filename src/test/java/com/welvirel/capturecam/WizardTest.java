package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvirel.capturecam.ui.fragment.MainCameraFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddCameraSetupWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.AddCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.ConnectCameraWizardFragment;
import com.welvirel.capturecam.ui.fragment.wizard.InitWizardFragment;
import com.welvirel.capturecam2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The add-camera wizard, from the app's start (first run) and from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	private WizardActivity wizard;

	@Before
	public void clearCameras() {
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.cameraList.clear();
	}

	/** The first run: the splash opens the wizard. */
	private void startFromSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
		wizard = Robolectric.buildActivity(WizardActivity.class, next).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment page() {
		return wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_content);
	}

	private void click(int id) {
		View view = page().getView().findViewById(id);
		assertTrue(view.isShown());
		view.performClick();
		idle();
	}

	private void back() {
		wizard.onBackPressed();
		idle();
	}

	private String nextStarted() {
		Intent intent = shadowOf(wizard).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void welcomePreviousSkipsToTheMainScreen() {
		startFromSplash();
		assertTrue(page() instanceof InitWizardFragment);
		click(R.id.wizard_button_previous);
		assertTrue(wizard.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted());
	}

	@Test
	public void backAndPreviousFollowThePagesShown() {
		startFromSplash();
		click(R.id.wizard_button_next);
		assertTrue(page() instanceof AddCameraSetupWizardFragment);
		click(R.id.connect_camera_button);
		assertTrue(page() instanceof ConnectCameraWizardFragment);
		click(R.id.add_camera_uid_button);
		assertTrue(page() instanceof AddCameraWizardFragment);
		back();
		assertTrue(page() instanceof ConnectCameraWizardFragment);
		back();
		assertTrue(page() instanceof AddCameraSetupWizardFragment);
		click(R.id.wizard_button_previous);
		assertTrue(wizard.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted());
	}
}
