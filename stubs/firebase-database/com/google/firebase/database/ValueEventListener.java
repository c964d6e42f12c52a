package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): told a node's value, at once
 * and after each change.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
