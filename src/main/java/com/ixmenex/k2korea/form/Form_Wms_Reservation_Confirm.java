/*
 * Loads the items of one reservation bill, picked from a date-based search dialog, and lets the
 * user confirm it or cancel its confirmation on the server. The date view's button opens the
 * search dialog, which fetches the bills for a date. Choosing a row runs confirmSearchBill and
 * then searchBill, which fill mReservationList and the main list. confirm and confirmCancel check
 * those items and post the bill's date and mEtBill's number. When the server applies the change,
 * onCustomerDepartChanged clears the screen for the next bill.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Sdcs;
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

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_wms_reservation_confirm)
public class Form_Wms_Reservation_Confirm extends AbstAnnotationSubMenuFragment {

    /**
     * Seeds the search dialog's date and is sent as the third argument of the confirm request.
     */
    @ViewById(R.id.dv_bill) UsDateView mDvBill;
    /**
     * Holds the CD_BILL of the loaded bill, set in searchBill; confirm and confirmCancel send its
     * text as the bill number.
     */
    @ViewById(R.id.cd_bill) private UsEditText mEtBill;
    @ViewById(R.id.listView) private UsListView mListView;

    private Button mBtnConfirm;
    private Button mBtnConfirmCancel;

    /**
     * Items of the loaded bill, shared by the main list adapter, the empty-list guards on both
     * buttons, and the checks in confirm and confirmCancel. A non-blank TEMP0 marks an item that
     * cannot be confirmed, and TEMP1 equal to "N" marks an item that is not yet confirmed.
     */
    private UsList<Bill<Sdcs<Info_QtyTarget>>> mReservationList = new UsList<>();

    @Override
    protected void onAfterViews(View rootView) {

        // The first lambda reports whether any items are loaded; the second resets only the bill
        // date to today.
        setBottomButtonToClear(()-> mReservationList.size() > 0, ()-> {
            mDvBill.setToday();
        });

        // With no items loaded only a toast is shown; otherwise confirm runs once the user accepts
        // the question dialog.
        mBtnConfirm = setBottomButton(R.string.common_confirm, v-> {
            if (mReservationList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            }
            else {
                UsDlgSimple.build(root, this::confirm)
                        .setMsg("확정 하시겠습니까?")
                        .setNegativeButton()
                        .show();
            }
        });

        // Same guard as the confirm button, but a positive answer runs confirmCancel.
        mBtnConfirmCancel = setBottomButton(R.string.common_confirm_cancel, v-> {
            if (mReservationList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            }
            else {
                UsDlgSimple.build(root, this::confirmCancel)
                        .setMsg("확정취소 하시겠습니까?")
                        .setNegativeButton()
                        .show();
            }
        });

        setBottomButtonToClose(mReservationList);

        // Opens a dialog that lists the bills for a chosen date so the user can pick one to load.
        mDvBill.setOnButtonClickListener(v-> {
            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {

                        // Assigned in onLayoutInflated and used in onShowingDailog, so it relies
                        // on the layout being inflated before the dialog is shown.
                        UsDateView dateView;

                        @Override
                        public void onShowingDailog(AlertDialog dialog, Button btnOk, Button btnCancel) {
                            // Pressing the date button as the dialog appears runs the search at
                            // once, so the list opens already filled for the date.
                            dateView.performButtonClick();
                        }

                        @Override
                        public void onLayoutInflated(UsDlgListView dialogView, UsListView listView) {

                            listView.setAdapter(new UsListView.OnAdapterInitialize() {
                                        @Override
                                        public void onInitialize(UsListAdapter adapter) {
                                            adapter
                                                    .addHeader(DefHeader.Index, Properties.build().setWidth(40))
                                                    .addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.header_dt_reservation).setWidth(100))
                                                    .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_work_num).setWidth(140))
                                                    .addHeader(DefHeader.QT_TARGET, Properties.build().setTitleRes(R.string.common_qt_reservation).setWidth(65))
                                                    .addHeader(DefHeader.QTY, Properties.build().setTitleRes(R.string.common_qt_regist).setWidth(65))
                                                    .isHaveFooter(true)
                                                    .isSelectRow(true);
                                        }
                                    });

                            // The dialog's date starts from the main screen's date, not today.
                            dateView = dialogView.addView(new UsDateView(getActivity()));
                            dateView.setTitle(R.string.common_dt);
                            dateView.useSideButton(true);
                            dateView.setDate(mDvBill.getDateText());

                            dateView.setOnButtonClickListener(view-> {
                                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                                            @Override
                                            protected void onPreExecute() {
                                                // Clearing first stops a repeated search from adding
                                                // rows after those of the previous date.
                                                listView.clear();
                                            }

                                            @Override
                                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                                                // Rows are built in the background, but the list is
                                                // only refreshed in onPostExecute after a successful
                                                // call.
                                                Response<UsList<Bill<Info_QtyTarget>>> response = Rest.USUNG_WMS.wms_reservation_getBillList(dateView.getDateText()).execute();
                                                if (response.isSuccessful()) {

                                                    for (Bill<Info_QtyTarget> bill : response.body()) {

                                                        Row row = listView.newRow();
                                                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                                        row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.QT_TARGET);
                                                        row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
                                                        // The Bill is kept on the row so searchBill can read
                                                        // its DT_BILL and CD_BILL once the row is chosen.
                                                        row.setTag(bill);
                                                    }

                                                    return true;
                                                }
                                                else
                                                    UsToast.showErrorBody(root, response);

                                                return false;
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean isSuccess) {
                                                // Refreshes only for a true result; both false and
                                                // null skip the refresh.
                                                if (isSuccess != null && isSuccess) {
                                                    listView.notifyDataSetChanged();
                                                }
                                            }
                                        });
                            });
                        }

                        @Override
                        public void onPositiveBtnClick(UsListView listView) {
                            // A bill must be selected; otherwise the dialog only shows a toast.
                            Row row = listView.getSelectedRow();
                            if (row == null)
                                UsToast.show(root, R.string.msg_no_selected);
                            else
                                confirmSearchBill(row);
                        }
                    })
                    .setTitle("수기입고 예정등록 조회")
                    .show();
        });

        // Binds the main list to mReservationList; displayObject draws each item of that list.
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<Bill<Sdcs<Info_QtyTarget>>>(mReservationList) {
                    @Override
                    public void onInitialize(UsListAdapter adapter) {
                        adapter
                                .addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.header_dt_reservation).setWidth(100).setVisible(false))
                                .addHeader(DefHeader.DS_BILL, Properties.build().setTitleRes(R.string.common_ds_reservationbill).setWidth(120))
                                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_no_box).setWidth(135))
                                .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(120))
                                .addHeader(DefHeader.QT_TARGET, Properties.build().setTitleRes(R.string.common_qt_reservation).setWidth(65))
                                .addHeader(DefHeader.QTY, Properties.build().setTitleRes(R.string.common_qt_regist).setWidth(65))
                                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.header_ds_remark).setWidth(170))
                                .addHeader(DefHeader.TEMP1, Properties.build().setVisible(false))
                                .isHaveFooter(true);
                    }

                    @Override
                    public void displayObject(UsListAdapter adapter, Bill<Sdcs<Info_QtyTarget>> bill) {

                        // An item that already has a row is not filled again, so redisplaying the
                        // same object adds no duplicate rows.
                        Row row = adapter.row(bill);
                        if (row == null) {
                            row = adapter.newRow();
                            row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                            row.cell(DefHeader.DS_BILL).setText(bill.DS_BILL);
                            // This column's title is the box number, so it shows CD_TARGET, not
                            // CD_BILL.
                            row.cell(DefHeader.CD_BILL).setText(bill.CD_TARGET);
                            // Style, colour and size are joined with dashes, for example "ST1",
                            // "BK" and "95" give "ST1-BK-95".
                            row.cell(DefHeader.CD_PROD).setText(bill.INFO.CD_STYLE + "-" + bill.INFO.CD_COLOR + "-" + bill.INFO.CD_SIZE);
                            row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.INFO.QT_TARGET);
                            row.cell(DefHeader.QTY).setIntText(bill.INFO.INFO.QTY);
                            row.cell(DefHeader.TEMP0).setText(bill.TEMP0);
                            row.cell(DefHeader.TEMP1).setText(bill.TEMP1);
                            row.setTag(bill);
                        }

                        // Runs for new and existing rows alike, so any item with a remark in TEMP0
                        // is highlighted; confirm also refuses such items.
                        if (!StringUtils.isBlank(bill.TEMP0)) {
                            row.setErrorBackgroundColor();
                        }
                    }
                });
    }

    /**
     * Resets the screen to its empty state. It runs before a new bill is loaded and after a
     * confirm or cancel is applied, and re-enabling both buttons undoes the disable done in
     * searchBill.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mEtBill.setText("");
        mReservationList.clear();
        mListView.clear();
        mBtnConfirm.setEnabled(true);
        mBtnConfirmCancel.setEnabled(true);
    }

    final void confirmSearchBill(Row row) {

        // searchBill only appends, so if items are already loaded the user must agree to clear
        // them first; clearing and then searching keeps the list to one bill.
        if (mReservationList.size() != 0) {
            UsDlgSimple.build(root, ()-> { onCustomerDepartChanged(); searchBill(row); })
                    .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, row.cell(DefHeader.CD_BILL).getText())
                    .setNegativeButton()
                    .show();
        }
        else
            searchBill(row);
    }

    private void searchBill(Row row) {

        // The tag is the Bill stored on the row by the search dialog.
        Bill<Object> bill = (Bill<Object>) row.getTag();
        mEtBill.setText(bill.CD_BILL);

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                Response<UsList<Bill<Sdcs<Info_QtyTarget>>>> response = Rest.USUNG_WMS.wms_reservation_getBill(bill.DT_BILL, bill.CD_BILL).execute();
                if (response.isSuccessful()) {
                    // Each returned item is added to the shared list and drawn; the list is
                    // redrawn once after the loop ends.
                    for (Bill<Sdcs<Info_QtyTarget>> bill : response.body()) {
                        mReservationList.add(bill);
                        mListView.displayObject(bill);
                    }
                    return true;
                }
                else
                    UsToast.showErrorBody(root, response);

                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (isSuccess != null && isSuccess) {

                    mListView.reDraw();

                    // One unconfirmed item is enough to disable cancel; for example, if one of
                    // three items has TEMP1 "N", the button is turned off, while the confirm
                    // button stays on.
                    if (mReservationList.find(bill-> bill.TEMP1.equals("N")) != null) {
                        mBtnConfirmCancel.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Checks the items before posting, and only the first failing rule is reported. A non-blank
     * TEMP0 is checked before the quantities, and an item with QTY 5 against QT_TARGET 4 blocks
     * confirmation.
     */
    private void confirm() {

        String errMsg = null;

        if (mReservationList.find(bill-> !StringUtils.isBlank(bill.TEMP0)) != null)
            errMsg = "확정할 수 없는 상품이 있습니다.";
        else if (mReservationList.find(bill->bill.INFO.INFO.QTY > bill.INFO.INFO.QT_TARGET) != null)
            errMsg = "예정수량보다 등록수량이 더 많은 상품이 존재합니다.";

        if (errMsg != null) {
            UsToast.show(root, errMsg);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            // Carries the response body from doInBackground to onPostExecute; it stays null when
            // the call fails.
            Bill<Info_Apply> bill;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                // The button guard ensures the list is not empty here. All items come from a
                // single bill fetch, so the first item's DT_BILL stands for the whole bill.
                Response<Bill<Info_Apply>> response = Rest.USUNG_WMS.wms_reservation_postConfirm(mReservationList.get(0).DT_BILL, mEtBill.getText(), mDvBill.getDateText()).execute();
                if (response.isSuccessful())
                    bill = response.body();
                else
                    UsToast.showErrorBody(root, response);

                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // A null bill covers an unsuccessful HTTP response, whose error body was already
                // shown in the background.
                if (isSuccess == null || bill == null)
                    UsDlgSimple.build(root)
                            .setMsg("확정 중 오류가 발생했습니다.\n다시 시도해 주세요.")
                            .show();
                else if (isSuccess && bill.INFO.YN_APPLY) {
                    // YN_APPLY true means the server applied the confirmation; its message is
                    // shown and the screen is reset.
                    UsDlgSimple.build(root)
                            .setMsg(bill.INFO.DS_MSG)
                            .show();

                    onCustomerDepartChanged();
                }
                else {
                    // When YN_APPLY is false, the server's message is shown as one highlighted row
                    // in a dialog that has only an OK button.
                    UsDlgListView.build(root, (dialogView, listView)-> {

                                listView.setAdapter((adapter)-> adapter
                                        .addHeader(DefHeader.DS_REMARK, Properties.build().setWidth(550)));

                                Row row = listView.newRow();
                                // Doubling each line break spaces the message out, so "A\nB"
                                // becomes "A\n\nB".
                                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG.replaceAll("\n", "\n\n"));
                                row.setErrorBackgroundColor();

                                listView.notifyDataSetChanged();
                            })
                            .setTitle("확정실패")
                            .removeNegativeButton()
                            .show();
                }
            }
        });
    }

    /**
     * Cancel is allowed only when every item is confirmed, meaning no item has TEMP1 "N". This
     * matches the button being disabled in searchBill.
     */
    private void confirmCancel() {

        String errMsg = null;

        if (mReservationList.find(bill-> bill.TEMP1.equals("N")) != null) {
            errMsg = "확정되지 않은 상품이 있습니다.\n확정취소할 수 없습니다.";
        }

        if (errMsg != null) {
            UsToast.show(root, errMsg);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            Bill<Info_Apply> bill;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                // Unlike confirm, the request takes only the bill's date and number, not the date
                // from mDvBill.
                Response<Bill<Info_Apply>> response = Rest.USUNG_WMS.wms_reservation_postConfirmCancel(mReservationList.get(0).DT_BILL, mEtBill.getText()).execute();
                if (response.isSuccessful())
                    bill = response.body();
                else
                    UsToast.showErrorBody(root, response);

                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // Failure and success are handled as in confirm: a retry message, a reset of the
                // screen, or the server's reason in a dialog.
                if (isSuccess == null || bill == null)
                    UsDlgSimple.build(root)
                            .setMsg("확정취소 중 오류가 발생했습니다.\n다시 시도해 주세요.")
                            .show();
                else if (isSuccess && bill.INFO.YN_APPLY) {
                    UsDlgSimple.build(root)
                            .setMsg(bill.INFO.DS_MSG)
                            .show();

                    onCustomerDepartChanged();
                }
                else {
                    UsDlgListView.build(root, (dialogView, listView)-> {

                                listView.setAdapter((adapter)-> adapter
                                        .addHeader(DefHeader.DS_REMARK, Properties.build().setWidth(550)));

                                Row row = listView.newRow();
                                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG.replaceAll("\n", "\n\n"));
                                row.setErrorBackgroundColor();

                                listView.notifyDataSetChanged();
                            })
                            .setTitle("확정취소 실패")
                            .removeNegativeButton()
                            .show();
                }
            }
        });
    }

    /**
     * Nothing is restored.
     */
    @Override
    protected void restoreState(JsonObject obj) {

    }

    @Override
    protected boolean saveState(JsonObject obj) {
        // Nothing is written to obj, and false is returned.
        return false;
    }
}
