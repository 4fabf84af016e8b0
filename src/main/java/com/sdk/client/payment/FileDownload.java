/*
 * Pairs one cached offer file with a count of download attempts, both plain mutable fields set and
 * read through accessors.
 */
package com.sdk.client.payment;

public class FileDownload {
    private CacheFile file;
    private int attempts;

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(final int attempts) {
        this.attempts = attempts;
    }

    public CacheFile getFile() {
        return file;
    }

    public void setFile(final CacheFile file) {
        this.file = file;
    }
}
