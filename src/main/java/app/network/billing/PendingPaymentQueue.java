/*
 * Copies the records waiting on billing (status 1) from the messages table into a separate
 * SharedPreferences file. rebuildQueue fills that file: it clears it, then writes a count and, for
 * each index, the row id, confirm code, reference code and opt-in MT pattern. loadPendingPayments
 * reads the ids back and loads each record by id, so it reflects only the most recent rebuild.
 */
package app.network.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.Preferences;

import java.util.List;

public class PendingPaymentQueue {
    private Context context;

    public PendingPaymentQueue(Context context) {
        this.context = context;
    }

    public int getPendingCount() {
        SharedPreferences pendingPref = context.getSharedPreferences("com.fortumo.android.PREFS_PENDING", 0);
        // Returns 0 until rebuildQueue has run at least once.
        return pendingPref.getInt("count", 0);
    }

    public Message[] loadPendingPayments() {
        SharedPreferences pendingPref = context.getSharedPreferences("com.fortumo.android.PREFS_PENDING", 0);
        int count = pendingPref.getInt("count", 0);
        // The array length equals the stored count. A slot is null when its id key is missing
        // (read as -1) or its row no longer exists, because findById returns null in both cases.
        Message[] list = new Message[count];
        if (count > 0) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).openDatabase();
            for (int i = 0; i < list.length; i++) {
                list[i] = Message.findById(db, pendingPref.getLong("id" + i, -1));
            }
            DatabaseHelper.getInstance(context).closeDatabase();
        }
        return list;
    }

    public void rebuildQueue() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).openDatabase();
        // Status 1 is the NOTCONFIRMED value that applyStatusString assigns; confirmed or failed
        // records are left out.
        List messages = Message.findBillingPending(db);
        DebugLog.logger.info("Rebuilding PendingPaymentQueue - " + messages.size() + " payments pending.");
        DatabaseHelper.getInstance(context.getApplicationContext()).closeDatabase();
        SharedPreferences pendingPref = context.getSharedPreferences("com.fortumo.android.PREFS_PENDING", 0);
        SharedPreferences.Editor editor = pendingPref.edit();
        // Clearing first removes keys left by an earlier, longer queue, which would otherwise
        // remain past the new count.
        editor.clear();
        editor.putInt("count", messages.size());
        for (int i = 0; i < messages.size(); i++) {
            Message message = (Message) messages.get(i);
            editor.putLong("id" + i, message.getMessageId());
            editor.putString("confirm" + i, message.getConfirmCode());
            editor.putString("error" + i, message.getReferenceCode());
            editor.putString("optin" + i, message.getOptinMtPattern());
            // These two keys carry no index, so each pass overwrites them; the patterns of the
            // last pending record are the ones that remain.
            editor.putString("confirm_pattern", message.getConfirmPattern());
            editor.putString("failed_pattern", message.getFailedPattern());
        }
        Preferences.commit(editor);
    }
}
