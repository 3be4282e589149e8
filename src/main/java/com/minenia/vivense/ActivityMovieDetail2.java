package com.minenia.vivense;

/**
 * The movie detail screen as the poster adapters open it, with the id under "EXTRA_MOVIE_ID".
 */
public class ActivityMovieDetail2 extends ActivityMovieDetail {
    @Override
    protected String movieIdExtra() {
        // Only the key differs from the parent screen.
        return "EXTRA_MOVIE_ID";
    }
}
