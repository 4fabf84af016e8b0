/*
 * Declares the contract for a payment provider that fetches a payment for a service and message
 * and reports progress to a status listener. It also defines a serializable MessageFilter that
 * pairs an id, text, an optional flag and a regex.
 */
package app.network.billing;

import android.os.Bundle;

import app.network.NetworkException;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

public interface PaymentProvider
{
	/**
	 * Only the text can change after construction. The id, the optional flag and the Pattern stay
	 * as they were passed in.
	 */
	public class MessageFilter implements Serializable
	{
		private String id;
		private String text;
		private boolean optional;
		private Pattern regex;

		public MessageFilter(String id, String text, boolean optional, Pattern regex)
		{
			this.id = id;
			this.text = text;
			this.optional = optional;
			this.regex = regex;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public String getId()
		{
			return id;
		}

		public String getText()
		{
			return text;
		}

		public Pattern getRegex()
		{
			return regex;
		}

		public boolean isOptional()
		{
			return optional;
		}
	}

	String getId();

	void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) throws NetworkException;

	void setCallback(MessageFilter callback);

	Bundle getExtras();
}
