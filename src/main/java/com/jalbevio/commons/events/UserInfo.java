/*
 * Takes a snapshot of the current user's id, country code, language, gender, premium flag,
 * purchase count and Facebook id when built, for crash reports; CrashReporter uses the id to build
 * the report's document key.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;

public final class UserInfo {

	public final String id;
	public final String country;
	public final Language language;
	public final String gender;
	public final boolean premium;
	public final int purchases;
	public final String facebookId;

	public UserInfo() {
		this.id = AuthenticationData.getInstance().getUserId();
		this.country = Localization.getInstance().getCountryCode();
		this.language = Localization.getInstance().getLanguage();
		this.gender = AbstractAccountData.getInstance().getGender();
		this.premium = AbstractAccountData.getInstance().isPremium();
		this.purchases = AbstractAccountData.getInstance().getPurchases();
		this.facebookId = AbstractAccountData.getInstance().getFacebookId();
	}
}
