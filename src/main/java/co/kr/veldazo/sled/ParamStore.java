package co.kr.veldazo.sled;

/** The stored inventory parameters, put back to the factory values on reset. */
class ParamStore extends Defaults {
    void reset() {
        load();
    }
}
