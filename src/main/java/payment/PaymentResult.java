package payment;

import android.content.Intent;

import app.network.billing.Message;

import java.util.Date;

/**
 * <p>Payment result contains a readonly payment details</p>
 */
public class PaymentResult
{
  private String creditAmount;
  private String creditName;
  private String priceCurrency;
  private String priceAmount;
  private String serviceId;
  private String productName;
  private String paymentCode;
  private String serviceType;
  private long messageId;
  private int billingStatus;
  private String userId;
  private Date createdDate;
  
  protected PaymentResult() {
  }

  /**
   * <p>Creates new payment result container with data from {@link Message} parameter.</p>
   * @param aMessage - payment message
   */
  public PaymentResult( final Message aMessage )
  {
    messageId = aMessage.getMessageId();
    billingStatus = aMessage.getBillingStatus();
    productName = aMessage.getProduct();
    serviceType = aMessage.getSkuValue();
    paymentCode = aMessage.getRequestId();
    userId = aMessage.getUserId();
    serviceId = aMessage.getServiceId();
    creditAmount = aMessage.getCreditAmount();
    creditName = aMessage.getCreditName();
    priceCurrency = aMessage.getPriceCurrency();
    priceAmount = aMessage.getPriceAmount();
    createdDate = new Date( aMessage.getCreatedAt() );
  }

  /**
   * <p>Creates new payment result container with data from {@link android.content.Intent} parameter.</p>
   * @param aIntent - loaded with payment result
   */
  public PaymentResult(final Intent aIntent) {

    messageId = aIntent.getLongExtra("com.fortumo.android.result.MESSAGEID", -1);
    billingStatus = aIntent.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
    productName = aIntent.getStringExtra("com.fortumo.android.result.PRODUCT_NAME");
    paymentCode = aIntent.getStringExtra("com.fortumo.android.result.PAYMENT_CODE");
    userId = aIntent.getStringExtra("com.fortumo.android.result.USER_ID");
    serviceId = aIntent.getStringExtra("com.fortumo.android.result.SERVICE_ID");
    creditAmount = aIntent.getStringExtra("com.fortumo.android.result.CREDIT_AMOUNT");
    creditName = aIntent.getStringExtra("com.fortumo.android.result.CREDIT_NAME");
    priceCurrency = aIntent.getStringExtra("com.fortumo.android.result.PRICE_CURRENCY");
    priceAmount = aIntent.getStringExtra("com.fortumo.android.result.PRICE_AMOUNT");
  }

  /**
   * <p>Get payment creation date</p>
   * @return date of payment creation 
   */
  public Date getCreatedDate() {
    return createdDate;
  }

  /**
   * <p>Get payment message ID</p>
   * @return id
   */
  public long getMessageId()
  {
    return messageId;
  }

  /**
   * <p>Get billing status</p>
   * @return billing status
   */
  public int getBillingStatus()
  {
    return billingStatus;
  }

  /**
   * <p> Get product name </p>
   * @return payment product product
   */
  public String getProductName() {
    return productName;
  }

  /**
   * <p>Get payment code</p>
   * @return payment code
   */
  public String getPaymentCode()
  {
    return paymentCode;
  }
}
