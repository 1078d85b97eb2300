package co.kr.veldazo.sled;

/** The client id in an open key: a number as given, anything else (such as "default") 0. */
class ClientIds {
    static int parseClientId(String key) {
        return key != null && key.matches("\\d+") ? ByteUtil.parseInt(key) : 0;
    }
}
