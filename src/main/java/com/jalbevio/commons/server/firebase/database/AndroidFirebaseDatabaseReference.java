/*
 * Implements the database reference contract on the Firebase Android SDK: it resolves each child
 * path against the database root and uses Gson to convert between SDK values and the caller's
 * types. Every operation first calls init, which builds the SDK database and root reference only
 * while the static UNLOCKED flag is true. Until a root reference has been built, each operation
 * silently does nothing and calls no callback. Calls that take a callback are asynchronous and
 * report through SDK listeners, while the setValue and addValue overloads without one block on the
 * SDK task. Throwables raised while building a request are printed and, where a callback exists,
 * passed to it.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.robovm.pods.Callback1;

public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {
    /**
     * Static gate shared by every instance. Once init has built a reference, it stays usable even
     * if the flag is later reset, because init then still finds ref non-null.
     */
    public static boolean UNLOCKED = false;
    private Gson gson;

    private final String databaseUrl;
    private com.google.firebase.database.FirebaseDatabase database;
    private DatabaseReference ref;

    AndroidFirebaseDatabaseReference(String url) {
        gson = new Gson();
        databaseUrl = url;
    }

    /**
     * While UNLOCKED is true this fetches the instance and root reference again on each call.
     * Otherwise it keeps whatever ref an earlier call set, so the result reports whether a root
     * reference exists at all.
     */
    private boolean init() {
        if(UNLOCKED) {
            database = com.google.firebase.database.FirebaseDatabase.getInstance(databaseUrl);
            ref = database.getReference();
        }

        return ref != null;
    }

    @Override
    public void setAuthToken(String token) {}

    @Override
    public <T> void getValue(String childPath, final Class<T> type, final FirebaseDataResponse<T> callback) {
        try {
            if(init()) {
                // A null childPath addresses the root itself, and any other path is resolved
                // relative to the root.
                DatabaseReference child = ref;
                if (childPath != null) {
                    child = ref.child(childPath);
                }
                child.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snap) {
                        if (callback != null) {
                            Object obj = snap.getValue();
                            // A missing node reports (null, null), the same shape as a successful
                            // read with no data, not an error.
                            if (obj != null && snap.exists()) {
                                // An exact class match passes the SDK value straight through, e.g.
                                // a String node read as String.class. Anything else goes through a
                                // Gson JSON round trip, such as a Map read into a POJO, or a Long
                                // read as Integer where 5L becomes "5" and then 5.
                                if (obj.getClass() == type) {
                                    //noinspection unchecked
                                    callback.onResponse((T) obj, null);
                                } else {
                                    obj = gson.fromJson(gson.toJson(obj), type);
                                    //noinspection unchecked
                                    callback.onResponse((T) obj, null);
                                }
                            } else {
                                callback.onResponse(null, null);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (callback != null) {
                            // A cancelled read gives a null value plus the SDK error converted to
                            // an exception.
                            callback.onResponse(null, error != null ? error.toException() : null);
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                // Non-Exception throwables such as Errors are wrapped so they fit the callback's
                // Exception parameter.
                callback.onResponse(null, t instanceof Exception ? (Exception) t : new Exception(t));
            }
        }
    }

    @Override
    public <T> void query(String childPath, FirebaseDatabaseQuery q, final Class<T> type, final FirebaseDataResponse<Map<String, T>> callback) {
        try {
            if(init()) {
                DatabaseReference child = ref;
                if (childPath != null) {
                    child = ref.child(childPath);
                }

                Query query;
                // The sentinel strings pick key, value or priority ordering, and any other string
                // is taken as a child name. A null orderBy makes this switch throw a
                // NullPointerException, which the catch below reports to the callback.
                switch (q.orderBy) {
                    case FirebaseDatabaseQuery.KEY:
                        query = child.orderByKey();
                        break;

                    case FirebaseDatabaseQuery.VALUE:
                        query = child.orderByValue();
                        break;

                    case FirebaseDatabaseQuery.PRIORITY:
                        query = child.orderByPriority();
                        break;

                    default:
                        query = child.orderByChild(q.orderBy);
                        break;
                }

                // Zero counts as unset because the int fields default to 0, so a limit of 0 is
                // never applied here.
                if(q.limitToFirst != 0) {
                    query = query.limitToFirst(q.limitToFirst);
                }

                if(q.limitToLast != 0) {
                    query = query.limitToLast(q.limitToLast);
                }

                if(q.startAt != null) {
                    // Numbers are always passed as doubles, so a long start of 5 is sent as 5.0.
                    // Any value that is neither Boolean nor Number is sent as its toString.
                    if(q.startAt instanceof Boolean) {
                        query = query.startAt((boolean) q.startAt);
                    }
                    else if(q.startAt instanceof Number) {
                        query = query.startAt(((Number)q.startAt).doubleValue());
                    }
                    else {
                        query = query.startAt(q.startAt.toString());
                    }
                }

                if(q.endAt != null) {
                    if(q.endAt instanceof Boolean) {
                        query = query.endAt((boolean) q.endAt);
                    }
                    else if(q.endAt instanceof Number) {
                        query = query.endAt(((Number)q.endAt).doubleValue());
                    }
                    else {
                        query = query.endAt(q.endAt.toString());
                    }
                }

                if(q.equalTo != null) {
                    if(q.equalTo instanceof Boolean) {
                        query = query.equalTo((boolean) q.equalTo);
                    }
                    else if(q.equalTo instanceof Number) {
                        query = query.equalTo(((Number)q.equalTo).doubleValue());
                    }
                    else {
                        query = query.equalTo(q.equalTo.toString());
                    }
                }

                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snap) {
                        // There is no exists check here, so an empty result yields an empty map
                        // rather than null. Because a HashMap is used, the query's ordering is not
                        // kept in the result.
                        HashMap<String, T> values = new HashMap<>();
                        for(DataSnapshot s : snap.getChildren()) {
                            String key = s.getKey();
                            Object obj = s.getValue();
                            // Each child is converted the same way as in getValue: an exact class
                            // match is stored as is, and anything else goes through the Gson round
                            // trip.
                            if(obj.getClass() == type) {
                                //noinspection unchecked
                                values.put(key, (T)obj);
                            }
                            else {
                                values.put(key, gson.fromJson(gson.toJson(obj), type));
                            }
                        }

                        if (callback != null) {
                            callback.onResponse(values, null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (callback != null) {
                            callback.onResponse(null, error != null ? error.toException() : null);
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.onResponse(null, t instanceof Exception ? (Exception) t : new Exception(t));
            }
        }
    }

    @Override
    public <T> boolean setValue(String childPath, T value, String timestampKey) {
        boolean result = false;
        try {
            if (init()) {
                DatabaseReference child = ref;
                if (childPath != null) {
                    child = ref.child(childPath);
                }

                // Objects become Gson maps, and when the result is a map it gets a
                // server-timestamp entry under timestampKey.
                Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                Task<Void> task = child.setValue(map);
                try {
                    Tasks.await(task);
                    result = task.isSuccessful();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    @Override
    public <T> void setValue(String childPath, T value, String timestampKey, final Callback1<Throwable> callback) {
        try {
            if(init()) {
                DatabaseReference child = ref;
                if(childPath != null) {
                    child = ref.child(childPath);
                }

                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                child.setValue(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (callback != null) {
                            // The callback gets null on success and the SDK error as an exception
                            // otherwise.
                            callback.invoke(error != null ? error.toException() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }

    @Override
    public <T> String addValue(String childPath, T value, String timestampKey) {
        String uniqueKey = null;
        try {
            if(init()) {
                DatabaseReference child = ref;
                if(childPath != null) {
                    child = ref.child(childPath);
                }

                DatabaseReference push = child.push();
                uniqueKey = push.getKey();
                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                Task<Void> task = push.setValue(map);
                try {
                    Tasks.await(task);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    uniqueKey = null;
                }
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }

        return uniqueKey;
    }

    @Override
    public <T> void addValue(String childPath, T value, String timestampKey, final FirebaseDataResponse<String> response) {
        try {
            if(init()) {
                DatabaseReference child = ref;
                if(childPath != null) {
                    child = ref.child(childPath);
                }

                DatabaseReference push = child.push();
                // The key is captured before the asynchronous write so the listener can hand it
                // back on success.
                final String uniqueKey = push.getKey();
                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                push.setValue(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (response != null) {
                            if (error != null) {
                                response.onResponse(null, error.toException());
                            } else {
                                response.onResponse(uniqueKey, null);
                            }
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (response != null) {
                response.onResponse(null, t instanceof Exception ? (Exception) t : new Exception(t));
            }
        }
    }

    @Override
    public void updateValue(String childPath, Map<String, Object> values, String timestampKey, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                // The timestamp goes into the caller's own map, so the caller sees the extra entry
                // afterwards. A read-only map makes put throw, and the catch reports that to the
                // callback.
                if (timestampKey != null) {
                    values.put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
                }
                DatabaseReference child = ref;
                if(childPath != null) {
                    child = ref.child(childPath);
                }

                // Values are not passed through convertValueForWrite, so each map value reaches
                // the SDK unchanged, and its keys are paths relative to child.
                child.updateChildren(values, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (callback != null) {
                            callback.invoke(error != null ? error.toException() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }

    @Override
    public void deleteValue(String childPath, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                DatabaseReference child = ref;
                if (childPath != null) {
                    child = ref.child(childPath);
                }

                // With a null childPath this removes everything under the database root.
                child.removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (callback != null) {
                            callback.invoke(error != null ? error.toException() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }

}
