/*
 * Builds PaymentProvider actions from one of two sources: a Bundle whose type key picks the class,
 * or an XmlPullParser positioned on an action element. The XML route reads the attributes each
 * type needs and then walks the element's children. Params children become MessageFilter objects,
 * which are attached to the action once all children are read. Actions children are parsed
 * recursively through parseAction into a nested list. Each child loop reads events until the first
 * END_TAG at its level, so every parser call leaves the stream on the closing tag of the element
 * it was given, and the caller resumes from there.
 */
package app.network.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.network.BlockingAction;
import app.network.DcbEvent;
import app.network.DebugLog;
import app.network.MoAction;
import app.network.PausingAction;
import app.network.PaymentAction;
import app.network.PredefinedAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionFactory {

    /**
     * Generate PaymentProvider action from bundle parameters
     *
     * @param context            application context
     * @param paymentService     instance of service
     * @param action_extras      action extras
     */
    public static PaymentProvider createAction(
            Context context, PaymentService paymentService, Bundle action_extras) {
        PaymentProvider  action;
        // The type is matched case-insensitively. A missing key gives null, which matches no
        // branch and ends in the IllegalArgumentException below. Only this Bundle path maps
        // trigger to DcbEvent; parseAction has no trigger branch.
        String actionType = action_extras.getString("com.fortumo.android.bundle.TYPE");

        if ("http_request".equalsIgnoreCase(actionType)) {
            action = new HttpAction(context, paymentService, action_extras);
        } else if ("payment".equalsIgnoreCase(actionType)) {
            action = new PaymentAction(action_extras);
        } else if ("trigger".equalsIgnoreCase(actionType)) {
            action = new DcbEvent(context, paymentService, action_extras);
        } else if ("mo".equalsIgnoreCase(actionType)) {
            action = new MoAction(context, paymentService, action_extras);
        } else if ("ui_prompt".equalsIgnoreCase(actionType)) {
            action = new BlockingAction(context, paymentService, action_extras);
        } else if ("ui_dialog".equalsIgnoreCase(actionType)) {
            action = new PausingAction(action_extras);
        } else if ("ui_predefined".equalsIgnoreCase(actionType)) {
            action = new PredefinedAction(context, paymentService, action_extras);
        } else {
            throw new IllegalArgumentException("xpp contains an unknown action");
        }
          
        return action;
    }

    /**
     * Top-level entry for XML. It uses response type 1 as the default, the same value
     * parseResponseType gives for DCB_XML, whereas actions nested under an actions element default
     * to 3, the CCB_XML value.
     */
    public static PaymentProvider createActionFromXml(Context context, PaymentService paymentService,
        XmlPullParser xpp) {
        return parseAction(context, paymentService, xpp, 1);
    }

    public static PaymentProvider parseAction(Context context, PaymentService paymentService,
                    XmlPullParser xpp, int defaultReponseType) {
        // The shared locals hold different attributes per type; for example, text holds the
        // response attribute for http_request but the shortcode for mo.
        String name = null, url, method, text, label, errorLabel, message, param, pattern, actionType;
        boolean remember = true;
        int responseType, inputType;

        actionType = xpp.getAttributeValue(null, "type");
        PaymentProvider action = null;
        List<PaymentProvider.MessageFilter> filters = null;
        List<PaymentProvider> nestedActions = null;

        if ("http_request".equalsIgnoreCase(actionType)) {
            url = xpp.getAttributeValue(null, "url");
            method = xpp.getAttributeValue(null, "method");
            name = xpp.getAttributeValue(null, "name");
            text = xpp.getAttributeValue(null, "response");
            responseType = parseResponseType(text, defaultReponseType);
            action = new HttpAction(context, paymentService, url, method, name, responseType);
        } else if ("payment".equalsIgnoreCase(actionType)) {
            name = xpp.getAttributeValue(null, "name");
            url = xpp.getAttributeValue(null, "status");
            action = new PaymentAction(name, url);
        } else if ("mo".equalsIgnoreCase(actionType)) {
            name = xpp.getAttributeValue(null, "name");
            text = xpp.getAttributeValue(null, "shortcode");
            param = xpp.getAttributeValue(null, "content");
            action = new MoAction(name, text, param);
        } else if ("ui_prompt".equalsIgnoreCase(actionType)) {
            name = xpp.getAttributeValue(null, "name");
            param = xpp.getAttributeValue(null, "param");
            pattern = xpp.getAttributeValue(null, "pattern");
            label = xpp.getAttributeValue(null, "label");
            errorLabel = xpp.getAttributeValue(null, "error_label");
            message = xpp.getAttributeValue(null, "display_error");
            // remember starts true and changes only when the attribute is non-empty.
            // Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" turn
            // it off.
            text = xpp.getAttributeValue(null, "remember");
            if (!TextUtils.isEmpty(text)) {
                remember = Boolean.parseBoolean(text);
            }
            text = xpp.getAttributeValue(null, "input_type");
            // input_type falls back to 1 both when absent and when not an integer. "abc" logs an
            // error and gives 1, while "3" gives 3.
            if (TextUtils.isEmpty(text)) {
                inputType = 1;
            } else {
                try {
                    inputType = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    inputType = 1;
                    DebugLog.Logger.error("invalid inputType:" + text, nfe);
                }
            }
            action = new BlockingAction(name, param, pattern, label, errorLabel, message, remember,
                    inputType);
        } else if ("ui_dialog".equalsIgnoreCase(actionType)) {
            // A dialog returns straight away, so the child loop and filter attachment below never
            // run for it. If construction throws, the error is logged and control falls through to
            // the child loop with action still null, so the method returns null.
            try {
                return new PausingAction(xpp);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } else if ("ui_predefined".equalsIgnoreCase(actionType)) {
            name = xpp.getAttributeValue(null, "name");
            // The list handed to PredefinedAction is the same one the actions branch below fills,
            // because nestedActions is then non-null and is not replaced.
            nestedActions = new ArrayList<PaymentProvider>();
            action = new PredefinedAction(name, nestedActions);
        } else
            throw new IllegalArgumentException("xpp contains an unknown action " + actionType);

        try {
            int eventType;
            // Reads children until the element's END_TAG. Only params and actions start tags are
            // handled and other start tags are passed over. The first END_TAG reached at this
            // level ends the loop.
            eventType = xpp.next();
            while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equalsIgnoreCase("params")) {
                            if (filters == null) {
                                filters = new ArrayList<PaymentProvider.MessageFilter>();
                            }
                            parseParams(context, paymentService, xpp, filters);
                        } else if (xpp.getName().equalsIgnoreCase("actions")) {
                            if (nestedActions == null) {
                                nestedActions = new ArrayList<PaymentProvider>();
                            }
                            parseNestedActions(context, paymentService, xpp, nestedActions);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Any parse error among the children is only logged. The action built from the
            // attributes is still returned, with whatever filters were collected before the error.
            DebugLog.Logger.warn("ActionFactory.getAction: " + e.getMessage());
        }
        // Filters are attached one call at a time in document order, and only after every child
        // has been read.
        if (action != null && filters != null) {
            for (PaymentProvider.MessageFilter filter : filters) {
                action.setCallback(filter);
            }
        }

        return action;
    }

    /**
     * Adds one action per action child, each parsed with default response type 3, and stops at the
     * closing tag of the actions element.
     */
    private static void parseNestedActions(Context context, PaymentService paymentService,
            XmlPullParser xpp, List<PaymentProvider> nestedActions) throws IOException,
            XmlPullParserException {
        int eventType;
        eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equalsIgnoreCase("action")) {
                        nestedActions.add(parseAction(context, paymentService, xpp, 3));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
    }

    /**
     * Hands each param child to parseParam, which consumes that child through its own END_TAG, so
     * this loop next sees the following sibling or the closing params tag.
     */
    private static void parseParams(Context context, PaymentService paymentService,
            XmlPullParser xpp, List<PaymentProvider.MessageFilter> filters) throws IOException,
            XmlPullParserException {
        int eventType;
        eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equalsIgnoreCase("param")) {
                        parseParam(context, paymentService, xpp, filters);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
    }

    private static void parseParam(Context context, PaymentService paymentService,
            XmlPullParser xpp, List<PaymentProvider.MessageFilter> filters) throws IOException,
            XmlPullParserException {
        String name, value, mandatory, regex;
        boolean isMandatory;
        Pattern pattern = null;
        name = xpp.getAttributeValue(null, "name");
        value = xpp.getAttributeValue(null, "value");
        mandatory = xpp.getAttributeValue(null, "required");
        regex = xpp.getAttributeValue(null, "regex");
        // A regex that fails to compile is dropped silently, leaving the filter without a pattern
        // just as when the attribute is absent.
        if (!TextUtils.isEmpty(regex)) {
            try {
                pattern = Pattern.compile(regex);
            } catch (PatternSyntaxException pse) {
                pattern = null;
            }
        }
        // required is true only for the text "true" in any case; an absent attribute or any other
        // value makes the filter optional.
        isMandatory = (mandatory != null && Boolean.parseBoolean(mandatory));

        PaymentProvider.MessageFilter filter = new PaymentProvider.MessageFilter(name, value, isMandatory, pattern);
        filters.add(filter);

        int eventType;
        // Drains the rest of the param element up to its first END_TAG, so for an empty param
        // element the loop ends at once on that element's own closing tag.
        eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
    }

    /**
     * Generate trigger action from xml
     */
    public static DcbEvent parseDialogAction(XmlPullParser xpp) {
        // Reads only the type and pattern attributes and does not advance the parser, unlike
        // parseAction.
        String eventType = xpp.getAttributeValue(null, "type");
        String eventPattern = xpp.getAttributeValue(null, "pattern");
        DcbEvent action = new DcbEvent(eventType, eventPattern);
        return action;
    }
    
    /**
     * Maps the response attribute case-insensitively: "ccb_xml" gives 3, "DCB_XML" gives 1 and
     * "unknown" gives 0. Null or any other text, such as "json", keeps the caller's default.
     */
    private static int parseResponseType(String text, int defaultResponseType) {
        int responseType = defaultResponseType;
        if ("DCB_XML".equalsIgnoreCase(text)) {
            responseType = 1;
        } else if ("CCB_XML".equalsIgnoreCase(text)) {
            responseType = 3;
        } else if ("UNKNOWN".equalsIgnoreCase(text)) {
            responseType = 0;

        }
        return responseType;
    }
}
