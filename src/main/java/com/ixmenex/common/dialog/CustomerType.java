/*
 * Each constant pairs a dialog title resource with its own search override, so callers read
 * mTitleRes and call search without branching on the kind.
 */
package com.ixmenex.common.dialog;

import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;

/**
 * The kinds of customer DefStaticDlg.searchCustomer looks up, each with its title and search.
 */
public enum CustomerType {
    SHOP(R.string.dlg_title_search_shop) {
        @Override
        SelectExecuter.RetArray search(String text) {
            return DefStaticQueryService.CMN.searchShop(text);
        }
    },
    SUPPLIER(R.string.dlg_title_search_supplier) {
        @Override
        SelectExecuter.RetArray search(String text) {
            return DefStaticQueryService.CMN.searchSupplier(text);
        }
    };

    final int mTitleRes;

    CustomerType(int titleRes) {
        mTitleRes = titleRes;
    }

    /**
     * Returns an executer that has not run yet; searchCustomer calls execute() in its background
     * step.
     */
    abstract SelectExecuter.RetArray search(String text);
}
