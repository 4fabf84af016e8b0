/*
 * Runs a purchase flow in a translucent activity whose screens are all managed dialogs. onCreate
 * reads purchase parameters from intent extras or saved state, binds PaymentService, and
 * re-attaches a fetcher kept across a configuration change. Fetch callbacks pick the dialog
 * sequence by payment mode: mode 3 opens a web widget session, mode 4 goes straight to processing
 * with a built message, and other modes show the logo dialog or confirm after a short delay. A
 * failed fetch falls back to the web widget when the device is online, otherwise it reports
 * failure. The fields service, message, response, paymentIndex and instanceId are shared across
 * these steps, and results go out both through setResult and through a status broadcast.
 */
package payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import payment.network.ChoiceAdapter;
import app.network.DatabaseHelper;
import payment.network.DefaultDialogFactory;
import app.network.DeviceUtils;
import payment.network.DialogFactory;
import app.network.FileUtils;
import app.network.HttpRequester;
import app.network.NetworkException;
import app.network.Preferences;
import app.network.ProductInfo;
import app.network.ProductNames;
import app.network.Response2;
import payment.network.ResponseFactory;
import app.network.DebugLog.Logger;
import app.network.billing.HttpAction;
import app.network.billing.Message;
import app.network.billing.PaymentCallback;
import app.network.billing.PaymentDetails;
import app.network.billing.PaymentListener;
import app.network.billing.PendingPaymentQueue;
import app.network.billing.ServiceFetcher;
import app.network.billing.WebWidget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static app.network.DebugLog.debug;
import static app.network.DebugLog.warn;

/**
 * Receives fetch results through onServiceFetched and onFetchFailed, and payment progress through
 * onMessageStatus, onMessageUpdate, onResult and onError. Each screen is an int dialog id built in
 * onCreateDialog and refreshed in onPrepareDialog, so showDialog reuses a cached dialog until
 * removeDialog drops it.
 */
public class PaymentActivity
		extends Activity
        implements PaymentListener.StatusListener, ServiceFetcher.FetcherListener {

	/**
	 * Dialog ids passed to showDialog and removeDialog; onCreateDialog maps each id to its builder
	 * and hands unknown ids to the superclass.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_ACTION = 1;
	private static final int DIALOG_LOGO = 2;
	private static final int DIALOG_PROCESSING = 3;
	private static final int DIALOG_TERMS_AND_ACCEPT = 4;
	private static final int DIALOG_PRICE = 5;
	private static final int DIALOG_PRICE_SELECTOR = 6;
	private static final int DIALOG_INFO = 7;
	private static final int DIALOG_MESSAGE = 8;
	private static final int DIALOG_PAYMENT_FAILED = 9;
	private static final int DIALOG_WEBWIDGET = 13;
	private static final int DIALOG_CC_CARD_STATE = 16;
    /**
     * The display string, service id and app secret keys serve both as intent extra names and as
     * keys in the saved instance state bundle.
     */
    private static final String EXTRA_DISPLAY_STRING = "com.fortumo.android.extra.DISPLAY_STRING";
	private static final String EXTRA_PRICE_AMOUNT = "com.fortumo.android.extra.PRICE_AMOUNT";
	private static final String EXTRA_PRICE_CURRENCY = "com.fortumo.android.extra.PRICE_CURRENCY";
	private static final String EXTRA_PRODUCT_NAME = "com.fortumo.android.extra.PRODUCT_NAME";
	private static final String EXTRA_PRODUCT_TYPE = "com.fortumo.android.extra.PRODUCT_TYPE";
	private static final String EXTRA_CREDITS_MULTIPLIER = "com.fortumo.android.extra.CREDITS_MULT";
	private static final String EXTRA_UI_PREFS_FINISH_KEY = "com.fortumo.android.extra.UI_FINISH_KEY";
	private static final String EXTRA_SERVICE_ID = "com.fortumo.android.extra.SERVICE_ID";
	private static final String EXTRA_APP_SECRET = "com.fortumo.android.extra.APP_SECRET";
	private static final String EXTRA_LOGO_RESOURCE_ID = "com.fortumo.android.extra.LOGO_RESOURCE_ID";
	private static final String EXTRA_SERVICE = "com.fortumo.android.extra.SERVICE";
	/**
	 * Extras placed on the result intent by reportSuccess, reportCancel and reportFailure.
	 */
	private static final String EXTRA_RESULT_BILLINGSTATUS = "com.fortumo.android.result.BILLINGSTATUS";
	private static final String EXTRA_RESULT_PRODUCT_NAME = "com.fortumo.android.result.PRODUCT_NAME";
	private static final String EXTRA_RESULT_SERVICE_ID = "com.fortumo.android.result.SERVICE_ID";
	private static final String PREFS_NAME = "com.fortumo.android.PREFS";
	/**
	 * productType defaults to 0, which the statistics in onCreate record as consumable.
	 */
	private static final int PRODUCT_TYPE_NON_CONSUMABLE = 1;
	/**
	 * Billing status values written to the result intent and broadcast: 4 when charged, 0 when
	 * failed or canceled.
	 */
	private static final int MESSAGE_STATUS_CHARGED = 4;
	private static final int MESSAGE_STATUS_FAILED_CANCELED = 0;
	private Handler handler;
	String appSecret;
	String serviceId;
    String displayString;
	private String priceAmount;
	private String priceCurrency;
	private double multiplier;
	String productName;
	int productType;
	Response2 response;
	app.network.billing.PaymentService service;
	Message message = null;
	private String finishKey;
	/**
	 * Static, so it is shared by every instance in the process; each onCreate takes the next value
	 * even when a retained instanceId later overwrites it.
	 */
	private static int instanceCounter = 1; // serves as request id
	/**
	 * Compared with paymentInstance in onMessageStatus to ignore updates meant for other requests.
	 * reportPaymentAccepted sets it to 0 before dispatching the purchase.
	 */
	int instanceId;
	/**
	 * Index into the service's price list; onServiceFetched sets it to priceCount - 2, clamped at
	 * 0, for virtual credit sales, and it is saved with the service.
	 */
	int paymentIndex = 0;
	private DialogFactory dialogFactory;
	String[] processingMessages;
    PaymentCallback serviceFetcher;
    /**
     * While this is null, buildMessage, reportPaymentAccepted and tearDown skip their work, and
     * resumeOrCancel falls back to reportCancel.
     */
    PaymentService paymentService;
	/**
	 * Set once reportSuccess or reportCancel has broadcast a status, or by resumeOrCancel when
	 * there is no finishKey; after that those two methods only set the result and finish.
	 */
	private boolean resultReported = false;

	/**
	 * The theme and the window background are set before super.onCreate so the window is built
	 * translucent, with a black dim whose alpha is 0xC1 of 0xFF. Restoration reads two sources:
	 * the saved-state bundle (after process death or recreation) and the retained object from a
	 * configuration change, which takes precedence for the fetcher, message and instanceId.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xC1000000));

		super.onCreate(savedInstanceState);

		Logger.info("MpActivity.onCreate");

		Statistics.startSession(this);

		instanceId = instanceCounter++;

		FileUtils.initialize(this);
		FileUtils.applyLocale(this);

		dialogFactory = new DefaultDialogFactory(this);

		try {
			handler = new Handler();
			// The saved display string is preferred because buildMessage may fill it from the
			// price currency after launch, and that value must survive recreation.
			if (savedInstanceState != null) {
				displayString = savedInstanceState.getString(EXTRA_DISPLAY_STRING);
			}
			if (displayString == null) {
				displayString = getIntent().getStringExtra(EXTRA_DISPLAY_STRING);
			}
			priceAmount = getIntent().getStringExtra(EXTRA_PRICE_AMOUNT);
			priceCurrency = getIntent().getStringExtra(EXTRA_PRICE_CURRENCY);
			productName = getIntent().getStringExtra(EXTRA_PRODUCT_NAME);
			productType = getIntent().getIntExtra(EXTRA_PRODUCT_TYPE, 0);
			multiplier = getIntent().getDoubleExtra(EXTRA_CREDITS_MULTIPLIER, 1.0);
			finishKey = getIntent().getStringExtra(EXTRA_UI_PREFS_FINISH_KEY);
			if (savedInstanceState != null) {
				// try to restore
				fetching = savedInstanceState.getBoolean(KEY_FETCHING);
				// Restores fetch state, credentials, the parsed service and the selected price
				// index written by onSaveInstanceState.
				fetchingErrorCode = savedInstanceState.getInt(KEY_FETCHING_ERROR_CODE, 0);
				serviceId = savedInstanceState.getString(EXTRA_SERVICE_ID);
				appSecret = savedInstanceState.getString(EXTRA_APP_SECRET);

				Bundle serviceData = savedInstanceState.getBundle(BUNDLE_SERVICE);
				if (serviceData != null) {
					service = new app.network.billing.PaymentService(this, serviceData);
				}

				paymentIndex = savedInstanceState.getInt(KEY_PAY_OPTION_INDEX);

				Bundle actionDialogData = savedInstanceState.getBundle(BUNDLE_ACTION_DIALOG_BUILDER);
				if (actionDialogData != null) {
					// Rebuilt after the service because ResponseFactory.create receives the
					// restored service, which stays null if no service bundle was saved.
					response = ResponseFactory.create(this, service, actionDialogData);
				}
			}

			Statistics.addParam("product name", productName);
			Statistics.addParam("product type", productType == 0 ? "consumable" : "non-consumable");
			Statistics.addParam("price amount", priceAmount);
			Statistics.addParam("price currency", priceCurrency);
			Statistics.addParam("display string", displayString);
			Statistics.addParam("multiplier", Double.toString(multiplier));

			// BIND_AUTO_CREATE starts PaymentService if needed; onDestroy always unbinds this
			// connection.
			bindService(new Intent(this, PaymentService.class), serviceConnection, BIND_AUTO_CREATE);

			// Holds the RetainedState returned by onRetainNonConfigurationInstance of the previous
			// instance, such as after a rotation.
			Object previousState = getLastNonConfigurationInstance();
			if (previousState != null && previousState instanceof RetainedState) {

				RetainedState retainedState = (RetainedState) previousState;

				// restore fetcher and message from the previous instance (e.g. on screen rotation)

				Logger.info("Resuming from lastNonConfInstance: ");
				Logger.info("serviceFetcher null? " + (retainedState.fetcher == null));
				Logger.info("message null? " + (retainedState.message == null));

				if (retainedState.fetcher != null) {
					serviceFetcher = retainedState.fetcher;
					// Re-points the running fetcher's callbacks at this new instance so its result
					// is not delivered to the destroyed one.
					serviceFetcher.onStatusChanged(this);
				}
				message = retainedState.message;
				// Keeping the old instanceId lets onMessageStatus still accept updates for the
				// request the previous instance started.
				instanceId = retainedState.instanceId;

			} else {
				// Without retained state the id and secret come from the intent, replacing any
				// values restored from the saved bundle above.
				fetching = false;
				serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
				appSecret = getIntent().getStringExtra(EXTRA_APP_SECRET);
			}

		} catch (Exception e) {
			// Any setup failure is routed to onMessageUpdate with the current message (null unless
			// retained), which removes the processing dialog and posts the result reporter.
			debug(e);
			onMessageUpdate(message);
		}

        HttpRequester.userAgent = new WebView(this).getSettings().getUserAgentString();

		// The loading dialog is shown only when no service was restored; a restored service means
		// the fetch already finished.
		if (service == null) {
			showDialog(DIALOG_LOADING);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("MpActivity.onStart");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("MpActivity.onResume");

	}

	@Override
	protected void onPause() {
		Logger.info("MpActivity.onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info("MpActivity.onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.info("MpActivity.onRestart");
	}

	@Override
	protected void onDestroy() {

		Logger.info("MpActivity.onDestroy");

		try {
			if (isFinishing()) {
				tearDown();

				new Thread(new DelayedWutlarTask(this)).start();
			}

			// purchase aftermath
			PendingPaymentQueue queue = new PendingPaymentQueue(this);
			queue.rebuildQueue();
			if (queue.getPendingCount() > 0) {
				StatusUpdateService.start(this);
			}

			// unbind
			unbindService(serviceConnection);

			// On a real exit tearDown has already cleared serviceFetcher, so this block detaches
			// the fetcher only when the activity is being recreated.
			if (serviceFetcher != null) {
				serviceFetcher.onStatusChanged(null);
				if (fetching) {
					removeDialog(DIALOG_PROCESSING);
				}
			}
		} catch (Exception e) {
			debug(e);
		}

		super.onDestroy();

	}

	protected boolean startServiceFetch() {

		serviceFetcher = new ServiceFetcher();
		Logger.info("new fetcher: " + serviceFetcher.getClass().getSimpleName());
		serviceFetcher.onStatusChanged(this);

		if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
			warn("No valid serviceId/appsecret found in bundled res or intent extras");
			return false;
		}

		return true;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * One static listener instance is shared by the activity's key handling and by every dialog
	 * built in onCreateDialog.
	 */
	final static DialogInterface.OnKeyListener backKeyListener = new SearchKeyBlocker();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The shared listener gets the key first and is passed no dialog; only keys it does not
		// consume reach the default handling.
		return backKeyListener.onKey(null, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Logger.info("onRetainNonConfigurationInstance");
		return new RetainedState(serviceFetcher, message, instanceId);
	}

	/**
	 * Holder for state carried from a destroyed instance to its replacement.
	 */
	private class RetainedState {
		private PaymentCallback fetcher;
		private Message message;
		private int instanceId;

		private RetainedState(PaymentCallback fetcher, Message message, int instanceId) {
			this.fetcher = fetcher;
			this.message = message;
			this.instanceId = instanceId;
		}
	}

	@Override
	public Dialog onCreateDialog(int which) {
		Dialog dialog = null;
		if (which == DIALOG_LOADING) {
			dialog = createLoadingDialog();
		} else if (which == DIALOG_LOGO) {
			dialog = createLogoDialog();
		} else if (which == DIALOG_PROCESSING) {
			dialog = createProcessingDialog();
		} else if (which == DIALOG_TERMS_AND_ACCEPT) {
			dialog = createTermsAcceptDialog();
		} else if (which == DIALOG_PRICE) {
			dialog = createPriceDialog(4);
		} else if (which == DIALOG_PRICE_SELECTOR) {
			dialog = createPriceChoiceDialog();
		} else if (which == DIALOG_INFO) {
			dialog = createInfoDialog();
		} else if (which == DIALOG_MESSAGE) {
			dialog = createSimpleDialog(getDisplayText());
		} else if (which == DIALOG_PAYMENT_FAILED) {
			dialog = createMessageDialog("payment_failed");
		} else if (which == DIALOG_ACTION) {
			dialog = createActionDialog();
		} else if (which == DIALOG_WEBWIDGET) {
			dialog = WebWidget.createDialog(this, message, priceAmount, priceCurrency, displayString, multiplier, fetchingErrorCode);
		} else if (which == DIALOG_CC_CARD_STATE) {
			dialog = createCardStateDialog();
		}
		if (dialog != null) {
			dialog.setOnKeyListener(backKeyListener);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog = super.onCreateDialog(which);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {
		if (which == DIALOG_LOGO) {
			updateDialogContent(dialog);
		} else if (which == DIALOG_ACTION) {
			prepareActionDialog(dialog);
		} else if (which == DIALOG_WEBWIDGET) {
			WebWidget.bindDialog(dialog, message, this, service);
		} else {
			super.onPrepareDialog(which, dialog);
		}
	}

	/**
	 * The text at view 8 gets the price text for paymentIndex. Button 6 is hidden only when both
	 * the English and local info are blank. Button 7 becomes visible only for virtual credit sales
	 * and shows the rendered template of the selected price.
	 */
	private void updateDialogContent(Dialog dialog) {
		((TextView) dialog.findViewById(8)).setText(buildPriceText(this, service, paymentIndex));
		if (ProductNames.isBlank(service.getEnglishInfo()) && ProductNames.isBlank(service.getLocalInfo())) {
			Button buttonInfo = (Button) dialog.findViewById(6);
			if (buttonInfo != null) {
				buttonInfo.setVisibility(View.GONE);
			}
		}

		Button selectPriceButton = (Button) dialog.findViewById(7);
		if (service.isVirtualCreditSales()) {
			selectPriceButton.setVisibility(View.VISIBLE);
			selectPriceButton.setText(service.getPrice(paymentIndex).renderTemplate());
		}
	}

	/**
	 * The display string goes into view 2 only in payment mode 4, and only when a message exists,
	 * a display string is set and that view is a TextView. Without a response the dialog is left
	 * as it is and a warning is logged.
	 */
	private void prepareActionDialog(Dialog dialog) {
		if (response != null) {
			response.bind(this, dialog, dialogFactory);

			if (service != null && service.getPaymentMode() == 4 && message != null && displayString != null) {
				// display string
				View view = dialog.findViewById(2);
				if (view != null && view instanceof TextView) {
					((TextView) view).setText(displayString);
					view.setVisibility(View.VISIBLE);
				}
			}

			response.setListener(new ParamDialogListener(this));
			response.setListener(new PaymentDialogCancelListener(this));
			response.setListener(new PaymentEventHandler(this));
		} else {
			Logger.warn("actionDialog is null.");
		}
	}

	/**
	 * Falls back in order from the service's local pending text, to its English pending text, to
	 * the bundled "payment_pending" text; a null service goes straight to the bundled text.
	 */
	private String getDisplayText() {
		String displayText = null;
		if (service != null) {
			displayText = service.getLocalPending();
			if (TextUtils.isEmpty(displayText)) {
				displayText = service.getEnglishPending();
			}
		}
		if (TextUtils.isEmpty(displayText)) {
			displayText = FileUtils.getText(this, "payment_pending");
		}
		return displayText;
	}

	/**
	 * Returns null when no response exists, which makes onCreateDialog fall back to the superclass
	 * for this id.
	 */
	private Dialog createActionDialog() {
		Logger.info("activity.createActionDialog()");
		return response != null ? response.createDialog(this, dialogFactory) : null;
	}

	/**
	 * Uses the product name of the chosen price, or else "amount currency"; for example amount
	 * "0.99" and currency "EUR" give "0.99 EUR". Price 0's flag, not that of the chosen index,
	 * decides between the "pay" template and the "pay_vat" template, which also receives the
	 * service VAT.
	 */
	private static String buildPriceText(Context context, app.network.billing.PaymentService service, int paymentIndex) {
		String text;
		PaymentDetails priceDetails = service.getPrice(paymentIndex);
		String priceTemplate = priceDetails.getProductName();
		if (TextUtils.isEmpty(priceTemplate)) {
			priceTemplate = priceDetails.getPriceAmount() + " " + priceDetails.getPriceCurrency();
		}
		if (service.getPrice(0).isFlagOne()) {
			text = String.format(
					FileUtils.getText(context, "pay"),
					priceTemplate);
		} else {
			text = String.format(
					FileUtils.getText(context, "pay_vat"),
					priceTemplate,
					service.getVat());
		}
		return text;
	}

	/**
	 * The loading dialog can be canceled, and canceling it goes to FetchCancelListener.
	 */
	private Dialog createLoadingDialog() {
		Dialog dialog = dialogFactory.createDialog(FileUtils.getText(this, "loading"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new FetchCancelListener(this));
		return dialog;
	}

	/**
	 * Starts the text rotation at index 0 as soon as the dialog is built.
	 */
	private Dialog createProcessingDialog() {
		Dialog dialog = dialogFactory.createDialog(FileUtils.getText(this, "processing1"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new PurchaseCancelListener(this));
		scheduleProcessingText(dialog, 0);
		return dialog;
	}

	/* package */ final void scheduleProcessingText(final Dialog dialog, final int msgIdx) {
		// The message list is built once and kept for the activity's lifetime: it is empty in
		// payment mode 4 and holds "processing2" then "processing3" otherwise. Each call posts one
		// MessageRotator with the given index, 5000 ms later.
		if (processingMessages == null) {
			if (service != null && service.getPaymentMode() == 4) {
				processingMessages = new String[] {
				};
			} else {
				processingMessages = new String[] {
						FileUtils.getText(this, "processing2"),
						FileUtils.getText(this, "processing3")
				};
			}
		}
		handler.postDelayed(new MessageRotator(this, dialog, msgIdx), 5000);
	}

	// agreement text
	private Dialog createInfoDialog() {
		// The body is the confirmation HTML, or the plain confirmation text when the HTML is
		// empty, wrapped in a div coloured with the platform's primary_text_dark as CSS rgb(); a
		// white colour would give rgb(255,255,255). The button array leaves its middle slot null,
		// and the WebView is kept at least 260 dp wide.
		String[] buttons = { FileUtils.getText(this, "ok"), null, FileUtils.getText(this, "no") };
		String html = service.getConfirmationHtml();
		if (TextUtils.isEmpty(html)) {
			html = service.getConfirmationText();
		}

		WebView webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webView.setBackgroundColor(Color.TRANSPARENT);

		if (html != null) {
			int textColor = getResources().getColor(android.R.color.primary_text_dark);
			int r = Color.red(textColor);
			int g = Color.green(textColor);
			int b = Color.blue(textColor);
			String textColorRGB = "rgb(" + r + "," + g + "," + b + ")";
			String htmlBody = "<div style=\"color: " + textColorRGB + "\">" + html + "</div>";
			webView.loadDataWithBaseURL("", htmlBody, "text/html", "UTF-8", "");
		}
		webView.setWebViewClient(new TermsWebViewClient(this));
		FrameLayout frameLayout = new FrameLayout(this);
		webView.setMinimumWidth(FileUtils.dpToPx(this, 260.0F));
		frameLayout.addView(webView);
		Dialog dialog = dialogFactory.createDialog(null, buttons, frameLayout, dialogButtonListener);
		dialog.setOnCancelListener(new PaymentCancelListener(this));
		return dialog;
	}

	private Dialog createMessageDialog(String textKey) {
		return createSimpleDialog(FileUtils.getText(this, textKey));
	}

	private Dialog createSimpleDialog(String message) {
		// The click and cancel listeners are both built around this activity.
		FinishOnClickListener listener = new FinishOnClickListener(this);
		Dialog dialog = dialogFactory.createDialog(message, listener);
		dialog.setOnCancelListener(new FinishOnCancelListener(this));
		return dialog;
	}

	// payment button dialog, contains logo
	private View.OnClickListener logoButtonListener = new PaymentDialogListener(this);

	// shows payment button dialog
	private Dialog createLogoDialog() {
		// The footer and alternative-button features must be set on the factory before
		// createDialog so the new dialog includes them. The logo comes from the intent extra,
		// where -1 means none was given, otherwise from the bundled "cart" drawable.
		dialogFactory.setFeature("DialogFactory.FEATURE_FOOTER_TEXT", service.getFooter());
		dialogFactory.setFeature("DialogFactory.FEATURE_ALT_BUTTON_TEXT", service.getAlternativeFlow());
		int logoResourceId = getIntent().getIntExtra(EXTRA_LOGO_RESOURCE_ID, -1);
		Drawable icon;
		if (logoResourceId != -1) {
			icon = getResources().getDrawable(logoResourceId);
			Statistics.addParam("custom icon", true);
		} else {
			icon = FileUtils.getDrawable(this, "cart");
			Statistics.addParam("custom icon", false);
		}
		Dialog dialog =  dialogFactory.createDialog(displayString, icon, logoButtonListener);
		dialog.setOnCancelListener(new CancelPaymentListener(this));
		return dialog;
	}

	private Dialog createTermsAcceptDialog() {
		// The first button reads "accept_and_buy", or "back" in payment mode 4, and the third slot
		// stays null. English info is used when it exists and either no local info exists or the
		// device language is "en". For example, with language "de", local info null and English
		// info present, the English info is shown.
		PaymentButtonListener listener = new PaymentButtonListener(this);
		String[] buttons = new String[3];
		buttons[0] = FileUtils.getText(this,
				(service == null || service.getPaymentMode() != 4)
				? "accept_and_buy" : "back" );
		buttons[1] = FileUtils.getText(this, "terms_and_conditions");
		String language = getResources().getConfiguration().locale.getLanguage();
		String localInfo = service.getLocalInfo();
		String info = (service.getEnglishInfo() != null && (localInfo == null || "en".equals(language)))
				? service.getEnglishInfo() : localInfo;
		Dialog dialog = dialogFactory.createDialog(info, buttons, listener);
		dialog.setOnCancelListener(new CancelRetryListener(this));
		return dialog;
	}

	Dialog createPriceDialog(int which) {
		// The third button appears only when the factory reports a back button. Passing -1
		// replaces all labels with nulls. The legal text is chosen by the same
		// English-versus-local rule as the terms dialog, and the cancel listener receives the same
		// argument.
		ConfirmButtonListener confirmButtonListener = new ConfirmButtonListener(this);
		String[] buttons = new String[3];
		buttons[0] = FileUtils.getText(this,
				(service == null || service.getPaymentMode() != 4 )
						? "accept_and_buy" : "ok");
		buttons[2] = dialogFactory.hasBackButton() ? FileUtils.getText(this, "back") : null;
		if (which == -1) {
			buttons = new String[3];
		}
		String language = getResources().getConfiguration().locale.getLanguage();
		String localLegal = service.getLocalLegal();
		String legal = (service.getEnglishLegal() != null && (localLegal == null || "en".equals(language)))
				? service.getEnglishLegal() : localLegal;
		Dialog dialog = dialogFactory.createDialog(legal, buttons, confirmButtonListener);
		dialog.setOnCancelListener(new ShowDialogOnCancelListener(this, which));
		return dialog;
	}

	private Dialog createCardStateDialog() {
		// Row 0 is the "not applicable" entry, so product i is shown at row i + 1. The response's
		// "__state__" value is matched case-insensitively against each code, and the first match
		// wins. An empty value selects row 0, while null or no match leaves -1, meaning no row is
		// preselected. Every subtitle in texts stays null.
		ProductInfo[] allProductInfo = ProductInfo.getAll();
		String selected = null;
		if (response != null) {
			selected = response.getValue("__state__");
		}
		String[] names = new String[allProductInfo.length + 1];
		String[] texts = new String[allProductInfo.length + 1];
		names[0] = FileUtils.getText(this, "cc_card_state_na");
		int uiIndex = -1;
		int idx = 1;
		for (ProductInfo pi : allProductInfo) {
			names[idx] = pi.getDisplayName();
			if (uiIndex == -1 && selected != null) {
				if (selected.equalsIgnoreCase(pi.code)) {
					uiIndex = idx;
				}
			}
			idx++;
		}
		if (uiIndex == -1 && selected != null && selected.equals("")) {
			uiIndex = 0;
		}
		ChoiceAdapter adapter = new ChoiceAdapter(this, names, texts);
		Dialog dialog = new AlertDialog.Builder(this)
			.setSingleChoiceItems(adapter, uiIndex, new StateSelectListener(this))
			.setOnCancelListener(new RemoveDialogOnCancelListener(this))
			.create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	private Dialog createPriceChoiceDialog() {
		// Each row shows a price's rendered template with its opt-in message. The preselected row
		// is count - 2, clamped at 0: 5 prices preselect row 3, and 1 price preselects row 0. This
		// matches the default paymentIndex set in onServiceFetched.
		int count = service.getPriceCount();
		String[] names = new String[count];
		String[] texts = new String[count];
		for (int i = 0; i < count; ++i) {
			PaymentDetails pd = service.getPrice(i);
			names[i] = pd.renderTemplate();
			texts[i] = pd.getOptinMessage();
		}
		int chosenIdx = Math.max(0, service.getPriceCount() - 2);
		ChoiceAdapter adapter = new ChoiceAdapter(this, names, texts);
		Dialog dialog = new AlertDialog.Builder(this)
			.setSingleChoiceItems(adapter, chosenIdx, new PriceChangedListener(this))
			.setOnCancelListener(new ShowDialog2OnCancelListener(this))
			.create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * volatile because it is written by fetch callbacks and read during lifecycle handling; it is
	 * also saved in the instance state.
	 */
	volatile boolean fetching = false;
	/**
	 * Passed to the web widget dialog. It stays -1 when the failure was not a NetworkException,
	 * and it is reset to 0 on success.
	 */
	private int fetchingErrorCode = 0;

	@Override
	public void onFetchFailed(IOException e) {
		Logger.info("MpActivity.onServiceFetchFailure");
		fetching = false;
		String message;
		int code = -1;
		Map<String, String> params = new HashMap<String, String>();

		if (e instanceof NetworkException) {

			NetworkException ne = (NetworkException) e;

			code = ne.getErrorCode();

			params.put("Reason", ne.getMessage());

			switch (code) {
				case -9:
					Statistics.logEvent("Fetching failed (disabled country)", params);
					message = ne.getDescription();
					break;
				case 5:
				case 6:
				case 31:
				case 51:
					Statistics.logEvent("Fetching failed (unsupported country)", params);
					message = FileUtils.getText(this, "fetching_fail_unsupported_country");
					break;
				case 7:
				case 72:
					Statistics.logEvent("Fetching failed (unsupported network)", params);
					message = FileUtils.getText(this, "fetching_fail_unsupported_network");
					break;
				case -2:
					params.put("Reason", ne.getDescription());
					Statistics.logEvent("Fetching failed (no data)", params);
					message = FileUtils.getText(this, "fetching_fail_no_data");
					break;
				case -72:
					Statistics.logEvent("Fetching failed (airplane mode)", params);
					message = FileUtils.getText(this, "fetching_fail_airplane_mode_enabled");
					break;
				case -74:
					message = FileUtils.getText(this, "fetching_fail_no_data");
					break;
				case 1:
				case 2:
					message = ne.getMessage();
					break;
				case 21:
					Statistics.logEvent("Fetching failed (forced widget fallback)", params);
					message = ne.getMessage();
					break;
				default:
					params.put("Reason", ne.getDescription());
					Statistics.logEvent("Fetching failed (generic)", params);
					message = FileUtils.getText(this, "fetching_fail_generic");
					break;
			}
			debug("Service fetch failed: " + ne.getDescription(), ne);

		} else {
			params.put("Reason", "IO error: " + e.getMessage());
			Statistics.logEvent("Fetching failed (generic)", params);
			message = FileUtils.getText(this, "fetching_fail_generic");
			warn("Service fetch failed", e);
		}
		Logger.info("onServiceFetchFailure wutlar: " + params.toString());

		// The fallback needs a network connection, an active web widget and airplane mode off. In
		// that case the widget session becomes the service and the error code is kept for the
		// widget dialog.
		if (Statistics.isNetworkConnected(this) && WebWidget.active && !DeviceUtils.isAirplaneMode(this)) {
			service = WebWidget.createSession(serviceId, appSecret);
			fetchingErrorCode = code;
			startPayment();
		} else {
			removeDialog(DIALOG_LOADING);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			params.put("Error message", "no widget fallback + " + message);
			Statistics.logEvent("Fetching failed", params);
			reportFailure();
		}

	}

	@Override
	public void onServiceFetched(app.network.billing.PaymentService serviceParam) {
		Logger.info("MpActivity.onServiceFetched");
		service = serviceParam;
		fetching = false;
		fetchingErrorCode = 0;
		removeDialog(DIALOG_LOADING);
		if (serviceParam.getPaymentMode() == 3) {
			startPayment();
			return;
		}
		if (multiplier != 1.0) {
			debug(String.format("Set credits multiplier to %.2f", multiplier));
			for (int i = 0; i < serviceParam.getPriceCount(); i++) {
				serviceParam.getPrice(i).setCreditMultiplier(multiplier);
			}
		}
		startService(new Intent(this, PaymentService.class).putExtra(EXTRA_SERVICE, serviceParam.toBundle()));

		if (serviceParam.isVirtualCreditSales()) {
			paymentIndex = Math.max(0, serviceParam.getPriceCount() - 2);
		}

		// Virtual credit sales cannot carry a non-consumable product, so the flow ends through
		// onMessageUpdate with the current message.
		if (serviceParam.isVirtualCreditSales() && productType == PRODUCT_TYPE_NON_CONSUMABLE) {
			warn("Could not make payment since non-consumable payments are not supported for services with virtual credit sales");
			onMessageUpdate(message);
		} else {
			if (serviceParam.getPriceCount() > 0) {
				if (serviceParam.getPaymentMode() == 4) {
	    	  		showDialog(DIALOG_PROCESSING);
	    	  		// buildMessage changes message only while paymentService is set; ProcessTask
	    	  		// runs 500 ms after the processing dialog appears.
	    	  		buildMessage();
	    	  		handler.postDelayed(new ProcessTask(this), 500);
				} else {
					if (!serviceParam.isSkipPaymentDialog()) {
						debug("Show payment dialog");
						// The button-order feature must be set on the factory before showDialog
						// builds the logo dialog.
						dialogFactory.setFeature("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER", String.valueOf(serviceParam.isActive()));
						removeDialog(DIALOG_LOADING);
						showDialog(DIALOG_LOGO);
						Statistics.logEvent("Payment dialog displayed", createAnalyticsParams());
					} else {
						showDialog(DIALOG_PROCESSING);
						handler.postDelayed(new ConfirmTask(this), 500);
					}
				}
			} else {
				Logger.warn("Price count is " + serviceParam.getPriceCount());
			}
		}
	}

	@Override
	public void finish() {
        if (finishKey != null) {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(finishKey, true);
            Preferences.commit(editor);
        }
		super.finish();
	}

    private void startPayment() {
      	// Adds a fixed zero-amount EUR price to the service's price list, adding one more entry on
      	// each call, and builds the message from that price. The message is saved to the database
      	// before the web widget dialog is shown.
      	PaymentDetails paymentDetails = new PaymentDetails();
      	paymentDetails.setPriceCode("0");
      	paymentDetails.setKeyword("0");
      	paymentDetails.setPriceCurrency("EUR");
      	paymentDetails.setPriceAmount("0.00");
      	paymentDetails.setFlagOne(true);
      	paymentDetails.setShortcode("unknown");
      	paymentDetails.setCurrency("unknown");

		service.addPrice(paymentDetails);

		Message.Builder builder = new Message.Builder(service);
		builder.setUserId(DeviceUtils.getUserId(this));
		builder.setProduct(productName, productType);

		builder.applyDetails(paymentDetails);

		message = builder.build();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase database = databaseHelper.openDatabase();
		message.save(database);
		databaseHelper.closeDatabase();
		showDialog(DIALOG_WEBWIDGET);
	}

	@Override
    public void onMessageUpdate(Message paymentMessage) {
		Logger.info("activity.onPaymentProcessed(message)");
		removeDialog(DIALOG_PROCESSING);
		if (paymentMessage != null) {
			Statistics.addParam("message status", Integer.toString(paymentMessage.getBillingStatus()));
		}
		runOnUiThread(new PaymentResultReporter(this, paymentMessage));
	}

	private static final String KEY_FETCHING = "com.fortumo.android.key.FETCHING";
	private static final String KEY_FETCHING_ERROR_CODE = "com.fortumo.android.key.FETCHING_ERROR_CODE";
	private static final String BUNDLE_SERVICE = "com.fortumo.android.bundle.SERVICE";
	private static final String BUNDLE_ACTION_DIALOG_BUILDER = "com.fortumo.android.bundle.ACTION_DIALOG_BUILDER";
	private static final String KEY_PAY_OPTION_INDEX = "com.fortumo.android.key.CREDIT_PRICE_INDEX";

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putBoolean(KEY_FETCHING, fetching);
		outState.putInt(KEY_FETCHING_ERROR_CODE, fetchingErrorCode);
		outState.putString(EXTRA_SERVICE_ID, serviceId);
		outState.putString(EXTRA_APP_SECRET, appSecret);
		outState.putString(EXTRA_DISPLAY_STRING, displayString);

		if (service != null) {
			outState.putBundle(BUNDLE_SERVICE, service.toBundle());
			outState.putInt(KEY_PAY_OPTION_INDEX, paymentIndex);
		}

		if (response != null) {
			outState.putBundle(BUNDLE_ACTION_DIALOG_BUILDER, response.saveState());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.info("configuration changed");
	}

	/**
	 * The same connection object is used for bindService in onCreate and unbindService in
	 * onDestroy.
	 */
	private ServiceConnection serviceConnection = new PaymentServiceConnection(this);

	private View.OnClickListener dialogButtonListener = new ConfirmationButtonListener(this);

	public void reportSuccess()
	{
		// Sets RESULT_OK with status 4, the product name and the service id. The status broadcast
		// is sent only if no earlier report did so.
		removeDialog(DIALOG_WEBWIDGET);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_BILLINGSTATUS, MESSAGE_STATUS_CHARGED);

		intent.putExtra(EXTRA_RESULT_PRODUCT_NAME, productName);
		intent.putExtra(EXTRA_RESULT_SERVICE_ID, serviceId);

		setResult(Activity.RESULT_OK, intent);

		if (!resultReported) {
			// deliver result to all interested parties
			Message.broadcastStatusChange(this, MESSAGE_STATUS_CHARGED, serviceId, productName);
			resultReported = true;
		}
		finish();
	}

	public void reportCancel()
	{
		// Sets RESULT_CANCELED with status 0. As with success, the broadcast happens at most once
		// through resultReported.
		removeDialog(DIALOG_WEBWIDGET);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_BILLINGSTATUS, MESSAGE_STATUS_FAILED_CANCELED);

		intent.putExtra(EXTRA_RESULT_PRODUCT_NAME, productName);
		intent.putExtra(EXTRA_RESULT_SERVICE_ID, serviceId);

		setResult(Activity.RESULT_CANCELED, intent);

		Logger.info("activity.cancel()");

		if (!resultReported) {
			// deliver result to all interested parties
			Message.broadcastStatusChange(this, MESSAGE_STATUS_FAILED_CANCELED, serviceId, productName);
			resultReported = true;
		}

		finish();
	}

	// internal failure message
	public void reportFailure()
	{
		// Sets RESULT_OK with status 0 and no service id extra, and broadcasts without checking or
		// setting resultReported.
		removeDialog(DIALOG_WEBWIDGET);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_PRODUCT_NAME, productName);
		intent.putExtra(EXTRA_RESULT_BILLINGSTATUS, MESSAGE_STATUS_FAILED_CANCELED);
		setResult(Activity.RESULT_OK, intent);

		Message.broadcastStatusChange(this, MESSAGE_STATUS_FAILED_CANCELED, serviceId, productName);

		finish();
	}

    final void resumeOrCancel() {
        // With both a message and a bound service, processing is stopped instead of canceling; the
        // later broadcast is suppressed only when no finishKey was given. Otherwise the payment is
        // canceled and reported at once.
        if (message != null && paymentService != null) {
			if (finishKey == null) {
            	resultReported = true;
			}
            paymentService.stopProcessing(message);
        } else {
            reportCancel();
        }
    }

    final void tearDown() {
        // The service is stopped only when its current processor listener has this activity's
        // hashCode, so a service working for another listener keeps running.
        Logger.info("MpActivity.tearDown()");

        removeDialog(DIALOG_LOADING);

        if (serviceFetcher != null) {
            serviceFetcher.onStatusChanged(null);
            serviceFetcher = null;
        }

        if (paymentService != null && paymentService.getProcessorListener() != null &&
                paymentService.getProcessorListener().hashCode() == hashCode()) {
            paymentService.setProcessorListener((PaymentListener.StatusListener) null);
            paymentService.stopSelf();
            paymentService = null;
        }
    }

	private void buildMessage() {
		// Does nothing without a bound service. The code for paymentIndex is applied, and
		// displayString is filled from that price's currency only if it is still null. In payment
		// mode 4, explicit amounts are set when either the amount or the currency was given.
		if (paymentService != null) {

			Message.Builder messageBuilder = new Message.Builder(service);
			messageBuilder.applyCode(paymentIndex);

			messageBuilder.setUserId(DeviceUtils.getUserId(this));
			messageBuilder.setProduct(productName, productType);

			if (displayString == null) {
				displayString = service.getPrice(paymentIndex).getCurrency();
			}
			if (service.getPaymentMode() == 4) {
				if (priceAmount != null || priceCurrency != null) {
					messageBuilder.setAmounts(priceAmount, priceCurrency);
				}
			}
			message = messageBuilder.build();
		}
	}

    @Override
    public void onMessageStatus(HttpAction action, Message actionMessage, int paymentInstance) {

        // Updates for other request ids are ignored. The checks run in order: next action, then
        // result URL, then result text, then a completed message, and otherwise a network error.
        // When a result URL arrives with billing status 2 on this activity's message, the URL is
        // stored as "__success__" in the response params and the action dialog is rebuilt; any
        // other status shows the URL as a toast and finishes.
        if (instanceId == paymentInstance) {
            // result for us
			removeDialog(DIALOG_LOADING);

			if (action.getNextAction() != null) {
				if (response != null) {
					response.setMessage(null);
				}
                removeDialog(DIALOG_ACTION);
                paymentService.applyResult(action.getNextAction());
            } else if (action.getResultUrl() != null) {
				if (response != null) {
					response.setMessage(null);
				}
                removeDialog(DIALOG_ACTION);
                if (message.getBillingStatus() == 2) {

					if (response != null) {
						response.getParams().put("__success__", action.getResultUrl());
						showDialog(DIALOG_ACTION);
					}

                } else {
                    Toast.makeText(this, action.getResultUrl(), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else if (action.getResultText() != null) {
                // info text to display
				if (response != null) {
					response.setError(action.getResultText());
				}
                Toast.makeText(this, action.getResultText(), Toast.LENGTH_LONG).show();
            } else if (actionMessage != null) {
                // payment complete
				if (response != null) {
					response.setMessage(null);
				}
                finish();
            } else {
                // network error
				if (response != null) {
					response.setError("network");
				}
            }
        }
	}

	@Override
	public void onResult(NetworkException exception) {
		// Maps error code -72 to the airplane-mode text, -73 and -2 to the connection error text,
		// and any other code to the unknown-error text, which is shown as a long toast.
		String message;
		switch (exception.getErrorCode()) {

			case -72:
				message = "fetching_fail_airplane_mode_enabled";
				break;

			case -73:
			case -2:
				message = "cc_connection_error";
				break;

			default:
				message = "cc_unknown_error";
				break;
		}
		Toast.makeText(this, FileUtils.getText(this, message), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(Response2 action) {
		// The new response replaces the old one. Removing DIALOG_ACTION before showing it forces
		// onCreateDialog to build a new dialog from this response instead of reusing the cached
		// one.
		response = action;

		int logoResourceId = getIntent().getIntExtra(EXTRA_LOGO_RESOURCE_ID, -1);
		if (logoResourceId != -1) {
			response.setLogo(logoResourceId);
		}

		if (service.getPaymentMode() == 4) {
			removeDialog(DIALOG_PROCESSING);
		}

		removeDialog(DIALOG_ACTION);
		showDialog(DIALOG_ACTION);
	}

	/* package */ final Map createAnalyticsParams() {
		// Returns a new map on each call holding only the service id, so callers can add entries
		// without affecting each other.
		Map<String, String> params = new HashMap<String, String>();
		params.put("service id", serviceId);
			return params;
	}

	/* package */ final void completePayment() {
		// buildMessage must run first so that reportPaymentAccepted dispatches the message for the
		// current price index.
		buildMessage();
		reportPaymentAccepted();
	}

	/* package */ final void reportPaymentAccepted() {

		// Resetting instanceId to 0 before dispatch means onMessageStatus later accepts only
		// updates for request 0. Opt-in is recorded as true whenever the opt-in status is nonzero.
		// "Payment accepted" is logged in every mode except 4.
		if (paymentService != null && message != null) {
			instanceId = 0;

			paymentService.dispatchPurchase(message);

			Statistics.addParam("currency", message.getPriceCurrency());
			Statistics.addParam("user id", message.getUserId());
			Statistics.addParam("virtual credits", Boolean.valueOf(service.isVirtualCreditSales()));

			String wasOC = Boolean.toString(message.getOptinStatus() != 0);

			DeviceUtils.OperatorInfo info = DeviceUtils.getOperatorInfo(this);
			String mcc = info.getMccText();
			String mnc = info.getMncText();

			Map params = createAnalyticsParams();
			params.put("Double opt-in", wasOC);
			params.put("mcc", mcc);
			params.put("mnc", mnc);

			if (service.getPaymentMode() != 4) {
				Statistics.logEvent("Payment accepted", params);
			}
		}
	}
}
