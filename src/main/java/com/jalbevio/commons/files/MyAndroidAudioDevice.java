/*
 * Plays 16-bit PCM through an Android AudioTrack as a libGDX AudioDevice. The track gets the
 * minimum buffer size for the rate and channel layout and starts playing in the constructor, so
 * written samples are heard at once. Float samples are clamped to [-1, 1] and scaled into a
 * reusable short buffer before being written in a loop until all are queued.
 */
package com.jalbevio.commons.files;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.badlogic.gdx.audio.AudioDevice;

public class MyAndroidAudioDevice implements AudioDevice {
	private final AudioTrack track;
	private final boolean isMono;

	private final int latency;
	/**
	 * Scratch buffer for float conversion; it grows to pSamples.length when too small and never
	 * shrinks.
	 */
	private short[] buffer = new short[1024];

	MyAndroidAudioDevice (final int pSampleRate, final boolean pIsMono){
		this.isMono = pIsMono;

		final int minSize = AudioTrack.getMinBufferSize(pSampleRate, pIsMono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, pSampleRate, pIsMono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);

		this.track.play();

		// Latency is minSize divided by the channel count; e.g. a 4096 minimum in stereo gives
		// 2048.
		this.latency = minSize / (pIsMono ? 1 : 2);
	}

	@Override
	public void dispose () {
		this.track.stop();
		this.track.release();
	}

	public boolean isMono () {
		return this.isMono;
	}

	public void writeSamples (final short[] pSamples, final int pOffset, final int pNumSamples) {
		int offset = pOffset;
		int current = this.track.write(pSamples, offset, pNumSamples);
		// The write can return fewer samples than asked for, so it loops until all are queued. An
		// error code from the write ends the loop.
		if (current < 0) return;
		while (current != pNumSamples) {
			// Resumes right after the samples already queued.
			offset = pOffset + current;
			final int written = this.track.write(pSamples, offset, pNumSamples - current);
			if (written < 0) return;
			current += written;
		}
	}

	public void writeSamples (final float[] pSamples, final int pOffset, final int pNumSamples) {
		// Sized by the whole source array, which covers pNumSamples as long as pOffset +
		// pNumSamples stays within it.
		if (this.buffer.length < pSamples.length){
			this.buffer = new short[pSamples.length];
		}

		final int len = pOffset + pNumSamples;
		int j = 0;
		for (int i = pOffset; i < len; i++, j++) {
			float t = pSamples[i];
			if (t > 1f){
				t = 1f;
			}
			if (t < -1f){
				t = -1f;
			}
			// For example, 0.5 becomes 16383, and -1.5 is clamped to -1, giving -32767.
			this.buffer[j] = (short)(t * 32767);
		}

		int offset = 0;
		int current = this.track.write(this.buffer, offset, pNumSamples);

		while (current != pNumSamples) {
			offset = current;
			current += this.track.write(this.buffer, offset, pNumSamples - current);
		}
	}

	public int getLatency () {
		return this.latency;
	}

	public void setVolume (final float pVolume) {
		this.track.setStereoVolume(pVolume, pVolume);
	}

	@Override
	public void pause () {
		// Pauses only a playing track and resumes only a paused one, so repeated calls do nothing.
		if (this.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) this.track.pause();
	}

	@Override
	public void resume () {
		if (this.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) this.track.play();
	}
}
