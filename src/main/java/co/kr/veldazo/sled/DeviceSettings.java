/*
 * Eight integer settings and a flag sit in plain fields with getters and setters.
 * setBackedUp(true) makes needsRestore report true, and reset or clear zeroes every value and
 * drops the flag.
 */
package co.kr.veldazo.sled;

/**
 * The sled settings saved before an inventory changes them, and whether they must be written back
 * when it stops.
 */
class DeviceSettings {
    private int interfaceMode, triggerMode, triggerTimeout, terminator, threadTime, clockSetting, beepLed, interfaceConfig;
    /**
     * Only setBackedUp and reset change this flag. Calling the value setters leaves it as it was,
     * so storing values does not by itself mark them for restore.
     */
    private boolean backedUp;

    void reset() {
        // A chained assignment zeroes all eight fields. Because zero is also a real setting,
        // backedUp, not these values, tells whether anything was saved.
        interfaceMode = triggerMode = triggerTimeout = terminator = threadTime = clockSetting = beepLed = interfaceConfig = 0;
        backedUp = false;
    }

    void clear() { reset(); }
    boolean needsRestore() { return backedUp; }
    void setBackedUp(boolean b) { backedUp = b; }
    int getInterfaceMode() { return interfaceMode; }
    void setInterfaceMode(int v) { interfaceMode = v; }
    int getTriggerMode() { return triggerMode; }
    void setTriggerMode(int v) { triggerMode = v; }
    int getTriggerTimeout() { return triggerTimeout; }
    void setTriggerTimeout(int v) { triggerTimeout = v; }
    int getTerminator() { return terminator; }
    void setTerminator(int v) { terminator = v; }
    int getThreadTime() { return threadTime; }
    void setThreadTime(int v) { threadTime = v; }
    int getClockSetting() { return clockSetting; }
    void setClockSetting(int v) { clockSetting = v; }
    int getBeepLed() { return beepLed; }
    void setBeepLed(int v) { beepLed = v; }
    int getInterfaceConfig() { return interfaceConfig; }
    void setInterfaceConfig(int v) { interfaceConfig = v; }
}
