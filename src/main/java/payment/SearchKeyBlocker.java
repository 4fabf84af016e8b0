/*
 * Key listener for dialogs that consumes the search key by returning true, so the dialog does not
 * act on it; every other key returns false and is handled normally.
 */
package payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.network.DebugLog.Logger;

// don't allow SEARCH button
final class SearchKeyBlocker implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        
        if( keyCode == KeyEvent.KEYCODE_SEARCH ) {
            Logger.error("KEYCODE_SEARCH button is disabled.");
            result = true;
        }
        
        return result; 
    }
}
