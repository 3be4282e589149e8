/*
 * Tests ActivityMovie against the local server. start waits for the progress bar to disappear. The
 * first test checks the groups, subgroups and poster grid, a poster click, the delayed search and
 * the exit dialog. The other tests replace the categoriasmovie or category feeds to cover a failed
 * catalog, a search before any subgroup was shown, malformed entries, and a failed subgroup load
 * that keeps the previous grid.
 */
package com.minenia.vivense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minenia.vivense.start.Screens;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ActivityMovieTest extends AppTest {

    /**
     * A GONE progress bar marks the end of loading; the extra settle lets queued main-thread work
     * finish before the assertions.
     */
    private ActivityMovie start() {
        ActivityMovie activity = Robolectric.buildActivity(ActivityMovie.class).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        assertTrue(Screens.waitFor(() -> progress.getVisibility() == View.GONE));
        Screens.settle(300);
        return activity;
    }

    private static List<String> texts(Activity activity, int id) {
        return Screens.texts(activity.findViewById(id));
    }

    /**
     * idleFor moves the main looper clock 1100 ms, past the one-second pause, and settle then lets
     * the result reach the grid.
     */
    private static void search(EditText field, String text) {
        field.setText(text);
        // The search waits for a second without typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Screens.settle(100);
    }

    @Test
    public void showsGroupsSubgroupsPostersSearchesAndExits() {
        ActivityMovie activity = start();
        RecyclerView grid = activity.findViewById(R.id.moviesRecyclerView);
        assertEquals(asList("Filmes", "Infantil"), texts(activity, R.id.groupsLayout));
        assertEquals(asList("Ação", "Comédia"), texts(activity, R.id.subgroupsLayout));
        // The first subgroup's posters are shown on start without any click.
        assertEquals(asList("Matrix", "Mad Max", "Missão Impossível"), texts(activity, R.id.moviesRecyclerView));
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMovieDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("movie_id"));

        EditText field = activity.findViewById(R.id.searchEditText);
        // After "ma" the grid still holds the subgroup's three posters, Missão Impossível included
        // although it lacks "ma", so that query did not replace the grid. "MAT" in capitals finds
        // Matrix and Matilda: matching ignores case and reaches movies outside the shown subgroup.
        search(field, "ma");
        assertEquals(asList("Matrix", "Mad Max", "Missão Impossível"), texts(activity, R.id.moviesRecyclerView));
        search(field, "MAT");
        List<String> found = texts(activity, R.id.moviesRecyclerView);
        assertEquals(2, found.size());
        assertTrue(found.containsAll(asList("Matrix", "Matilda")));

        // The same query again after another subgroup was chosen searches again.
        ((ViewGroup) activity.findViewById(R.id.subgroupsLayout)).getChildAt(1).performClick();
        assertTrue(Screens.waitFor(() -> texts(activity, R.id.moviesRecyclerView).equals(asList("Gente Grande"))));
        // "mat" repeats the earlier query in lower case after the grid changed to Gente Grande;
        // getting the two results back shows it was run again, not skipped.
        search(field, "ma");
        search(field, "mat");
        assertEquals(2, texts(activity, R.id.moviesRecyclerView).size());

        // Back opens a confirmation dialog: btnNao closes it and keeps the activity, while btnSim
        // finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNao).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSim).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCatalogShowsNoGroups() {
        // A 500 on the catalog leaves groupsLayout empty and still hides the loading text.
        server.serve("/cache/categoriasmovie", 500, "");
        ActivityMovie activity = start();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.groupsLayout)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingText).getVisibility());
    }

    @Test
    public void searchBeforeAnySubgroupWasShownShowsTheResults() {
        // Novidades is empty and Filmes has one subgroup; the grid starts empty, yet a search
        // still fills it with its match.
        server.serve("/cache/categoriasmovie", 200, "{\"Novidades\": [], \"Filmes\": [{\"_id\": 101, \"name\": \"Ação\"}]}");
        ActivityMovie activity = start();
        assertEquals(asList(), texts(activity, R.id.moviesRecyclerView));
        search(activity.findViewById(R.id.searchEditText), "mad");
        assertEquals(asList("Mad Max"), texts(activity, R.id.moviesRecyclerView));
    }

    @Test
    public void malformedEntriesEndParsingAndFailedSubgroupKeepsGrid() {
        // Novidades holds a string instead of a list, and only Filmes is expected among the
        // groups. In category 101 the second movie lacks a poster, and only Matrix shows, so the
        // later Depois entry is lost as well.
        server.serve("/cache/categoriasmovie", 200, "{\"Filmes\": [{\"_id\": 101, \"name\": \"Ação\"},"
                + " {\"_id\": 102, \"name\": \"Comédia\"}], \"Novidades\": \"em breve\", \"Infantil\": []}");
        server.serve("/cache/category/101", 200, "[{\"_id\": \"1001\", \"poster\": \"\", \"title\": \"Matrix\"},"
                + " {\"_id\": \"1002\", \"title\": \"Sem poster\"}, {\"_id\": \"1003\", \"poster\": \"\", \"title\": \"Depois\"}]");
        server.serve("/cache/category/102", 500, "");
        ActivityMovie activity = start();
        assertEquals(asList("Filmes"), texts(activity, R.id.groupsLayout));
        assertEquals(asList("Matrix"), texts(activity, R.id.moviesRecyclerView));

        ((ViewGroup) activity.findViewById(R.id.subgroupsLayout)).getChildAt(1).performClick();
        // Subgroup 102 is served as a 500, and after the click the grid must still show Matrix.
        Screens.settle(500);
        assertEquals(asList("Matrix"), texts(activity, R.id.moviesRecyclerView));
    }
}
