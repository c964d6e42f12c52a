package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): why a listener was cancelled.
 */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
