package co.kr.veldazo.sled;

/**
 * Inventory settings the R2000 path writes after a connect or a reset to defaults: the Q values
 * of setting 33, and settings 19 (dwell time, ms), 31 (power, 1/100 dBm) and 40 (toggle).
 */
class SledSettings {
    private int startQ, minQ, maxQ, dwell, power, toggle;

    SledSettings() {
        reset();
    }

    void reset() {
        startQ = 4;
        minQ = 0;
        maxQ = 15;
        dwell = 2000;
        power = 3000;
        toggle = 1;
    }

    int getCommand33Arg1() { return startQ; }
    int getCommand33Arg2() { return minQ; }
    int getCommand33Arg3() { return maxQ; }
    int getCommand19Arg() { return dwell; }
    int getCommand31Arg() { return power; }
    int getCommand40Arg() { return toggle; }
}
