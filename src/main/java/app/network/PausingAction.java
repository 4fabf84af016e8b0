/*
 * Shows a text to the user through the status listener and has no other effect: fetch wraps the
 * text in a Response2 and passes it to onError. It can be built from its action element in XML or
 * from extras, where the text travels under the URL key.
 */
package app.network;

import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;

import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentService;

/**
 * "ui_dialog" action: shows its text and waits until the user closes it.
 */
public class PausingAction implements UiAction {
    private final String name;
    private final String text;

    public PausingAction(Bundle b) {
        name = b.getString("com.fortumo.android.bundle.NAME");
        text = b.getString("com.fortumo.android.bundle.URL");
    }

    /** Reads &lt;action type="ui_dialog" name="" text=""/&gt; up to its end tag. */
    public PausingAction(XmlPullParser xpp) throws IOException, XmlPullParserException {
        name = xpp.getAttributeValue(null, "name");
        text = xpp.getAttributeValue(null, "text");
        // Skips any child content until the end tag at the starting depth; for a self-closing
        // element the first next() already returns that end tag, so the loop stops at once.
        for (int depth = xpp.getDepth(), e = xpp.next(); !(e == XmlPullParser.END_TAG && xpp.getDepth() == depth); e = xpp.next()) {
            // The loop also stops at the end of the document, so a truncated element does not loop
            // forever.
            if (e == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) {
        // Whether this waits for the user depends on the listener's onError.
        listener.onError(new Response2(name, text, null, null));
    }

    @Override
    public void setCallback(MessageFilter callback) {
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.TYPE", "ui_dialog");
        b.putString("com.fortumo.android.bundle.NAME", name);
        b.putString("com.fortumo.android.bundle.URL", text);
        return b;
    }
}
