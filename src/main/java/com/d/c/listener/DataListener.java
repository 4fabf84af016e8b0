package com.d.c.listener;

/**
 * Receives a key and its value.
 */
public interface DataListener {

    /**
     * Receives a key together with its value.
     */
    public void onResult(String prefKey, String dataValue);
}
