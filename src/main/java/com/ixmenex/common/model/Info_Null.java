package com.ixmenex.common.model;

/**
 * INFO of a reply or a product that carries nothing.
 */
public class Info_Null implements Info {
}
