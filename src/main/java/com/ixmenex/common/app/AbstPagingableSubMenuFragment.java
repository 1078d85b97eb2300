package com.ixmenex.common.app;

import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.scanner.ScannerHelper;

/**
 * A form made of pages (AbstPageFragment): its @LayoutById layout holds the frame page_content the
 * shown page is put in. The page sets the form's bottom buttons, takes what the scanner reads and
 * is reset with the form.
 */
public abstract class AbstPagingableSubMenuFragment extends AbstAnnotationSubMenuFragment {

    private AbstPageFragment mCurrentPage;

    /**
     * The page the form shows.
     */
    protected abstract AbstPageFragment newPage();

    @Override
    protected void onAfterViews(View view) {
        mCurrentPage = newPage();
        getChildFragmentManager().beginTransaction().replace(R.id.page_content, mCurrentPage).commit();
    }

    /**
     * The page shown now.
     */
    public AbstPageFragment getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), mCurrentPage.usingFilter());
        return mCurrentPage.onInitializeScanner(isFirst);
    }

    @Override
    protected void onCustomerDepartChanged() {
        mCurrentPage.clear();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        mCurrentPage.onReadBarcode(barcode);
    }
}
