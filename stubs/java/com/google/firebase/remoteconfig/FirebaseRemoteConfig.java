package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement for Firebase Remote Config (Firebase is not served here). The config
 * is a flat JSON object of values fetched from the URL that the system property
 * "remoteconfig.url" names; with the property unset the fetch fails. fetchAndActivate fetches on
 * a background thread and activates what it got, unless the last successful fetch is younger than
 * the minimum fetch interval, in which case the active values stay and the task gives false.
 * getString gives the active value, or "" for an unknown key.
 */
public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "remoteconfig.url";
    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> active = new HashMap<>();
    private volatile long minimumFetchIntervalMillis = 43200_000L;
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Needs no FirebaseApp. Firebase's getInstance throws when none is initialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalMillis = settings.getMinimumFetchIntervalInSeconds() * 1000L;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            long now = System.currentTimeMillis();
            if (lastFetchMillis >= 0 && now - lastFetchMillis < minimumFetchIntervalMillis) {
                return false;
            }
            JSONObject values = fetch(System.getProperty(URL_PROPERTY));
            synchronized (active) {
                active.clear();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    active.put(key, values.optString(key));
                }
            }
            lastFetchMillis = now;
            return true;
        });
    }

    public String getString(String key) {
        synchronized (active) {
            String value = active.get(key);
            return value != null ? value : "";
        }
    }

    private static JSONObject fetch(String url) throws IOException, JSONException {
        // Fetches from the URL in a system property read on each fetch. Firebase fetches from its
        // own backend.
        if (url == null || url.isEmpty()) {
            throw new IOException("no remote config URL: set " + URL_PROPERTY);
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        }
    }
}
