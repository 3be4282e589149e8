/*
 * Robolectric tests for the home screen. The launcher intent must resolve to ActivityDash. The
 * remote config fetched from the local server must store the channel and EPG feed addresses in
 * MyPrefs. Each tab must start its own screen. When the config URL property is cleared, MyPrefs
 * must stay empty.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minenia.vivense.start.LocalServer;
import com.minenia.vivense.start.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityDashTest extends AppTest {

    /**
     * Building from the package's launch intent checks that the manifest's launcher entry is
     * ActivityDash, not only that the activity can be built.
     */
    private Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityDash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityDash.class, launcher).setup().get();
    }

    @Test
    public void tabsOpenTheirScreensAndConfigReachesTheLiveScreen() throws Exception {
        Activity dash = launch();
        SharedPreferences prefs = dash.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The config arrives asynchronously, so the test polls until ch_url is non-empty before
        // comparing both addresses.
        assertTrue(Screens.waitFor(() -> !prefs.getString("ch_url", "").isEmpty()));
        assertEquals(LocalServer.BASE + "channels.json", prefs.getString("ch_url", ""));
        assertEquals(LocalServer.BASE + "epg.json", prefs.getString("epg_url", ""));

        // tabs and screens are parallel arrays, where a click on tabs[i] must start screens[i].
        // getNextStartedActivity consumes one intent per call, so each check sees only the
        // activity started by that click.
        int[] tabs = {R.id.canais, R.id.filmes, R.id.series, R.id.kids, R.id.novelas, R.id.esportes};
        Class<?>[] screens = {MainActivity.class, FilmesActivity.class, ShowsActivity.class, KidsActivity.class,
                NovelasActivity.class, EsportesActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            dash.findViewById(tabs[i]).performClick();
            Intent opened = shadowOf(dash).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void failedConfigFetchStoresNothing() throws Exception {
        // Removing the config address that AppTest set makes the fetch fail; settle gives it time
        // to finish before checking that nothing was written.
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
        Activity dash = launch();
        Screens.settle(300);
        SharedPreferences prefs = dash.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getAll().isEmpty());
    }
}
