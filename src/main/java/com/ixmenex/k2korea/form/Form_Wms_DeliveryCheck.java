/*
 * Scans barcodes, fetches the bill for each one with getBoxInfo and lists the results, one row per
 * bill. mBills holds the loaded bills and backs the list view. onScannerBarcode either jumps to
 * the row of a code that is already loaded or starts a lookup when no other background task is
 * running. The clear and close buttons ask for confirmation only when bills are loaded, and
 * clearing reuses onCustomerDepartChanged to empty both the rows and mBills.
 */
package com.ixmenex.k2korea.form;

import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@LayoutById(R.layout.form_wms_deliverycheck)
public class Form_Wms_DeliveryCheck extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.listView)
    private UsListView mListView;

    /**
     * Bills loaded in scan order; CD_BILL stays unique because a repeated code is caught before
     * any request is made.
     */
    private UsList<Bill<String>> mBills = new UsList<>();

    @Override
    protected void onCustomerDepartChanged(){
        mListView.clear();
        mBills.clear();
    }

    // -------------------------- Scanner ---------------------------------
    @Override
    public boolean initializeScanner(boolean firstLoad) {
        super.initializeScanner(firstLoad);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper .SetOnlyNewTag(true);
        return true;
    }

    private void setBottomButtons(){
        setBottomButton(R.string.btn_clear, (v) -> {
            // With nothing loaded, the clear button only warns and plays the fail sound; otherwise
            // it confirms and then clears through onCustomerDepartChanged.
            if (mBills.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
            } else {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) this::onCustomerDepartChanged)
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton().show();
            }
        });

        // Confirmation is asked only when bills are loaded; an empty list closes at once.
        setBottomButton(R.string.btn_close, (v) -> {
            if (mBills.size() != 0) {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()-> root.replaceInitFragment())
                        .setMsg(R.string.msg_confirm_close)
                        .setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        setBottomButtons();
        ScannerHelper.SetMode(MODE.BARCODE);

        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<Bill<String>>(mBills) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.DT_DELI, Properties.build().setTitleRes(R.string.common_dt_insp).setWidth(60))
                        .addHeader(DefHeader.CD_WAYBILL, Properties.build().setWidth(120))
                        .addHeader(Header.CD_SHOP, Properties.build().setWidth(45).setGravity(Gravity.CENTER))
                        .addHeader(DefHeader.QT, Properties.build().setWidth(40).setGravity(Gravity.CENTER))
                        .isSelectRow(true)
                        .isHaveFooter(true);
            }

            @Override
            public void displayObject(UsListAdapter adapter, Bill<String> bill) {
                // A row is created once per Bill object, found by its tag; cells are not refreshed
                // for a bill that already has a row.
                if (adapter.row(bill) == null) {
                    Row row = adapter.newRow();
                    row.cell(Header.DT_DELI).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_WAYBILL).setText(bill.CD_BILL);
                    row.cell(Header.CD_SHOP).setText(bill.CD_CUSTOMER);
                    row.cell(DefHeader.QT).setIntText(bill.TOTAL_QTY);
                    row.setTag(bill);
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // A code already in mBills is not requested again. The fail sound plays, and the existing
        // row, found by its waybill cell text, is scrolled to, selected and redisplayed.
        if (mBills.find((obj) -> StringUtils.equals(obj.CD_BILL, barcode)) != null) {
            UsToast.show(root, R.string.msg_already_scanned);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);

            Row row = mListView.rows().find(rowa -> StringUtils.equals(rowa.cell(DefHeader.CD_WAYBILL).getText(), barcode));
            mListView.smoothScrollTo(row);
            mListView.setSelectedRow(row);
            mListView.displayObject(row.getTag());
        } else if (UsAsync.isRunning() == false) {

            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Bill<String>>() {

                @Override
                public Bill<String> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                    // A failed response shows its error body and yields null, which onPostExecute
                    // treats as a failed scan.
                    retrofit2.Response<Bill<String>> response = Rest.USUNG_WMS.getBoxInfo(barcode).execute();

                    if (response.isSuccessful()) {
                        return response.body();
                    } else {
                        UsToast.showErrorBody(root, response);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bill<String> bill) {
                    if (bill != null) {
                        // The bill goes into mBills before displayObject, so the collection and
                        // the rows stay in step; the sound then reports whether the lookup
                        // succeeded.
                        mBills.add(bill);
                        mListView.displayObject(bill);
                        mListView.notifyDataSetChanged();
                    }
                    ScannerHelper.playSound(bill == null ? SoundHelper.Type.FAIL : SoundHelper.Type.BEEP_BARCODE);
                }
            });
        }
    }


    /**
     * Neither state hook touches the JSON object, so scanned bills are not carried through saved
     * state.
     */
    @Override
    protected void restoreState(JsonObject jsonObject) {

    }

    @Override
    protected boolean saveState(JsonObject jsonObject) {
        return false;
    }
}
