/*
 * Checks the series screen: its categories appear as three tiles, the first as an image-only tile
 * and the second as a named text tile. Clicking the first tile loads that category's two shows,
 * and clicking a show opens the series detail screen with that show's id.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenia.vivense.start.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowsActivityTest extends AppTest {

    @Test
    public void categoriesShowAsTilesOrNamesAndAPosterOpensItsSeries() {
        ShowsActivity activity = Robolectric.buildActivity(ShowsActivity.class).setup().get();
        RecyclerView categorias = activity.findViewById(R.id.recyclerViewCategoria);
        // The categories load asynchronously, so the test waits until all three tiles are laid
        // out.
        assertTrue(Screens.waitFor(() -> categorias.getChildCount() == 3));

        TextView netflix = (TextView) categorias.getChildAt(0);
        // The first tile has no text, and only its selector drawable shows which category it is.
        assertEquals("", netflix.getText().toString());
        assertEquals(R.drawable.netflix_seletor, shadowOf(netflix.getBackground()).getCreatedFromResId());
        TextView nacionais = (TextView) categorias.getChildAt(1);
        assertEquals("Séries Nacionais", nacionais.getText().toString());
        assertEquals(R.drawable.seletordefilmes, shadowOf(nacionais.getBackground()).getCreatedFromResId());

        RecyclerView shows = activity.findViewById(R.id.showRecyclerView);
        netflix.performClick();
        // The click loads the category's shows; the test waits until both are laid out before
        // clicking the second.
        assertTrue(Screens.waitFor(() -> shows.getChildCount() == 2));
        shows.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySeriesDetail2.class.getName(), opened.getComponent().getClassName());
        assertEquals("202", opened.getStringExtra("EXTRA_MOVIE_ID"));
    }
}
