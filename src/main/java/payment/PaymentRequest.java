package payment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.network.ProductNames;

/**
 * Represents request for payment.
 */
public class PaymentRequest {

	/**
	 * value of service id.
	 */
	private String serviceId;
	/**
	 * value of in-app secret.
	 */
	private String appSecret;
	
	/**
	 * Set payment as consumable then true, else set false.
	 */
	private boolean consumable;
	/**
	 * Product name, required for non-consumable payments.
	 */
	private String productName;
	/**
	 * value of display string - product description, etc.
	 */
	private String displayString;
	/**
	 * Value of resource path.
	 */
	String resourcePath;
	/**
	 * Value of credits multiplier.(Amount of product).
	 */
	private double creditsMult;
	/**
	 * Value(id) of logoResource.
	 */
	private int logoResourceId;
	/**
	 * Amount of payable price.
	 */
	private String priceAmount;
	/**
	 * Currency of paying price. 
	 */
	private String priceCurrency;

	/**
	 * Constructor of PaymentRequest which initializing members
	 * with values from {@link PaymentBuilder}.
	 * @param builder builder for implement builder pattern.
	 */
	private PaymentRequest(PaymentBuilder builder) {
		logoResourceId = -1;
		creditsMult = 1.0D;
		serviceId = builder.serviceId;
		appSecret = builder.appSecret;
		consumable = builder.consumable;
		productName = builder.productName;
		displayString = builder.displayString;
		logoResourceId = builder.logoResourceId;
		creditsMult = builder.creditsMult;
		priceAmount = builder.priceAmount;
		priceCurrency = builder.priceCurrency;
	}

	/**
	 * Creates the payment intent.
	 * Service id and in-app secret are added only if both are set.
	 * @param context Activity context.
	 * @return Intent with added extra parameters. 
	 */
	public Intent createIntent(Context context) {
		Intent i = new Intent(context, PaymentActivity.class);

		i.putExtra("com.fortumo.android.extra.DISPLAY_STRING", this.displayString);
		i.putExtra("com.fortumo.android.extra.PRODUCT_NAME", this.productName);
		i.putExtra("com.fortumo.android.extra.PRODUCT_TYPE", this.consumable ? 0 : 1);
		i.putExtra("com.fortumo.android.extra.CREDITS_MULT", this.creditsMult);
		i.putExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", this.logoResourceId);
		i.putExtra("com.fortumo.android.extra.RESOURCE_PATH", this.resourcePath);
		i.putExtra("com.fortumo.android.extra.PRICE_AMOUNT", this.priceAmount);
		i.putExtra("com.fortumo.android.extra.PRICE_CURRENCY", this.priceCurrency);

		if ((!TextUtils.isEmpty(this.serviceId)) && (!TextUtils.isEmpty(this.appSecret))) {
			i.putExtra("com.fortumo.android.extra.SERVICE_ID", this.serviceId);
			i.putExtra("com.fortumo.android.extra.APP_SECRET", this.appSecret);
		}

		return i;
	}

	/**
	 * Fluent builder of {@link PaymentRequest}.
	 *
	 */
	public static class PaymentBuilder {
		/**
		 * required.
		 */
		private String serviceId;
		/**
		 * required.
		 */
		private String appSecret;
		/**
		 * consumable.
		 */
		private boolean consumable = true;
		/**
		 * optional.
		 */
		private String productName;
		/**
		 * optional.
		 */
		private String displayString;
		/**
		 * optional.
		 */
		private int logoResourceId = -1;
		/**
		 * optional.
		 */
		private double creditsMult = 1;
		/**
		 * optional.
		 */
		private String priceAmount;
		/**
		 * optional.
		 */
		private String priceCurrency;

		/**
		 * Sets appSecret and serviceId for payment.
		 * @param serviceId service id.
		 * @param appSecret in-app secret.
		 * @return instance of {@link PaymentBuilder}.
		 */
		public PaymentBuilder setService(String serviceId, String appSecret) {
			this.serviceId = serviceId;
			this.appSecret = appSecret;
			return this;
		}

		/**
		 * Payment type can be consumable or not.
		 * @param consumable true if payment is consumable, false is not.
		 * @return instance of {@link PaymentBuilder}.
		 */
		public PaymentBuilder setConsumable(boolean consumable) {
			this.consumable = consumable;
			return this;
		}
		/**
		 * Sets product name.
		 * @param productName product name 
		 * @return instance of {@link PaymentBuilder}.
		 */
		public PaymentBuilder setProductName(String productName) {
			this.productName = ProductNames.normalize(productName);
			return this;
		}

		/**
		 * Sets product information string.
		 * @param displayString string contains product information (product name, price, etc.)
		 * @return instance of {@link PaymentBuilder}.
		 */
		public PaymentBuilder setDisplayString(String displayString) {
			this.displayString = displayString;
			return this;
		}

		/**
		 * Builds payment. Checks that appSecret and serviceId are not empty;
		 * productName must not be empty in non-consumable payment type. 
		 * @return instance of PaymentRequest.
		 */
		public PaymentRequest build() {
			PaymentRequest request = new PaymentRequest(this);
			if (TextUtils.isEmpty(request.serviceId)) {
				throw new IllegalStateException("No serviceId set");
			}
			if (TextUtils.isEmpty(request.appSecret)) {
				throw new IllegalStateException("No in-app secret set");
			}
			if (!request.consumable && TextUtils.isEmpty(request.productName)) {
				throw new IllegalStateException("Payment is non-consumable but no valid product name was specified.");
			}
			return request;
		}
	}
}
