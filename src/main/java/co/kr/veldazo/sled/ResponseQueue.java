package co.kr.veldazo.sled;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the R2000 module's packets, in the order the read thread queued them, to the protocol's
 * handler as message 1 (analyzeResponse), on a worker of its own so the read thread never waits
 * for the parsing.
 */
class ResponseQueue {
    private static final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
    private SerProtocol.SerialHandler handler;
    private Thread worker;

    ResponseQueue(Context context, SerProtocol.SerialHandler handler) {
        init(context, handler);
    }

    void init(Context context, SerProtocol.SerialHandler handler) {
        this.handler = handler;
    }

    static void put(byte[] packet) {
        packets.offer(packet);
    }

    synchronized void start() {
        if (worker != null)
            return;
        worker = new Thread("ResponseQueue") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted())
                        handler.obtainMessage(1, packets.take()).sendToTarget();
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        worker.start();
    }

    synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        packets.clear();
    }
}
