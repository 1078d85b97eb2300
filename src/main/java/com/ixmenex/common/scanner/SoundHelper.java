package com.ixmenex.common.scanner;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Scanner sounds, played as tones. Play cuts the sound still playing; playAddition plays on a
 * second generator, over it.
 */
public class SoundHelper {

    public enum Type {
        BEEP_BARCODE(ToneGenerator.TONE_PROP_BEEP, 150),
        BEEP_RFID(ToneGenerator.TONE_PROP_ACK, 100),
        TAG_FOUND(ToneGenerator.TONE_PROP_PROMPT, 200),
        FAIL(ToneGenerator.TONE_SUP_ERROR, 400);

        final int mTone;
        final int mDuration;

        Type(int tone, int duration) {
            mTone = tone;
            mDuration = duration;
        }
    }

    private static final ToneGenerator[] sGenerators = new ToneGenerator[2];
    private static final int[] sVolumes = new int[2];

    /**
     * @param vol 0 (silent) to 1
     */
    public static void Play(Type type, float vol) {
        play(0, type, vol);
    }

    public static void playAddition(Type type, float vol) {
        play(1, type, vol);
    }

    private static synchronized void play(int slot, Type type, float vol) {
        int volume = Math.round(Math.max(0f, Math.min(1f, vol)) * ToneGenerator.MAX_VOLUME);
        if (volume == 0) return;
        try {
            if (sGenerators[slot] == null || sVolumes[slot] != volume) {
                if (sGenerators[slot] != null) sGenerators[slot].release();
                sGenerators[slot] = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                sVolumes[slot] = volume;
            }
            sGenerators[slot].startTone(type.mTone, type.mDuration);
        } catch (RuntimeException ex) {
            // A device without a free audio track only loses the sound.
            sGenerators[slot] = null;
            ex.printStackTrace();
        }
    }
}
