/*
 * Base for objects saved whole through StorageManager under their runtime class name. store()
 * serialises on a background thread with a delayed flush, while storeNow() does it on the calling
 * thread and flushes.
 */
package com.jalbevio.commons.storage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Storage<T>
{
	public void store()
	{
		StorageManager.getInstance().store(this);
	}
	
	public void storeNow()
	{
		StorageManager.getInstance().store(this, true);
	}
	
	/**
	 * Copies each non-static declared field from object into this, for every class from the
	 * runtime class up to, but not including, Object. Maps and lists get new containers, with
	 * Copyable list items replaced by copy(). Other values are shared.
	 */
	public void update(T object)
	{
		Class<?> c = getClass();
		
		while(c.getSuperclass() != null)
		{
			updateFields(c, object);
			c = c.getSuperclass();
		}
	}
	
	private void updateFields(Class<?> c, T object)
	{
		try
		{
			for(Field f : c.getDeclaredFields())
			{
				if(!Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					Object value = f.get(object);
					
					if(value instanceof Map<?, ?>)
					{
						value = new HashMap<>((Map<?, ?>) value);
					}
					else if(value instanceof List<?>)
					{
						List<?> list = (List<?>) value;
						List<Object> copy = new ArrayList<Object>(list.size());
						
						for(Object item : list)
						{
							if(item instanceof Copyable<?>)
							{
								copy.add(((Copyable<?>) item).copy());
							}
							else
							{
								copy.add(item);
							}
						}
						
						value = copy;
					}
					
					f.set(this, value);
				}
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
}
