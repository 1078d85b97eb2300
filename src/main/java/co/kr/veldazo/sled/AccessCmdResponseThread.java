package co.kr.veldazo.sled;

/**
 * Waits for the R2000 module to begin a command; if it has not within the timeout (3000 ms when 0
 * is given) the command has failed.
 */
class AccessCmdResponseThread extends AccessCmdTimeoutThread {
    AccessCmdResponseThread(SerProtocol protocol, long timeout) {
        super(protocol, timeout);
    }

    @Override
    protected void expire() {
        protocol.onAccessCmdFailed();
    }
}
