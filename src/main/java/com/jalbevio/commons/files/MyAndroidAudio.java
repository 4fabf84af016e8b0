package com.jalbevio.commons.files;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;

/**
 * Audio of the Android launcher: sample output goes through {@link MyAndroidAudioDevice}, and music
 * and sounds load from the handles of {@link MyAndroidFiles}. libGDX's player reads only its own
 * handle type, so each file is handed on as libGDX's handle for the same path and type.
 */
public class MyAndroidAudio extends DefaultAndroidAudio {
	private final DefaultAndroidFiles files;

	public MyAndroidAudio (final Context context, final AndroidApplicationConfiguration config) {
		super(context, config);
		// Used only to turn any handle into libGDX's own type for the same path and type.
		this.files = new DefaultAndroidFiles(context.getAssets(), (ContextWrapper) context, true);
	}

	@Override
	public AudioDevice newAudioDevice (final int samplingRate, final boolean isMono) {
		// Sample output goes through MyAndroidAudioDevice rather than libGDX's own device.
		return new MyAndroidAudioDevice(samplingRate, isMono);
	}

	@Override
	public Music newMusic (final FileHandle file) {
		// Only the path and the type carry over from the given handle.
		return super.newMusic(this.files.getFileHandle(file.path(), file.type()));
	}

	@Override
	public Sound newSound (final FileHandle file) {
		return super.newSound(this.files.getFileHandle(file.path(), file.type()));
	}
}
