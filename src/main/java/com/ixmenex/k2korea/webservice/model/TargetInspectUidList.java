/*
 * Keeps two UID lists, targets and inspected, each starting empty.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.domain.UsList;

public class TargetInspectUidList {
    public UsList<String> TARGET_UIDS = new UsList<>();
    public UsList<String> INSPECT_UIDS = new UsList<>();
}
