/*
 * Runs a return-inspection screen on top of Form_Wms_EnterInsp by swapping in the return bill REST
 * calls for search, list, delete and transmit. It adds RFID-only rules to the inherited flow.
 * DT_WORK and CD_CUSTOMER are taken from the last searched bill and reused by delete and transmit.
 * YN_CONFIRM starts false and becomes true only when the user forces confirmation from the failure
 * popup. It is sent as YN_AUTO on the next transmit, and it is cleared after a save, on a customer
 * change and before a barcode-triggered bill search.
 */
package com.ixmenex.k2korea.form;

import android.text.TextUtils;
import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class Form_Wms_ReturnInsp extends Form_Wms_EnterInsp {

    /**
     * This force-confirm flag is sent as YN_AUTO in getCallTrans. It is set only by the
     * force-confirm button in useCustomSaveFailedPopup.
     */
    private boolean YN_CONFIRM = false;

    @Override
    protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String billCode) throws IOException {
        return Rest.USUNG_WMS.wms_return_searchBill(billCode);
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> billSource) {
        // These header values must be stored before the bill is applied, because delete and
        // transmit read them later.
        mEtBill.setText(billSource.CD_BILL);

        DT_WORK 		 = billSource.DT_WORK;
        CD_CUSTOMER 	 = billSource.CD_CUSTOMER;

        // A bill whose waybill is already marked "Y" goes through the inherited existing-bill
        // handling. Any other value loads it as a new bill.
        if (billSource.YN_WAYBILL_USED.equals("Y")) {
            onSetExistBill(billSource.CD_BILL, billSource);
        } else {
            setBill(billSource.CD_BILL, billSource);
        }

        // Bills that are not RFID cannot be worked on this screen. The user gets a message, and
        // save is disabled until the inherited reset logic changes it.
        if (!billSource.YN_RFID) {

            UsDlgSimple.build(root)
                       .setMsg("\ubc14\ucf54\ub4dc\uc0c1\ud488\uc740 \uc791\uc5c5\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.")
                       .removeNegativeButton()
                       .show();

            mBtnSave.setEnabled(false);
        }

        mEtCustomer.setText(CD_CUSTOMER + " : " + billSource.DS_CUSTOMER);
    }

    @Override
    protected Call<String> getCallDelete() throws IOException {
        // Deleting combines the stored work date and customer with the bill code currently in the
        // field.
        return Rest.USUNG_WMS.deleteReturnBill(DT_WORK, mEtBill.getText(), CD_CUSTOMER);
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) throws IOException {
        return Rest.USUNG_WMS.wms_return_searchBillList(date);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {
        // Builds the transmit payload with YN_RFID fixed to true and YN_AUTO taken from the
        // force-confirm flag. INFO is a flat list of every RFID code across all products.
        Cmn_Insp_Bill billSource = new Cmn_Insp_Bill<>(new ArrayList<>());
                billSource.DT_RFID      = mDvBill.getDateText();
                billSource.YN_AUTO      = YN_CONFIRM;
                billSource.YN_RFID      = true;
                billSource.DT_WORK      = DT_WORK;
                billSource.CD_BILL      = mEtBill.getText();
                billSource.CD_CUSTOMER  = CD_CUSTOMER;


        for (Product<Info_Codes> p : mProductList) {
            ((List) billSource.INFO).addAll(p.getCodes());
        }

        return Rest.USUNG_WMS.wms_return_trans(billSource);
    }

    @Override
    protected void onAfterSave() {
        // The flag is cleared before the inherited post-save handling, so a forced confirm applies
        // to one transmission only.
        YN_CONFIRM = false;
        super.onAfterSave();
    }

    @Override
    protected boolean useCustomSaveFailedPopup(String message, boolean isErrorPopupInspItemRemarkOmit) {
        UsDlgListView listDialog = UsDlgListView.build(root, (dlg, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setWidth(550)));

                Row row = listView.newRow();
                row.cell(DefHeader.DS_REMARK).setText(message.replaceAll("\n", "\n\n"));

                row.setErrorBackgroundColor();
                listView.notifyDataSetChanged();
            })
            .setTitle("\uc804\uc1a1\uc2e4\ud328")
            .removeNegativeButton();

        // The force-confirm button appears only when the caller flags the failure as an omitted
        // inspection remark. Confirming it sets YN_CONFIRM and calls save() again, so the retry
        // sends YN_AUTO as true. Returning true reports that the failure popup was shown here.
        if (isErrorPopupInspItemRemarkOmit) {
            listDialog.setNeutralButtonListener(R.string.cmn_force_confirm, (dialogInterface, which) -> UsDlgSimple.build(root, () -> {
                    YN_CONFIRM = true;
                    save();
                })
                .setMsg("\uac15\uc81c\ud655\uc815 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                .show()
        );
        }

        listDialog.show();

        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        // Returns have no plan, so the inherited plan field is hidden.
        mEtPlan.setVisibility(View.GONE);
    }

    @Override
    protected void onCustomerDepartChanged() {
        this.YN_CONFIRM = false;

        super.onCustomerDepartChanged();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Once a bill is loaded, a digits-only scan such as "12345" is rejected with a fail sound.
        // A code such as "R12345" is instead treated as a bill code. If items are already
        // collected, the user must confirm before the new search replaces them.
        if (!mEtBill.getText().isEmpty() && TextUtils.isDigitsOnly(barcode)) {
            UsDlgSimple.build(root)
                    .setMsg("\ubc14\ucf54\ub4dc\uc791\uc5c5\uc740 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.")
                    .show();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }

        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        if (mProductList.size() != 0) {
            UsDlgSimple.build(root, () -> {
                YN_CONFIRM = false;

                searchBill(barcode);
            })
                    .setMsg(R.string.msg_init_yn2)
                    .setNegativeButton()
                    .show();
        } else {
            searchBill(barcode);
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfCode) {
        // RFID reads need a loaded bill. Without one, the screen shows a message, stops the
        // scanner and reports the read as not handled.
        if (StringUtils.isEmpty(mEtBill.getText())) {
            UsDlgSimple.build(root).setMsg(R.string.msg_input_box_num)
                       .show();
            ScannerHelper.Stop();
            return false;
        }

        // The read counts as handled only when the list returned a product for the code.
        Product<Info_Codes> p = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfCode);
        mListView.displayObject(p);
        return (p != null);
    }

    /**
     * These overrides give the inherited layout its return-specific titles. Save validation always
     * passes.
     */
    @Override
    protected int		getDateViewTitleTextRes()		{	return R.string.common_dt_insp; 	}
    @Override
    protected int		getEditTextBillTextRes()		{	return R.string.common_return_box_num;	}
    @Override
    protected int		getEditTextCustomerTextRes()	{	return R.string.common_shop;			}
    @Override
    protected int		getQtHeaderColumnTitleRes()		{	return R.string.header_qt_insp;			}
    @Override
    protected int		getQtTargetHeaderColumnTitleRes()	{	return R.string.header_qt_return;		}
    @Override
    protected int		getCountViewTargetTitle()		{	return R.string.header_qt_return;		}
    @Override
    protected boolean	onValidateSave()				{	return true;							}
}
