package co.kr.veldazo.sled;

/**
 * Bit fields of the R2000 module's inventory, select and Q registers. Each method puts its value
 * in place; the caller ORs the fields of one register together.
 */
class RegisterBits {
    /** The select mode last written to the general config: 0x4001 with a selection, 1 without. */
    static int selectMode = 1;

    // 0x0900 general inventory config
    static int genCfgMatchRep(int v) { return v & 0xF; }
    static int genCfgTarget(int v) { return (v & 1) << 4; }
    static int genCfgSession(int v) { return (v & 3) << 5; }
    static int genCfgSlRule(int v) { return (v & 3) << 7; }
    static int genCfgInvMatchRule(int v) { return (v & 1) << 9; }
    static void selectModeEnable(int mode) { selectMode = mode; }
    static void selectModeDisable(int mode) { selectMode = mode; }

    // 0x0901 to 0x0905 Q algorithm
    static int qCfgMode(int v) { return v & 0xF; }
    static int qCfgRepeat(int v) { return (v & 0xF) << 4; }
    static int qCfgReserved(int v) { return v << 8; }
    static int qStart(int v) { return v & 0xF; }
    static int qMin(int v) { return (v & 0xF) << 4; }
    static int qMax(int v) { return (v & 0xF) << 8; }
    static int qThreshold(int v) { return (v & 0xF) << 12; }
    static int qInitReserved(int v) { return v << 16; }
    static int qRetry(int v) { return v & 0xFF; }
    static int qRetryReserved(int v) { return v << 8; }
    static int qAdjustEnable() { return 1; }
    static int qAdjustField(int v) { return v << 1; }

    // 0x0801 to 0x0804 select criteria
    static int matchCfgValid() { return 1; }
    static int matchCfgType(int v) { return (v & 7) << 1; }
    static int matchCfgAction(int v) { return (v & 7) << 4; }
    static int matchCfgReserved(int v) { return v << 7; }
    static int matchBank(int v) { return v & 3; }
    static int matchBankReserved(int v) { return v << 2; }
    static int matchLength(int v) { return v & 0xFF; }
    static int matchLengthReserved(int v) { return v << 8; }

    // 0x0911 EPC post-match config: bit 0 enables it
    static int epcMatchCfgMatch(int v) { return (v & 1) << 1; }
    static int epcMatchCfgLen(int v) { return (v & 0x1FF) << 2; }
    static int epcMatchCfgOff(int v) { return (v & 0x1FF) << 11; }
    static int epcMatchCfgRfu1(int v) { return v << 20; }
}
