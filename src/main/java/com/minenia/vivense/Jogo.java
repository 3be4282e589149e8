/*
 * Plain holder that the sports feed fills through setters and JogoAdapter reads through getters.
 * Every field is text, including the logos, which JogoAdapter loads as image addresses, and the
 * start time.
 */
package com.minenia.vivense;

/**
 * One game of the sports feed: the two teams with their logos, the channel and the start time.
 */
public class Jogo {
    private String id;
    private String time1;
    private String logo1;
    private String time2;
    private String logo2;
    private String canal;
    /**
     * Kept as the feed's text; JogoAdapter shows it without parsing.
     */
    private String inicio;

    public void setId(String id) {
        this.id = id;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getLogo1() {
        return logo1;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }
}
