package com.jalbevio.commons.files;

import android.content.res.AssetManager;

import com.badlogic.gdx.b.a_2;
import com.badlogic.gdx.backends.android.j;
import com.badlogic.gdx.e;

public class MyAndroidFiles extends j {
	public MyAndroidFiles (final AssetManager assets, final String localpath) {
		super(assets, localpath);
	}

	@Override
	public a_2 getFileHandle (final String pFileName, final e.a_2 pFileType){
		// Only internal handles get the asset manager, as only they read from packaged assets.
		return new MyAndroidFileHandle(pFileType == e.a_2.Internal ? this.assets : null, pFileName, pFileType);
	}

	@Override
	public a_2 classpath(final String pPath){
		// Classpath, external, absolute and local handles get no asset manager and read outside
		// the packaged assets.
		return new MyAndroidFileHandle(null, pPath, e.a_2.Classpath);
	}

	@Override
	public a_2 internal(final String pPath){
		return new MyAndroidFileHandle(this.assets, pPath, e.a_2.Internal);
	}

	@Override
	public a_2 external(final String pPath){
		return new MyAndroidFileHandle(null, pPath, e.a_2.External);
	}

	@Override
	public a_2 absolute(final String pPath){
		return new MyAndroidFileHandle(null, pPath, e.a_2.Absolute);
	}

	@Override
	public a_2 local(final String pPath){
		return new MyAndroidFileHandle(null, pPath, e.a_2.Local);
	}
}
