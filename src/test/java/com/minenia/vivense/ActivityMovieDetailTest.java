/*
 * Tests ActivityMovieDetail along the path a user takes. QuadroAdapter binds one tile inside a
 * bare host activity, a click yields the start intent, and that intent launches the detail screen
 * against the local server. Id 1001 must fill the title, overview and duration, and load the video
 * into the static player. Watch must then pass the video address and position on to
 * VideoPlayerActivity. Id 9999 must leave the title empty and make Watch start nothing.
 */
package com.minenia.vivense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.minenia.vivense.start.LocalServer;
import com.minenia.vivense.start.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityMovieDetailTest extends AppTest {

    /**
     * createViewHolder and bindViewHolder are RecyclerView's public entry points, so the tile is
     * bound without laying out a list; the FrameLayout only serves as the parent for inflation.
     */
    private static ActivityMovieDetail openFromQuadro(String id) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuadroAdapter adapter = new QuadroAdapter(host, asList(new Quadro(id, "Quadro", "")));
        QuadroAdapter.QuadroViewHolder holder = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityMovieDetail.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMovieDetail.class, opened).setup().get();
    }

    @Test
    public void showsTheMovieAndHandsAddressAndPositionToThePlayer() {
        ActivityMovieDetail detail = openFromQuadro("1001");
        TextView title = detail.findViewById(R.id.titleTextView);
        assertTrue(Screens.waitFor(() -> title.getText().toString().equals("Matrix")));
        // The static player must be the one attached to the PlayerView, and its current media item
        // must be the movie's video address.
        assertSame(ActivityMovieDetail.player, ((PlayerView) detail.findViewById(R.id.playerView)).getPlayer());
        assertEquals(LocalServer.BASE + "video/matrix.mp4",
                ActivityMovieDetail.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(Screens.texts(detail.findViewById(R.id.overviewTextView)).get(0).startsWith("Um hacker"));
        assertEquals("136 min", ((TextView) detail.findViewById(R.id.durationTextView)).getText().toString());

        // Seeking to 5000 ms before Watch shows that the current position, not zero, goes into
        // EXTRA_CURRENT_TIME; the -1 default would reveal a missing extra.
        ActivityMovieDetail.player.seekTo(5000);
        detail.findViewById(R.id.watchButton).performClick();
        Intent watch = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "video/matrix.mp4", watch.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URL));
        assertEquals(5000L, watch.getLongExtra(VideoPlayerActivity.EXTRA_CURRENT_TIME, -1));
    }

    @Test
    public void quadrosSetFromTheAdaptersOwnListAreKept() {
        // The same mutable list is given to the adapter, grown, and passed back to setQuadros; a
        // count of 2 shows the added item is seen.
        List<Quadro> quadros = new ArrayList<>(asList(new Quadro("1001", "Quadro", "")));
        QuadroAdapter adapter = new QuadroAdapter(Robolectric.buildActivity(Activity.class).setup().get(), quadros);
        quadros.add(new Quadro("1002", "Outro", ""));
        adapter.setQuadros(quadros);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void unknownMovieShowsNothingAndWatchDoesNothing() {
        ActivityMovieDetail detail = openFromQuadro("9999");
        // There is nothing to wait for here, so settle just gives the failed lookup time to
        // finish.
        Screens.settle(1000);
        assertEquals("", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        detail.findViewById(R.id.watchButton).performClick();
        // A null intent means Watch started no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
