/*
 * Broadcast receiver that passes an incoming auction_id to one process-wide listener, so a screen
 * can refresh the affected auction.
 */
package com.velralin.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshDataNotify extends BroadcastReceiver {

    String auction_id = "";
    /**
     * Static, so one registration serves every receiver instance; setListener replaces it, and
     * null stops delivery.
     */
    private static Listener listener;

    public static void setListener(Listener listener) {
        RefreshDataNotify.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is ignored; with extras, auction_id may still be null.
        if (intent.getExtras() != null) {
            auction_id = intent.getStringExtra("auction_id");
            if (listener != null) {
                listener.onUIChanges(auction_id);
            }
        }
    }

    public interface Listener {
        public void onUIChanges(String auction_id);
    }
}
