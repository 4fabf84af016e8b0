/*
 * Dialogs are built in code for an activity. Every createDialog overload ends in build, which
 * stacks an optional icon, the message, optional content and a row of buttons. The values stored
 * through setFeature are read when each dialog is built: one reverses the button order, and two
 * more add an alternative button and a footer to the payment dialog. All buttons share one
 * listener, which tells them apart by the view ids that DialogFactory lists.
 */
package payment.network;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.network.FileUtils;

/**
 * Plain dialogs: a vertical column with the message, any content and a row of buttons.
 */
public class DefaultDialogFactory implements DialogFactory {
    private final Activity activity;
    /**
     * Keyed by the DialogFactory FEATURE_ constants. A value only affects dialogs created after it
     * is set.
     */
    private final Map<String, String> features = new HashMap<String, String>();

    public DefaultDialogFactory(Activity activity) {
        this.activity = activity;
    }

    public Dialog createDialog(String message) {
        // The empty array leaves an empty button row.
        return build(message, null, null, new String[0], null);
    }

    public Dialog createDialog(String message, View.OnClickListener listener) {
        return build(message, null, null, new String[] { FileUtils.getText(activity, "ok") }, listener);
    }

    public Dialog createDialog(String message, Drawable icon, View.OnClickListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView price = new TextView(activity);
        price.setId(8);
        content.addView(price);
        // Three labels, which build gives ids 4, 6 and 5.
        Dialog dialog = build(message, icon, content, new String[] { FileUtils.getText(activity, "ok"),
                FileUtils.getText(activity, "terms_and_conditions"), FileUtils.getText(activity, "no") }, listener);
        // The content's parent is the column that build created, so the views added here go below
        // the button row.
        LinearLayout column = (LinearLayout) content.getParent();
        // The price-choice button starts hidden and has no label; it shares the dialog listener
        // with the others.
        Button choose = button(7, "", listener);
        choose.setVisibility(View.GONE);
        column.addView(choose);
        String alt = features.get(FEATURE_ALT_BUTTON_TEXT);
        // TextUtils.isEmpty is also true for null, so a feature that was never set adds nothing.
        if (!TextUtils.isEmpty(alt)) {
            column.addView(button(11, alt, listener));
        }
        String footer = features.get(FEATURE_FOOTER_TEXT);
        if (!TextUtils.isEmpty(footer)) {
            TextView footerView = new TextView(activity);
            footerView.setText(footer);
            column.addView(footerView);
        }
        return dialog;
    }

    public Dialog createDialog(String message, String[] buttons, View.OnClickListener listener) {
        return build(message, null, null, buttons, listener);
    }

    public Dialog createDialog(String message, String[] buttons, View content, View.OnClickListener listener) {
        return build(message, null, content, buttons, listener);
    }

    public boolean hasBackButton() {
        return true;
    }

    public void setFeature(String key, String value) {
        features.put(key, value);
    }

    private Dialog build(String message, Drawable icon, View content, String[] buttons, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        // A window feature must be requested before setContentView, which is why this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // Padding of 12 dp, converted to pixels for this activity.
        int pad = FileUtils.dpToPx(activity, 12);
        column.setPadding(pad, pad, pad, pad);
        if (icon != null) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(icon);
            column.addView(image);
        }
        TextView text = new TextView(activity);
        text.setId(1);
        text.setText(message);
        column.addView(text);
        if (content != null) {
            column.addView(content);
        }
        LinearLayout row = new LinearLayout(activity);
        // The id follows the array position, so buttons may hold at most three entries.
        int[] ids = { 4, 6, 5 };
        // Only the exact string "true" reverses the order.
        boolean reverse = "true".equals(features.get(FEATURE_REVERSE_BUTTON_ORDER));
        for (int i = 0; i < buttons.length; i++) {
            // A null entry adds no button but still uses its slot's id: {"Yes", null, "No"} yields
            // ids 4 and 5.
            if (buttons[i] != null) {
                Button b = button(ids[i], buttons[i], listener);
                if (reverse) {
                    // Inserting at index 0 reverses the row: ok, info, no is shown as no, info,
                    // ok.
                    row.addView(b, 0);
                } else {
                    row.addView(b);
                }
            }
        }
        column.addView(row);
        dialog.setContentView(column);
        return dialog;
    }

    private Button button(int id, String label, View.OnClickListener listener) {
        Button b = new Button(activity);
        b.setId(id);
        b.setText(label);
        b.setOnClickListener(listener);
        return b;
    }
}
