package co.kr.veldazo.sled;

/**
 * Factory values of the inventory settings, loaded into Config before they are written to the
 * sled, and the select mask used when a selection is removed.
 */
class Defaults {
    static String defaultMask = "00000000";

    void load() {
        Config.setSession(0);
        Config.setTarget(0);
        Config.setToggle(1);
        Config.setStartQ(4);
        Config.setMinQ(0);
        Config.setMaxQ(15);
        Config.setRfPower(3000);
    }
}
