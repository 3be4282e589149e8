/*
 * Tests FilmesActivity. It lists the subgroups of the Filmes group from categoriasmovie, and a
 * category click fills the poster grid. A poster then opens ActivityMovieDetail2, which must show
 * the movie's title. A catalog without a Filmes key leaves the category list empty. A failed
 * category request leaves the poster grid without an adapter.
 */
package com.minenia.vivense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenia.vivense.start.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FilmesActivityTest extends AppTest {

    @Test
    public void listsFilmesCategoriesAndAPosterOpensTheMovie() {
        FilmesActivity activity = Robolectric.buildActivity(FilmesActivity.class).setup().get();
        RecyclerView categorias = activity.findViewById(R.id.categoriaRecyclerView);
        RecyclerView filmes = activity.findViewById(R.id.filmeRecyclerView);
        assertTrue(Screens.waitFor(() -> Screens.texts(categorias).equals(asList("Ação", "Comédia"))));

        // Clicking Ação loads its movies, and three posters are expected.
        categorias.getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> filmes.getChildCount() == 3));
        filmes.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMovieDetail2.class.getName(), opened.getComponent().getClassName());

        ActivityMovieDetail2 detail = Robolectric.buildActivity(ActivityMovieDetail2.class, opened).setup().get();
        TextView title = detail.findViewById(R.id.titleTextView);
        assertTrue(Screens.waitFor(() -> title.getText().toString().equals("Matrix")));
    }

    @Test
    public void noFilmesKeyOrFailedCategoryShowsNothing() {
        // Only a "Séries" key is served, so there is no Filmes group to list.
        server.serve("/cache/categoriasmovie", 200, "{\"Séries\": [{\"_id\": 301, \"name\": \"Drama\"}]}");
        FilmesActivity activity = Robolectric.buildActivity(FilmesActivity.class).setup().get();
        Screens.settle(500);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.categoriaRecyclerView)).getAdapter().getItemCount());

        server.serve("/cache/category/101", 500, "");
        // onCategoriaClick is called directly because there is no category row to click; with
        // category 101 failing, no adapter is ever set.
        activity.onCategoriaClick(101);
        Screens.settle(500);
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.filmeRecyclerView)).getAdapter());
    }
}
