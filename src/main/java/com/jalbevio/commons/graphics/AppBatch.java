package com.jalbevio.commons.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * {@link SpriteBatch} for app rendering.
 */
public class AppBatch extends SpriteBatch {
	
	private static AppBatch instance;
	
	private AppBatch() {
		super();
	}
	
	/**
	 * Gets the single instance of this class.
	 * 
	 * @return the {@link AppBatch} instance.
	 */
	public static AppBatch getInstance() {
		// Created lazily on first call and kept for the life of the process; the check is not
		// synchronized, so call it from the render thread.
		return instance == null ? (instance = new AppBatch()) : instance;
	}
}
