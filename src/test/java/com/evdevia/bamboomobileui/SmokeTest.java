package com.evdevia.bamboomobileui;

import android.app.Activity;

import com.evdevia.bamboomobileui.view.BambooGalleryActivity_;
import com.evdevia.bamboomobileui.view.BambooSplashScreenActivity_;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    @Test public void startLandsOnGallery() {
        Activity splash = AppDriver.launch(BambooSplashScreenActivity_.class);
        Activity next = AppDriver.follow(splash, 20000);
        assertNotNull(next);
        assertEquals(BambooGalleryActivity_.class, next.getClass());
        AppDriver.run(3000);
    }
}
