package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): why a listener was cancelled.
 * The stand-in cancels none.
 */
public class DatabaseError {
}
