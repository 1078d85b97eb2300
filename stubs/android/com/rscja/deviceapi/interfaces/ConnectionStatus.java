// Stand-in for the C72 UHF SDK's com.rscja.deviceapi.interfaces.ConnectionStatus (device SDK, not served).
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED
}
