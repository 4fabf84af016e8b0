/*
 * Keeps the player's account profile as one shared, stored object whose concrete class comes from
 * CommonsConfig.getAccountClass(). getInstance() first asks StorageManager for a saved copy,
 * otherwise builds a fresh one by reflection, then runs init() to refresh version, install time
 * and advertising id and to subscribe to language changes. Data coming back from the server is
 * merged through updateFromServer() under field-specific rules rather than copied wholesale. Each
 * setter calls store() right after changing its field. The AccountDataComparison annotations tell
 * AccountManager how to diff numeric fields when deciding what to upload.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Hint: call {@see AccountManager.getInstance().loadData()} to make sure the data is up to date.
 */
public abstract class AbstractAccountData<T extends AbstractAccountData> extends Storage<AbstractAccountData> implements Localizable {
	
	/**
	 * Single cache shared by every subclass; once set it is returned on every later call.
	 */
	private static AbstractAccountData instance;

	protected String name;
	protected String login;
	protected String mail;
	/**
	 * NOT_EQUAL: a diff reports this field whenever the value changed in either direction.
	 */
	@AccountDataComparison(AccountDataComparison.ComparisonType.NOT_EQUAL)
	protected long createdAt;
	/**
	 * BIGGER: a diff reports purchases only when the new count is higher than the last stored one.
	 */
	@AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
	protected int purchases;
	protected boolean premium;
	
	protected String facebookId;
	protected String gender;
	
	@AccountDataComparison(AccountDataComparison.ComparisonType.NOT_EQUAL)
	protected int randomSeed;
	/**
	 * Fixed when the object is constructed, from the libGDX application type name, for example
	 * "Android" or "iOS".
	 */
	protected final String platform = Gdx.app.getType().name();
	protected String appVersion = CommonsConfig.getInstance().getAppVersion();
	protected Language language;
	protected String country;
	protected String notificationToken;

	protected String advertisingId;
	
	/**
	 * newAccountData() reaches the account class through getDeclaredConstructor() with no
	 * arguments, so a subclass must keep a no-arg constructor.
	 */
	protected AbstractAccountData() { }

	/**
	 * Runs on both loaded and newly built objects, so these values replace whatever was stored.
	 */
	protected void init() {
		appVersion = CommonsConfig.getInstance().getAppVersion();
		createdAt = CommonsData.getInstance().getGameInstallTime();
		advertisingId = AdSupport.getAdvertisingId();
		Localization.getInstance().registerLocalizable(this);
	}

	/**
	 * If both storage and reflection yield null, instance stays null and the next call tries
	 * again. The cast to T is unchecked, so asking for the wrong subclass fails at the caller.
	 */
	public static <T extends AbstractAccountData> T getInstance() {
		if(instance == null) {
			instance = StorageManager.getInstance().get(CommonsConfig.getInstance().getAccountClass());
			if(instance == null) {
				instance = newAccountData();
			}
			if(instance != null) {
				instance.init();
			}
		}
		return (T) instance;
	}

	/**
	 * Returns a new instance of the AccountData class, or null if it can't be created.
	 */
	public static <T extends AbstractAccountData> T newAccountData() {
		AbstractAccountData accountData = null;
		try {
			Constructor constructor = CommonsConfig.getInstance().getAccountClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			accountData = (AbstractAccountData) constructor.newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return (T) accountData;
	}

	/**
	 * Copies all current values with update(this), then overwrites language and advertising id
	 * with live values; returns null when the class cannot be built.
	 */
	public T newDataForRegistration() {
		AbstractAccountData accountData = newAccountData();
		if(accountData != null) {
			accountData.update(this);
			accountData.language = Localization.getInstance().getLanguage();
			accountData.advertisingId = AdSupport.getAdvertisingId();
		}
		return (T) accountData;
	}

	/**
	 * Non-null name and login from registration replace the local ones before the usual server
	 * merge.
	 */
	public void updateFromRegistration(T data) {
		if(data.name != null) {
			name = data.name;
		}
		if(data.login != null) {
			login = data.login;
		}
		updateFromServer(data);
	}

	/**
	 * Merge rules: a seed is taken only if positive, and purchases only if higher, so local 5 with
	 * server 3 stays 5 while server 7 gives 7. facebookId only fills an empty slot. store() runs
	 * even when nothing changed.
	 */
	public void updateFromServer(T data) {
		if(data.randomSeed > 0) {
			this.randomSeed = data.randomSeed;
		}
		if(data.purchases > this.purchases) {
			this.purchases = data.purchases;
		}
		if(facebookId == null && data.facebookId != null) {
			facebookId = data.facebookId;
		}
		store();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		store();
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
		store();
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium() {
		this.premium = true;
		store();
	}

	public int getPurchases() {
		return purchases;
	}

	public void addPurchase() {
		purchases++;
		store();
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
		store();
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
		store();
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
		store();
	}

	public int getRandomSeed() {
		return randomSeed;
	}

	public void setRandomSeed(int randomSeed) {
		this.randomSeed = randomSeed;
		store();
	}

	/**
	 * Only draws a seed while none is set; MathUtils.random(1, 100000000) is inclusive and always
	 * positive, so updateFromServer accepts it later.
	 */
	public void generateRandomSeed() {
		if(randomSeed <= 0) {
			setRandomSeed(MathUtils.random(1, 100000000));
		}
	}

	public void setNotificationToken(String notificationToken) {
		this.notificationToken = notificationToken;
		this.store();
	}

	/**
	 * Called through the Localization registration made in init(); the country code is re-read at
	 * the same moment.
	 */
	@Override
	public void onLanguageChanged(Language language) {
		this.language = language;
		this.country = Localization.getInstance().getCountryCode();
		this.store();
	}
}
