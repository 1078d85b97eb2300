// Stand-in for the Swing reader SDK's Bluetooth link (device SDK, not served): the action of the
// broadcasts that carry its messages (extras WHAT, STRING_DATA, BYTE_ARRAY_DATA).
package com.ixmenex.common.scanner.connection;

public abstract class AbstBluetoothConection {
    public static final String ACTION_MESSAGE = "com.ixmenex.common.scanner.connection.ACTION_MESSAGE";
}
