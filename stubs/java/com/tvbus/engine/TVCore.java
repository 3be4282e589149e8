package com.tvbus.engine;

import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TVBus P2P engine, a native library that cannot be had here. It plays no
 * stream: start(url) reports onStart, then onPrepared with a local http address for the channel,
 * made of the base named by the system property "tvbus.http.base" and the part of the address
 * after "tvbus://". stop() reports onStop; TVService starting and stopping reports onInited and
 * onQuit.
 */
public class TVCore {
    public static final String HTTP_BASE_PROPERTY = "tvbus.http.base";
    private static TVCore instance;
    private TVListener listener;

    public static synchronized TVCore getInstance() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void start(String url) {
        String channel = url.startsWith("tvbus://") ? url.substring("tvbus://".length()) : url;
        String http = System.getProperty(HTTP_BASE_PROPERTY, "http://127.0.0.1:8902/") + channel;
        report(TVListener::onStart, "url", url);
        report(TVListener::onPrepared, "http", http);
    }

    public void stop() {
        report(TVListener::onStop, "errno", 0);
    }

    void init() {
        report(TVListener::onInited, "tvcore", 0);
    }

    void quit() {
        report(TVListener::onQuit, "tvcore", 0);
    }

    private void report(BiConsumer<TVListener, String> callback, String key, Object value) {
        TVListener l = listener;
        if (l == null) {
            return;
        }
        try {
            callback.accept(l, new JSONObject().put(key, value).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
