/*
 * Tests the two series detail screens against series feeds on the local server.
 * ActivitySeriesDetail2 reads the id from EXTRA_MOVIE_ID and ActivitySeriesDetail reads it from
 * movie_id. Each run opens a screen and waits for seasons, then checks the title, overview, season
 * and episode labels. It also checks that clicking an episode starts VideoPlayerActivity with that
 * episode's address. Other tests cover season order, skipped episodes, and screens destroyed
 * before their background load runs.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.minenia.vivense.start.LocalServer;
import com.minenia.vivense.start.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ActivitySeriesDetailTest extends AppTest {
    /**
     * Holds the screen opened last; open replaces it, and assertTexts and click act on it.
     */
    private Activity activity;

    private void open(Class<? extends Activity> screen, String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        LinearLayout seasons = activity.findViewById(R.id.seasonsLayout);
        // At least one season button marks the end of loading, and the first season's episodes are
        // expected to be listed by then.
        assertTrue(Screens.waitFor(() -> seasons.getChildCount() > 0));
    }

    private void assertTexts(int layout, String... texts) {
        assertEquals(Arrays.asList(texts), Screens.texts(activity.findViewById(layout)));
    }

    private void click(int layout, int index) {
        ((LinearLayout) activity.findViewById(layout)).getChildAt(index).performClick();
    }

    @Test
    public void bothScreensShowTheSeriesAndAnEpisodeOpensThePlayer() {
        // Each row pairs a screen class with the extra key it reads; both get id 201 and must show
        // the same content.
        Object[][] screens = {{ActivitySeriesDetail2.class, "EXTRA_MOVIE_ID"}, {ActivitySeriesDetail.class, "movie_id"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            open(type, (String) screen[1], "201");
            assertTexts(R.id.titleTextView, "A Casa do Lago");
            assertTexts(R.id.overviewTextView,
                    "Uma família volta à casa de veraneio e encontra segredos guardados há anos.");
            assertTexts(R.id.seasonsLayout, "1º  Temporada", "2º  Temporada");
            assertTexts(R.id.episodesLayout, "Episódio 1", "Episódio 2");

            // Clicking the second season replaces the episodes with its single episode, whose
            // address is video/201-2-1.mp4.
            click(R.id.seasonsLayout, 1);
            assertTexts(R.id.episodesLayout, "Episódio 1");
            click(R.id.episodesLayout, 0);
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(LocalServer.BASE + "video/201-2-1.mp4", player.getStringExtra("video_url"));
        }
    }

    @Test
    public void seasonsKeepTheJsonOrderAndAnEpisodeMissingAKeyIsSkipped() {
        open(ActivitySeriesDetail2.class, ActivitySeriesDetail2.EXTRA_MOVIE_ID, "250");
        // Series 250 is expected to list season 2 before season 1, following its JSON rather than
        // numeric order.
        assertTexts(R.id.seasonsLayout, "2º  Temporada", "1º  Temporada");
        assertTexts(R.id.episodesLayout, "Episódio 1", "Episódio 2");
        click(R.id.seasonsLayout, 1);
        assertTexts(R.id.episodesLayout, "Episódio 1");
    }

    @Test
    public void aFractionalDurationKeepsItsEpisodeAndAnEmptyOneIsSkipped() {
        // Episode 1 has duration "1500.5" and must be kept; episode 2 has an empty duration and
        // must be skipped, on both screens.
        server.serve("/cache/movie/260", 200, "{\"title\": \"T\", \"overview\": \"\", \"poster\": \"\", \"backdrop\": \"\","
                + " \"episodes\": [{\"season\": \"1\", \"episode\": \"1\", \"title\": \"A\", \"duration\": \"1500.5\", \"phxAddress\": \"a\"},"
                + " {\"season\": \"1\", \"episode\": \"2\", \"title\": \"B\", \"duration\": \"\", \"phxAddress\": \"b\"}]}");
        open(ActivitySeriesDetail2.class, "EXTRA_MOVIE_ID", "260");
        assertTexts(R.id.episodesLayout, "Episódio 1");
        open(ActivitySeriesDetail.class, "movie_id", "260");
        assertTexts(R.id.episodesLayout, "Episódio 1");
    }

    @Test
    public void aScreenLeftBeforeTheResponseTakesNoResult() {
        List<Runnable> held = new ArrayList<>();
        // Robolectric's paused AsyncTask executor is replaced by one that only stores the
        // runnables, so each screen's load has not run by the time the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (Class<? extends Activity> screen : Arrays.asList(ActivitySeriesDetail2.class, ActivitySeriesDetail.class)) {
            // Both extras are set so one intent serves either screen.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_MOVIE_ID", "201")
                    .putExtra("movie_id", "201");
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        }
        // The held loads run only after both screens were destroyed; the test passes as long as
        // delivering their results throws nothing.
        held.forEach(Runnable::run);
        Screens.settle(200);
    }
}
