package com.ixmenex.common.scanner.option;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenex.common.project.ProjectManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A scanner's saved settings: the buzzer volume and a power per form option. Gson writes it
 * ({"mVolume":"HIGH","mPowers":{"SHOP_SALE_REGIST":"VALUE_30",...}}); fromJson reads the option
 * names back through the project's option enum.
 */
public class ScannerSetting {
    private Volume mVolume = Volume.HIGH;
    private final Map<AbstFormScannerOption, Power> mPowers = new HashMap<>();

    public static ScannerSetting fromJson(String json) {
        ScannerSetting setting = new ScannerSetting();
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        if (object.has("mVolume")) setting.mVolume = Volume.valueOf(object.get("mVolume").getAsString());
        if (object.has("mPowers")) {
            JsonObject powers = object.getAsJsonObject("mPowers");
            // Names no longer in the project's enum are dropped.
            for (AbstFormScannerOption option : ProjectManager.onScannerSettingListener().getAbstFormScannerOptionImpl().getEnumConstants()) {
                JsonElement power = powers.get(((Enum) option).name());
                if (power != null) setting.mPowers.put(option, Power.valueOf(power.getAsString()));
            }
        }
        return setting;
    }

    public Volume getVolume() {
        return mVolume;
    }

    public void setVolume(Volume volume) {
        mVolume = volume;
    }

    public Map<AbstFormScannerOption, Power> getPowers() {
        return mPowers;
    }

    public Power getPower(AbstFormScannerOption option) {
        return mPowers.get(option);
    }

    public void setPower(AbstFormScannerOption option, Power power) {
        mPowers.put(option, power);
    }

    public boolean containsPower(AbstFormScannerOption option) {
        return mPowers.containsKey(option);
    }
}
