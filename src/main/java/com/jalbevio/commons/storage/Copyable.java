package com.jalbevio.commons.storage;

/**
 * An object that can make a copy of itself; stored lists copy such items.
 */
public interface Copyable<T> {

	/**
	 * Returns a T, which need not be the implementing class.
	 */
	T copy();

}
