package com.minenia.vivense;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minenia.vivense.start.LocalServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the local server with its sample feeds, a remote control (no touch
 * mode) and a remote config that has not fetched yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalServer server;

    @Before
    public void startHost() throws Exception {
        server = LocalServer.start();
        // This clears whatever an earlier test served, so each test starts from the sample feeds.
        server.reset();
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, LocalServer.BASE + "config.json");
        // The cached instance is cleared so the next use reads the address set above.
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Outside touch mode, views take focus as they do with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }
}
