// Stand-in for Cloud Firestore's SetOptions (not served by Maven Central): a set replaces the
// document, merges into it, or writes only the given fields.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public final class SetOptions {
    final boolean merge;
    final List<FieldPath> fields;

    private SetOptions(boolean merge, List<FieldPath> fields) {
        this.merge = merge;
        this.fields = fields;
    }

    public static SetOptions merge() {
        return new SetOptions(true, null);
    }

    public static SetOptions mergeFields(List<String> fields) {
        List<FieldPath> paths = new ArrayList<>();
        for (String field : fields) {
            paths.add(FieldPath.fromDotted(field));
        }
        return new SetOptions(false, paths);
    }

    public static SetOptions mergeFieldPaths(List<FieldPath> fields) {
        return new SetOptions(false, new ArrayList<>(fields));
    }
}
