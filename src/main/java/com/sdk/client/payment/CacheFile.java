package com.sdk.client.payment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.d.c.model.DownloadStatus;
import java.util.Arrays;

/**
 * Represents a file in the file cache for offer content.
 * <p/>
 * Equality is determined on a per-file basis. Two {@code CacheFile} objects are equal, even if fields have different values,
 * if their MD5 checksum is the same.
 */
public class CacheFile {

    /**
     * The priority of the file.
     */
    private long priority;

    /**
     * The state of the file in the file cache.
     */
    private DownloadStatus state;

    /**
     * The URL for the base path to the file.
     */
    @SerializedName("CDN")
    private String cdnUrl;

    /**
     * The URL for the file relative to the base path.
     */
    @SerializedName("RelativeUrl")
    private String relativeUrl;

    /**
     * The MD5 checksum of the file content.
     */
    @SerializedName("MD5")
    private String md5;

    /**
     * The file extension.
     */
    @SerializedName("Ext")
    private String ext;

    /**
     * The date that the file expires and should no longer be cached, as UTC time.
     */
    @SerializedName("ExpirationDateUTC")
    private long expirationDateUtc;

    /**
     * The file size.
     */
    @SerializedName("FileSize")
    private long fileSize;

    public long getPriority() {
        return priority;
    }

    public void setPriority(final long priority) {
        this.priority = priority;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(final String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public DownloadStatus getState() {
        return state;
    }

    public void setState(final DownloadStatus state) {
        this.state = state;
    }

    /**
     * Gets the base path for the cached file.
     *
     * @return The {@code String} containing the CDN path.
     */
    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * Sets the base path for the cached file, appending a trailing slash if missing.
     *
     * @param cdnUrl The {@code String} containing the CDN path.
     */
    public void setCdnUrl(final String cdnUrl) {
        this.cdnUrl = cdnUrl;
        // Throws NullPointerException on a null argument. The slash is appended so getPath can
        // join cdnUrl and relativeUrl directly; for example "cdn.example" becomes "cdn.example/".
        if (!this.cdnUrl.endsWith("/")) {
            this.cdnUrl = this.cdnUrl + "/";
        }
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(final String ext) {
        this.ext = ext;
    }

    public long getExpirationDateUtc() {
        return expirationDateUtc;
    }

    public void setExpirationDateUtc(final long expirationDateUtc) {
        this.expirationDateUtc = expirationDateUtc;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Gets the cached file name.
     * <p/>
     * <p/>
     * The cached file name is composed from the file MD5 checksum and the file extension.
     *
     * @return A {@code String} representing this {@code CacheFile} cached file name.
     */
    public String getFileName() {
        // The name comes only from the checksum and extension, so files with the same MD5 and
        // extension map to one cached name. A null field appears as "null" in the name.
        return md5 + "." + ext;
    }

    /**
     * Gets the file path.
     * <p/>
     * <p/>
     * It is a concatenation of the CDN and the relative URL.
     *
     * @return A {@code String} containing the file path.
     */
    public String getPath() {
        // Relies on setCdnUrl having ensured the trailing slash. A field filled straight from JSON
        // skips that setter and may lack it.
        return cdnUrl + relativeUrl;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CacheFile)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Equality rests on the MD5 alone, so two entries with different URLs or states but the
        // same checksum are equal. A null MD5 on this object throws NullPointerException here.
        return getMd5().equals(((CacheFile) obj).getMd5());

    }

    @Override
    public int hashCode() {
        // The hash rests on the MD5 alone, matching equals(), so files that equals() treats as
        // equal always get the same hash code.
        return Arrays.hashCode(new Object[]{md5});
    }

    public String toJson() {
        final Gson gson = new Gson();
        // Gson writes fields under their @SerializedName keys. Priority and state have no
        // annotation, so they appear under their field names.
        return gson.toJson(this);
    }
}
