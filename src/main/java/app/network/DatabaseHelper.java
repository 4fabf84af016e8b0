package app.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database with its one table, messages. One helper per process; each openDatabase is
 * paired with a closeDatabase, and the database closes when the last user lets go.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One per process. It is built on the application context, so holding it keeps no activity
     * alive.
     */
    private static DatabaseHelper instance;
    private int openCount;

    private DatabaseHelper(Context context) {
        super(context, "payments.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT, app_id TEXT,"
                + " user_id TEXT, shortcode TEXT, keyword TEXT, pricecode TEXT, product TEXT, service_name TEXT,"
                + " billing_status INTEGER, optin_status INTEGER, optin_keyword TEXT, optin_mtpattern TEXT,"
                + " optin_mopattern TEXT, optin_shortcode TEXT, created_at INTEGER, updated_at INTEGER,"
                + " product_type INTEGER, credit_name TEXT, credit_amount TEXT, price_currency TEXT,"
                + " price_amount TEXT, confirm_pattern TEXT, failed_pattern TEXT, sku TEXT, request_id TEXT)");
    }

    /**
     * With version 1 and an empty onUpgrade, an existing table is never altered. A changed
     * onCreate reaches only new installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every call must be paired with one closeDatabase. The count decides when the database really
     * closes.
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        // Extra closes at count 0 do nothing, so the count never goes below zero.
        if (openCount > 0 && --openCount == 0) {
            super.close();
        }
    }

    /** Lets go of this user's hold, like closeDatabase; the database stays open for the others. */
    @Override
    public synchronized void close() {
        closeDatabase();
    }
}
