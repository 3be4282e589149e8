/*
 * Data for one live channel, fixed at construction except for its program list, which starts empty
 * and grows through addProgram.
 */
package com.minenia.vivense;

import java.util.ArrayList;
import java.util.List;

/**
 * One live channel; its programs are the EPG events whose epgSameAs matches the channel's.
 */
public class Channel {
    private int id;
    private String name;
    private String address;
    private String logo;
    private int epgSameAs;
    private final List<Program> programList = new ArrayList<>();

    public Channel(int id, String name, String address, String logo, int epgSameAs) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.logo = logo;
        this.epgSameAs = epgSameAs;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }

    public int getEpgSameAs() {
        return epgSameAs;
    }

    /**
     * Returns the live list, so callers see and change the channel's programs directly.
     */
    public List<Program> getProgramList() {
        return programList;
    }

    public void addProgram(Program program) {
        programList.add(program);
    }
}
