package co.kr.veldazo.sled;

/**
 * Waits for the answer to a sled command: it ends when the read thread has parsed the answer and
 * put the protocol state back to 0, when cancelled, or at the timeout (1000 ms when 0 is given),
 * which ends the command with status "-32".
 */
class RequestQueue extends Thread {
    private final SerProtocol protocol;
    private final long timeout;
    private volatile boolean cancelled;

    RequestQueue(SerProtocol protocol, long timeout) {
        this.protocol = protocol;
        this.timeout = timeout > 0 ? timeout : 1000L;
    }

    long getTimeout() {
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
                protocol.setStatus(Integer.toString(-32));
                protocol.updateState(0, protocol.getState());
                return;
            }
            ByteUtil.sleep(2L);
        }
    }
}
