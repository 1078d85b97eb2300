package co.kr.veldazo.sled;

/**
 * Values of the R2000 module's registers as last read (named by register address), its DYN
 * profile, and the timing of access retries and inventory restarts.
 */
class SledConfig {
    private static int reg0037, reg008C, reg00A4, reg00A6, reg00AC, reg03C3, reg0705, reg0706, reg0905, reg0C02;
    private static int reg0903Low, reg0903Mid, reg0903High, carrier, dynRfMode, dynStartQ, dynModeSequence, dynMinMaxQ;
    private static String reg0C03 = "0";

    static int getReg0037Value() { return reg0037; }
    static void setReg0037Value(int v) { reg0037 = v; }
    static int getReg008CValue() { return reg008C; }
    static void setReg008CValue(int v) { reg008C = v; }
    static int getReg00A4Value() { return reg00A4; }
    static void setReg00A4Value(int v) { reg00A4 = v; }
    static int getReg00A6Value() { return reg00A6; }
    static void setReg00A6Value(int v) { reg00A6 = v; }
    static int getReg00ACValue() { return reg00AC; }
    static void setReg00ACValue(int v) { reg00AC = v; }
    static int getReg03C3Value() { return reg03C3; }
    static void setReg03C3Value(int v) { reg03C3 = v; }
    static int getReg0705Value() { return reg0705; }
    static void setReg0705Value(int v) { reg0705 = v; }
    static int getReg0706Value() { return reg0706; }
    static void setReg0706Value(int v) { reg0706 = v; }
    static int getReg0905Value() { return reg0905; }
    static void setReg0905Value(int v) { reg0905 = v; }
    static int getReg0C02Value() { return reg0C02; }
    static void setReg0C02Value(int v) { reg0C02 = v; }
    static String getReg0C03Value() { return reg0C03; }
    static void setReg0C03Value(String v) { reg0C03 = v; }
    // register 0x0903 holds three 4-bit Q values: the start Q (setting 33), the minimum (26) and
    // the maximum (28)
    static void setReg0903Low(int v) { reg0903Low = v; }
    static void setReg0903Mid(int v) { reg0903Mid = v; }
    static void setReg0903High(int v) { reg0903High = v; }
    static int getCmd33Value() { return reg0903Low; }
    static int getCmd26Value() { return reg0903Mid; }
    static int getCmd28Value() { return reg0903High; }
    static int getCarrier() { return carrier; }
    static void setCarrier(int v) { carrier = v; }
    static int getDynRfMode() { return dynRfMode; }
    static void setDynRfMode(int v) { dynRfMode = v; }
    static int getDynStartQ() { return dynStartQ; }
    static void setDynStartQ(int v) { dynStartQ = v; }
    static int getDynModeSequence() { return dynModeSequence; }
    static void setDynModeSequence(int v) { dynModeSequence = v; }
    static int getDynMinMaxQPerMode() { return dynMinMaxQ; }
    static void setDynMinMaxQPerMode(int v) { dynMinMaxQ = v; }
    /** Inventory reports carry no RSSI text. */
    static int getRssiOption() { return 0; }
    /** 1 reports every tag of an inventory; 0 would end it at the first tag. */
    static int getInventoryMode() { return 1; }
    static int getAccessRetryLimit() { return 3; }
    static long getAccessRetryDelay() { return 50L; }
    static long getInventoryRestartDelay() { return 10L; }
}
