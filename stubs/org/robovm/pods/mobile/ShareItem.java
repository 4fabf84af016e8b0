// Stand-in for the RoboPods cross-platform layer's ShareItem (org.robovm.pods.mobile, not served by any registry).
package org.robovm.pods.mobile;

/**
 * What is shared: a subject, a message, a link and an image file.
 */
public class ShareItem {
    private String subject;
    private String message;
    private String url;
    private String imageUrl;

    public ShareItem setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public ShareItem setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ShareItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The path of an image file to share. */
    public ShareItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    String getImageUrl() {
        return imageUrl;
    }
}
