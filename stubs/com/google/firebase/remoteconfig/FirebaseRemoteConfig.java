// Stand-in for Firebase Remote Config: fetches key/value pairs from a local .properties file
// named by the system property colorlights.remoteconfig instead of from the Firebase backend.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    /** System property holding the path of the .properties file that plays the backend. */
    static final String SOURCE_PROPERTY = "colorlights.remoteconfig";

    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            // No FirebaseApp is needed here; the real getInstance throws IllegalStateException
            // without an initialised default app.
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reads the file on a background thread. The task succeeds once the values are stored as
     * fetched (not yet active), or fails when the property is unset or the file can't be read.
     * The cache expiration is accepted but not used: every call reads the file again.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        final String path = System.getProperty(SOURCE_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (path == null || path.isEmpty()) {
                    source.setException(new FileNotFoundException(
                            "System property " + SOURCE_PROPERTY + " is not set"));
                    return;
                }
                Properties properties = new Properties();
                InputStream in = null;
                try {
                    in = new FileInputStream(path);
                    properties.load(in);
                } catch (IOException e) {
                    source.setException(e);
                    return;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                Map<String, String> values = new HashMap<String, String>();
                for (String key : properties.stringPropertyNames()) {
                    values.put(key, properties.getProperty(key));
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                source.setResult(null);
            }
        }, "RemoteConfigFetch").start();
        return source.getTask();
    }

    /**
     * Makes the last fetched values active. Returns false when nothing was fetched since the
     * last activation.
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value for key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }
}
