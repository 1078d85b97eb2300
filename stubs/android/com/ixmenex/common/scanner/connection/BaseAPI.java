// Stand-in for the Swing reader SDK's BaseAPI (device SDK, not served): its inventory modes.
package com.ixmenex.common.scanner.connection;

public abstract class BaseAPI {
    public enum InventoryMode {
        INVENTORY_NORMAL,
        SEARCH_WILDCARD
    }
}
