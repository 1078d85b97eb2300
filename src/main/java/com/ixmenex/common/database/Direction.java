package com.ixmenex.common.database;

/**
 * Where a text stands against another: FRONT before it, BEHIND after it, BOTH on either side.
 */
public enum Direction {
    FRONT, BEHIND, BOTH
}
