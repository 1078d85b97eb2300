package com.bluebird.keymapper;

import com.bluebird.keymapper.data.KeyMapperData;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's key mapper service ("keymapper" system service), which sends the key
 * events of one hardware key as another key code. Mappings live as long as the process.
 */
public class KeyMapperManager {
    private static final Map<Integer, Integer> mappings = new HashMap<>();

    /** The mapping of a key; its target is the key itself when it has none. */
    public KeyMapperData getKeyMapping(int keyCode) {
        Integer target = mappings.get(keyCode);
        return new KeyMapperData(target != null ? target : keyCode);
    }

    public void setKeyMapping(int keyCode, int targetKeyCode) {
        mappings.put(keyCode, targetKeyCode);
    }

    public void removeKeyMapSetting(int keyCode) {
        mappings.remove(keyCode);
    }
}
