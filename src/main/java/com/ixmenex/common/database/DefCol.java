package com.ixmenex.common.database;

/**
 * Shared column-name keys; each app's Col extends it with its own.
 */
public class DefCol {
}
