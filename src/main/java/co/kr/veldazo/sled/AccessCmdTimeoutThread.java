package co.kr.veldazo.sled;

/**
 * Limits a tag access command the module has begun: unless cancelled or the command ends first,
 * after the timeout (3000 ms when 0 is given) the access is reported as timed out.
 */
class AccessCmdTimeoutThread extends Thread {
    protected final SerProtocol protocol;
    private final int timeout;
    private volatile boolean cancelled;

    AccessCmdTimeoutThread(SerProtocol protocol, long timeout) {
        this.protocol = protocol;
        this.timeout = timeout > 0 ? (int) timeout : 3000;
    }

    int getTimeout() {
        return timeout;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeout;
        while (!cancelled && protocol.getState() != 0) {
            if (System.currentTimeMillis() >= end) {
                if (protocol.isAccessCmdRunning())
                    expire();
                return;
            }
            ByteUtil.sleep(5L);
        }
    }

    protected void expire() {
        protocol.onAccessCmdTimeout();
    }
}
