/*
 * Plays the app's notification sounds with MediaPlayer and keeps one player per sound id in a
 * static map. The map stops a sound from being started twice and lets it be stopped later. When
 * the first sound starts, the device music-stream volume is saved in PDA_VOLUME and replaced with
 * the volume set in the app's config. When a one-shot sound finishes and no other sound is
 * tracked, the saved level is restored. Looping sounds stay in the map until stopSound or
 * stopAllSounds removes them. All state is static and shared by every caller.
 */
package com.zalrorix.ptransport.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;

import java.util.HashMap;

public class SoundUtils {
    // Current/previous PDA device volume level
    public static int PDA_VOLUME = -1;

    // Playing sounds
    public static final int SOUND_NEW_JOB = 1;
    public static final int SOUND_TEXT_MESSAGE = 2;
    public static final int SOUND_GPS_WARNING = 3;
    public static final int SOUND_CAMERA_FOCUS = 4;
    public static final int SOUND_TEST_VOLUME = 6;
    public static final int SOUND_DAILY_INSPECTION = 7;
    public static final int SOUND_SOFTWARE_UPDATE = 8;
    public static final int SOUND_BATTERY_OPTIMISATION_WARNING = 9;
    public static final int SOUND_VEHICLE_INVENTORY_CHECK_DUE = 10;

    /**
     * Fetched from PdaApp.context on first use and reused afterwards.
     */
    private static AudioManager audioMgr;
    /**
     * A sound id is a key here only while its player is live; isPlayingSound and all volume
     * functions treat "key present" as "playing".
     */
    private static HashMap<Integer, MediaPlayer> activeMediaPlayers = new HashMap<>();

    public static AudioManager getAudioManager() {
        if (audioMgr == null) {
            audioMgr = (AudioManager) PdaApp.context.getSystemService(Context.AUDIO_SERVICE);
        }

        return audioMgr;
    }

    // ------------------------------------------------
    // PUBLIC API
    // ------------------------------------------------

    public static void playSound(int soundToPlay) {
        // Read only for the final log line; the actual volume change happens in
        // setVolumeToRmsLevel.
        int appSetVolume = getRMSVolume();

        // Do not start playing the same sound again
        if (activeMediaPlayers.containsKey(soundToPlay)) {
            PdaApp.logToLogFile("Sound: Notification[" + getTextForSoundId(soundToPlay) + "] already playing");
            return;
        }

        // Must run before the put below: setVolumeToRmsLevel saves and changes the volume only
        // while the map is empty, and once this sound is in the map it would skip.
        setVolumeToRmsLevel();
        MediaPlayer mediaPlayer = MediaPlayer.create(PdaApp.context, getRawSoundId(soundToPlay));
        activeMediaPlayers.put(soundToPlay, mediaPlayer);

        // Add sounds which only require playing once
        if (!soundRequiresLooping(soundToPlay)) {
            // Only one-shot sounds release themselves here; looping players never complete, so
            // they stay until stopSound or stopAllSounds.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    // The entry is removed before reverting because revertVolumeToPdaLevel does
                    // nothing while any entry remains.
                    activeMediaPlayers.remove(soundToPlay);
                    revertVolumeToPdaLevel();
                }
            });
        }

        // Releases the player and frees the id, so the same sound can be started again later.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                PdaApp.logToLogFile("Sound: onError [" + getTextForSoundId(soundToPlay) + "]");
                // Clean up
                mediaPlayer.reset();
                mediaPlayer.release();
                activeMediaPlayers.remove(soundToPlay);

                // Return true to not execute OnCompletionListener()
                return true;
            }
        });

        // Loop sounds which require it
        mediaPlayer.setLooping(soundRequiresLooping(soundToPlay));
        mediaPlayer.start();

        PdaApp.logToLogFile("Sound: Play [" + getTextForSoundId(soundToPlay) + "] | Vol:" + appSetVolume);
    }

    /**
     * The test sound is not put in activeMediaPlayers, so stopSound cannot stop it and it can
     * overlap other sounds. setVolumeToLevel changes the volume only when no tracked sound is
     * playing; for example, with a new-job sound looping, the test plays at the current level.
     */
    public static void playTestSound(int testLevel) {
        PdaApp.logToLogFile("Sound: Test sound - Vol:" + testLevel);

        MediaPlayer mediaPlayer = MediaPlayer.create(PdaApp.context, getRawSoundId(SOUND_TEST_VOLUME));
        setVolumeToLevel(testLevel);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();
                revertVolumeToPdaLevel();
            }
        });

        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    /**
     * Does nothing for an id not in the map; the device volume is left as it is.
     */
    public static void stopSound(int soundToStop) {
        if (isPlayingSound(soundToStop)) {
            MediaPlayer mediaPlayer = activeMediaPlayers.get(soundToStop);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            activeMediaPlayers.remove(soundToStop);

            PdaApp.logToLogFile("Sound: " + getTextForSoundId(soundToStop) + " - stopped");
        }
    }

    /**
     * Stops and releases every tracked player, then empties the map; the device volume is not
     * reverted here.
     */
    public static void stopAllSounds() {
        PdaApp.logToLogFile("Sound: All stopped");

        if (!activeMediaPlayers.isEmpty()) {
            for (MediaPlayer audio : activeMediaPlayers.values()) {
                audio.stop();
                audio.reset();
                audio.release();
            }

            activeMediaPlayers.clear();
        }
    }

    public static boolean isPlayingSound(int soundToCheck) {
        return activeMediaPlayers.containsKey(soundToCheck);
    }

    /**
     * Used only for log text; an unknown id gives an empty string.
     */
    private static String getTextForSoundId(int soundId) {
        switch (soundId) {
            case SOUND_NEW_JOB:
                return "Job Notification";
            case SOUND_TEXT_MESSAGE:
                return "Text Message";
            case SOUND_GPS_WARNING:
                return "GPS Disabled Warning";
            case SOUND_CAMERA_FOCUS:
                return "Camera Focus";
            case SOUND_TEST_VOLUME:
                return "Test Volume";
            case SOUND_DAILY_INSPECTION:
                return "Daily Inspection";
            case SOUND_SOFTWARE_UPDATE:
                return "Software Update";
            case SOUND_BATTERY_OPTIMISATION_WARNING:
                return "Battery Optimisation Warning";
            case SOUND_VEHICLE_INVENTORY_CHECK_DUE:
                return "Inventory Check";
            default:
                return "";
        }
    }

    /**
     * The config value goes straight to setStreamVolume, so it is read as a music-stream volume
     * index.
     */
    public static int getRMSVolume() {
        return ConfigManager.getInstance().getSoundVolume(PdaApp.context);
    }

    public static boolean isAnyNotificationPlaying() {
        return activeMediaPlayers.size() > 0;
    }

    /**
     * True when a new-job or text-message sound is in the map.
     */
    public static boolean isPlayingAnyIncomingQueueNotificationSound() {
        int[] checkSounds = {SOUND_NEW_JOB, SOUND_TEXT_MESSAGE};
        boolean bPlaying = false;

        for (int soundId : checkSounds) {
            bPlaying = activeMediaPlayers.containsKey(soundId);

            if (bPlaying) {
                break;
            }
        }

        return bPlaying;
    }

    // ------------------------------------------------
    // DEVICE VOLUME FUNCTIONALITY
    // ------------------------------------------------

    private static void setVolumeToLevel(int desiredVolume) {
        // Saving only when nothing is tracked keeps the first saved level; otherwise a second
        // sound would overwrite PDA_VOLUME with the app level already applied.
        if (!SoundUtils.isAnyNotificationPlaying()) {
            PDA_VOLUME = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            PdaApp.logToLogFile("Sound: Device volume set to given level, from " + PDA_VOLUME + " to " + desiredVolume);

            setDeviceVolume(desiredVolume);
        }
    }

    private static void setVolumeToRmsLevel() {
        if (!SoundUtils.isAnyNotificationPlaying()) {
            PDA_VOLUME = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            PdaApp.logToLogFile("Sound: Device volume changed to app volume level, from " + PDA_VOLUME + " to " + getRMSVolume());

            setDeviceVolume(getRMSVolume());
        }
    }

    /**
     * Restores only when the map is empty; if no level was ever saved, PDA_VOLUME is still -1 and
     * setDeviceVolume ignores it.
     */
    public static void revertVolumeToPdaLevel() {
        if (!SoundUtils.isAnyNotificationPlaying()) {
            PdaApp.logToLogFile("Sound: Device volume reverted back to level: " + PDA_VOLUME);

            setDeviceVolume(PDA_VOLUME);
        }
    }

    public static void setDeviceVolume(int volumeToSet){
        // -1 is the never-saved value of PDA_VOLUME, so it is skipped instead of being passed to
        // the stream.
        if (volumeToSet != -1) {
            // Flag 0 changes the music-stream volume without showing the system volume UI.
            getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);
        }
    }

    // ------------------------------------------------
    // SOUNDS TO PLAY
    // ------------------------------------------------

    // Return the right sound raw resource
    private static int getRawSoundId(int soundToPlay) {
        // Ids without their own case, SOUND_CAMERA_FOCUS among them, reach the default and play
        // the camera focus sound.
        int soundResource = R.raw.sound_camera_focus;

        switch (soundToPlay) {
            case SOUND_NEW_JOB:
                soundResource = R.raw.sound_new_job;
                break;
            case SOUND_TEXT_MESSAGE:
                soundResource = R.raw.sound_text_message;
                break;
            case SOUND_GPS_WARNING:
                soundResource = R.raw.sound_warning;
                break;
            case SOUND_TEST_VOLUME:
                // Use the new job sound to test the volume
                soundResource = R.raw.sound_new_job;
                break;
            case SOUND_DAILY_INSPECTION:
                soundResource = R.raw.sound_daily_inspection;
                break;
            case SOUND_VEHICLE_INVENTORY_CHECK_DUE:
                // Use the daily inspection sound
                soundResource = R.raw.sound_daily_inspection;
                break;
            case SOUND_BATTERY_OPTIMISATION_WARNING:
                // Use the warning sound
                soundResource = R.raw.sound_warning;
                break;
            case SOUND_SOFTWARE_UPDATE:
                soundResource = R.raw.sound_software_update;
                break;
            default:
                soundResource = R.raw.sound_camera_focus;
        }

        return soundResource;
    }

    // Add all sounds which requires looping
    private static boolean soundRequiresLooping(int soundToPlay) {
        // These sounds never fire the completion listener, so they keep the app volume until they
        // are stopped explicitly.
        return soundToPlay == SOUND_NEW_JOB
                || soundToPlay == SOUND_TEXT_MESSAGE
                || soundToPlay == SOUND_GPS_WARNING
                || soundToPlay == SOUND_BATTERY_OPTIMISATION_WARNING;
    }
}
