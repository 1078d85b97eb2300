package com.ixmenex.common.model;

/**
 * The kind of an INFO payload that a product or a bill carries.
 */
public interface Info {
}
