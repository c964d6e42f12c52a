package com.velralin.home;

public interface TabCounts {
    void tabCount(int mcount, int scount, int dcount);
}
