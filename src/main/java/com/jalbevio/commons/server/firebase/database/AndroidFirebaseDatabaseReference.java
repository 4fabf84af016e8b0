package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.google.a.f;
import com.google.android.gms.c.i;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.d;
import com.google.firebase.database.j;
import com.google.firebase.database.m;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.robovm.pods.Callback1;

/**
 * Firebase database access through the platform SDK. Each call resolves a child of the root
 * reference and reports results through callbacks or, for the blocking variants, return values.
 */
public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {
    /**
     * While false, init never creates the database reference, so every operation returns early and
     * no callback is ever invoked.
     */
    public static boolean UNLOCKED = false;
    private f gson;

    private final String databaseUrl;
    private com.google.firebase.database.f database;
    private d ref;

    AndroidFirebaseDatabaseReference(String url) {
        gson = new f();
        databaseUrl = url;
    }

    /**
     * Fetches the database for the configured URL on every call while UNLOCKED is set. Returns
     * whether a root reference is available, so callers skip the operation when it is not.
     */
    private boolean init() {
        if(UNLOCKED) {
            database = com.google.firebase.database.f.a(databaseUrl);
            ref = database.a();
        }

        return ref != null;
    }

    @Override
    public void setAuthToken(String token) {}

    @Override
    public <T> void getValue(String childPath, final Class<T> type, final FirebaseDataResponse<T> callback) {
        try {
            if(init()) {
                d child = ref;
                if (childPath != null) {
                    child = ref.a(childPath);
                }
                child.a(new m() {
                    @Override
                    public void onDataChange(a_2 snap) {
                        if (callback != null) {
                            Object obj = snap.b();
                            if (obj != null && snap.a()) {
                                // Values whose runtime class is exactly the requested type are
                                // passed through. Anything else goes through a JSON round trip, so
                                // a Map from the snapshot becomes an instance of the type.
                                if (obj.getClass() == type) {
                                    //noinspection unchecked
                                    callback.onResponse((T) obj, null);
                                } else {
                                    obj = gson.a(gson.a(obj), type);
                                    //noinspection unchecked
                                    callback.onResponse((T) obj, null);
                                }
                            } else {
                                callback.onResponse(null, null);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(b_2 error) {
                        if (callback != null) {
                            callback.onResponse(null, error != null ? error.b() : null);
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> void query(String childPath, FirebaseDatabaseQuery q, final Class<T> type, final FirebaseDataResponse<Map<String, T>> callback) {
        try {
            if(init()) {
                d child = ref;
                if (childPath != null) {
                    child = ref.a(childPath);
                }

                j query;
                // The three special names select key, value or priority ordering. Any other string
                // is treated as a child name to order by.
                switch (q.orderBy) {
                    case FirebaseDatabaseQuery.KEY:
                        query = child.e();
                        break;

                    case FirebaseDatabaseQuery.VALUE:
                        query = child.f();
                        break;

                    case FirebaseDatabaseQuery.PRIORITY:
                        query = child.d();
                        break;

                    default:
                        query = child.e(q.orderBy);
                        break;
                }

                // A value of zero means unset, so a limit of zero cannot be requested. If both
                // limits are set, limitToLast is applied after limitToFirst.
                if(q.limitToFirst != 0) {
                    query = query.a(q.limitToFirst);
                }

                if(q.limitToLast != 0) {
                    query = query.a(q.limitToLast);
                }

                if(q.startAt != null) {
                    if(q.startAt instanceof Boolean) {
                        query = query.a((boolean) q.startAt);
                    }
                    else if(q.startAt instanceof Number) {
                        query = query.a(((Number)q.startAt).doubleValue());
                    }
                    else {
                        query = query.b(q.startAt.toString());
                    }
                }

                if(q.endAt != null) {
                    if(q.endAt instanceof Boolean) {
                        query = query.b((boolean) q.endAt);
                    }
                    else if(q.endAt instanceof Number) {
                        query = query.b(((Number)q.endAt).doubleValue());
                    }
                    else {
                        query = query.c(q.endAt.toString());
                    }
                }

                if(q.equalTo != null) {
                    if(q.equalTo instanceof Boolean) {
                        query = query.c((boolean) q.equalTo);
                    }
                    else if(q.equalTo instanceof Number) {
                        query = query.c(((Number)q.equalTo).doubleValue());
                    }
                    else {
                        query = query.d(q.equalTo.toString());
                    }
                }

                query.a(new m() {
                    @Override
                    public void onDataChange(a_2 snap) {
                        // Child values are converted one by one. A child whose value is null would
                        // throw here, because getClass is called on the value without a check.
                        HashMap<String, T> values = new HashMap<>();
                        for(a_2 s : snap.e()) {
                            String key = s.d();
                            Object obj = s.b();
                            if(obj.getClass() == type) {
                                //noinspection unchecked
                                values.put(key, (T)obj);
                            }
                            else {
                                values.put(key, gson.a(gson.a(obj), type));
                            }
                        }

                        if (callback != null) {
                            callback.onResponse(values, null);
                        }
                    }

                    @Override
                    public void onCancelled(b_2 error) {
                        if (callback != null) {
                            callback.onResponse(null, error != null ? error.b() : null);
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> boolean setValue(String childPath, T value, String timestampKey) {
        boolean result = false;
        try {
            if (init()) {
                d child = ref;
                if (childPath != null) {
                    child = ref.a(childPath);
                }

                // Non-string values are flattened to maps. When timestampKey is given, it receives
                // the server timestamp placeholder.
                Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                com.google.android.gms.c.f<Void> task = child.a(map);
                try {
                    // Blocks the calling thread until the write finishes.
                    i.a(task);
                    result = task.b();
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
                d child = ref;
                if(childPath != null) {
                    child = ref.a(childPath);
                }

                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                child.a(map, new d.a_2() {
                    @Override
                    public void onComplete(b_2 error, d ref) {
                        if (callback != null) {
                            callback.invoke(error != null ? error.b() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> String addValue(String childPath, T value, String timestampKey) {
        String uniqueKey = null;
        try {
            if(init()) {
                d child = ref;
                if(childPath != null) {
                    child = ref.a(childPath);
                }

                d push = child.a();
                // The key is generated locally before the write is sent, so the async variant can
                // report it on completion.
                uniqueKey = push.c();
                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                com.google.android.gms.c.f<Void> task = push.a(map);
                try {
                    i.a(task);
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
                d child = ref;
                if(childPath != null) {
                    child = ref.a(childPath);
                }

                d push = child.a();
                final String uniqueKey = push.c();
                final Object map = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
                push.a(map, new d.a_2() {
                    @Override
                    public void onComplete(b_2 error, d ref) {
                        if (response != null) {
                            if (error != null) {
                                response.onResponse(null, error.b());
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
        }
    }

    /**
     * Mutates the caller's map when timestampKey is set, adding the server timestamp entry before
     * the update is sent.
     */
    @Override
    public void updateValue(String childPath, Map<String, Object> values, String timestampKey, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                if (timestampKey != null) {
                    values.put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
                }
                d child = ref;
                if(childPath != null) {
                    child = ref.a(childPath);
                }

                child.a(values, new d.a_2() {
                    @Override
                    public void onComplete(b_2 error, d ref) {
                        if (callback != null) {
                            callback.invoke(error != null ? error.b() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void deleteValue(String childPath, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                d child = ref;
                if (childPath != null) {
                    child = ref.a(childPath);
                }

                child.a(new d.a_2() {
                    @Override
                    public void onComplete(b_2 error, d ref) {
                        if (callback != null) {
                            callback.invoke(error != null ? error.b() : null);
                        }
                    }
                });
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }

}
