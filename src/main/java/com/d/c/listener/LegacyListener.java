package com.d.c.listener;

/**
 * Deprecated base listener.
 */
@Deprecated
public interface LegacyListener {
}
