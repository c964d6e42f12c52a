/*
 * A single daemon thread reads the list of watched paths that all references share; unlike
 * Firebase, nothing here ever calls onCancelled or onChildMoved.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for Firebase's Realtime Database client (com.google.firebase:firebase-database is not served).
 * It reads the tree that the stand-in auction server holds, at the project's database URL
 * (R.string.firebase_database_url): GET <url>/<path>.json answers a node as JSON. Watched paths are read
 * again every 250 ms; what changed fires the listeners on the main thread, child events before value
 * events as Firebase does. A listener added to a path already read is first told that last read.
 * ".info/connected" tells whether the server answers.
 */
public class FirebaseDatabase {

    private static final long POLL_MILLIS = 250;
    private static FirebaseDatabase instance;

    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Watch> watches = new CopyOnWriteArrayList<>();
    private Thread poller;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(FirebaseApp.getInstance().getOptions().getDatabaseUrl());
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * A listener on a path and what it has been told so far.
     */
    static final class Watch {
        final String path;
        final Object listener;
        boolean told = false;
        Object value;
        volatile boolean active = true;

        Watch(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized void watch(String path, Object listener) {
        Watch added = new Watch(path, listener);
        for (Watch watch : watches) {
            if (watch.path.equals(path) && watch.told) {
                // As Firebase answers a new listener from its cache: with what the path was last read as
                tell(added, watch.value);
                break;
            }
        }
        watches.add(added);
        if (poller == null) {
            poller = new Thread(this::poll, "firebase-database-stand-in");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /**
     * Removes the listener from every path it watches and ignores the reference it was removed
     * through, whereas Firebase removes it only from that reference's location.
     */
    void unwatch(Object listener) {
        for (Watch watch : watches) {
            if (watch.listener == listener) {
                watch.active = false;
                watches.remove(watch);
            }
        }
    }

    private void poll() {
        while (true) {
            Map<String, Object[]> read = new HashMap<>();
            for (Watch watch : watches) {
                Object[] value = read.get(watch.path);
                if (value == null) {
                    value = read(watch.path);
                    read.put(watch.path, value);
                }
                if (value.length == 1 && watch.listener instanceof ChildEventListener) {
                    tell(watch, value[0]);
                }
            }
            for (Watch watch : watches) {
                Object[] value = read.get(watch.path);
                if (value != null && value.length == 1 && watch.listener instanceof ValueEventListener) {
                    tell(watch, value[0]);
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The node at the path as one element (null where there is none), or no element when the server did
     * not answer.
     */
    private Object[] read(String path) {
        boolean connectedPath = path.equals(".info/connected");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + (connectedPath ? "" : path) + ".json").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                Object value = plain(new JSONTokener(body.toString("UTF-8")).nextValue());
                return new Object[]{connectedPath ? Boolean.TRUE : value};
            }
        } catch (Exception e) {
            return connectedPath ? new Object[]{Boolean.FALSE} : new Object[0];
        }
    }

    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>(FirebaseDatabase::compareKeys);
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = plain(object.get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        // A JSON array passes on as a JSONArray here, whereas Firebase's getValue gives a List for
        // array-like data.
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Firebase's child order: keys that are numbers first, by value, then the others as text.
     */
    private static int compareKeys(String a, String b) {
        // Keys of up to 18 digits count as numbers here, while Firebase sorts numerically only
        // keys that parse as 32-bit integers, so longer numeric keys are ordered differently.
        boolean numberA = a.matches("-?\\d{1,18}"), numberB = b.matches("-?\\d{1,18}");
        if (numberA && numberB) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return numberA ? -1 : numberB ? 1 : a.compareTo(b);
    }

    @SuppressWarnings("unchecked")
    private void tell(Watch watch, Object now) {
        if (watch.told && Objects.equals(watch.value, now)) {
            return;
        }
        Object before = watch.told ? watch.value : null;
        boolean first = !watch.told;
        watch.told = true;
        watch.value = now;
        if (watch.listener instanceof ValueEventListener) {
            DataSnapshot snapshot = new DataSnapshot(key(watch.path), now);
            post(watch, () -> ((ValueEventListener) watch.listener).onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = (ChildEventListener) watch.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new LinkedHashMap<>();
        Map<String, Object> current = now instanceof Map ? (Map<String, Object>) now : new LinkedHashMap<>();
        List<Runnable> events = new ArrayList<>();
        String previous = null;
        for (Map.Entry<String, Object> child : current.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            String previousName = previous;
            if (first || !old.containsKey(child.getKey())) {
                events.add(() -> listener.onChildAdded(snapshot, previousName));
            } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                events.add(() -> listener.onChildChanged(snapshot, previousName));
            }
            previous = child.getKey();
        }
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (!current.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                events.add(() -> listener.onChildRemoved(snapshot));
            }
        }
        for (Runnable event : events) {
            post(watch, event);
        }
    }

    private void post(Watch watch, Runnable event) {
        main.post(() -> {
            if (watch.active) {
                event.run();
            }
        });
    }

    static String key(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
