package com.ixmenex.common.form;

import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;

/**
 * The framework's dialog lists (IM.Info).
 */
public class DefStaticInfo {

    /** Every style of master.db, to check the ones wanted. */
    public static final IM.Info<SelectExecuter.RetArray, DefHeader> TA = new IM.Info<SelectExecuter.RetArray, DefHeader>() {
        @Override
        public SelectExecuter.RetArray getData() {
            return DefStaticQueryService.CMN.searchStyle(null);
        }

        @Override
        public DefHeader[] getHeaders() {
            return new DefHeader[]{DefHeader.Check, DefHeader.CD_STYLE, DefHeader.DS_STYLE};
        }
    };
}
