/*
 * Synchronises the local account data with a backend chosen on first getInstance(): Firestore when
 * a Firebase config exists, else Backendless, else it throws. Subclasses supply the actual load,
 * save, update and authentication calls; this class decides when to make them. resume() loads and
 * pause() saves, and both do nothing while authenticating and, unless forced, while Facebook is
 * not logged in or the configured interval has not passed. Saving diffs the current data against a
 * snapshot of the last successful upload, sends only changed fields when possible, and falls back
 * to a full save. The snapshot and last load time are kept in local storage so the diff survives
 * restarts.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.account.backendless.BackendlessAccountManager;
import com.jalbevio.commons.account.firebase.firestore.FirebaseFirestoreAccountManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.Objects;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

public abstract class AccountManager extends Manager {
	
	public static final String TAG = AccountManager.class.getSimpleName();
	/**
	 * Keys under which state is kept in secure preferences or local storage.
	 */
	private static final String REGISTERED_WITH_FACEBOOK_KEY = "registeredWithFacebook";
	private static final String LAST_RELOAD_TIME_KEY = "lastReloadTime";
	private static final String LAST_STORED_DATA_KEY = "lastStoredData";
	
	private static AccountManager instance;

	/**
	 * Persisted under LAST_RELOAD_TIME_KEY. lastStoreTime is not persisted, so after a restart it
	 * is 0 and the first save is not held back by the interval.
	 */
	protected long lastLoadTime;
	protected long lastStoreTime;
	/**
	 * Copy of the account data as last accepted by the server; null forces the next save to send
	 * everything.
	 */
	protected AbstractAccountData lastStoredData;
	/**
	 * Nothing in this class sets it; while true, loadData and saveData return without doing
	 * anything.
	 */
	protected volatile boolean authenticating;
	/**
	 * Filled once by findAccountClassFieldTypes() and read by compareData() for every diff.
	 */
	private volatile List<Field> accountClassFields = new ArrayList<>();
	private List<String> syncFields;

	public static AccountManager getInstance() {
		if(instance == null) {
			if (CommonsConfig.getInstance().getFirebaseConfig() != null) {
				instance = new FirebaseFirestoreAccountManager();
			} else if (CommonsConfig.getInstance().getBackendlessConfig() != null) {
				instance = new BackendlessAccountManager();
			} else {
				throw new RuntimeException("Need to setup firebase or backendless config in app-config.json!");
			}
			// Fields are collected before the snapshot is loaded, and both happen before the
			// instance is handed out.
			instance.findAccountClassFieldTypes();
			instance.loadLastData();
		}
		return instance;
	}

	public boolean isRegistered() {
		return AuthenticationData.getInstance().getUserId() != null;
	}

	public <T extends AbstractAccountData> T getAccountData() {
		return (T) AbstractAccountData.getInstance();
	}

	public void loadData() {
		loadData(false);
	}

	public void loadData(boolean force) {
		if (!authenticating) {
			boolean loadData = force;
			if (!loadData) {
				if (!FacebookManager.getInstance().isLoggedIn()) {
					return;
				}
				if(!Debug.isDebugMode()) {
					// Seconds from ServerConfig turned into milliseconds: 300 gives 300000, so
					// with lastLoadTime 1000 a load happens once the clock passes 301000. A
					// negative interval turns automatic loading off.
					double reloadInterval = ServerConfig.getInstance().getDataReloadInterval() * 1000.0F;
					if (reloadInterval < 0) {
						return;
					}
					loadData = System.currentTimeMillis() > lastLoadTime + reloadInterval;
				} else {
					loadData = true;
				}
			}
			if (loadData) {
				// On success the load time is recorded and saved first, then the server data is
				// merged into the local data. A failure is only logged and leaves lastLoadTime
				// alone, so the next call tries again.
				loadDataExecute((AbstractAccountData data) -> {
					Debug.log(TAG, "LOAD DATA: Success");
					lastLoadTime = System.currentTimeMillis();
					storeLastData();
					getAccountData().updateFromServer(data);
				}, (Throwable error) -> {
					Debug.err(TAG, "LOAD DATA: Failed: " + error);
				});
			}
		}
	}

	protected abstract void loadDataExecute(Callback1<AbstractAccountData> completionBlock, Callback1<Throwable> errorBlock);

	public abstract void registerWithFacebook();

	public void saveData() {
		saveData(false);
	}

	public void saveData(boolean force) {
		if (!authenticating) {
			boolean storeData = force;
			if (!storeData) {
				if (!FacebookManager.getInstance().isLoggedIn()) {
					return;
				}
				if(Debug.isDebugMode()) {
					storeData = true;
				} else {
					// Same scheme as loading, using the store interval; a negative value turns
					// automatic saving off.
					double saveInterval = ServerConfig.getInstance().getDataStoreInterval() * 1000.0F;
					if (saveInterval < 0) {
						return;
					}
					storeData = System.currentTimeMillis() > lastStoreTime + saveInterval;
				}
			}
			if (storeData) {
				// Starts true only when there is no snapshot to diff against.
				boolean saveAll = lastStoredData == null;
				try {
					// A null diff means no sync field is configured and leads to a full save; an
					// empty map means nothing changed and nothing is sent.
					Map<String, Object> diff = lastStoredData != null ? compareData(lastStoredData, getAccountData()) : null;
					if (diff != null) {
						if (diff.size() > 0) {
							// After a successful update a new snapshot is built from the current
							// data, so the next diff starts from it. If the update fails, a full
							// save is tried instead.
							updateDataExecute(diff, () -> {
								Debug.log(TAG, "UPDATE DATA: Success");
								// If newAccountData() returns null the snapshot becomes null, and
								// the next save is a full one.
								lastStoredData = AbstractAccountData.newAccountData();
								lastStoreTime = System.currentTimeMillis();
								if (lastStoredData != null) {
									lastStoredData.update(getAccountData());
									storeLastData();
								}
							}, error -> {
								Debug.err(TAG, "UPDATE DATA: Failed! Retrying with SAVE DATA... " + error);
								saveDataExecute(getAccountData(), () -> {
									Debug.log(TAG, "SAVE DATA: Success");
									lastStoredData = AbstractAccountData.newAccountData();
									lastStoreTime = System.currentTimeMillis();
									if (lastStoredData != null) {
										lastStoredData.update(getAccountData());
										storeLastData();
									}
								}, error2 -> {
									Debug.err(TAG, "SAVE DATA: Failed: " + error2);
								});
							});
						}
					} else {
						saveAll = true;
					}
				} catch (IllegalAccessException e) {
					// When reflection fails during the diff, everything is sent instead.
					saveAll = true;
					e.printStackTrace();
				}
				if (saveAll) {
					saveDataExecute(getAccountData(), () -> {
						Debug.log(TAG, "SAVE DATA: Success");
						lastStoredData = AbstractAccountData.newAccountData();
						lastStoreTime = System.currentTimeMillis();
						if (lastStoredData != null) {
							lastStoredData.update(getAccountData());
							storeLastData();
						}
					}, error3 -> {
						Debug.err(TAG, "SAVE DATA: Failed: " + error3);
					});
				}
			}
		}
	}

	protected abstract void saveDataExecute(AbstractAccountData data, Runnable completionBlock, Callback1<Throwable> errorBlock);

	protected abstract void updateDataExecute(Map<String, Object> diff, Runnable completionBlock, Callback1<Throwable> errorBlock);

	/**
	 * The load time goes to preferences and the snapshot to storage; when there is no snapshot,
	 * flush() still writes the preferences. Any error is printed and swallowed.
	 */
	private void storeLastData() {
		try {
			StorageManager sm = StorageManager.getInstance();
			sm.getPreferences().putLong(LAST_RELOAD_TIME_KEY, lastLoadTime);
			if (lastStoredData != null) {
				sm.store(LAST_STORED_DATA_KEY, lastStoredData, true);
			} else {
				sm.flush();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If restoring fails, the fields keep their defaults, null and 0, so the next save is full and
	 * the next load check passes at once.
	 */
	private void loadLastData() {
		try {
			StorageManager sm = StorageManager.getInstance();
			lastStoredData = sm.get(LAST_STORED_DATA_KEY, CommonsConfig.getInstance().getAccountClass());
			lastLoadTime = sm.getPreferences().getLong(LAST_RELOAD_TIME_KEY);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {
		loadData();
	}

	@Override
	public void pause() {
		saveData();
	}

	@Override
	public void dispose() {
		//nothing to do
	}

	public abstract void authenticate();

	/**
	 * Scans the account class and only its direct superclass; fields of ancestors further up are
	 * not collected.
	 */
	private void findAccountClassFieldTypes() {
		Class clazz = CommonsConfig.getInstance().getAccountClass();
		Field[] childFields = clazz.getDeclaredFields();
		Field[] parentFields = clazz.getSuperclass().getDeclaredFields();
		addFields(childFields);
		addFields(parentFields);
	}

	private void addFields(Field[] fields) {
		for (Field field : fields) {
			field.setAccessible(true);
			// Static and transient fields are skipped, so the shared instance field of
			// AbstractAccountData never takes part in a diff.
			if (!Modifier.isTransient(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				accountClassFields.add(field);
			}
		}
	}

	/**
	 * Builds a map from field name to new value for each field considered changed. Numeric fields
	 * follow their AccountDataComparison mode, so purchases going from 3 to 2 is not sent while 3
	 * to 4 sends 4; other types use Objects.equals.
	 */
	private Map<String, Object> compareData(AbstractAccountData lastStoredData, AbstractAccountData newData) throws IllegalAccessException {
		Map<String, Object> changed = new HashMap<>();
		// no diff is returned unless at least one field is listed in syncFields
		boolean empty = true;
		for (Field field: accountClassFields) {
			String name = field.getName();
			// The diff counts only if syncFields names at least one of the account class fields.
			// While syncFields is null no diff is returned, so only full saves ever happen.
			empty = syncFields != null && syncFields.contains(name) ? false : empty;

			Object fieldValueLast = field.get(lastStoredData);
			Object fieldValueNew = field.get(newData);

			// The class is taken from whichever value is non-null; when both are null the field is
			// skipped.
			Class fieldClass = fieldValueLast != null ? fieldValueLast.getClass() : fieldValueNew != null ? fieldValueNew.getClass() : null;
			if (fieldClass == null) {
				continue;
			}

			boolean fieldDifferent = false;
			if (fieldValueLast != null && fieldValueNew != null) {
				// Field.get() boxes primitive fields, so int and long fields arrive here as
				// Number.
				if (Number.class.isAssignableFrom(fieldClass)) {
					double numLast = ((Number)fieldValueLast).doubleValue();
					double numNew = ((Number)fieldValueNew).doubleValue();
					AccountDataComparison accountDataComparison = field.getAnnotation(AccountDataComparison.class);
					switch (accountDataComparison.value()) {
						case BIGGER:
							fieldDifferent = numNew > numLast;
							break;
						case SMALLER:
							fieldDifferent = numNew < numLast;
							break;
						case NOT_EQUAL:
							fieldDifferent = !Objects.equals(fieldValueLast, fieldValueNew);
							break;
					}
				} else {
					fieldDifferent = !Objects.equals(fieldValueLast, fieldValueNew);
				}
			} else {
				// A change between null and non-null counts as a difference, but the check below
				// only sends it when the new value is non-null, so clearing a field never reaches
				// the server.
				fieldDifferent = true;
			}

			if (fieldDifferent && name != null && fieldValueNew != null) {
				// Map values are rebuilt with String.valueOf keys, so a key 7 is sent as "7".
				if (Map.class.isAssignableFrom(fieldClass)) {
					Map map = new HashMap();
					for (Object entry : ((Map) fieldValueNew).entrySet()) {
						Object key = ((Map.Entry) entry).getKey();
						Object value = ((Map.Entry) entry).getValue();
						String stringKey = String.valueOf(key);
						map.put(stringKey, value);
					}
					fieldValueNew = map;
				}
				changed.put(name, fieldValueNew);
			}
		}
		if (empty) {
			return null;
		}
		return changed;
	}

	/**
	 * Recorded in secure preferences and flushed right away, so it is kept across restarts.
	 */
	protected void completeFacebookRegistration() {
		SecurePreferences sp = StorageManager.getInstance().getPreferences();
		sp.putBoolean(REGISTERED_WITH_FACEBOOK_KEY, true);
		sp.flush();
	}

	public boolean isRegisteredWithFacebook() {
		return StorageManager.getInstance().getPreferences().getBoolean(REGISTERED_WITH_FACEBOOK_KEY);
	}

	/**
	 * A null array clears the list; calling with no arguments gives an empty list, and with that
	 * no diff is ever produced.
	 */
	public void setSyncFields(String... syncFields) {
		if(syncFields != null) {
			this.syncFields = Arrays.asList(syncFields);
		} else {
			this.syncFields = null;
		}
	}
}
