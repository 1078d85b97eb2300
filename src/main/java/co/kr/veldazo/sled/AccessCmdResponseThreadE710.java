package co.kr.veldazo.sled;

/** Waits for the E710 module's access report; without one in time the command has failed. */
class AccessCmdResponseThreadE710 extends AccessCmdResponseThread {
    AccessCmdResponseThreadE710(SerProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
