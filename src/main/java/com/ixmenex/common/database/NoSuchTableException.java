package com.ixmenex.common.database;

/**
 * A query names a table that no local database holds (for example before the download).
 */
public class NoSuchTableException extends RuntimeException {

    public NoSuchTableException(String table) {
        super("no such table: " + table);
    }
}
