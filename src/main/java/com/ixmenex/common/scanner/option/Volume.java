/*
 * Each step carries a title string resource and a default sound level; value, min and max ask the
 * scanner, whose Optionable defaults give mValue and the MUTE to HIGH range.
 */
package com.ixmenex.common.scanner.option;

import com.ixmenex.R;

/**
 * Buzzer volume steps. The value is the sound volume (0 to 1) unless a scanner maps it.
 */
public enum Volume {
    MUTE(R.string.scanner_volume_mute, 0f),
    /**
     * VIBE has the same 0 level as MUTE, so the level alone cannot tell them apart.
     */
    VIBE(R.string.scanner_volume_vibe, 0f),
    LOW(R.string.scanner_volume_low, .3f),
    MIDDLE(R.string.scanner_volume_middle, .6f),
    HIGH(R.string.scanner_volume_high, 1f);

    private final int mTitleRes;
    /**
     * Package-private so that Optionable's default getVolumeValue can read it.
     */
    final float mValue;

    Volume(int titleRes, float value) {
        mTitleRes = titleRes;
        mValue = value;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public float value(AbstFormScannerOption.Optionable scanner) {
        return scanner.getVolumeValue(this);
    }

    public static Volume min(AbstFormScannerOption.Optionable scanner) {
        return scanner.getVolumeMin();
    }

    public static Volume max(AbstFormScannerOption.Optionable scanner) {
        return scanner.getVolumeMax();
    }
}
