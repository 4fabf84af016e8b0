/*
 * Wraps a libGDX Preferences store so that keys and values written through it pass through Coder.
 * Numbers and booleans are kept as their String.valueOf text, and arrays, maps and other objects
 * as libGDX Json text. While an account id is set, and unless a call passes false, each key is
 * first prefixed with that id and an underscore, so one logical key holds a separate value per
 * account. Writes only change the in-memory store and mark it changed. flush() then posts
 * doFlush(), which copies every entry into a backup file and saves both. The constructor refills
 * an empty main file from that backup.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores all of its data's keys encoded.
 */
public class SecurePreferences
{
	/**
	 * preferences holds the live encoded entries and is the lock for every synchronized block
	 * here. preferencesBackup gets a full copy on each doFlush; otherwise it is read only to
	 * refill an empty main file at startup, and it is trimmed by remove and clear.
	 */
	private final Preferences preferences, preferencesBackup;
	private final Coder coder;
	private final Json json;
	/**
	 * Maps plain keys, already account-prefixed where asked, to their encoded form, so Coder runs
	 * once per distinct key. Entries are never evicted, and they stay correct across setAccountId
	 * because the prefix is part of the cached key.
	 */
	private final ObjectMap<String, String> cachedKeys = new ObjectMap<String, String>();
	/**
	 * Prefix used when addAccountId is true; null means keys are used without a prefix. It is read
	 * in the constructor from the unprefixed key accountId.
	 */
	private String accountId;
	/**
	 * Set by each put method, remove and clear. flush() posts a save only while this is true, then
	 * resets it.
	 */
	private boolean changes = false;

	public SecurePreferences(final String fileName)
	{
		preferences = getPreferences(fileName);
		preferencesBackup = getPreferences(fileName + ".backup");
		
		try
		{
			// Restores only when the main file has no entries at all, so a main file with even one
			// entry is kept as is. Any failure here is printed and construction carries on.
			if(preferences.get().size() == 0 && preferencesBackup.get().size() > 0)
			{
				preferences.put(preferencesBackup.get());
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		// The coder gets the main store before the accountId read below, which is this
		// constructor's first use of the coder.
		coder = new Coder();
		coder.setKeyStorePreferences(preferences);
		
		json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		
		// The id is saved without a prefix so it can be found before any account is known. When it
		// is absent, accountId stays null and later keys are unprefixed.
		accountId = getString("accountId", null, false);
	}
	
	/**
	 * On iOS the store comes from a static getPreferences(String) on a class looked up by name,
	 * called by reflection. If that lookup or call throws, it falls back to the standard libGDX
	 * preferences, which every other platform uses directly.
	 */
	private Preferences getPreferences(String fileName)
	{
		Preferences p;
		
		if(com.badlogic.gdx.Gdx.app.getType() == Application.ApplicationType.iOS)
		{
			try
			{
				p = (Preferences) Class.forName("com.jalbevio.commons.files.MyIOSPreferences").getDeclaredMethod("getPreferences", String.class).invoke(null, fileName);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				p = com.badlogic.gdx.Gdx.app.getPreferences(fileName);
			}
		}
		else
		{
			p = com.badlogic.gdx.Gdx.app.getPreferences(fileName);
		}
		
		return p;
	}
	
	/**
	 * For example, with oldName player and newName hero, the stored plain key acc1_player_score
	 * becomes hero_score, so an account prefix before the match is dropped. The renamed set is
	 * written to disk at once by flush(), without copying to the backup or setting the changes
	 * flag.
	 */
	public <T> void transfer(String oldName, String newName)
	{
		synchronized (preferences)
		{
			Map<String, ?> all = preferences.get();
			Map<String, Object> keys = new HashMap<String, Object>();
			
			final String tmp = oldName + "_";
			final int length = tmp.length();
			
			for(Map.Entry<String, ?> e : all.entrySet())
			{
				// Entries under this one fixed raw key are left untouched and never passed to the
				// decoder.
				if(!e.getKey().equals("c2tza3Nrc2tza3Nrc2s="))
				{
					String key = coder.decodeString(e.getKey());
					
					// Any key containing "oldName_" anywhere matches, and the new name is built from
					// the text after the first "oldName_".
					if(key.contains(tmp))
					{
						key = key.substring(key.indexOf(tmp) + length);
						// The value is copied exactly as stored, already encoded, so only the key
						// needs re-encoding.
						keys.put(coder.encodeString(newName + "_" + key), e.getValue());
						
						// Old entries are removed while the map from get() is iterated, which relies
						// on get() returning a separate copy; the new keys are only added after the
						// loop.
						preferences.remove(e.getKey());
					}
				}
			}
			
			// If two old keys reduce to the same new key, the HashMap keeps whichever was visited
			// last.
			preferences.put(keys);
			preferences.flush();
		}
	}
	
	/**
	 * With addAccountId and a known account, acc1 and coins give the plain key acc1_coins, which
	 * is then encoded. Without an account, the key is encoded unchanged. Callers other than
	 * getObject call this while holding the preferences lock, which also guards cachedKeys.
	 */
	private String getEncodedKey(String key, boolean addAccountId)
	{
		if(addAccountId && accountId != null)
		{
			key = accountId + "_" + key;
		}
		
		if(cachedKeys.containsKey(key))
		{
			return cachedKeys.get(key);
		}
		else
		{
			String encodedKey = coder.encodeString(key);
		
			cachedKeys.put(key, encodedKey);
			
			return encodedKey;
		}
	}
	
	public <T> void put(String key, T value)
	{
		put(key, value, true);
	}
	
	/**
	 * Picks the typed writer by the runtime class of value, testing Array before OrderedMap.
	 * Anything unmatched, including null, goes to putObject as Json.
	 */
	@SuppressWarnings("unchecked")
	public <T> void put(String key, T value, boolean addAccountId)
	{
		if(value instanceof Boolean)
		{
			putBoolean(key, (Boolean) value, addAccountId);
		}
		else if(value instanceof Integer)
		{
			putInteger(key, (Integer) value, addAccountId);
		}
		else if(value instanceof Long)
		{
			putLong(key, (Long) value, addAccountId);
		}
		else if(value instanceof Float)
		{
			putFloat(key, (Float) value, addAccountId);
		}
		else if(value instanceof Double)
		{
			putDouble(key, (Double) value, addAccountId);
		}
		else if(value instanceof String)
		{
			putString(key, (String) value, addAccountId);
		}
		else if(value instanceof com.badlogic.gdx.utils.Array)
		{
			putArray(key, (com.badlogic.gdx.utils.Array<?>) value, addAccountId);
		}
		else if(value instanceof OrderedMap)
		{
			putMap(key, (OrderedMap<?, ?>) value, addAccountId);
		}
		else
		{
			putObject(key, value, addAccountId);
		}
	}
	
	public void putBoolean(String key, boolean value)
	{
		putBoolean(key, value, true);
	}
	
	public void putBoolean(String key, boolean value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			// Each primitive writer stores String.valueOf text, such as true or 42, encoded as a
			// string. The matching getter parses that text back, so reading with another type can
			// fail: a float saved as 1.5 makes getInteger throw NumberFormatException from
			// Integer.valueOf.
			preferences.putString(key, coder.encodeString(String.valueOf(value)));
		}
	}
	
	public void putInteger(String key, int value)
	{
		putInteger(key, value, true);
	}
	
	public void putInteger(String key, int value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(String.valueOf(value)));
		}
	}
	
	public void putLong(String key, long value)
	{
		putLong(key, value, true);
	}
	
	public void putLong(String key, long value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(String.valueOf(value)));
		}
	}
	
	public void putFloat(String key, float value)
	{
		putFloat(key, value, true);
	}
	
	public void putFloat(String key, float value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(String.valueOf(value)));
		}
	}
	
	public void putDouble(String key, double value)
	{
		putDouble(key, value, true);
	}
	
	public void putDouble(String key, double value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(String.valueOf(value)));
		}
	}
	
	public void putString(String key, String value)
	{
		putString(key, value, true);
	}
	
	public void putString(String key, String value, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(value));
		}
	}
	
	public <T> void putArray(String key, com.badlogic.gdx.utils.Array<T> items)
	{
		putArray(key, items, true);
	}
	
	public <T> void putArray(String key, com.badlogic.gdx.utils.Array<T> items, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			// Serialised with the shared Json instance, which the constructor sets to standard
			// JSON output.
			preferences.putString(key, coder.encodeString(json.toJson(items)));
		}
	}
	
	public <K, V> void putMap(String key, ObjectMap<K, V> map)
	{
		putMap(key, map, true);
	}
	
	public <K, V> void putMap(String key, ObjectMap<K, V> map, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(json.toJson(map)));
		}
	}
	
	public <T> void putObject(String key, T object)
	{
		putObject(key, object, true);
	}
	
	public <T> void putObject(String key, T object, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferences.putString(key, coder.encodeString(json.toJson(object)));
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type)
	{
		return get(key, type, true);
	}
	
	/**
	 * Missing keys give fixed defaults: false, 0 or an empty string for the simple types. Array
	 * and OrderedMap requests are read with String element types. Any other class is read as Json
	 * into that class and gives null when missing.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type, boolean addAccountId)
	{
		if(type == Boolean.class)
		{
			return (T) getBoolean(key, false, addAccountId);
		}
		else if(type == Integer.class)
		{
			return (T) getInteger(key, 0, addAccountId);
		}
		else if(type == Long.class)
		{
			return (T) getLong(key, 0, addAccountId);
		}
		else if(type == Float.class)
		{
			return (T) getFloat(key, 0, addAccountId);
		}
		else if(type == Double.class)
		{
			return (T) getDouble(key, 0, addAccountId);
		}
		else if(type == String.class)
		{
			return (T) getString(key, "", addAccountId);
		}
		else if(type == com.badlogic.gdx.utils.Array.class)
		{
			return (T) getArray(key, String.class, addAccountId);
		}
		else if(type == OrderedMap.class)
		{
			return (T) getMap(key, String.class, String.class, addAccountId);
		}
		else
		{
			return getObject(key, type, addAccountId);
		}
	}
	
	public Boolean getBoolean(String key)
	{
		return getBoolean(key, false, true);
	}
	
	public Boolean getBoolean(String key, boolean defaultValue)
	{
		return getBoolean(key, defaultValue, true);
	}
	
	/**
	 * The default is used only when the key is absent. A stored value that decodes to anything but
	 * true, ignoring case, becomes false through Boolean.valueOf.
	 */
	public Boolean getBoolean(String key, boolean defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? Boolean.valueOf(coder.decodeString(preferences.getString(accountKey))) : defaultValue;
		}
	}
	
	public Integer getInteger(String key)
	{
		return getInteger(key, 0, true);
	}
	
	public Integer getInteger(String key, int defaultValue)
	{
		return getInteger(key, defaultValue, true);
	}
	
	/**
	 * A present value that is not integer text throws NumberFormatException instead of falling
	 * back to the default. The same holds for the long, float and double readers.
	 */
	public Integer getInteger(String key, int defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? Integer.valueOf(coder.decodeString(preferences.getString(accountKey))) : defaultValue;
		}
	}
	
	public Long getLong(String key)
	{
		return getLong(key, 0, true);
	}
	
	public Long getLong(String key, long defaultValue)
	{
		return getLong(key, defaultValue, true);
	}
	
	public Long getLong(String key, long defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? Long.valueOf(coder.decodeString(preferences.getString(accountKey))) : defaultValue;
		}
	}
	
	public Float getFloat(String key)
	{
		return getFloat(key, 0, true);
	}
	
	public Float getFloat(String key, float defaultValue)
	{
		return getFloat(key, defaultValue, true);
	}
	
	public Float getFloat(String key, float defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? Float.valueOf(coder.decodeString(preferences.getString(accountKey))) : defaultValue;
		}
	}
	
	public Double getDouble(String key)
	{
		return getDouble(key, 0, true);
	}
	
	public Double getDouble(String key, double defaultValue)
	{
		return getDouble(key, defaultValue, true);
	}
	
	public Double getDouble(String key, double defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? Double.valueOf(coder.decodeString(preferences.getString(accountKey))) : defaultValue;
		}
	}
	
	public String getString(String key)
	{
		return getString(key, null, true);
	}

	public String getString(String key, String defaultValue)
	{
		return getString(key, defaultValue, true);
	}
	
	/**
	 * The one-argument form defaults to null, while get(key, String.class) defaults to an empty
	 * string.
	 */
	public String getString(String key, String defaultValue, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? coder.decodeString(preferences.getString(accountKey)) : defaultValue;
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> com.badlogic.gdx.utils.Array<T> getArray(String key, Class<T> type)
	{
		return getArray(key, type, true);
	}
	
	@SuppressWarnings("unchecked")
	public <T> com.badlogic.gdx.utils.Array<T> getArray(String key, Class<T> type, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			// The decoded text is read as a raw libGDX Array and then cast. A missing key gives
			// null rather than an empty array, and getMap below behaves the same way for maps.
			return preferences.contains(accountKey) ? (com.badlogic.gdx.utils.Array<T>) json.fromJson(com.badlogic.gdx.utils.Array.class, coder.decodeString(preferences.getString(accountKey))) : null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> OrderedMap<K, V> getMap(String key, Class<K> keyType, Class<V> valueType)
	{
		return getMap(key, keyType, valueType, true);
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> OrderedMap<K, V> getMap(String key, Class<K> keyType, Class<V> valueType, boolean addAccountId)
	{
		synchronized (preferences)
		{
			final String accountKey = getEncodedKey(key, addAccountId);
			return preferences.contains(accountKey) ? (OrderedMap<K, V>) json.fromJson(OrderedMap.class, coder.decodeString(preferences.getString(accountKey))) : null;
		}
	}
	
	public <T> T getObject(String key, Class<T> type)
	{
		return getObject(key, type, true);
	}
	
	public <T> T getObject(String key, Class<T> type, boolean addAccountId)
	{
		final String accountKey = getEncodedKey(key, addAccountId);
		return preferences.contains(accountKey) ? json.fromJson(type, coder.decodeString(preferences.getString(accountKey))) : null;
	}
	
	public void remove(String key)
	{
		remove(key, true);
	}
	
	/**
	 * doFlush only adds entries to the backup and never deletes them. Removing here keeps the key
	 * from coming back if the backup later refills an empty main file. clear does the same for all
	 * entries.
	 */
	public void remove(String key, boolean addAccountId)
	{
		synchronized (preferences)
		{
			changes = true;
			
			key = getEncodedKey(key, addAccountId);
			preferencesBackup.remove(key);
			preferences.remove(key);
		}
	}
	
	public boolean contains(String key)
	{
		return contains(key, true);
	}
	
	public boolean contains(String key, boolean addAccountId)
	{
		synchronized (preferences)
		{
			key = getEncodedKey(key, addAccountId);
			// Only the main store is checked; an entry present only in the backup counts as
			// absent.
			return preferences.contains(key);
		}
	}
	
	public void clear()
	{
		synchronized (preferences)
		{
			changes = true;
			
			preferencesBackup.clear();
			preferences.clear();
		}
	}
	
	/**
	 * Does nothing when no put, remove or clear has happened since the last flush. Otherwise it
	 * queues doFlush() with Gdx.app.postRunnable and resets the flag at once, so more calls before
	 * new changes queue nothing further.
	 */
	public void flush()
	{
		if(changes)
		{
			com.badlogic.gdx.Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					doFlush();
				}
			});
			
			changes = false;
		}
	}
	
	/**
	 * Runs under the lock so no write lands between copying the entries to the backup and saving
	 * the two files.
	 */
	final void doFlush()
	{
		synchronized (preferences)
		{
			preferencesBackup.put(preferences.get());
			preferencesBackup.flush();
			preferences.flush();
		}
	}
	
	/**
	 * Careful, This will return the Preferences without decoding the keys.
	 */
	public Preferences getPreferences()
	{
		return preferences;
	}
	
	/**
	 * Later prefixed reads and writes use the new id. Entries saved under another account stay
	 * stored but are no longer reached through prefixed keys, and passing null turns prefixing
	 * off.
	 */
	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
		putString("accountId", accountId, false);
	}
	
	/**
	 * Logs each entry through Debug.log as decoded key and decoded value, skipping the fixed raw
	 * key. Values go through String.valueOf first because the put methods store strings.
	 */
	public void printAll()
	{
		synchronized (preferences)
		{
			Map<String, ?> prefs = preferences.get();
			
			for(Map.Entry<String, ?> e : prefs.entrySet())
			{
				if(!e.getKey().equals("c2tza3Nrc2tza3Nrc2s="))
				{
					Debug.log(coder.decodeString(e.getKey()) + " : " + coder.decodeString(String.valueOf(e.getValue())));
				}
			}
		}
	}
}
