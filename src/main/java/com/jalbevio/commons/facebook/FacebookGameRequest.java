/*
 * Holds the settings for one game request dialog: the action type, filter, message, title, object
 * ID, recipient and suggestion lists, an optional data string and a result listener. The nested
 * Builder writes into a single instance and returns that same instance from build().
 * FacebookManager.requestGameDialog hands the finished object to the platform service, which
 * reports the outcome to the listener.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class FacebookGameRequest {
	public static enum ActionType {None, Send, AskFor, Turn}
	public static enum Filter {None, AppUsers, AppNonUsers}

	/**
	 * Both enums default to None rather than null, so an unset action type or filter still reads
	 * as a value.
	 */
	private ActionType actionType = ActionType.None;
	private String data;
	private Filter filter = Filter.None;
	private String message;
	private String objectID;
	private List<String> recipients;
	private List<String> suggestions;
	private String title;
	private FacebookGameRequestListener listener;
	
	public static class Builder {
		/**
		 * One instance per Builder; every setter changes it, and calls made after build() still
		 * change the object that build() returned.
		 */
		private final FacebookGameRequest content = new FacebookGameRequest();
		
		public Builder actionType(ActionType actionType) {
			content.actionType = actionType;
			return this;
		}
		
		public Builder data(String data) {
			content.data = data;
			return this;
		}
		
		/**
		 * Lets the caller write JSON through a callback instead of building the string by hand;
		 * the result replaces any earlier data value.
		 */
		public Builder data(JsonContentWriter writer) {
			content.data = jsonWriterToString(writer);
			return this;
		}
		
		public Builder filter(Filter filter) {
			content.filter = filter;
			return this;
		}
		
		public Builder message(String message) {
			content.message = message;
			return this;
		}
		
		public Builder objectID(String objectID) {
			content.objectID = objectID;
			return this;
		}
		
		public Builder recipients(List<String> recipients) {
			content.recipients = recipients;
			return this;
		}
		
		/**
		 * Arrays.asList gives a fixed-size list backed by the varargs array, so adding to or
		 * removing from it later throws.
		 */
		public Builder recipients(String... recipients) {
			content.recipients = Arrays.asList(recipients);
			return this;
		}
		
		public Builder suggestions(List<String> suggestions) {
			content.suggestions = suggestions;
			return this;
		}
		
		public Builder suggestions(String... suggestions) {
			content.suggestions = Arrays.asList(suggestions);
			return this;
		}
		
		public Builder title(String title) {
			content.title = title;
			return this;
		}
		
		public Builder listener(FacebookGameRequestListener listener) {
			content.listener = listener;
			return this;
		}
		
		public FacebookGameRequest build() {
			return content;
		}

		/**
		 * On IOException the stack trace is printed and whatever text reached the StringWriter by
		 * then is returned; the finally block closes the JsonWriter in both cases before the
		 * buffer is read.
		 */
		private String jsonWriterToString(JsonContentWriter writer) {
			StringWriter out = new StringWriter();
	        JsonWriter json = new JsonWriter(out);
	        try {
				writer.write(json);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(json);
			}
			return out.toString();
		}

		public interface JsonContentWriter {
			void write(JsonWriter json) throws IOException;
		}
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getData() {
		return data;
	}

	public Filter getFilter() {
		return filter;
	}

	public String getMessage() {
		return message;
	}

	public String getObjectID() {
		return objectID;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

	public String getTitle() {
		return title;
	}

	public FacebookGameRequestListener getListener() {
		return listener;
	}
}
