/*
 * Makes the libGDX Android file factory return MyAndroidFileHandle for each file type. Only
 * Internal handles receive the asset manager, so internal paths resolve through the app's assets.
 * Classpath, external, absolute and local handles get null in its place.
 */
package com.jalbevio.commons.files;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;

public class MyAndroidFiles extends DefaultAndroidFiles {
	public MyAndroidFiles (final AssetManager assets, final ContextWrapper contextWrapper, final boolean useExternalFiles) {
		super(assets, contextWrapper, useExternalFiles);
	}

	@Override
	public FileHandle getFileHandle (final String pFileName, final Files.FileType pFileType){
		// Follows the same rule as the typed factories below, passing assets only for
		// FileType.Internal.
		return new MyAndroidFileHandle(pFileType == Files.FileType.Internal ? this.assets : null, pFileName, pFileType);
	}

	@Override
	public FileHandle classpath(final String pPath){
		return new MyAndroidFileHandle(null, pPath, Files.FileType.Classpath);
	}

	@Override
	public FileHandle internal(final String pPath){
		return new MyAndroidFileHandle(this.assets, pPath, Files.FileType.Internal);
	}

	@Override
	public FileHandle external(final String pPath){
		return new MyAndroidFileHandle(null, pPath, Files.FileType.External);
	}

	@Override
	public FileHandle absolute(final String pPath){
		return new MyAndroidFileHandle(null, pPath, Files.FileType.Absolute);
	}

	@Override
	public FileHandle local(final String pPath){
		return new MyAndroidFileHandle(null, pPath, Files.FileType.Local);
	}
}
