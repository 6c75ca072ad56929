package com.welvirel.capturecam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("CaptureCam", RuntimeEnvironment.getApplication().getString(com.welvirel.capturecam2.R.string.app_name));
    }
}
