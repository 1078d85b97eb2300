/*
 * Drives the bill list dialog: it opens the plan dialog to pick a plan, fetches bills by a typed
 * or scanned number, checks each against the loaded plan, and appends it to the screen's
 * mBillList. It works directly on the screen's mTarget and mBillList. The plan dialog and load
 * task call back into notifyChangedTarget and listView. The neutral button removes checked bills.
 * The positive button resets scanner and count view and redraws the main list.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.webservice.Rest;

import java.util.List;

class Form_Wms_EnterInsp_Multi_BillDialog implements UsDlgListView.OnLayoutInflateListener {
    /**
     * The owning screen, which supplies root, mTarget, mBillList and the main list views.
     */
    final Form_Wms_EnterInsp_Multi multi;

    UsEditText etPlan;
    UsEditText etCustomer;
    UsEditText etBill;
    /**
     * Assigned in onLayoutInflated. The plan load task redraws it, and searchBoxNumber displays
     * new bills in it.
     */
    UsListView listView;

    Form_Wms_EnterInsp_Multi_BillDialog(Form_Wms_EnterInsp_Multi multi) {
        this.multi = multi;
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        // A scanned barcode goes through the same checks and fetch as a typed bill number.
        searchBoxNumber(barcode);
        return true;
    }

    private void popupSearchPlan() {
        // This Form_Wms_EnterInsp instance supplies title resources for the plan dialog and its
        // list header.
        Form_Wms_EnterInsp insp = new Form_Wms_EnterInsp();

        UsDlgListView dialog = UsDlgListView.build(this.multi.root, new Form_Wms_EnterInsp_Multi_PlanDialog(this, insp));
        dialog.setTitle(insp.getPlanSelectTitleTextRes(), new Object[0]);
        dialog.show();
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
        // The plan field cannot be typed into, so the plan changes only through its side button.
        this.etPlan = dialog.addView(UsEditText.class);
        this.etPlan.setTitle(R.string.common_cd_enterbill);
        this.etPlan.useSideButton(true);
        this.etPlan.setEditEnable(false);
        this.etPlan.setOnButtonClickListener(button
                -> {
            // With bills present, a confirmation comes first. Loading a plan runs multi.clear(),
            // which empties mBillList.
            if (this.multi.mBillList.size() > 0) {
                UsDlgSimple.build(this.multi.root, (AbstListenDialog.OnListenDialogListener) () -> this.popupSearchPlan())
                        .setMsg("입고예정 변경시 현재 작업중인 내용은 사라집니다.")
                        .setNegativeButton().show();
            } else {
                this.popupSearchPlan();
            }
        });

        this.etCustomer = dialog.addView(UsEditText.class);
        this.etCustomer.setTitle(R.string.common_fact);
        this.etCustomer.setEnabled(false);
        // This must run after etPlan and etCustomer exist. It also makes a reopened dialog show
        // the plan already loaded.
        notifyChangedTarget();

        this.etBill = dialog.addView(UsEditText.class);
        this.etBill.setTitle(R.string.form_def_shop_enter_inspection_cd_bill);
        this.etBill.useSideButton(true);
        this.etBill.setAllCaps(true);
        // Pressing Enter takes the same path as the side button.
        this.etBill.setOnKeyEnterDownListener(text
                -> this.etBill.performButtonClick());

        this.etBill.setOnButtonClickListener(
                button -> {
                    // Empty input only shows a toast naming the field, and no request is made.
                    if (this.etBill.getText().isEmpty()) {
                        UsToast.show(this.multi.root, R.string.msg_plz_input_custom, new Object[]{
                                this.multi.getString(R.string.form_def_shop_enter_inspection_cd_bill)
                        });
                        return;
                    }
                    this.searchBoxNumber(this.etBill.getText());
                    // The field is cleared right after the search starts, whatever its outcome.
                    this.etBill.setText("");
                });

        this.listView = listView;
        // The adapter is bound to the live mBillList, so bills added earlier reappear when the
        // dialog is reopened.
        this.listView.setAdapter(new Form_Wms_EnterInsp_Multi_BillAdapter(this, this.multi.mBillList));
        this.listView.reDraw();
    }

    void notifyChangedTarget() {
        if (this.multi.mTarget == null) {
            this.etPlan.setText("");
            this.etCustomer.setText("");
        } else {
            this.etPlan.setText(this.multi.mTarget.CD_WMSORDER);
            this.etCustomer.setText(this.multi.mTarget.DS_CUSTOMER);
        }
    }

    private void searchBoxNumber(String billNumber) {

        // Before any request, the checks require a loaded plan, fewer than 30 bills, and no bill
        // with the same CD_BILL. With 30 bills already listed, the 31st is refused without a
        // request. A failed check or failed request plays the FAIL sound.
        UsToast.showIfErrorOrExecuteRest(this.multi.root,
                context -> {
                    if (this.multi.mTarget == null)
                        return context.getString(R.string.msg_plz_input_plan_info);

                    if (this.multi.mBillList.size() >= 30)
                        return context.getString(R.string.msg_warning_max_insp, new Object[]{Integer.valueOf(30)});
                    if (this.multi.mBillList.contains(b -> b.CD_BILL.equals(billNumber)))
                        return context.getString(R.string.msg_error_already_exist_bill, new Object[]{billNumber});
                    return null;
                }, Rest.WMS_ENTER_INSP_MULTI.getBill(billNumber),
                bill -> UsToast.showIfError(this.multi.root,
                        context -> {
                            // The fetched bill must have the plan's customer code, and each of its
                            // items must match a plan line by style, color and size.
                            if (!multi.mTarget.CD_CUSTOMER.equals(bill.CD_CUSTOMER))
                                return "예정정보 생산처와 패킹전표 생산처(" + bill.DS_CUSTOMER + ")가 다릅니다.";
                            // found holds a bill item that no plan line matches.
                            Sdcs found = (Sdcs) ((UsList) bill.INFO).get((Function.P1<Sdcs, Boolean>) s -> {
                                return multi.mTarget.INFO.containsNot(v -> s.CD_STYLE.equals(v.CD_STYLE)
                                        && s.CD_COLOR.equals(v.CD_COLOR)
                                        && s.CD_SIZE.equals(v.CD_SIZE));
                            });
                            if (found != null) return "예정정보의 상품정보에 포함되지 않은 상품(" + found.CD_STYLE + found.CD_COLOR + found.CD_SIZE +")이 존재합니다.";
                            // When the plan's CD_ASSORT is not "*", a bill with TP_BILL "S" is
                            // refused. When it is "*", TP_BILL "A" is refused.
                            if (!multi.mTarget.CD_ASSORT.equals("*") && bill.TP_BILL.equals("S"))
                                return "예정정보와 일치하지 않습니다. [ 아소트 예정정보 : 솔리드 패킹전표 ]";
                            else if (multi.mTarget.CD_ASSORT.equals("*") && bill.TP_BILL.equals("A"))
                                return "예정정보와 일치하지 않습니다. [ 솔리드 예정정보 : 아소트 패킹전표 ]";
                            return null;

                        } ,
                        context -> {
                            // A bill that passes becomes a ProductBill with a new Info_Apply and
                            // one Product per item. Each Product's INFO is the item's INFO, which
                            // serves as the expected codes.
                            ProductBill<Info_Apply, List<String>> b = new ProductBill<>();
                            b.DT_BILL = bill.DT_BILL;
                            b.CD_BILL = bill.CD_BILL;
                            b.CD_CUSTOMER = bill.CD_CUSTOMER;
                            b.DS_CUSTOMER = bill.DS_CUSTOMER;

                            b.INFO = new Info_Apply();
                            for(Sdcs sdcs : (UsList<Sdcs>) (UsList) bill.INFO) {
                                Product product = new Product<>(sdcs);
                                product.INFO = sdcs.INFO;
                                b.PRODUCTS.add(product);
                            }
                            // The bill is added to the shared list before it is displayed, so the
                            // adapter and the main screen both see it.
                            this.multi.mBillList.add(b);
                            this.listView.displayObject(b);
                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                            return true;
                        },
                        () -> ScannerHelper.playSound(SoundHelper.Type.FAIL)),
                () -> ScannerHelper.playSound(SoundHelper.Type.FAIL));
    }

    private void deleteSelection() {
        // Nothing checked gives a toast. Otherwise, after confirmation, each checked row is
        // removed along with every bill whose CD_BILL equals that row's CD_BILL cell.
        final RowList selection = this.listView.getCheckedRow();
        if (selection.size() == 0) {
            UsToast.show(this.multi.root, R.string.msg_no_selected);
        } else {
            UsDlgSimple.build(this.multi.root, (AbstListenDialog.OnListenDialogListener) () -> {
                for (Row row : selection) {
                    this.listView.removeRow(row);
                    this.multi.mBillList.removeAll(b -> b.CD_BILL.equals(row.cell(DefHeader.CD_BILL).getText()));
                }
                this.listView.notifyDataSetChanged();
            }).setMsg(R.string.msg_confirm_delete_selected, new Object[0]).setNegativeButton().show();
        }
    }

    @Override
    public void onShowingDailog(AlertDialog dialog, Button positive, Button negative) {
        // The neutral button's own listener replaces the default handler, so the
        // dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> deleteSelection());
    }

    @Override
    public void onPositiveBtnClick(UsListView list) {
        // The main list is redrawn so bills added here show up, and its onDrawEnd sets the count
        // total again after clear().
        ScannerHelper.Clear();
        this.multi.mCountView.clear();
        this.multi.mListView.reDraw();
    }
}
