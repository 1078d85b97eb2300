package com.bluebird.keymapper.data;

/** Stands in for the key mapper service's mapping record: the key code a key is sent as. */
public class KeyMapperData {
    private final int targetKey;

    public KeyMapperData(int targetKey) {
        this.targetKey = targetKey;
    }

    public int getTargetKey() {
        return targetKey;
    }
}
