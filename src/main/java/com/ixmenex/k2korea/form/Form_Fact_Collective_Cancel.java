/*
 * Cancels many factory bills at once. Each scanned barcode is looked up on the server and, if
 * found, added to a list that shows one row per box. A confirmed cancel posts the whole list and
 * deletes the local inspection and registration records for every bill the server applied. It then
 * colors each row by result, and if any bill was refused, a dialog lists all results with the
 * server's message. A long press removes a single row after confirmation, and changing customer or
 * department clears the list and scanner and returns an RFID scanner to barcode mode.
 */
package com.ixmenex.k2korea.form;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_fact_collective_cancel)
public class Form_Fact_Collective_Cancel extends AbstAnnotationSubMenuFragment {
  @ViewById(R.id.et_bill)
  private UsEditText mEtBill;
  @ViewById(R.id.listView)
  private UsListView mListView;
  /**
   * The bills to cancel; this list drives the list view, the clear and close buttons, and the
   * payload of the cancel request.
   */
  private UsList<Bill<Info_Qty>> mBillList = new UsList<>();

  @Override
  public boolean initializeScanner(boolean isFirst) {
    super.initializeScanner(isFirst);
    ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
    // Continuous reading that reports only new tags lets many boxes be scanned in a row;
    // duplicates that still arrive are caught in onScannerBarcode.
    ScannerHelper.SetContinousReading(true);
    ScannerHelper.SetOnlyNewTag(true);
    return true;
  }

  @Override
  protected void onAfterViews(View view) {
    super.onAfterViews(view);
    // The clear button gets a check that is true only while bills are listed. Its 45 dp height is
    // converted to pixels with the screen density, so it is 90 px at density 2.0, and width 0 with
    // weight 0.6 makes it share the row by weight.
    setBottomButtonToClear(() -> mBillList.size() > 0)
        .setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 0.6f));

    setBottomButton(R.string.btn_Collective_cancel, v -> {
      // An empty list only shows a toast; otherwise cancelBills runs only after the user confirms.
      if (mBillList.size() == 0) UsToast.show(root, R.string.msg_no_work);
      else
        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) this::cancelBills).setMsg(R.string.msg_confirm_collective_cancel).setNegativeButton().show();
    });

    setBottomButtonToClose(mBillList)
        .setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 0.6f));

    mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<Bill<Info_Qty>>(mBillList) {
      @Override
      public void onInitialize(UsListAdapter adapter) {
        // The date column is hidden but still filled, and the box-number column shows CD_BILL,
        // which the cancel result later uses to find each row.
        adapter.addHeader(DefHeader.Index)
            .addHeader(DefHeader.DT_BILL, Properties.build().setVisible(false))
            .addHeader(DefHeader.DS_BOXNUM, Properties.build().setWidth(150))
            .addHeader(DefHeader.TP_ASSORT, Properties.build().setWidth(60))
            .addHeader(DefHeader.TEMP1, Properties.build().setWidth(60).setTitleRes(R.string.sub_title_fact_delivery_regist))
            .addHeader(DefHeader.QTY)
            .setOnRowLongClickListener(row -> {
              mListView.setSelectedRow(row);
              mListView.notifyDataSetChanged();
              // The tag holds the bill set in displayObject, and that object is what is removed
              // from mBillList on confirmation.
              Bill<Info_Qty> tag = (Bill<Info_Qty>) row.getTag();
              UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                mBillList.remove(tag);
                mListView.reDraw();
              }).setMsg(getString(R.string.common_no_box) + " " + row.cell(DefHeader.DS_BOXNUM).getText() + "\n" + getString(R.string.msg_confim_delete_by_list)).setNegativeButton().show();
              return true;
            }).isSelectRow(true)
            .isHaveFooter(true);
      }

      @Override
      public void displayObject(UsListAdapter adapter, Bill<Info_Qty> bill) {
        // A row is made only for a bill that has none yet, so redrawing the list does not
        // duplicate rows.
        if (adapter.row(bill) == null) {
          Row row = adapter.newRow();
          row.setTag(bill);
          row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
          row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
          row.cell(DefHeader.TP_ASSORT).setText(bill.TEMP0);
          row.cell(DefHeader.TEMP1).setText(bill.TEMP1);
          row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
        }
      }
    });
  }

  @Override
  protected void restoreState(JsonObject jsonObject) {

  }

  @Override
  protected boolean saveState(JsonObject jsonObject) {
    return false;
  }

  @Override
  protected void onCustomerDepartChanged() {
    // Everything scanned belongs to the previous customer or department, so the scanner buffer,
    // input, rows and list are all cleared, and an RFID scanner is stopped and put back in barcode
    // mode.
    ScannerHelper.Clear();
    mEtBill.setText("");
    mListView.clear();
    mBillList.clear();
    if (ScannerHelper.getMode() == MODE.RFID) {
      ScannerHelper.Stop();
      ScannerHelper.SetMode(MODE.BARCODE);
    }
  }

  private void cancelBills() {
    // Network is checked before the task starts; with no connection, only a dialog is shown and
    // nothing is sent.
    if (!UsCommon.isNetworkConnected(root))
      UsDlgSimple.build(root).setMsg(R.string.msg_network_isnt_connected).show();
    else
      UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
        UsList<Bill<Info_Apply>> body;

        @Override
        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
          UsList<Bill<Info_Qty>> Items = new UsList<>();
          // The request posts a copy of the list rather than mBillList itself.
          Items.addAll(mBillList);
          Response<UsList<Bill<Info_Apply>>> response = Rest.USUNG_FACT.postCancelBills(Items).execute();
          // A non-success response shows its error body and returns false, so no local data is
          // deleted and the rows keep their colors.
          if (!response.isSuccessful()) {
            UsToast.showErrorBody(root, response);
            return false;
          }

          // The response body is kept in the field for onPostExecute. Local inspection and
          // registration records are deleted only for bills the server reports as applied; refused
          // bills keep their local data.
          for (Bill<Info_Apply> bill : body = response.body()) {
            if (bill.INFO.YN_APPLY) {
              DefStaticQueryService.FACT_DELIVERY_INSP.delete(bill.CD_BILL).execute();
              StaticQueryService.FACT_DELIVERY_REGIST.delete(bill.CD_BILL).execute();
            }
          }

          return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
          if (aVoid != null && aVoid) {
            for (Bill<Info_Apply> bill : body) {
              // Rows are matched by the box-number column, which holds CD_BILL; a result with no
              // matching row is skipped.
              Row row = mListView.row(DefHeader.DS_BOXNUM, bill.CD_BILL);
              if (row == null) continue;

              if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
              else row.setErrorBackgroundColor();
            }

            // If at least one bill was refused, a dialog lists every returned bill with its
            // message, colored by outcome; the success toast appears only when all were applied.
            if (body.find(bill1 -> !bill1.INFO.YN_APPLY) != null) {
              UsDlgListView.build(root, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
                    .addHeader(DefHeader.DS_BOXNUM, Properties.build().setWidth(150))
                    .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
                for (Bill<Info_Apply> bill : body) {
                  Row row = listView.newRow();
                  row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                  row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
                  row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                  if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
                  else row.setErrorBackgroundColor();
                }
              }).setTitle(R.string.dlg_title_cancel_result).removeNegativeButton().show();
            } else UsToast.show(root, R.string.msg_collective_canceled);
            // Repaints the list so the new row colors show.
            mListView.notifyDataSetChanged();
          }
        }
      });
  }

  @Override
  public void onScannerBarcode(String barcode) {
    // A box already in the list is rejected with the fail sound before any request is made.
    if (mBillList.contains(b -> StringUtils.equals(b.CD_BILL, barcode))) {
      ScannerHelper.playSound(SoundHelper.Type.FAIL);
      UsToast.show(root, getString(R.string.msg_already_boxnum, barcode));
    } else if (!UsCommon.isNetworkConnected(root)) {
      UsDlgSimple.build(root).setMsg(R.string.msg_network_isnt_connected).show();
    } else
      UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
        @Override
        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
          // The lookup runs on the background thread; a failed response shows the server's error
          // body.
          Response<Bill<Info_Qty>> response = Rest.USUNG_FACT.getBill(barcode).execute();
          if (response.isSuccessful()) {
            Bill<Info_Qty> bill = response.body();
            // The bill is listed only after a successful lookup. The success or fail sound plays
            // once the task completes.
            // A box scanned again before its first lookup ended is listed once.
            if (mBillList.contains(b -> StringUtils.equals(b.CD_BILL, barcode))) return false;
            mBillList.add(bill);
            mListView.displayObject(bill);
          } else {
            UsToast.showErrorBody(root, response);
            return false;
          }
          return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
          // True means a new bill was added; false covers both an error response and a duplicate
          // found after the lookup.
          if (aVoid != null && aVoid) {
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            mListView.notifyDataSetChanged();
          } else ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
      });
  }
}
