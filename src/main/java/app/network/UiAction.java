/*
 * Declares no members beyond PaymentProvider; PredefinedAction implements it.
 */
package app.network;

import app.network.billing.PaymentProvider;

public interface UiAction extends PaymentProvider {
}
