/*
 * Lists the framework forms as constants, each holding the form class MenuActivity instantiates,
 * its title and its icon. Each constant is both a FormSub and an AbstSubGroup, so it can sit
 * directly among the drawer groups, where a click on the group row selects it.
 */
package com.ixmenex.common.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Cmn_WorkCheck;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's own forms, used by every project's menus. Like a project Sub, each one can stand
 * where a group is expected, as a group holding only itself.
 */
public enum DefSub implements FormSub, AbstSubGroup {
    CMN_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.sub_title_download, R.drawable.sel_menu_down),
    CMN_DATA_TRANS(Form_Def_Cmn_Trans.class, R.string.submenu_title_cmn_data_trans, R.drawable.ico_import),
    CMN_PRODUCT_SEARCH(Form_Def_Cmn_ProductSearch.class, R.string.submenu_title_product_search, R.drawable.sel_menu_prod_search),
    CMN_WORK_CHECK(Form_Def_Cmn_WorkCheck.class, R.string.submenu_title_cmn_work_check, R.drawable.ico_system);

    Class<? extends AbstSubMenuFragment> mFormCls;
    int mTitleRes;
    int mIconRes;

    DefSub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes) {
        mFormCls = formCls;
        mTitleRes = titleRes;
        mIconRes = iconRes;
    }

    @Override
    public Class<? extends AbstSubMenuFragment> getFragmentClass() {
        return mFormCls;
    }

    @Override
    public List<BaseSub> getSubs() {
        List<BaseSub> subs = new ArrayList<>();
        // Each call returns a new one-element list holding only this constant, so a caller that
        // changes the list leaves the constant untouched.
        subs.add(this);
        return subs;
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    @Override
    public AbstFormScannerOption getOption() {
        // These forms have no scanner option, and getSubmenu and state return null as well.
        return null;
    }

    @Override
    public String getSubmenu() {
        return null;
    }

    @Override
    public MenuState state() {
        return null;
    }
}
