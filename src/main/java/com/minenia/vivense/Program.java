/*
 * Holds one EPG event: its id, name, start and end times as text, and a playback address. Name,
 * times and address have getters, and the id has none.
 */
package com.minenia.vivense;

/**
 * One EPG event; time and endTime are the "HH:mm" texts MainActivity converts them to.
 */
public class Program {
    private String id;
    private String name;
    private String time;
    private String endTime;
    private String playbackUrl;

    public Program(String id, String name, String time, String endTime, String playbackUrl) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.endTime = endTime;
        this.playbackUrl = playbackUrl;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }
}
