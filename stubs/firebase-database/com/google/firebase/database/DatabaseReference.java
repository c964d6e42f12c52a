package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): a path in the tree.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        // Unlike Firebase, which throws DatabaseException on '.', '#', '$', '[' or ']', this
        // accepts any child name.
        return new DatabaseReference(database, path + "/" + child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.watch(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unwatch(listener);
    }
}
