package com.d.c.listener;

/**
 * Base interface for listeners receiving SDK callbacks.
 */
public interface BaseListener {
}
