package com.ixmenex.common.app.menu;

import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

/**
 * An entry that opens a form: MenuActivity instantiates getFragmentClass() with its public no-arg
 * constructor.
 */
public interface FormSub extends BaseSub {
    Class<? extends AbstSubMenuFragment> getFragmentClass();

    /**
     * The scanner option of the form, or null.
     */
    AbstFormScannerOption getOption();

    String getSubmenu();

    MenuState state();
}
