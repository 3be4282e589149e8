/*
 * Holds one episode's fields, set only in the constructor and read through getters; EpisodeAdapter
 * shows the number and title and passes the whole object to its click listener.
 */
package com.minenia.vivense;

public class Episode {
    private String episodeNumber;
    private String title;
    private String overview;
    private String phxAddress;

    public Episode(String episodeNumber, String title, String overview, String phxAddress) {
        this.episodeNumber = episodeNumber;
        this.title = title;
        this.overview = overview;
        this.phxAddress = phxAddress;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getOverview() {
        return overview;
    }

    public String getAddress() {
        return phxAddress;
    }
}
