package com.ixmenex.common.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenex.common.scanner.connection.AbstScanner;

/**
 * A page of an AbstPagingableSubMenuFragment, titled by its @Page. Like an annotation form, its
 * content is its @LayoutById layout with the @ViewById fields filled; the paged form lends it its
 * bottom buttons and the scanner.
 *
 * @param <R> the paged form holding the page
 */
public abstract class AbstPageFragment<R extends AbstPagingableSubMenuFragment> extends Fragment {
    protected R mRootFrag;
    protected MenuActivity root;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        root = (MenuActivity) context;
        mRootFrag = (R) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = AbstAnnotationSubMenuFragment.inflate(this, AbstPageFragment.class, inflater, container);
        onAfterViews();
        onInitRootFragment();
        return view;
    }

    /**
     * The content view is inflated and the @ViewById fields are set.
     */
    protected void onAfterViews() {
    }

    /**
     * The page is shown: it sets the paged form's bottom buttons.
     */
    public void onInitRootFragment() {
    }

    /**
     * The paged form took the scanner for this page (its option, usingFilter()); the page sets its
     * reading flags.
     */
    public boolean onInitializeScanner(boolean firstInitialize) {
        return true;
    }

    /**
     * The tag filter while this page is shown; null lets every tag pass.
     */
    public AbstScanner.Filter usingFilter() {
        return null;
    }

    /**
     * The paged form was reset (its clear button, another customer).
     */
    protected void clear() {
    }

    /**
     * A barcode the scanner read while this page is shown.
     */
    public void onReadBarcode(String barcode) {
    }
}
