/*
 * Callback that receives the live, watch and buy counts, for example to label tabs.
 */
package com.velralin.home;

public interface TabCounts {
    void tabCount(int live_count, int watch_count, int buy_count);
}
