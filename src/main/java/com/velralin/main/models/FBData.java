/*
 * Groups three values under the names maxbid, maxdate and winner, all given at construction and
 * replaceable through setters. They are kept as Strings exactly as passed in, with no parsing or
 * checks.
 */
package com.velralin.main.models;

public class FBData {
    /**
     * Stores the arguments as given, so any of them can be null if the caller passes null.
     */
    public FBData(String maxbid,String maxdate,String winner) {
        this.maxbid = maxbid;
        this.maxdate = maxdate;
        this.winner = winner;
    }
    public String getMaxbid() {
        return maxbid;
    }

    public void setMaxbid(String maxbid) {
        this.maxbid = maxbid;
    }

    public String getMaxdate() {
        return maxdate;
    }

    public void setMaxdate(String maxdate) {
        this.maxdate = maxdate;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }
    /**
     * Package-private fields, so code outside the package must use the accessors.
     */
    String maxbid,maxdate,winner;
}
