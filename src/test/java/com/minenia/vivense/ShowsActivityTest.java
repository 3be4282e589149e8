package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minenia.vivense.start.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowsActivityTest extends AppTest {

    /**
     * Retrofit takes Robolectric's JVM for plain Java and answers on OkHttp's thread, where the
     * screen's callbacks touch its lists. Views off any window do not check their thread, so the
     * screen is only created and is laid out here by hand.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
    }

    @Test
    public void categoriesShowAsTilesOrNamesAndAPosterOpensItsSeries() {
        ShowsActivity activity = Robolectric.buildActivity(ShowsActivity.class).create().get();
        RecyclerView categorias = activity.findViewById(R.id.recyclerViewCategoria);
        assertTrue(Screens.waitFor(() -> categorias.getAdapter().getItemCount() == 3));
        layOut(activity);

        TextView netflix = (TextView) categorias.getChildAt(0);
        assertEquals("", netflix.getText().toString());
        assertEquals(R.drawable.netflix_seletor, shadowOf(netflix.getBackground()).getCreatedFromResId());
        TextView nacionais = (TextView) categorias.getChildAt(1);
        assertEquals("Séries Nacionais", nacionais.getText().toString());
        assertEquals(R.drawable.seletordefilmes, shadowOf(nacionais.getBackground()).getCreatedFromResId());

        RecyclerView shows = activity.findViewById(R.id.showRecyclerView);
        netflix.performClick();
        assertTrue(Screens.waitFor(() -> shows.getAdapter() != null && shows.getAdapter().getItemCount() == 2));
        layOut(activity);
        shows.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySeriesDetail2.class.getName(), opened.getComponent().getClassName());
        assertEquals("202", opened.getStringExtra("EXTRA_MOVIE_ID"));
    }
}
