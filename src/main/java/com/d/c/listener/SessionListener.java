package com.d.c.listener;

/**
 * A listener that receives the result of a session creation.
 */
public interface SessionListener {

    /**
     * Receives whether creation succeeded, whether an update is required, and an id.
     */
    void createSessionCompleted(boolean successful, boolean isUpdateRequred, String did);

}
