package com.ixmenex.common.model;

/**
 * Quantities and codes of an inspection line.
 */
public class Cmn_Info_Insp_Qty extends Info_CodesQtyTarget {
}
