package com.jalbevio.commons.account;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Rule by which AccountManager decides whether a numeric account field differs from the last
 * stored snapshot and so belongs in the next diff save.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AccountDataComparison {

	/**
	 * Read by reflection while the app runs, hence the runtime retention.
	 */
	ComparisonType value();

	enum ComparisonType {
		/** Sent only when the new value is bigger than the stored one. */
		BIGGER,
		/** Sent only when the new value is smaller than the stored one. */
		SMALLER,
		/** Sent whenever the value changed. */
		NOT_EQUAL
	}
}
