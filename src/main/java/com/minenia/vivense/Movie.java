package com.minenia.vivense;

/**
 * One movie of a subgroup: its id, title and poster address.
 */
public class Movie {
    private String id;
    private String title;
    private String posterUrl;

    public Movie(String id, String title, String posterUrl) {
        this.id = id;
        this.title = title;
        // Values are stored as given, with no check for null or empty text.
        this.posterUrl = posterUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }
}
