/*
 * A new instance already holds the factory values because the constructor calls reset, and reset
 * can restore them later. There are no setters, so these are the only values it ever reports.
 */
package co.kr.veldazo.sled;

/** Factory RF link settings of the E710 module that applyDefaultSettings writes. */
class RfidSettings {
    private int divideRatio, miller, tari, encoding, lha, maxPower;

    RfidSettings() {
        reset();
    }

    void reset() {
        divideRatio = 4;
        miller = 1;
        tari = 25;
        encoding = 0;
        lha = 1;
        maxPower = 30;
    }

    int getDivideRatio() { return divideRatio; }
    int getMiller() { return miller; }
    int getTari() { return tari; }
    int getEncoding() { return encoding; }
    int getLha() { return lha; }
    int getMaxPower() { return maxPower; }
}
