// Stand-in for the Facebook SDK's HttpMethod (not served for this build).
package com.facebook;

public enum HttpMethod {GET, POST, DELETE}
