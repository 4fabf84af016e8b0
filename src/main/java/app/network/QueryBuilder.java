/*
 * Collects path segments and query parameters for a request address. Each parameter goes both into
 * the Uri builder and into a sorted map. sign hashes that map, so the signature covers only
 * parameters added before it; sign must come after the last addParameter and before build.
 */
package app.network;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a request address; sign adds "sig", the hash of the parameters in name order
 * (name=value, one after another) followed by the secret.
 */
public class QueryBuilder {
    private final Uri.Builder builder;
    private final TreeMap<String, String> params = new TreeMap<String, String>();

    public QueryBuilder(Uri.Builder builder) {
        this.builder = builder;
    }

    public QueryBuilder appendPath(String segment) {
        builder.appendPath(segment);
        return this;
    }

    public QueryBuilder addParameter(String name, String value) {
        // A null value becomes "" in both places, so the signed text and the sent query agree.
        params.put(name, value == null ? "" : value);
        builder.appendQueryParameter(name, value == null ? "" : value);
        return this;
    }

    public QueryBuilder sign(String secret) {
        builder.appendQueryParameter("sig", signature(params, secret));
        return this;
    }

    public static String signature(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        // Copies into a TreeMap so that unsorted input is ordered too. For example, {b=2, a=1}
        // with secret s hashes "a=1b=2s".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        // The hash is written in base 16.
        return HashUtil.hash(text.append(secret).toString()).toString(16);
    }

    public Uri build() {
        return builder.build();
    }
}
