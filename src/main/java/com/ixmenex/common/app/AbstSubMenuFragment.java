/*
 * Builds the shared frame of each menu form: a top bar, the subclass's content view placed in
 * submenu_content, and bottom buttons that setBtnTitle reveals one at a time. The top bar shows
 * the brand (or the department when no brand is set) and the current customer, both read from
 * static DefSetting fields. Tapping the bar lets the user switch among assigned customers, which
 * rewrites those fields and calls onCustomerDepartChanged. Every onResume takes the scanner again,
 * and the scanner start and stop callbacks toggle the count view passed to setScannerStatusView.
 * Work survives recreation as a JSON string that saveState fills and restoreState receives.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.UsCountView;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of every form MenuActivity opens: a top bar with the customer the user works for (tap it
 * to work for another assigned one), the form's content and up to five bottom buttons
 * (submenu_btn1..5). The form takes the scanner when it is shown.
 */
public abstract class AbstSubMenuFragment extends Fragment implements OnScannerListener {
    /**
     * Bundle key under which saveState's JSON is stored as a string and read back in onCreateView.
     */
    private static final String STATE = "STATE";

    /**
     * Set in onAttach; the hosting activity must be a MenuActivity or the cast there fails.
     */
    public MenuActivity root;

    /**
     * The inflated frame is null until onCreateView, so setBtnTitle and useTopbar must be called
     * after it.
     */
    private View mView;
    private View mTopbar;
    private TextView mTvTopbarTitle, mTvTopbarSubtitle;
    private UsCountView mScannerStatusView;

    /**
     * The content is added into submenu_content, stretched to fill it, before onHandleTopbar runs.
     */
    public abstract View getContentView(LayoutInflater inflater);

    /**
     * The user now works for another customer: reset the form.
     */
    protected void onCustomerDepartChanged() {
    }

    /**
     * Takes the scanner for this form; forms set their listener, option and filter after this.
     */
    public boolean initializeScanner(boolean isFirst) {
        ScannerHelper.Initialize(this);
        return true;
    }

    protected void onHandleTopbar(View customBar, TextView topbarTitle, TextView topbarSubtitle) {
    }

    /**
     * Keeps the work across recreation; false when there is nothing to keep.
     */
    protected boolean saveState(JsonObject state) {
        return false;
    }

    protected void restoreState(JsonObject state) {
    }

    @Override
    public void onScannerBarcode(String barcode) {
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        return false;
    }

    /**
     * The count view that shows whether the scanner is reading.
     */
    public void setScannerStatusView(UsCountView countView) {
        // Optional; when it is never set, onScannerStart and onScannerStop do nothing.
        mScannerStatusView = countView;
    }

    @Override
    public void onScannerStart() {
        if (mScannerStatusView != null) {
            mScannerStatusView.setScanning(true);
        }
    }

    @Override
    public void onScannerStop() {
        if (mScannerStatusView != null) {
            mScannerStatusView.setScanning(false);
        }
    }

    /**
     * The menu entry that opened this form.
     */
    public FormSub getManutype() {
        // The arguments must hold a serialized FormSub under MenuType's class name; with no
        // arguments set, getArguments() returns null and this throws.
        return (FormSub) getArguments().getSerializable(MenuType.class.getName());
    }

    /**
     * Shows the bottom button viewId (R.id.submenu_btn1..5) with this title and action.
     */
    public Button setBtnTitle(int viewId, int titleRes, View.OnClickListener listener) {
        Button button = (Button) mView.findViewById(viewId);
        button.setText(titleRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    public void useTopbar(boolean use) {
        mTopbar.setVisibility(use ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        root = (MenuActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_menu_sub, container, false);
        mTopbar = mView.findViewById(R.id.submenu_topbar);
        mTvTopbarTitle = (TextView) mView.findViewById(R.id.submenu_topbar_title);
        mTvTopbarSubtitle = (TextView) mView.findViewById(R.id.submenu_topbar_subtitle);
        // Tapping the bar opens the customer picker, which returns at once when fewer than two
        // customers are assigned.
        mTopbar.setOnClickListener(v -> selectCustomerDepart());
        displayTopbar();

        ((ViewGroup) mView.findViewById(R.id.submenu_content)).addView(getContentView(inflater),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onHandleTopbar(mTopbar, mTvTopbarTitle, mTvTopbarSubtitle);

        // Only a non-null STATE string is parsed; when saveState returned false, the bundle holds
        // none and restoreState is skipped.
        if (savedInstanceState != null && savedInstanceState.getString(STATE) != null) {
            restoreState(JsonParser.parseString(savedInstanceState.getString(STATE)).getAsJsonObject());
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the form takes the scanner again each time
        // it comes to the front.
        initializeScanner(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JsonObject state = new JsonObject();
        if (saveState(state)) {
            outState.putString(STATE, state.toString());
        }
    }

    private void displayTopbar() {
        // With DS_BRAND null or empty, the department name is shown instead.
        mTvTopbarTitle.setText(StringUtils.isEmpty(DefSetting.DS_BRAND) ? DefSetting.DS_DEPART : DefSetting.DS_BRAND);
        CustomerDepart current = currentCustomerDepart();
        // When no assigned pair matches the current codes, the user name is shown.
        mTvTopbarSubtitle.setText(current == null ? DefSetting.DS_USER : current.DS_CUSTOMER);
    }

    private CustomerDepart currentCustomerDepart() {
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS != null) {
            for (CustomerDepart customerDepart : DefSetting.ASSIGNED_CUSTOMER_DEPARTS) {
                // Both codes must match; StringUtils.equals treats two nulls as equal, so a null
                // code matches an entry whose code is also null.
                if (StringUtils.equals(customerDepart.CD_CUSTOMER, DefSetting.CD_CUSTOMER)
                        && StringUtils.equals(customerDepart.CD_DEPART, DefSetting.CD_DEPART)) {
                    return customerDepart;
                }
            }
        }
        return null;
    }

    /**
     * Lets the user pick one of the assigned customers; the form is then reset for it.
     */
    private void selectCustomerDepart() {
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS == null || DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() < 2) {
            return;
        }
        String[] items = new String[DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size()];
        for (int i = 0; i < items.length; i++) {
            CustomerDepart customerDepart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.get(i);
            // For example, customer North with department Hall is listed as "North (Hall)".
            items[i] = customerDepart.DS_CUSTOMER + " (" + customerDepart.DS_DEPART + ")";
        }
        new AlertDialog.Builder(root).setTitle(R.string.title_select_customer_depart).setItems(items, (dialog, which) -> {
            CustomerDepart customerDepart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.get(which);
            // The choice is written to the static DefSetting fields that other code reads, and
            // then the project listener is told.
            DefSetting.CD_CUSTOMER = customerDepart.CD_CUSTOMER;
            DefSetting.CD_DEPART = customerDepart.CD_DEPART;
            DefSetting.DS_DEPART = customerDepart.DS_DEPART;
            ProjectManager.onProjectListener().onCustomerDepartsChanged(customerDepart);
            displayTopbar();
            // The top bar is redrawn before the form resets its work for the new customer.
            onCustomerDepartChanged();
        }).show();
    }
}
