/*
 * Screen that collects claim bills, by scanning a claim barcode or picking one in the lookup
 * dialog, and sends them to the service. Every entry goes through search, which fetches the bill,
 * rejects one already held with the same barcode and bill number, stores it in mProductList,
 * copies its key fields into the header inputs and redraws. mProductList is the shared store: the
 * list adapter is built over it, and the clear, long-click delete and transmit paths all change
 * it. trans sends the bills whose status code is "01", stamped with the completion date. If every
 * bill is applied it resets the screen; otherwise it lists the rejected ones and offers to drop
 * them.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.ClaimBill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_cs_claim_regist)
public class Form_Cs_Claim_Regist extends AbstAnnotationSubMenuFragment {
    @ViewById(R.id.listView) private UsListView mListView;
    @ViewById(R.id.et_claim_barcode) private UsEditText mEtClaimBarcode;
    @ViewById(R.id.dt_regist) private UsDateView mDtClaimRegist;
    @ViewById(R.id.cd_regist_number) private UsEditText mEtRegistNumber;
    @ViewById(R.id.dt_success) private UsDateView mDtSuccess;
    /**
     * Backing store for the main list. The adapter below is built over it, and each entry's INFO
     * is the ClaimBill itself (see search).
     */
    private ProductList<ClaimBill> mProductList = new ProductList<>();

    @Override
    public final boolean initializeScanner(boolean isInit) {
        super.initializeScanner(isInit);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        return true;
    }

    @Override
    protected void onAfterViews(View v) {
        setBottomButton(R.string.btn_clear, view -> {
            // A confirmation is asked only when bills have been collected; an empty screen is
            // reset at once.
            if (mProductList.size() != 0) {
                UsDlgSimple.build(root, this::onCustomerDepartChanged).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            } else {
                onCustomerDepartChanged();
            }
        });
        setBottomButton(R.string.btn_regist_list, view -> onSearchBtnClick());
        setBottomButton(R.string.btn_trans, view -> {
            // This checks the displayed rows, not mProductList, to decide whether there is
            // anything to send.
            if (mListView.rows().size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else {
                UsDlgSimple.build(root, this::trans).setMsg(R.string.msg_confirm_trans).setNegativeButton().show();
            }
        });
        setBottomButton(R.string.btn_close, view -> {
            // Leaving with rows on screen needs confirmation, because the collected bills are not
            // saved (saveState keeps nothing).
            if (mListView.rows().size() != 0) {
                UsDlgSimple.build(root, root::replaceInitFragment).setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<ClaimBill>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // CD_SHOP is hidden but still filled in displayProduct, so its value stays on the
                // row without taking space.
                adapter.addHeader(DefHeader.Index)
                        .addHeader(Header.TEMP0, Properties.build().setWidth(120).setTitleRes(R.string.form_cs_claim_regist_claim_barcode))
                        .addHeader(Header.TEMP1, Properties.build().setWidth(100).setTitleRes(R.string.header_tp_status))
                        .addHeader(Header.CD_PROD)
                        .addHeader(Header.CD_SHOP, Properties.build().setVisible(false))
                        .addHeader(Header.DS_SHOP, Properties.build().setWidth(250))
                        .setOnRowLongClickListener(row -> {
                            onListRowLongClick(row);
                            return true;
                        })
                        .isHaveFooter(true).isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<ClaimBill> product) {
                // A row is created only when the adapter has none for this product, so redrawing
                // never duplicates a bill that is already shown.
                if (adapter.row(product) == null) {
                    Row row = adapter.newRow();
                    // The tag links the row back to its product, so the long-click menu can remove
                    // exactly that entry from mProductList.
                    row.setTag(product);
                    row.cell(Header.TEMP0).setText(product.INFO.DS_CLAIMBARCODE);
                    row.cell(Header.TEMP1).setText(product.INFO.TP_STAT);
                    row.cell(Header.CD_PROD).setText(
                            ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(Header.CD_SHOP).setText(product.INFO.CD_CLIAMSHOP);
                    row.cell(Header.DS_SHOP).setText(product.INFO.DS_SHOP);
                }
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Clears both the view and the backing list, empties the barcode and bill-number inputs,
        // and sets both dates back to today.
        mListView.clear();
        mProductList.clear();
        mEtClaimBarcode.setText("");
        mDtClaimRegist.setToday();
        mEtRegistNumber.setText("");
        mDtSuccess.setToday();
    }

    private void onSearchBtnClick() {
        // The dialog's positive button calls search with the selected row's barcode, so picked
        // bills go through the same duplicate check as scanned ones.
        UsDlgListView.build(root, new ClaimSearchDialogListener(this))
                .setTitle("클레임 현황조회")
                .show();
    }

    private void onListRowLongClick(Row row) {
        // The tag was set in displayProduct, so it holds the Product for this row.
        Product<ClaimBill> product = (Product<ClaimBill>)row.getTag();
        UsDlgSimple.build(root).setItems(new UsDlgSimple.OnItemClickListener() {
            @Override
            protected int[] res() {
                return new int[] { R.string.common_delete_line, R.string.common_delete_all };
            }

            @Override
            protected Object[] getTitleResArgs(int titleRes) {
                // Only the single-line delete gets an argument: the row's claim barcode is put
                // into its title. Delete-all returns null and is shown without arguments.
                if (titleRes == R.string.common_delete_line) {
                    return new Object[] { row.cell(Header.TEMP0).getText() };
                } else {
                    return null;
                }
            }

            @Override
            protected void onItemClick(int titleRes, String titleString) {
                if (titleRes == R.string.common_delete_all) {
                    // Removes every entry through the iterator, which empties the list while it is
                    // being walked.
                    mProductList.forEachIterator((iterator, item) -> iterator.remove());
                } else if (titleRes == R.string.common_delete_line) {
                    mProductList.remove(product);
                }
                // The scanner is cleared after either delete, and the list is then redrawn from
                // what is left in mProductList.
                ScannerHelper.Clear();
                mListView.reDraw();
            }
        }).setNegativeButton().show();
    }

    private void trans() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<Apply<ClaimBill>>>() {
            @Override
            public UsList<Apply<ClaimBill>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // getClaimBills runs here in the background, so the date stamp and the status
                // filter use the values at send time.
                Response<UsList<Apply<ClaimBill>>> response = Rest.USUNG_CS.claim_postTrans(getClaimBills()).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    UsToast.showErrorBody(root, response);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UsList<Apply<ClaimBill>> list) {
                // A null result (failed response, error already shown) or an empty one ends here
                // with no toast and no reset.
                if (list != null && list.size() != 0) {
                    // A single bill with YN_APPLY false is enough to open the failure dialog
                    // instead of the success reset. The reset runs only when every bill was
                    // applied.
                    if (list.contains(t -> t.YN_APPLY == false)) {
                        UsDlgListView.build(root, (dialog, listView) -> {
                            listView.setAdapter(a -> a.addHeader(Header.TEMP0, Properties.build().setWidth(100).setTitleRes(R.string.form_cs_claim_regist_claim_barcode))
                                    .addHeader(Header.DS_REMARK));
                            // The same set of unapplied bills fills the dialog and drives the
                            // exclude button, so both act on the same entries.
                            List<Apply<ClaimBill>> unapplied = list.findAll(t -> t.YN_APPLY == false);
                            for (Apply<ClaimBill> uu : unapplied) {
                                Row row = listView.newRow();
                                row.cell(Header.TEMP0).setText(uu.INFO.DS_CLAIMBARCODE);
                                row.cell(Header.DS_REMARK).setText(uu.DS_MSG);
                                row.setErrorBackgroundColor();
                            }
                            listView.notifyDataSetChanged();
                            // Exclude removes each rejected bill from mProductList, matching both
                            // CD_BILL and DS_CLAIMBARCODE. Bills that were applied stay in the
                            // list.
                            dialog.setNeutralButtonListener(R.string.btn_except, (d, i) -> {
                                for (Apply<ClaimBill> uu : unapplied) {
                                    final String cd_bill = uu.INFO.CD_BILL;
                                    final String ds_barcode = uu.INFO.DS_CLAIMBARCODE;
                                    Product<ClaimBill> pp = mProductList.find(t -> StringUtils.equals(t.INFO.CD_BILL, cd_bill) && StringUtils.equals(t.INFO.DS_CLAIMBARCODE, ds_barcode));
                                    mProductList.remove(pp);
                                }
                                mListView.reDraw();
                            });
                        }).setTitle("전송실패")
                                .removeNegativeButton()
                                .setPositiveButtonListener(R.string.btn_close, (d, i) -> {
                                    // Closing marks main-list rows with the error colour by
                                    // barcode alone, so every row whose barcode matches a rejected
                                    // bill is marked, whatever its bill number.
                                    List<Apply<ClaimBill>> unapplied = list.findAll(t -> t.YN_APPLY == false);
                                    for (Apply<ClaimBill> uu : unapplied) {
                                        for (Row row : mListView.rows()) {
                                            if (StringUtils.equals(row.cell(Header.TEMP0).getText(), uu.INFO.DS_CLAIMBARCODE)) {
                                                row.setErrorBackgroundColor();
                                            }
                                        }
                                    }
                                    mListView.notifyDataSetChanged();
                                })
                                .show();
                    } else {
                        UsToast.show(root, R.string.msg_trans_success);
                        onCustomerDepartChanged(); // 모두 전송성공이면 list reset
                    }
                }
            }
        });
    }

    /**
     * Builds the transmit and delete payload from mProductList, keeping entries in their stored
     * order.
     */
    private List<ClaimBill> getClaimBills() {
        List<ClaimBill> bills = new ArrayList<>();
        for (Product<ClaimBill> product : mProductList) {
            // Only bills whose CD_STAT is "01" are sent; the others stay in the list but are left
            // out of the request.
            if (product.INFO.CD_STAT.equals("01")) {
                // This writes into the stored bill itself, so the completion date stays on the
                // entry in mProductList even after sending. For example, if mDtSuccess shows a
                // given date, every "01" bill sent carries that date text in DT_COMMIT.
                product.INFO.DT_COMMIT = mDtSuccess.getDateText();
                bills.add(product.INFO);
            }
        }
        return bills;
    }

    @Deprecated
    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<Apply<ClaimBill>>>() {
            @Override
            public UsList<Apply<ClaimBill>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response<UsList<Apply<ClaimBill>>> response = Rest.USUNG_CS.claim_postDeleteBillList(getClaimBills()).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    UsToast.showErrorBody(root, response);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UsList<Apply<ClaimBill>> list) {
                if (list != null && list.size() != 0) {
                    for (Apply<ClaimBill> uu : list) {
                        if (uu.YN_APPLY) {
                            mProductList.forEachIterator((iterator, product) -> {
                                if (StringUtils.equals(product.INFO.CD_BILL, uu.INFO.CD_BILL) && StringUtils.equals(product.INFO.DS_CLAIMBARCODE, uu.INFO.DS_CLAIMBARCODE)) {
                                    iterator.remove();
                                }
                            });
                        }
                    }
                    mListView.reDraw();
                    UsDlgListView.build(root, (dialog, listView) -> {
                        listView.setAdapter(a -> a.addHeader(Header.TEMP0, Properties.build().setWidth(90).setTitleRes(R.string.form_cs_claim_regist_claim_barcode))
                                .addHeader(Header.DS_REMARK));
                        for (Apply<ClaimBill> uu : list) {
                            Row row = listView.newRow();
                            row.cell(Header.TEMP0).setText(uu.INFO.DS_CLAIMBARCODE);
                            row.cell(Header.DS_REMARK).setText(uu.DS_MSG);
                            if (!uu.YN_APPLY) {
                                row.setErrorBackgroundColor();
                            }
                        }
                        listView.notifyDataSetChanged();
                    }).setTitle(R.string.dlg_title_delete_result)
                            .setPositiveButtonListener(R.string.btn_close, (d, i) -> {
                                List<Apply<ClaimBill>> unapplied = list.findAll(t -> t.YN_APPLY == false);
                                for (Apply<ClaimBill> uu : unapplied) {
                                    for (Row row : mListView.rows()) {
                                        if (StringUtils.equals(row.cell(Header.TEMP0).getText(), uu.INFO.DS_CLAIMBARCODE)) {
                                            row.setErrorBackgroundColor();
                                            mEtClaimBarcode.setText(uu.INFO.DS_CLAIMBARCODE);
                                            mDtClaimRegist.setDate(uu.INFO.DT_CLAIM);
                                            mEtRegistNumber.setText(uu.INFO.CD_BILL);
                                        }
                                    }
                                }
                                mListView.notifyDataSetChanged();
                            })
                            .removeNegativeButton()
                            .show();
                    List<Apply<ClaimBill>> unapplied = list.findAll(t -> t.YN_APPLY == false);
                    if (unapplied.size() == 0) {
                        onCustomerDepartChanged(); // 모두 전송성공이면 list reset
                    }
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // While any async task is running, a scan is refused with the fail sound and a toast
        // instead of being queued, so two lookups never run at once.
        if (UsAsync.isRunning()) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_searching);
        } else {
            search(barcode);
        }
    }

    final void search(final String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // These carry the accepted bill's key fields from the background step to
            // onPostExecute, where the header inputs are updated.
            String ds_claimbarcode, dt_claim, cd_claimbill;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response<ClaimBill> response = Rest.USUNG_CS.claim_getBill(barcode).execute();
                if (response.isSuccessful()) {
                    ClaimBill claimBill = response.body();
                    // A bill counts as a duplicate only when both the claim barcode and the bill
                    // number match an entry already held. The same barcode with a different bill
                    // number is accepted.
                    if (mProductList.contains(t -> StringUtils.equals(t.INFO.DS_CLAIMBARCODE, claimBill.DS_CLAIMBARCODE)
                                    && StringUtils.equals(t.INFO.CD_BILL, claimBill.CD_BILL))) {
                        UsToast.show(root, "이미 스캔한 클레임바코드 입니다.");
                        return false;
                    }
                    // The product is built from the bill's nested INFO, and INFO is then replaced
                    // by the bill itself. Later code therefore reads bill fields such as
                    // DS_CLAIMBARCODE, CD_BILL and CD_STAT through product.INFO.
                    Product<ClaimBill> product = new Product<>(claimBill.INFO);
                    product.INFO = claimBill;
                    mProductList.add(product);
                    ds_claimbarcode = claimBill.DS_CLAIMBARCODE;
                    dt_claim = claimBill.DT_CLAIM;
                    cd_claimbill = claimBill.CD_BILL;
                    return true;
                } else {
                    UsToast.showErrorBody(root, response);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean response) {
                // Only an accepted bill updates the inputs, redraws and beeps. A duplicate, an
                // error response or a null result plays the fail sound.
                if (response != null && response) {
                    mEtClaimBarcode.setText(ds_claimbarcode);
                    mDtClaimRegist.setDate(dt_claim);
                    mEtRegistNumber.setText(cd_claimbill);
                    mListView.reDraw();
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                }
            }
        });
    }

    @Override
    protected void restoreState(JsonObject object) {}

    @Override
    protected boolean saveState(JsonObject object) {
        return false;
    }

}
