/*
 * Opens the Kids, Novelas and Esportes screens against feeds served by a local server. The tests
 * check which posters or games each screen lists, which id a poster opens the detail screen with,
 * how the Novelas search filters titles, and how the screens behave when a feed entry lacks
 * fields, a feed answers 500, or no config URL is set. Novelas and Esportes are opened only after
 * the Remote Config values are active, except in the tests that check late or missing config.
 * Results come in asynchronously, so every check waits with Screens.waitFor, or settles for 500 ms
 * before asserting that nothing appeared.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minenia.vivense.start.LocalServer;
import com.minenia.vivense.start.Screens;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The Kids, Novelas and Esportes screens, with their feeds served locally, on a TV-sized screen. */
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SectionScreensTest extends AppTest {

    /** Activates the config as the home screen's fetch does before the user opens a section. */
    private static void activateConfig() {
        // The fetch runs on the config's single background thread; waitFor polls until it
        // completes.
        Task<Boolean> task = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        assertTrue(Screens.waitFor(task::isComplete));
        // Only success is asserted, not the result: a repeated fetch within the minimum fetch
        // interval succeeds but gives false and keeps the active values.
        assertTrue(task.isSuccessful());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void waitForItems(RecyclerView list, int count) {
        // Both the adapter count and the laid-out child count must match, so that getChildAt in
        // openedId finds every position; with count 0 an adapter must still be set.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count));
    }

    /** Clicks the poster at position and gives the id that the detail screen is opened with. */
    private static String openedId(Activity activity, RecyclerView list, int position) {
        // The TV-sized qualifiers give the list room to lay out each poster as a child, so a
        // position maps directly to a child.
        list.getChildAt(position).performClick();
        // Pops the intent of the activity the click started; if nothing was started, opened is
        // null and the next line throws.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySeriesDetail2.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("EXTRA_MOVIE_ID");
    }

    @Test
    public void kidsShowsThePostersOfItsFeed() {
        KidsActivity kids = open(KidsActivity.class);
        RecyclerView posters = list(kids, R.id.recyclerView);
        // The kids feed served at start holds three entries, and the third one opens with id "k3".
        waitForItems(posters, 3);
        assertEquals("k3", openedId(kids, posters, 2));
    }

    @Test
    public void kidsKeepsTheWholeEntriesBeforeABrokenOneAndShowsNothingWhenTheFeedFails() {
        // The second entry lacks "_id"; only the entry before it is listed.
        server.serve("/kids.json", 200, "{\"kids\":[{\"poster\":\"a.png\",\"_id\":\"k1\"},{\"poster\":\"b.png\"}]}");
        KidsActivity kids = open(KidsActivity.class);
        RecyclerView posters = list(kids, R.id.recyclerView);
        waitForItems(posters, 1);
        assertEquals("k1", openedId(kids, posters, 0));

        // A 500 answer leaves the new screen's list without an adapter; settling first gives the
        // failed load time to finish.
        server.serve("/kids.json", 500, "down");
        RecyclerView failed = list(open(KidsActivity.class), R.id.recyclerView);
        Screens.settle(500);
        assertNull(failed.getAdapter());
    }

    @Test
    public void novelasShowsItsPostersSearchesTitlesAndTakesItsBackground() {
        activateConfig();
        NovelasActivity novelas = open(NovelasActivity.class);
        RecyclerView posters = list(novelas, R.id.topSeriesLayout);
        waitForItems(posters, 4);
        assertTrue(posters.getAdapter() instanceof MyImageNovelasAdapter);

        EditText search = novelas.findViewById(R.id.searchEditText);
        // "CLONE" matches only n2, and "as" matches two titles with n3 second.
        search.setText("CLONE");
        waitForItems(posters, 1);
        assertEquals("n2", openedId(novelas, posters, 0));
        search.setText("as");
        waitForItems(posters, 2);
        assertEquals("n3", openedId(novelas, posters, 1));
        // A "." matching nothing shows that the query is not treated as a pattern; the empty query
        // restores all four.
        search.setText(".");
        waitForItems(posters, 0);
        search.setText("");
        waitForItems(posters, 4);

        View layout = novelas.findViewById(R.id.novelas_layout);
        // The background turns from a colour into a bitmap once the image named by the config has
        // loaded; the served image is 320 px wide.
        assertTrue(Screens.waitFor(() -> layout.getBackground() instanceof BitmapDrawable));
        assertEquals(320, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void novelasShowsItsPostersWhenTheConfigArrivesAfterTheScreenOpened() throws Exception {
        // A first fetch, whose server does not answer, holds the config until the screen has opened.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The backlog of 1 and the accepted socket keep the first fetch blocked on a connection
        // that never answers.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, "http://127.0.0.1:" + slow.getLocalPort() + "/");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        Socket held = slow.accept();
        // The config's executor is single-threaded, so the screen's own fetch queues behind the
        // blocked one.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, LocalServer.BASE + "config.json");
        NovelasActivity novelas = open(NovelasActivity.class);
        // Closing both sockets makes the first fetch fail; it sets no last fetch time, so the
        // queued fetch goes to the real URL and the screen still fills with four posters.
        slow.close();
        held.close();
        waitForItems(list(novelas, R.id.topSeriesLayout), 4);
    }

    @Test
    public void novelasSearchKeepsTheWholeEntriesOfABrokenFeedInStep() {
        // n2 has no title; the list shows nothing until a search is typed.
        server.serve("/novelas.json", 200, "{\"novelas\":[{\"poster\":\"a.png\",\"_id\":\"n1\",\"title\":\"Avenida\"},"
                + "{\"poster\":\"b.png\",\"_id\":\"n2\"},{\"poster\":\"c.png\",\"_id\":\"n3\",\"title\":\"Alma\"}]}");
        activateConfig();
        NovelasActivity novelas = open(NovelasActivity.class);
        RecyclerView posters = list(novelas, R.id.topSeriesLayout);
        Screens.settle(500);
        assertNull(posters.getAdapter());
        ((EditText) novelas.findViewById(R.id.searchEditText)).setText("a");
        // n3's title "Alma" also contains "a", yet only n1 is listed: the search covers just the
        // whole entries before the broken one.
        waitForItems(posters, 1);
        assertEquals("n1", openedId(novelas, posters, 0));
    }

    @Test
    public void esportesListsTheGamesOfItsFeed() {
        activateConfig();
        EsportesActivity esportes = open(EsportesActivity.class);
        waitForItems(list(esportes, R.id.recyclerView), 2);
        List<String> texts = Screens.texts(esportes.findViewById(R.id.recyclerView));
        // Each game row gives five texts in order: first team, "x", second team, channel and start
        // time.
        assertEquals(List.of("Flamengo", "x", "Palmeiras", "Premiere", "16:00", "Grêmio", "x", "Santos", "SporTV", "18:30"),
                texts);
    }

    @Test
    public void esportesShowsNoGameWhenOneLacksAFieldOrTheFeedFails() {
        activateConfig();
        // The second game lacks every field but "time1", and the screen then shows no games at
        // all, not even the whole first one.
        server.serve("/futebol.json", 200, "{\"jogos\":[{\"id\":\"1\",\"time1\":\"A\",\"logo1\":\"\",\"time2\":\"B\","
                + "\"logo2\":\"\",\"canal\":\"C\",\"inicio\":\"1\"},{\"id\":\"2\",\"time1\":\"D\"}]}");
        RecyclerView broken = list(open(EsportesActivity.class), R.id.recyclerView);
        Screens.settle(500);
        // The 500 feed is served only after the first screen has settled, so that screen has read
        // the broken feed.
        server.serve("/futebol.json", 500, "down");
        RecyclerView failed = list(open(EsportesActivity.class), R.id.recyclerView);
        Screens.settle(500);
        assertNull(broken.getAdapter());
        assertNull(failed.getAdapter());
    }

    @Test
    public void novelasAndEsportesTabsOpenTheirScreens() {
        // The two arrays are parallel: the tab at index i opens the screen at index i.
        int[] tabs = {R.id.inicio, R.id.canais, R.id.filmes, R.id.series, R.id.kids, R.id.novelas, R.id.esportes};
        Class<?>[] screens = {ActivityDash.class, MainActivity.class, FilmesActivity.class, ShowsActivity.class,
                KidsActivity.class, NovelasActivity.class, EsportesActivity.class};
        for (Activity section : new Activity[] {open(NovelasActivity.class), open(EsportesActivity.class)}) {
            for (int i = 0; i < tabs.length; i++) {
                // A section's own tab is skipped, since clicking it is not expected to start
                // another activity.
                if (screens[i] == section.getClass()) {
                    continue;
                }
                section.findViewById(tabs[i]).performClick();
                Intent opened = shadowOf(section).getNextStartedActivity();
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            }
        }
    }

    @Test
    public void withoutAConfigUrlTheSectionsOpenEmpty() {
        // With the property cleared, every config fetch fails with an IOException before any
        // request is made.
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
        RecyclerView kids = list(open(KidsActivity.class), R.id.recyclerView);
        NovelasActivity novelas = open(NovelasActivity.class);
        RecyclerView esportes = list(open(EsportesActivity.class), R.id.recyclerView);
        Screens.settle(500);
        assertNull(kids.getAdapter());
        assertNull(list(novelas, R.id.topSeriesLayout).getAdapter());
        assertNull(esportes.getAdapter());
        // The Novelas background stays a plain colour, since no config value names an image.
        assertTrue(novelas.findViewById(R.id.novelas_layout).getBackground() instanceof ColorDrawable);
    }
}
