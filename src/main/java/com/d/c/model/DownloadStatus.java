/*
 * Download states, each carrying a fixed numeric string code that getValue returns.
 */
package com.d.c.model;

public enum DownloadStatus {

    STATUS_PENDING("1"), STATUS_DOWNLOADING("2"), STATUS_INUSE("4"), STATUS_FAILED("5"), STATUS_READY("6"), STATUS_DELETED("7");

    private final String value;

    DownloadStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
