/*
 * Static dialog helpers for bill search, barcode lookup by style, and editing a product row's
 * quantity. searchBills builds a UsDlgListView around a BillSearchLayoutListener, and its two
 * shorter overloads only fill in defaults. searchBarcode adds the chosen barcodes to a
 * ProductList. modifyRow edits or deletes the one product matched by the row's tag. Both of these
 * redraw the given list view after changing the ProductList.
 */
package com.ixmenex.k2korea.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgModify;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.form.Header;

@SuppressWarnings("ALL")
public class UsStaticDlg extends DefStaticDlg {

    /**
     * Callbacks that supply the data and rendering for searchBills. onSearchButtonClick runs on a
     * background thread and may receive null dates or a null status. onInitialize sets up the
     * adapter, onDrawRow fills one row per result element, and onPositiveBtnClick receives the
     * chosen row.
     */
    public interface OnSearchBillListener {
        JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn);

        void onInitialize(UsDlgListView dialog, UsListAdapter adapter);

        void onDrawRow(Row row, JsonObject object);

        void onPositiveBtnClick(Row row);
    }

    public static void searchBills(Context context, int title, int hintTitle, OnSearchBillListener listener) {
        // Shorthand with no date range and no status spinner.
        UsStaticDlg.searchBills(context, title, hintTitle, null, false, listener);
    }

    public static void searchBills(Context context, int titleRes, int searchTitleRes, Integer dateTitleRes, OnSearchBillListener listener) {
        UsStaticDlg.searchBills(context, titleRes, searchTitleRes, dateTitleRes, false, listener);
    }

    public static void searchBills(Context context, int titleRes, int searchTitleRes, Integer dateTitleRes, boolean useStatusSpn, OnSearchBillListener listener) {
        UsDlgListView.build(context, new BillSearchLayoutListener(dateTitleRes, useStatusSpn, context, searchTitleRes, listener)).setTitle(titleRes).show();
    }


    public static void searchBarcode(Context context, UsListView listView, Product.Field field, ProductList products, Action.P0 onAfterSearch) {
        UsStaticDlg.searchProduct(context, null, field, true, new DefStaticDlg.OnSearchListener() {
            @Override
            public final void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_STYLE).addHeader(DefHeader.DS_BARCODE);
            }

            @Override
            public final void onDrawRow(Row row, JsonObject product) {
                // The style cell is filled only when DS_STYLE is not JSON null, while the barcode
                // cell always shows CD_UID.
                if (!product.get("DS_STYLE").isJsonNull()) {
                    row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(product, "DS_STYLE"));
                }
                row.cell(DefHeader.DS_BARCODE).setText(DefRest.getString(product, "CD_UID"));
            }

            @Override
            public JsonArray onExecute(Product.Field field, String search) {
                // The search text is used as the style to look up barcodes for.
                return DefStaticQueryService.CMN.searchBarcodeByStyle(search).execute();
            }

            @Override
            public final void onClick(JsonArray selected) {
                int skipCount = 0;
                for (JsonElement product : selected) {
                    // A null from add counts the item as not added; for example, 5 selected with 2
                    // rejected gives a toast built from 5 and 2.
                    if (products.add(Product.Type.BARCODE, field, product, true) == null) {
                        skipCount++;
                    }
                }
                // The list is redrawn once after all adds, before the toast and before the
                // optional onAfterSearch callback.
                listView.reDraw();
                if (skipCount != 0) {
                    UsToast.show(context, R.string.msg_not_target_items_was_not_added, selected.size(), skipCount);
                }

                if (onAfterSearch != null) {
                    onAfterSearch.apply();
                }
            }
        });
    }

    public static void modifyRow(Context context, ProductList products, Product.Field field, UsListView listView, Row row, Header qtTarget, Header qtyHeader) {
        // The target quantity is read once, when the dialog is built. Without a target header it
        // is 0, which enables the delete button and the zero-means-delete rule below.
        int qTarget = qtTarget != null ? row.cell(qtTarget).getAsInt() : 0;
        UsDlgModify modify = UsDlgModify.build(context, new UsDlgModify.OnModifyListener() {

            UsEditText etQt;

            @Override
            public void onInitializeModifyViews(UsDlgModify dialog, Context context) {
                dialog.newDisplayView(row, Header.CD_PROD);
                etQt = dialog.addModifyView(UsEditText.class, row, qtyHeader);
                // The full int range is allowed, so negative quantities can be entered.
                etQt.setMinMaxValue(Integer.MIN_VALUE, Integer.MAX_VALUE);
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button btnPositive, Button btnNeutral) {
                etQt.setSelectAll();
                etQt.requestFocusText();
            }

            @Override
            public void onOkButtonClick(UsDlgModify dialog) {
                int enteredQt = Integer.parseInt(etQt.getText());
                // With no target, entering 0 is treated as a delete request and opens the delete
                // confirmation instead of storing 0. With a target of 3, entering 0 sets qty to 0.
                if (qTarget == 0 && enteredQt == 0) {
                    onNeutralButtonClick(dialog);
                } else {
                    // The product is looked up by the row's tag under the same field the list was
                    // built with.
                    Product product = products.find(field, row.getTag().toString());
                    product.qty = enteredQt;
                    listView.reDraw();
                }
            }

            @Override
            public void onNeutralButtonClick(UsDlgModify dialog) {
                // The product is removed only after the user confirms in the simple dialog.
                UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
                    products.remove(products.find(field, row.getTag().toString()));
                    listView.reDraw();
                }).setMsg(R.string.msg_confim_delete)
                        .setNegativeButton()
                        .show();
            }
        }).setPositiveButtonTitle(R.string.common_modify);
        // Deleting is offered only when there is no target quantity
        if (qTarget == 0) {
            modify.setNeutralButton(R.string.common_delete);
        }
        modify.show();
    }

}
