/*
 * Specializes the box-number delivery form for factory direct delivery: a box barcode selects a
 * bill, RFID scans add products to it, and save() checks them and writes master, detail and target
 * rows to local tables through DefStaticQueryService. The transfer popup reads bills from the
 * local table or the server, posts the chosen bills or their deletion through DefRest, and copies
 * each bill's server result back into the local transfer flags. Scanning and saving both require a
 * box to be chosen first. Send and delete show a colored per-bill result dialog when any bill is
 * rejected.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_Boxnum;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 공장직영 출고 등록
 */
public class Form_Fact_Direct_Delivery_Resister extends  Form_Def_Fact_DeliveryInsp_By_Boxnum {

  /**
   * Loads the box-number master list for the date range of dvBill using the direct-delivery query.
   */
  @Override
  protected SelectExecuter.RetArray getMasterList(UsDateView dvBill) {
    return DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMasterListForDirect(dvBill.getFromDateText(), dvBill.getToDateText());
  }

  /**
   * Passes null as the third argument, whereas the popup redraw below passes false for its unsent
   * list.
   */
  @Override
  protected SelectExecuter.RetArray getOnlineWorkCheckTransList(String fromDt, String toDt) {
    return DefStaticQueryService.FACT_DELIVERY_INSP.getTransListForDirect(fromDt, toDt, null);
  }

  /**
   * Runs the direct-delivery transfer status query for the range and returns its result object.
   */
  @Override
  public JsonObject getTransStatus(String fromDt, String toDt) {
    return DefStaticQueryService.FACT_DELIVERY_INSP.getTransStatusForDirect(fromDt, toDt).execute();
  }

  @Override
  public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dt_from, String dt_to, Boolean isTrans) throws IOException {
    // In sent mode the rows come from bills on the server, so every row is shown as sent ("Y")
    // with an empty transfer description. Otherwise they come from the local table with its own
    // flags.
    if (isTrans) {
      Response<List<Bill<Info_DsStyleQty>>> searchBills = DefRest.FACT_DELIVERY_INSP.getSearchBillsForDirect(dt_from, dt_to).execute();
      // An unsuccessful response returns false before any row is added, leaving the list as it
      // was.
      if (!searchBills.isSuccessful()) return false;

      for (Bill<Info_DsStyleQty> bill : searchBills.body()) {
        Row row = listView.newRow();
        row.cell(DefHeader.YN_TRANS).setText("Y");
        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
        // Quantity comes as an int from the bill's INFO, while the local branch copies the "QTY"
        // field as text.
        row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
        row.cell(DefHeader.CD_PROD).setText(bill.INFO.DS_STYLE);
        row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
        row.cell(DefHeader.DS_TRANS).setText("");
      }
    } else {
      JsonArray list = DefStaticQueryService.FACT_DELIVERY_INSP.getTransListForDirect(dt_from, dt_to, false).execute();
      for (JsonElement result : list) {
        Row row = listView.newRow();
        row.cell(DefHeader.YN_TRANS).setText(result, "YN_TRANS");
        row.cell(DefHeader.DT_BILL).setText(result, "DT_BILL");
        row.cell(DefHeader.CD_BILL).setText(result, "CD_BILL");
        row.cell(DefHeader.QT).setText(result, "QTY");
        row.cell(DefHeader.CD_PROD).setText(result, "DS_STYLE");
        row.cell(DefHeader.DT_TRANS).setText(result, "DT_TRANS");
        row.cell(DefHeader.DS_TRANS).setText(result, "DS_TRANS");
      }
    }

    return true;
  }

  /**
   * Builds one Bill per selected row, each carrying every UID stored locally for that bill code,
   * and posts them all in one request; the server replies per bill.
   */
  @Override
  public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
    List<Bill<List<String>>> bills = new ArrayList<>();
    for (Row row : rows) {
      String dt_bill = row.cell(DefHeader.DT_BILL).getText();
      String cd_bill = row.cell(DefHeader.CD_BILL).getText();

      Bill<List<String>> bill = new Bill<>(new ArrayList<>());
      bill.DT_BILL = dt_bill;
      bill.CD_BILL = cd_bill;

      // Details are looked up by bill code only, not by date.
      JsonArray list = DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(cd_bill).execute();
      for (JsonElement result : list) {
        bill.INFO.add(DefRest.getString(result, "CD_UID"));
      }
      bills.add(bill);
    }

    Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> response = DefRest.FACT_DELIVERY_INSP.postTransForDirect(bills).execute();
    if (response.isSuccessful()) {
      boolean isFailure = false;
      for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
        // An applied bill is marked sent locally with the server's transfer date and remark, then
        // the default listener gets the product text and quantity of the matching selected row.
        if (bill.INFO.YN_APPLY) {
          DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(true,
                  bill.DT_TRANS,
                  bill.INFO.DS_REMARK,
                  bill.CD_BILL).execute();

          // Finds the selected row whose CD_BILL text equals the returned bill code.
          Row row = rows.row(r -> r.cell(DefHeader.CD_BILL).getText().equals(bill.CD_BILL));
          onDefault().onAferSave(context,
                  bill.DT_BILL,
                  bill.CD_BILL,
                  row.cell(DefHeader.CD_PROD).getText(),
                  row.cell(DefHeader.QT).getAsInt());
        } else {
          // A rejected bill is marked unsent with an empty transfer date, and the server remark is
          // kept so the reason stays visible.
          isFailure = true;
          DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false,
                  "",
                  bill.INFO.DS_REMARK,
                  bill.CD_BILL).execute();
        }
      }

      // Returns true only when every returned bill has YN_APPLY set; otherwise the result dialog
      // follows.
      if (!isFailure) return true;

      // The dialog has two lists: the top one shows each bill and its remark, and the bottom one
      // shows the UIDs and remarks of whichever bill row is selected.
      UsDlgListView.build(context, (view, listLayout) -> {
        UsListView productListView = view.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
        // Height 0 with weight 1 lets the UID list take the space left below the bill list.
        productListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
        productListView.setAdapter(header -> {
          header.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START));
          header.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));
        });
        listLayout.setAdapter(header -> {
          header.addHeader(DefHeader.DT_BILL);
          header.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
          header.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START));
          // Rebuilds the UID list from the selected row's tag, which is filled with the bill's
          // product UIDs further down.
          header.setOnRowSelctedChangeListener((oldRow, newRow) -> {
            productListView.clear();
            for (Uid uid : ((List<Uid>)newRow.getTag())) {
              Row row = productListView.newRow();
              row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) uid.INFO).DS_REMARK);
              row.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
            }
            productListView.notifyDataSetChanged();
          });
          header.isSelectRow(true);
        });

        for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
          Row row = listLayout.newRow();
          row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
          row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
          row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
          // This tag is what the selection listener casts back to a list of Uid.
          row.setTag(bill.INFO.PRODUCTS);

          // Applied bills are colored as success and rejected ones as error, so a partial failure
          // shows both colors.
          if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
          else row.setErrorBackgroundColor();
        }

        listLayout.notifyDataSetChanged();
      }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();

      // False is returned even when some bills went through; those were already updated locally
      // above.
      return false;
    } else {
      // On an HTTP failure the error body is shown and no local row is changed.
      UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
    }
    return false;
  }

  /**
   * Rows already sent ("Y") must be deleted on the server; unsent rows exist only locally and are
   * deleted from the local table at once.
   */
  @Override
  public boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {
    List<Bill<Info_Apply>> bills = new ArrayList<>();

    for (Row row : rows) {
      // Objects.equals keeps a null cell text from throwing and treats it as unsent.
      boolean isDone = Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y");
      if (isDone) {
        bills.add(new Bill<>(row.cell(DefHeader.DT_BILL).getText(),
                row.cell(DefHeader.CD_BILL).getText()));
      } else {
        // This local delete runs immediately, before and regardless of any server request.
        DefStaticQueryService.FACT_DELIVERY_INSP.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
      }
    }

    // The server is called only when at least one selected row was sent; with none, the method
    // ends with true.
    if (!bills.isEmpty()) {
      Response<List<Bill<Info_Apply>>> response = DefRest.FACT_DELIVERY_INSP.postDeleteBillsForDirect(bills).execute();
      if (response.isSuccessful()) {
        boolean isFailure = false;
        for (Bill<Info_Apply> bill : response.body()) {
          // An accepted server delete resets the local bill to unsent with an empty date and the
          // server message, then notifies the default listener. The local bill itself stays.
          if (bill.INFO.YN_APPLY) {
            DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false,
                    "",
                    bill.INFO.DS_MSG,
                    bill.CD_BILL).execute();
            onDefault().onAfterDelete(context, bill.DT_BILL, bill.CD_BILL);
          } else {
            // A rejected bill keeps its local sent state unchanged.
            isFailure = true;
          }
        }

        if (isFailure) {
          // Lists every returned bill with its server message, colored by result.
          UsDlgListView.build(context, (view, listLayout) -> {
            listLayout.setAdapter(header -> {
              header.addHeader(DefHeader.DT_BILL);
              header.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
              header.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START));
            });

            for (Bill<Info_Apply> bill : response.body()) {
              Row row = listLayout.newRow();
              row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
              row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
              row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);

              if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
              else row.setErrorBackgroundColor();
            }
          }).setTitle(R.string.dlg_title_delete_result).removeNegativeButton().show();

          // Returns false if the server rejected some bill or the request failed. It returns true
          // when every delete succeeded or when no row needed the server.
          return false;
        }
      } else {
        // On an HTTP failure the error body is shown; local rows for sent bills stay as they were,
        // though unsent rows were already deleted.
        UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
        return false;
      }
    }
    return true;
  }

  @Override
  protected void onAfterViews(View view) {
    // The base views are set up first, then the product entry field is hidden because products are
    // added through onScannerRfidcode.
    super.onAfterViews(view);
    this.mEtProduct.setVisibility(View.GONE);
  }

  @Override
  protected String checkBeforeScan(Context context) {
    // Returns a message when no box is chosen; null means scanning may go on.
    if (mEtBill.getCDS() == null) return context.getString(R.string.msg_box_no_select);
    return null;
  }

  @Override
  protected boolean save() {
    // Each check below returns false at its first failure, before any table is written.
    String checkStr = this.checkBeforeScan(root);
    if (checkStr != null) {
      UsToast.show(root, checkStr);
      return false;
    }

    String dt_bill = mDvBill.getDateText();
    String cd_bill = mEtBill.getCDS().getCode();

    // The form listener can veto the save with the current products, counts, bill and target list.
    if (!((AbstForm_Def_Fact_DeliveryInsp.FormListener) onDefault()).onBeforeSave(root, mProductList, mCountView, dt_bill, cd_bill, mTargetSdcsList)) return false;

    // 차수 정보가 없는 상품 체크
    if (!mProductList.validate(root, mCountView, Product.Field.PRODUCT_DEGREE_CODE, (c, p) -> {
      // A product without degree information gets the message; null lets it pass.
      if (p.degree == null) return c.getString(R.string.msg_cant_found_degree_info);
      else return null;
    })) return false;

    if (!mProductList.validateParsing(root, mCountView)) return false;

    // Checks whether any scanned UID is already used, passing the current bill date and code with
    // the codes; the listener defines the columns of the conflict list.
    if (!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
      @Override
      public void onInitialize(UsListAdapter adapter) {
        adapter.addHeader(DefHeader.DT_BILL);
        adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
      }
      @Override
      public void onNewDisplay(Row newRow, JsonElement linkData) {
        newRow.cell(DefHeader.DT_BILL).setText(linkData, "DT_BILL");
        newRow.cell(DefHeader.CD_BILL).setText(linkData, "CD_BILL");
      }
      @Override
      public SelectExecuter.RetArray onExecute(List<String> codes) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(dt_bill, cd_bill, codes);
      }
    }, data -> {
      // Drops each conflicting UID from the list. A product with codes [A, B] and qty 2 whose A is
      // used keeps [B] with qty 1; a product with only A is removed entirely.
      for (JsonElement result : data) {
        String cd_uid = DefRest.getString(result, "CD_UID");
        Product product = mProductList.find(Product.Field.CODE, cd_uid);
        if (product.getCodes().size() == 1) {
          mProductList.remove(product);
        } else {
          product.getCodes().remove(cd_uid);
          product.qty--;
        }
      }
      // The list is redrawn so the removed UIDs disappear from view.
      mListView.reDraw();
    })) return false;

    // Every UID must also exist in the target data, or the save stops with the not-in-DB message.
    if (!mProductList.validateContainsUidsAtQuery(root, R.string.msg_not_in_db, mCountView, DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget)) {
      return false;
    }

    // The bill's existing local rows are deleted first, so saving the same box again replaces its
    // contents instead of adding to them.
    DefStaticQueryService.FACT_DELIVERY_INSP.delete(cd_bill).execute();

    DefStaticQueryService.FACT_DELIVERY_INSP.insertMaster(transaction -> {
      transaction.newRow()
              .add("DT_BILL", dt_bill)
              .add("CD_BILL", cd_bill)
              .insert();
    }).execute();

    DefStaticQueryService.FACT_DELIVERY_INSP.insertDetail(transaction -> {
      // One detail row is written per UID, so a product holding three codes yields three rows with
      // the same style, color, size and degree.
      for (Product product : mProductList) {
        for (String code : (List<String>) product.getCodes()) {
          transaction.newRow()
                  .add("DT_BILL", dt_bill)
                  .add("CD_BILL", cd_bill)
                  .add("CD_STYLE", product.style)
                  .add("CD_COLOR", product.color)
                  .add("CD_SIZE", product.size)
                  .add("DS_DEGREE", product.degree)
                  .add("CD_UID", code)
                  .insert();
        }
      }
    }).execute();

    DefStaticQueryService.FACT_DELIVERY_INSP.insertTargetDetail(transaction -> {
      for (Sdcs sdcs : mTargetSdcsList) {
        // A target entry is kept only if some scanned product has the same style and degree;
        // StringUtils.equals treats two nulls as equal.
        if (mProductList.find(p -> StringUtils.equals(sdcs.CD_STYLE, p.style) && StringUtils.equals(sdcs.DS_DEGREE, p.degree)) != null) {
          transaction.newRow()
                  .add("DT_BILL", dt_bill)
                  .add("CD_BILL", cd_bill)
                  .add("CD_STYLE", sdcs.CD_STYLE)
                  .add("DS_DEGREE", sdcs.DS_DEGREE)
                  .add("CD_COLOR", sdcs.CD_COLOR)
                  .add("CD_SIZE", sdcs.CD_SIZE)
                  .insert();
        }
      }
    }).execute();

    return true;
  }

  @Override
  public void onScannerBarcode(String code) {
    // A code matching the bill spec must also start with "M", or it is refused with the
    // packing-box message and no sound.
    if (DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is(code)) {
      if (!StringUtils.startsWith(code, "M")) {
        UsToast.show(root, R.string.msg_the_packing_box);
        return;
      }

      // The bill is searched before the success beep plays.
      this.searchBill(code);
      ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    } else {
      DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.showErrorToast(root, code);
      ScannerHelper.playSound(SoundHelper.Type.FAIL);
    }
  }

  @Override
  public boolean onScannerRfidcode(String code) {
    // Zero means no error; it is set only when no box number has been entered.
    int msgResId = 0;
    if (mEtBill.isEmpty()) msgResId = R.string.msg_input_box_num;

    if (msgResId != 0) {
      // Closing the dialog clears the scanner and switches it to barcode mode so a box can be
      // scanned next.
      UsDlgSimple.build(root, () -> {
        ScannerHelper.Clear();
        ScannerHelper.SetMode(MODE.BARCODE);
      }).setMsg(msgResId).show();
      // The RFID read is stopped at once, while the dialog is still showing.
      ScannerHelper.Stop();
      ScannerHelper.playSound(SoundHelper.Type.FAIL);
      return false;
    }

    // The product is added by its product-degree code, and the method returns true only when add
    // gives back a product.
    Product product = this.mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, code);
    mListView.displayObject(product);
    this.lockWoringState();
    return product != null;
  }

  @Override
  public String getBusinessName() {
    // Fixed business name string for this form.
    return "FACT_DIRECT_DELIVERY";
  }

  @Override
  public int getWorkNameRes() {
    return R.string.submenu_title_fact_direct_delivery_register;
  }
}
