package com.ixmenex.common.scanner.connection;

import com.ixmenex.common.utils.DefConst;

/**
 * The RFID side of a scanner: tag search, tag writing and locking. Results of writes and locks
 * go to a listening dialog (ScannerHelper.isDlgListenTag*) or else to the scanner's listener.
 */
public interface RfidInteractable {

    /**
     * Reports only tags whose code starts with search (hex).
     */
    boolean setSearch(String search);

    /**
     * Searches tags of one product: the project turns scope, values and key into a tag pattern.
     */
    boolean setSearch(String scope, String values, String primaryKey) throws DefConst.MappingListNotFoundException;

    void removeSearch();

    /**
     * Writes data (PC word and EPC) over the EPC bank from word 1.
     */
    void writeTag(String password, String data);

    default boolean writeAccessPassword(String password, String accessPassword) {
        return false;
    }

    default boolean writeKillPassword(String accessPassword, String killPassword) {
        return false;
    }

    default boolean tagLock(String accessLockCode, String killLockCode, String accessPassword) {
        return false;
    }

    /**
     * Kills the tag with this EPC; false when the reader cannot kill tags.
     */
    default boolean killTag(String epc, String killPassword, String accessPassword) {
        return false;
    }
}
