package com.ixmenex.common.utils;

public class DefConst {
    /**
     * Longest text a 500-byte column takes.
     */
    public static final int LENGTH_DEFAULT_500BYTES = 500;

    /**
     * True once the menu has created the work tables and checked old data for this login; set back
     * to false when leaving for the login or admin menu, so the next menu does it again.
     */
    public static boolean CREATE_TABLES_AND_CHECK_OLD_DATAS = false;

    public static class Table {
    }

    public static class Bussines {
    }

    /**
     * The downloaded base data lacks a mapping list the work needs.
     */
    public static class MappingListNotFoundException extends Exception {
        public MappingListNotFoundException(String message) {
            super(message);
        }
    }
}
