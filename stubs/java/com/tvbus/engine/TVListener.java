package com.tvbus.engine;

/**
 * Stand-in for the TVBus engine's callback interface (the real engine is a native P2P library
 * that cannot be had here). Each callback receives a JSON object as text.
 */
public interface TVListener {
    void onInited(String json);

    void onStart(String json);

    void onPrepared(String json);

    void onInfo(String json);

    void onStop(String json);

    void onQuit(String json);
}
