package com.ixmenex.common.scanner.option;

import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.connection.AbstScanner;

/**
 * A form's scanner option (the project's enum, FormScannerOption): the key under which a scanner
 * keeps that form's power.
 */
public interface AbstFormScannerOption {

    int titleRes();

    /**
     * A scanner with settings: its power and volume ranges and how a step maps to its device.
     */
    interface Optionable {
        Power getPowerMin();
        Power getPowerMax();
        int getPowerValue(Power power);

        default Volume getVolumeMin() { return Volume.MUTE; }
        default Volume getVolumeMax() { return Volume.HIGH; }
        default float getVolumeValue(Volume volume) { return volume.mValue; }

        /**
         * Volume HIGH and the powers the project gives each form option.
         */
        default ScannerSetting getDefaultSetting() {
            ScannerSetting setting = new ScannerSetting();
            ProjectManager.onScannerSettingListener().onDefaultSetting((AbstScanner) this, setting);
            return setting;
        }
    }
}
