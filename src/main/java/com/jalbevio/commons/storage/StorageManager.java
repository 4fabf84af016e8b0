/*
 * Lazily created singleton that saves whole objects as Gson JSON strings in a SecurePreferences
 * file named after the configured package name, keyed by default by class name. Immediate stores
 * serialise under the gson lock and flush at once. Background stores serialise on a new thread
 * with threadedGson and start flushTimer, and render() flushes after FLUSH_DELAY seconds of frame
 * time. pause() also flushes. Reads fall back to a fresh instance from the no-argument
 * constructor.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.Objects;
import com.jalbevio.commons.util.TimerUtils;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ConcurrentModificationException;

public class StorageManager extends Manager
{
	private static final float FLUSH_DELAY = 1.0f;
	private static StorageManager instance;
	
	private final SecurePreferences preferences;
	private final Coder coder = new Coder();
	private final Gson gson = new Gson();
	private final Gson threadedGson = new Gson();
	/**
	 * A negative value means no flush is pending. A background store sets it to 0, and render adds
	 * frame time until it reaches FLUSH_DELAY.
	 */
	private float flushTimer = -1.0f;

	private StorageManager()
	{
		final String fileName = CommonsConfig.getInstance().getPackageName() + ".prefs";
		preferences = new SecurePreferences(fileName);
	}
	
	public static StorageManager getInstance()
	{
		if(instance == null)
		{
			instance = new StorageManager();
		}
		
		return instance;
	}
	
	public <T> boolean contains(Class<T> type)
	{
		Objects.requireNonNull(type, "type");
		return preferences.contains(type.getName());
	}
	
	public <T> T get(Class<T> type)
	{
		return get(type.getName(), type);
	}
	
	public <T> T get(String key, Class<T> type)
	{
		Objects.requireNonNull(type, "type");
		final String json = preferences.getString(key);
		
		return get(type, json);
	}
	
	public <T> T get(Class<T> type, FileHandle file)
	{
		Objects.requireNonNull(file, "file");
		final String json = coder.decodeFile(file);
		
		return get(type, json);
	}
	
	/**
	 * When json is null, or Gson throws while parsing, it builds a new instance through the
	 * declared no-argument constructor, even a private one. It returns null only if that also
	 * fails.
	 */
	public <T> T get(Class<T> type, String json)
	{
		Objects.requireNonNull(type, "type");
		
		if(json != null)
		{
			try
			{
				synchronized (gson)
				{
					return gson.fromJson(json, type);
				}
			}
			catch(Throwable t)
			{
				Debug.err("Failed to serialize json: " + json);
				t.printStackTrace();
			}
		}
		
		try
		{
			Constructor<T> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public <T> void store(final T object)
	{
		store(object, false);
	}
	
	public <T> void store(final T object, boolean now)
	{
		store(object.getClass().getName(), object, now);
	}
	
	public <T> void store(final String key, final T object)
	{
		store(key, object, false);
	}
	
	/**
	 * A null object is ignored. With now, the JSON is written and flush() is called on the calling
	 * thread. Otherwise a new thread serialises the object while the caller goes on, and a
	 * ConcurrentModificationException or any other failure reschedules the whole store after
	 * FLUSH_DELAY seconds.
	 */
	public <T> void store(final String key, final T object, boolean now)
	{
		if(object != null)
		{
			if(now)
			{
				try
				{
					synchronized (gson)
					{
						String json = gson.toJson(object);
						preferences.putString(key, json);
						flush();
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			else
			{
				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						try
						{
							synchronized (threadedGson)
							{
								String json = threadedGson.toJson(object);
								preferences.putString(key, json);
								// Restarting the timer instead of flushing from this thread makes
								// a burst of stores lead to one flush, FLUSH_DELAY seconds after
								// the last of them.
								flushTimer = 0f;
							}
						}
						catch(ConcurrentModificationException cme)
						{
							TimerUtils.schedule(new Runnable()
							{
								@Override
								public void run()
								{
									store(key, object, false);
								}
							}, FLUSH_DELAY);
						}
						catch(Throwable t)
						{
							Debug.err("Failed to serialize storage object: " + key);
							t.printStackTrace();
							
							TimerUtils.schedule(new Runnable()
							{
								@Override
								public void run()
								{
									store(key, object, false);
								}
							}, FLUSH_DELAY);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Also cancels any pending timed flush. The file is written later, when SecurePreferences runs
	 * its posted doFlush.
	 */
	public void flush()
	{
		preferences.flush();
		flushTimer = -1.0f;
	}
	
	public SecurePreferences getPreferences()
	{
		return preferences;
	}
	
	@Override
	public void render(float dt)
	{
		// For example, with 0.4 s frames after a store, the timer goes 0.4, 0.8, 1.2, and the
		// third frame flushes.
		if(flushTimer >= 0.0f)
		{
			flushTimer += dt;
			
			if(flushTimer >= FLUSH_DELAY)
			{
				flushTimer = -1.0f;
				flush();
			}
		}
	}
	
	@Override
	public void pause()
	{
		flush();
	}
}
