package payment.network;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Single-choice rows: each name, with its text on a second line when there is one.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {
    public ChoiceAdapter(Context context, String[] names, String[] texts) {
        super(context, android.R.layout.simple_list_item_single_choice);
        // Texts must be at least as long as names; a null text keeps that row to one line.
        for (int i = 0; i < names.length; i++) {
            add(texts[i] == null ? names[i] : names[i] + "\n" + texts[i]);
        }
    }
}
