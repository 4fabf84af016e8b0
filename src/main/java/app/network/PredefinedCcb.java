package app.network;

import java.util.Map;

import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

/**
 * The form of a ui_predefined action: its collected parameters as fields and its actions as
 * buttons.
 */
public class PredefinedCcb extends Response2 {
    /**
     * The service's name becomes the form's message.
     */
    public PredefinedCcb(PaymentService service, String name, Map params, Map<String, PaymentProvider> actions) {
        super(name, service.getName(), params, actions);
    }
}
