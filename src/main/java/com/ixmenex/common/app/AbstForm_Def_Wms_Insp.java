package com.ixmenex.common.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * WMS inspection against a server bill: a bill (scanned, or picked from the bills inspected on a
 * date) loads its target lines; tags are read against them; the bill is sent (Trans) or, when it
 * was sent before, deleted. T is the INFO of the listed products, B the bill the search returns.
 * The layout holds dv_bill, et_customer, et_bill, countView and listview.
 */
public abstract class AbstForm_Def_Wms_Insp<T, B> extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_customer) protected UsEditText mEtCustomer;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.countView) protected UsCountView mCountView;
    @ViewById(R.id.listview) protected UsListView mListView;

    protected ProductList<T> mProductList = new ProductList<>();
    protected Button mBtnSave, mBtnDelete;
    /** The inspection date of a bill sent before. */
    protected String DT_TARGET;

    protected abstract Product.Field getProductField();

    /** The plan type the plan calls take, or null. */
    protected abstract String getTpGubun();

    protected abstract Call<B> getCallSearchBill(String billNo) throws IOException;

    protected abstract Call<String> getCallDelete() throws IOException;

    /** The bills inspected on a date (yyyyMMdd). */
    protected abstract Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) throws IOException;

    protected abstract Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException;

    protected abstract boolean onValidateSave();

    /** The searched bill, after the list was emptied. */
    protected abstract void onSearchBillRequestSuccess(B bill);

    /** A bill sent before: shown, only to be deleted. */
    protected abstract void onSetExistBill(String billNo, B bill);

    /** A bill to inspect and send. */
    protected abstract void setBill(String billNo, B bill);

    protected abstract void setProductList(B bill);

    /** Fills the quantity cells and colour of a product's row. */
    protected abstract void onAfterDisplayProduct(Context context, Row row, Product<T> product);

    protected abstract int getQtHeaderColumnTitleRes();

    protected abstract int getQtTargetHeaderColumnTitleRes();

    protected abstract int getEditTextBillTextRes();

    /** 0: no customer field. */
    protected abstract int getEditTextCustomerTextRes();

    protected int getCountViewTargetTitle() {
        return getQtTargetHeaderColumnTitleRes();
    }

    protected int getDateViewTitleTextRes() {
        return R.string.common_dt;
    }

    protected int getBillPopupTitleRes() {
        return R.string.l_title_insp_bill_list;
    }

    /** A row of the bill list was picked, before its bill is searched; date is the list's date. */
    protected void onBeforeSearchBill(Row row, String date) {
    }

    protected void onSearchBillFailed() {
    }

    /** After the clear button reset the form. */
    protected void onClearButtonClick() {
        mEtCustomer.setCDS(null);
    }

    protected void onAfterSave() {
        onCustomerDepartChanged();
    }

    /** Whether a row's product is counted by tags (deleted whole) rather than by quantity. */
    protected boolean isRfid(Row row) {
        return true;
    }

    protected boolean canNotDelete(Product<T> product) {
        return false;
    }

    /**
     * Shows a refused save itself and returns true, or returns false for the default message.
     * noItemRemark: the refusal names no single tag or product.
     */
    protected boolean useCustomSaveFailedPopup(String message, boolean noItemRemark) {
        return false;
    }

    protected AbstScanner.Filter getCustomFilter() {
        return ProjectManager.onScannerSettingListener().getDefaultFilter();
    }

    /** Due: the target column's total; inspected: the quantity read. */
    protected void notifyCountChange() {
        mCountView.setDesired(mListView.rows().sum(row -> row.cell(DefHeader.QT_TARGET).getAsInt()));
        mCountView.setInsp(mProductList.sizeOfQty());
    }

    protected UsListAdapter onInitializeBillPopup(Context context, UsListAdapter adapter) {
        return adapter.addHeader(DefHeader.DT_WORK, R.string.common_dt)
                .addHeader(DefHeader.CD_BILL, getEditTextBillTextRes())
                .addHeader(DefHeader.DS_CUSTOMER, getEditTextCustomerTextRes())
                .addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
                .addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes());
    }

    /** Fills a row of the bill list; its tag is the bill's customer. */
    protected void setBillPopupListData(Context context, Row row, Insp_Bill<Cmn_Info_Insp_Qty> bill) {
        row.cell(DefHeader.DT_WORK).setText(bill.DT_WORK);
        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
        row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
        row.cell(DefHeader.DS_CUSTOMER).setText(bill.DS_CUSTOMER);
        row.cell(DefHeader.DS_SUPPLIER).setText(bill.DS_CUSTOMER);
        row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.QT_TARGET);
        row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
        row.setTag(new CDS(bill.CD_CUSTOMER, bill.DS_CUSTOMER));
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), getCustomFilter());
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        setBottomButtonToClear(() -> mProductList.size() > 0, this::onClearButtonClick);
        mBtnSave = setBottomButton(R.string.btn_save, v -> UsDlgSimple.build(root, this::save)
                .setMsg(R.string.msg_confirm_save).setNegativeButton().show());
        mBtnDelete = setBottomButton(R.string.btn_delete, v -> UsDlgSimple.build(root, this::delete)
                .setMsg(R.string.msg_confim_delete).setNegativeButton().show());
        setBottomButtonToClose(mProductList);
        setScannerStatusView(mCountView);
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);

        mDvBill.setTitle(getDateViewTitleTextRes());
        mEtBill.setTitle(getEditTextBillTextRes());
        mEtBill.setOnButtonClickListener(this::onBillButtonClick);
        if (getEditTextCustomerTextRes() == 0) mEtCustomer.setVisibility(View.GONE);
        else mEtCustomer.setTitle(getEditTextCustomerTextRes());
        mEtCustomer.useSideButton(false);
        mCountView.setTargetTitle(getCountViewTargetTitle());

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<T>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
                        .addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes())
                        .setOnRowLongClickListener(row -> {
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, isRfid(row), p -> canNotDelete(p));
                            return true;
                        })
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<T> product) {
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product));
                }
                onAfterDisplayProduct(root, row, product);
            }

            @Override
            public void onDrawEnd() {
                super.onDrawEnd();
                notifyCountChange();
            }
        });
    }

    /** Empties the bill and its products; the customer stays. */
    @Override
    protected void onCustomerDepartChanged() {
        mEtBill.setText("");
        mProductList.clear();
        mListView.clear();
        mCountView.clear();
        ScannerHelper.Clear();
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
    }

    /** The bills inspected on a date; the picked one is searched. */
    protected void onBillButtonClick(View view) {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            final Map<Row, Insp_Bill<Cmn_Info_Insp_Qty>> mBills = new HashMap<>();
            UsDateView mDv;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                mDv = dialog.addView(UsDateView.class);
                mDv.setTitle(R.string.common_dt);
                mDv.setDate(mDvBill.getDateText());
                mDv.setOnDateSelectedListener((type, before, selected) -> load(listView));
                listView.setAdapter(adapter -> onInitializeBillPopup(root, adapter).isSelectRow(true));
                load(listView);
            }

            private void load(UsListView listView) {
                listView.clear();
                mBills.clear();
                UsAsync.executeRest(root, () -> getSearchBillList(mDv.getDateText()).execute(), bills -> {
                    for (Insp_Bill<Cmn_Info_Insp_Qty> bill : bills) {
                        Row row = listView.newRow();
                        setBillPopupListData(root, row, bill);
                        mBills.put(row, bill);
                    }
                    listView.notifyDataSetChanged();
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }
                onBeforeSearchBill(row, mDv.getDateText());
                searchBill(mBills.get(row).CD_BILL);
            }
        }).setTitle(getBillPopupTitleRes()).show();
    }

    /** Searches a bill; on success the list is emptied and the bill handed to onSearchBillRequestSuccess. */
    protected void searchBill(String billNo) {
        UsAsync.executeRest(root, () -> getCallSearchBill(billNo).execute(), bill -> {
            ScannerHelper.Clear();
            mProductList.clear();
            mListView.clear();
            onSearchBillRequestSuccess(bill);
        }, () -> {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            onSearchBillFailed();
        });
    }

    /** Sends the bill (Trans) once onValidateSave passes; the reply says whether it was applied. */
    protected void save() {
        if (mProductList.size() == 0) {
            UsToast.show(root, R.string.msg_no_work);
            return;
        }
        if (!onValidateSave()) return;
        UsAsync.executeRest(root, () -> getCallTrans().execute(), bill -> {
            Info_TransProducts<Uid<Info_Remark>> result = bill.INFO;
            if (result.YN_APPLY) {
                UsToast.show(root, R.string.msg_save_success);
                onAfterSave();
                return;
            }
            StringBuilder message = new StringBuilder(StringUtils.defaultString(result.DS_REMARK));
            for (Uid<Info_Remark> uid : result.PRODUCTS) {
                message.append('\n').append(uid.CD_UID).append(" : ").append(uid.INFO.DS_REMARK);
            }
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            if (!useCustomSaveFailedPopup(message.toString(), result.PRODUCTS.isEmpty())) {
                UsDlgSimple.build(root).setMsg(message.toString()).removeNegativeButton().show();
            }
        });
    }

    /** Deletes the bill sent before. */
    protected void delete() {
        UsAsync.executeRest(root, () -> getCallDelete().execute(), result -> {
            UsToast.showDeleteSuccess(root);
            onCustomerDepartChanged();
        });
    }
}
