package payment.network;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Makes the purchase screen's dialogs. Buttons carry view ids: 4 accept, 5 decline or back,
 * 6 info, 7 price choice, 11 alternative flow; the message view of a plain dialog is id 1 and
 * the price text of the payment dialog id 8. buttons[0], [1] and [2] become ids 4, 6 and 5.
 */
public interface DialogFactory {
    /**
     * Keys for setFeature, prefixed with the interface name to keep them apart from other keys.
     */
    String FEATURE_FOOTER_TEXT = "DialogFactory.FEATURE_FOOTER_TEXT";
    String FEATURE_ALT_BUTTON_TEXT = "DialogFactory.FEATURE_ALT_BUTTON_TEXT";
    String FEATURE_REVERSE_BUTTON_ORDER = "DialogFactory.FEATURE_REVERSE_BUTTON_ORDER";

    Dialog createDialog(String message);

    Dialog createDialog(String message, View.OnClickListener listener);

    Dialog createDialog(String message, Drawable icon, View.OnClickListener listener);

    /**
     * Buttons map by position: [0] to id 4, [1] to 6, [2] to 5, so a two-entry array gives accept
     * and info but no decline.
     */
    Dialog createDialog(String message, String[] buttons, View.OnClickListener listener);

    Dialog createDialog(String message, String[] buttons, View content, View.OnClickListener listener);

    boolean hasBackButton();

    void setFeature(String key, String value);
}
