/*
 * Singleton that maps asset keys to cached SoundTrack and MusicTrack wrappers and holds the global
 * sound and music switches. Tracks are created on first lookup and cached by resolved file path.
 * An asset that isn't loaded yields a shared silent track, so lookups never return null. The
 * switches are persisted in preferences. The interrupted flag, set by pause and cleared by resume,
 * is checked by the tracks before they start playback. render must run each frame, or delays and
 * fades never advance.
 */
package com.jalbevio.commons.audio;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class AudioManager extends Manager {

    public static final String FILE_EXTENSION = ".mp3";

    private static final String PREFS_SOUND_KEY = "sound_on";
    private static final String PREFS_MUSIC_KEY = "music_on";
    private static AudioManager instance;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    private final ObjectMap<String, MusicTrack> musicTracks = new ObjectMap<>();
    private final ObjectMap<String, SoundTrack> soundTracks = new ObjectMap<>();
    private boolean soundOn = true;
    private boolean musicOn = true;
    private boolean interrupted;

    /**
     * Preferences are read here, so StorageManager must be usable before the first getInstance;
     * missing keys default to on.
     */
    private AudioManager() {
        soundOn = StorageManager.getInstance().getPreferences().getBoolean(PREFS_SOUND_KEY, true);
        musicOn = StorageManager.getInstance().getPreferences().getBoolean(PREFS_MUSIC_KEY, true);
    }

    public SoundTrack playSound(AudioTrack key) {
        return playSound(key, key.getVolume());
    }

    public SoundTrack playSound(AudioTrack key, float volume) {
        final SoundTrack sound = getSound(key);
        sound.play(volume);
        return sound;
    }

    public SoundTrack getSound(AudioTrack key) {
        return getSound(key.getKey());
    }

    public SoundTrack getSound(AudioTrack track, String prefix) {
        return getSound(prefix + track.getKey());
    }

    /**
     * Tries key + .mp3 first and falls back to snd/ + key + .mp3 when that isn't loaded; for key
     * click that is click.mp3, then snd/click.mp3. If neither is loaded, the shared EMPTY track is
     * returned and nothing is cached, so a later call can pick up the asset once Assets has loaded
     * it.
     */
    public SoundTrack getSound(String key) {
        String file = key + FILE_EXTENSION;
        if (!SoundTrack.isLoaded(file)) {
            file = "snd/" + key + FILE_EXTENSION;
        }
        SoundTrack track;
        if (soundTracks.containsKey(file)) {
            track = soundTracks.get(file);
        } else if (SoundTrack.isLoaded(file) ) {
            track = new SoundTrack(file);
            soundTracks.put(file, track);
        } else {
            track = SoundTrack.EMPTY;
        }
        return track;
    }

    public MusicTrack playMusic(AudioTrack key) {
        return playMusic(key, false);
    }

    public MusicTrack playMusic(AudioTrack key, boolean looping) {
        return playMusic(key, key.getVolume(), looping);
    }

    public MusicTrack playMusic(AudioTrack key, float volume) {
        return playMusic(key, volume, false);
    }

    public MusicTrack playMusic(AudioTrack key, float volume, boolean looping) {
        final MusicTrack music = getMusic(key);
        music.play(volume, looping);
        return music;
    }

    public MusicTrack getMusic(AudioTrack key) {
        return getMusic(key.getKey());
    }

    public MusicTrack getMusic(AudioTrack track, String prefix) {
        return getMusic(prefix + track.getKey());
    }

    /**
     * Same two-path lookup as getSound, against the music cache.
     */
    public MusicTrack getMusic(String key) {
        String file = key + FILE_EXTENSION;
        if (!MusicTrack.isLoaded(file)) {
            file = "snd/" + key + FILE_EXTENSION;
        }
        MusicTrack track;
        if (musicTracks.containsKey(file)) {
            track = musicTracks.get(file);
        } else if (MusicTrack.isLoaded(file) ) {
            track = new MusicTrack(file);
            musicTracks.put(file, track);
        } else {
            track = MusicTrack.EMPTY;
        }
        return track;
    }

    public void stopAll() {
        stopAllSounds();
        stopAllMusic();
    }

    /**
     * Only tracks already looked up sit in the cache, so sounds never fetched through this manager
     * are not stopped.
     */
    public void stopAllSounds() {
        Iterator<ObjectMap.Entry<String, SoundTrack>> iterator = soundTracks.entries().iterator();
        while (iterator.hasNext()) {
            iterator.next().value.stop();
        }
    }

    public void stopAllMusic() {
        Iterator<ObjectMap.Entry<String, MusicTrack>> iterator = musicTracks.entries().iterator();
        while (iterator.hasNext()) {
            iterator.next().value.stop();
        }
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Persists and flushes at once; sounds already playing keep playing, because the switch only
     * gates later starts.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        StorageManager.getInstance().getPreferences().putBoolean(PREFS_SOUND_KEY, soundOn);
        StorageManager.getInstance().flush();
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
        StorageManager.getInstance().getPreferences().putBoolean(PREFS_MUSIC_KEY, musicOn);
        StorageManager.getInstance().flush();
        // Loop through all tracks and pause or resume them
        Iterator<ObjectMap.Entry<String, MusicTrack>> iterator = musicTracks.entries().iterator();
        while (iterator.hasNext()) {
            final ObjectMap.Entry<String, MusicTrack> entry = iterator.next();
            // Tracks still logically playing restart through play, which also cancels any fade and
            // reapplies their volume. Every other track is paused with pauseOnly, which keeps its
            // playing flag, so switching music back on resumes it.
            if (musicOn && entry.value.isPlaying()) {
                entry.value.play();
            } else {
                entry.value.pauseOnly();
            }
        }
    }

    /**
     * Package-visible so tracks hold back starts between pause and resume.
     */
    protected boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void resume() {
        // Cleared before resuming so the tracks' start checks pass again; with music off, tracks
        // stay silent until setMusicOn turns it on.
        interrupted = false;
        if (isMusicOn()) {
            Iterator<ObjectMap.Entry<String, MusicTrack>> iterator = musicTracks.entries().iterator();
            while (iterator.hasNext()) {
                iterator.next().value.resumeFromInterruption();
            }
        }
    }

    @Override
    public void pause() {
        // Set first so any play issued while music fades out is held back. Sounds stop outright;
        // each music track's interrupt pauses or fades it depending on the platform.
        interrupted = true;
        stopAllSounds();
        Iterator<ObjectMap.Entry<String, MusicTrack>> iterator = musicTracks.entries().iterator();
        while (iterator.hasNext()) {
            iterator.next().value.interrupt();
        }
    }

    @Override
    public void render(float delta) {
        Iterator<MusicTrack> musicTrackIterator = musicTracks.values();
        while (musicTrackIterator.hasNext()) {
            musicTrackIterator.next().update(delta);
        }
        Iterator<SoundTrack> soundTrackIterator = soundTracks.values();
        while (soundTrackIterator.hasNext()) {
            soundTrackIterator.next().update(delta);
        }
    }
}
