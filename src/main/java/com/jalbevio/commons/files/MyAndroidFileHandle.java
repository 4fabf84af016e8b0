package com.jalbevio.commons.files;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File handle of {@link MyAndroidFiles}: internal files are read from the packaged assets and, when
 * the assets do not hold them, from the classpath; local files live in the app's files folder.
 */
public class MyAndroidFileHandle extends FileHandle {
	// The asset manager, or null if this is not an internal file.
	private final AssetManager assets;

	MyAndroidFileHandle (AssetManager assets, String fileName, FileType type) {
		// Asset paths use '/', so backslashes are turned into slashes before any lookup.
		super(fileName.replace('\\', '/'), type);
		this.assets = assets;
	}

	MyAndroidFileHandle (AssetManager assets, File file, FileType type) {
		super(file, type);
		this.assets = assets;
	}

	@Override
	public FileHandle child (String name) {
		name = name.replace('\\', '/');
		// The root has an empty path; new File on an empty parent would resolve to "/name", so a
		// child of the root stays relative.
		return new MyAndroidFileHandle(assets, file.getPath().length() == 0 ? new File(name) : new File(file, name), type);
	}

	@Override
	public FileHandle sibling (String name) {
		// The root has no parent folder to find a sibling in.
		if (file.getPath().length() == 0) throw new GdxRuntimeException("Cannot get the sibling of the root.");
		return new MyAndroidFileHandle(assets, new File(file.getParent(), name.replace('\\', '/')), type);
	}

	@Override
	public FileHandle parent () {
		File parent = file.getParentFile();
		// The top of a relative path goes to the empty root, that of an absolute path to "/".
		if (parent == null) parent = new File(type == FileType.Absolute ? "/" : "");
		return new MyAndroidFileHandle(assets, parent, type);
	}

	@Override
	public InputStream read () {
		if (type == FileType.Internal && assets != null) {
			try {
				// Opening fails for a folder or a missing asset; both fall through to
				// super.read().
				return assets.open(file.getPath());
			} catch (IOException ex) {
				// not packaged as an asset: the classpath is tried next
			}
		}
		return super.read();
	}

	@Override
	public FileHandle[] list () {
		if (type == FileType.Internal && assets != null) {
			String[] names = assetList();
			// An empty listing means a file or a missing folder, so super.list() answers instead.
			if (names.length > 0) {
				FileHandle[] handles = new FileHandle[names.length];
				for (int i = 0; i < names.length; i++)
					handles[i] = new MyAndroidFileHandle(assets, new File(file, names[i]), type);
				return handles;
			}
		}
		return super.list();
	}

	@Override
	public boolean isDirectory () {
		// An asset folder counts as a directory only when it lists entries; an empty one is left
		// to super.
		if (type == FileType.Internal && assets != null && assetList().length > 0) return true;
		return super.isDirectory();
	}

	@Override
	public boolean exists () {
		if (type == FileType.Internal && assets != null) {
			try {
				// Opened and closed at once, only to test that the asset is there.
				assets.open(file.getPath()).close();
				return true;
			} catch (IOException ex) {
				// A folder cannot be opened, but it exists when it lists entries.
				if (assetList().length > 0) return true;
			}
		}
		return super.exists();
	}

	@Override
	public long length () {
		if (type == FileType.Internal && assets != null) {
			try {
				return assets.openFd(file.getPath()).getLength();
			} catch (IOException ex) {
				// compressed or missing asset: the length is counted by reading
			}
		}
		return super.length();
	}

	@Override
	public File file () {
		// Local paths resolve against the local storage path on every call.
		if (type == FileType.Local) return new File(Gdx.files.getLocalStoragePath(), file.getPath());
		return super.file();
	}

	private String[] assetList () {
		try {
			String[] names = assets.list(file.getPath());
			// A null listing is treated as empty, so callers need no null check.
			return names != null ? names : new String[0];
		} catch (IOException ex) {
			return new String[0];
		}
	}
}
