/*
 * Builds the dialogs that several forms share. The search dialogs all go through search(), which
 * wires a search field to a background query and fills rows tagged with their JsonObject. On OK,
 * search() hands the selected or checked tags to the caller's OnSearchListener. The public search
 * helpers differ only in the listener they pass: its headers, how rows are drawn, which query runs
 * and what happens to the picked rows. The other methods confirm a close or an action, log out,
 * edit or delete a product row, and pick one product from several.
 */
package com.ixmenex.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Dialogs the forms share.
 */
public class DefStaticDlg {

    /**
     * A false return keeps the user on the form in showConfirmClose.
     */
    public interface OnSave {
        /**
         * @return true when saved.
         */
        boolean save();
    }

    /**
     * A search dialog's rows: onExecute runs in the background for the typed text, each row it
     * returns is drawn by onDrawRow, and OK hands the chosen rows to onClick.
     */
    public interface OnSearchListener {
        /**
         * This runs inside the adapter setup, after the Check header is added for multi-select and
         * before row selection is turned on.
         */
        void onInitialize(UsDlgListView dialog, UsListAdapter adapter);

        /**
         * object is the JSON of the row's own tag.
         */
        void onDrawRow(Row row, JsonObject object);

        /**
         * This runs off the UI thread. field is whatever was passed to search, and searchCustomer
         * and showPopupSearchProduct pass null.
         */
        JsonArray onExecute(Product.Field field, String search);

        /**
         * selected is never empty, and it holds one element unless the dialog is multi-select.
         */
        void onClick(JsonArray selected);
    }

    /**
     * Goes back to the menu; with work on the form it asks first, offering to save it when onSave
     * is given (a failed save keeps the form).
     */
    public static void showConfirmClose(Context context, Collection<?> working, OnSave onSave) {
        // The context must be a MenuActivity; any other type throws a ClassCastException here.
        MenuActivity activity = (MenuActivity) context;
        // Null or empty work leaves at once, without a dialog.
        if (working == null || working.isEmpty()) {
            activity.replaceInitFragment();
        } else if (onSave == null) {
            // OK leaves the form; the negative button only closes the dialog.
            UsDlgSimple.build(context, activity::replaceInitFragment).setMsg(R.string.msg_close_yn).setNegativeButton().show();
        } else {
            // Saving leaves only on success. The neutral Close button leaves without saving, and
            // the negative button stays on the form.
            UsDlgSimple.build(context, () -> {
                if (onSave.save()) activity.replaceInitFragment();
            }).setMsg(R.string.msg_confirm_save_before_close)
                    .setPositiveButtonListener(R.string.btn_save)
                    .setNeutralButtonListener(R.string.btn_close, (dialog, which) -> activity.replaceInitFragment())
                    .setNegativeButton().show();
        }
    }

    /**
     * Leaves for the login screen, releasing the reader; the menu will create its tables and check
     * old data again after the next login.
     */
    public static void logout(Activity activity, boolean isAutoLogout) {
        DefPref.IS_AUTO_LOGOUT.set(isAutoLogout);
        // The flag is cleared so the menu repeats its table setup after the next login.
        DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
        ScannerHelper.Release(true);
        DefCommon.finishAndNextActivity(activity, LoginActivity.class);
    }

    /**
     * When needConfirm gives true, asks msg and calls onConfirm(context, true) on OK or onCancel
     * on cancel; otherwise calls onConfirm(context, false) at once.
     */
    public static void confirm(Context context, String msg, Function.P0<Boolean> needConfirm,
                               Action.P2<Context, Boolean> onConfirm, Action.P1<Context> onCancel) {
        // needConfirm is evaluated on each call. Passing false tells onConfirm that no question
        // was asked.
        if (!needConfirm.apply()) {
            onConfirm.apply(context, false);
            return;
        }
        // The negative handler calls onCancel without a null check, so onCancel must be given
        // whenever needConfirm can return true.
        UsDlgSimple.build(context, new AbstDialog.OnDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                onConfirm.apply(context, true);
            }

            @Override
            public void onNegativeBtnClick() {
                onCancel.apply(context);
            }
        }).setMsg(msg).setNegativeButton().show();
    }

    /**
     * Same as the full overload, but with no deletion guard.
     */
    public static <T> void modifyOrDeleteRowProductTag(Context context, UsListView listView, Row row, ProductList<T> products, boolean isRfid) {
        modifyOrDeleteRowProductTag(context, listView, row, products, isRfid, null);
    }

    /**
     * For the product of a long-pressed row (its tag): an RFID product is deleted with its tags
     * after a confirmation; a barcode product gets its quantity edited (0 deletes it) or is
     * deleted. canNotDelete, when given and true, refuses the deletion.
     */
    public static <T> void modifyOrDeleteRowProductTag(Context context, UsListView listView, Row row, ProductList<T> products, boolean isRfid,
                                                       Function.P1<Product<T>, Boolean> canNotDelete) {
        // This is an unchecked cast, so the row's tag must be a Product of this list.
        Product<T> product = (Product<T>) row.getTag();
        // The RFID path, a quantity of 0 and the neutral button all share this. The guard is
        // checked before the confirmation, so a refused deletion never asks.
        Action.P0 delete = () -> {
            if (canNotDelete != null && canNotDelete.apply(product)) {
                UsToast.show(context, R.string.msg_can_not_delete_target_product);
                return;
            }
            UsDlgSimple.build(context, () -> {
                // The product is removed, and the scanner cleared, only after OK on the
                // confirmation.
                products.remove(product);
                ScannerHelper.Clear();
                listView.reDraw();
            }).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
        };
        // RFID products skip the quantity editor.
        if (isRfid) {
            delete.apply();
            return;
        }
        UsEditText etQt = new UsEditText(context);
        etQt.setTitle(R.string.common_qt);
        etQt.setText(String.valueOf(product.qty));
        UsDlgSimple.build(context, () -> {
            // A parsed 0 takes the delete path, with its guard and confirmation, instead of
            // storing 0. Any other value replaces product.qty and redraws the list.
            int qt = DefCommon.tryParseInt(etQt.getText());
            if (qt == 0) {
                delete.apply();
            } else {
                product.qty = qt;
                listView.reDraw();
            }
        }).setView(etQt)
                .setNeutralButtonListener(R.string.common_delete, (dialog, which) -> delete.apply())
                .setNegativeButton().show();
    }

    /**
     * No error callback is passed, so query failures reach no caller code.
     */
    public static void searchProduct(Context context, String search, Product.Field field, boolean multiSelect, OnSearchListener listener) {
        search(context, R.string.dlg_title_select_product, search, field, multiSelect, listener, null);
    }

    /**
     * Searches products by style or barcode and hands the picked one's barcode (CD_UID) on.
     */
    public static void searchBarcode(Context context, Product.Field field, Action.P1<String> onBarcode) {
        // The dialog opens with no search text and single select. The failure calls have a null
        // product, so they never reach onBarcode.
        searchBarcodePopup(context, null, false, field, (product, e) -> {
            if (product != null) onBarcode.apply(DefRest.getString(product, "CD_UID"));
        });
    }

    /**
     * Searches products by style or barcode, starting with search when given. onSelected gets each
     * chosen product with a null exception, or null and the exception when the search failed.
     */
    public static void searchBarcodePopup(Context context, String search, boolean multiSelect, Product.Field field,
                                          Action.P2<JsonObject, Exception> onSelected) {
        search(context, R.string.dlg_title_select_product, search, field, multiSelect, new OnSearchListener() {
            @Override
            public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_STYLE).addHeader(DefHeader.DS_BARCODE);
            }

            @Override
            public void onDrawRow(Row row, JsonObject product) {
                row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(product, "DS_STYLE"));
                row.cell(DefHeader.DS_BARCODE).setText(DefRest.getString(product, "CD_UID"));
            }

            @Override
            public JsonArray onExecute(Product.Field field, String search) {
                // The field argument is ignored, and the style/barcode query always runs.
                return DefStaticQueryService.CMN.searchBarcodeByStyle(search).execute();
            }

            @Override
            public void onClick(JsonArray selected) {
                // onSelected is called once for each chosen product.
                for (JsonElement product : selected) onSelected.apply(product.getAsJsonObject(), null);
            }
        }, e -> onSelected.apply(null, e));
    }

    /**
     * Shows the chosen products (style, color, size) and lets them be changed when editable: the
     * search adds the products picked from its results, a long press removes one.
     */
    public static void showPopupSearchProduct(Context context, UsList<StyleColorSize> targets, boolean editable, boolean multiSelect) {
        UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> {
                    adapter.addHeader(DefHeader.CD_STYLE).addHeader(DefHeader.CD_COLOR).addHeader(DefHeader.CD_SIZE);
                    // Long-press removal exists only when editable; returning true consumes the
                    // press.
                    if (editable) adapter.setOnRowLongClickListener(row -> {
                        // Rows are removed by their tag, the StyleColorSize that draw set.
                        targets.remove(row.getTag());
                        draw(listView);
                        return true;
                    });
                });
                if (editable) {
                    UsEditText etSearch = dialog.addView(UsEditText.class);
                    etSearch.setTitle(R.string.common_search);
                    etSearch.useSideButton(true);
                    // Enter works like the side button.
                    etSearch.setOnKeyEnterDownListener(editText -> etSearch.performButtonClick());
                    // A null field is passed, and the listener ignores it anyway.
                    etSearch.setOnButtonClickListener(view -> searchProduct(context, etSearch.getText(), null, multiSelect, new OnSearchListener() {
                        @Override
                        public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                            adapter.addHeader(DefHeader.CD_STYLE).addHeader(DefHeader.CD_COLOR).addHeader(DefHeader.CD_SIZE);
                        }

                        @Override
                        public void onDrawRow(Row row, JsonObject product) {
                            row.cell(DefHeader.CD_STYLE).setText(DefRest.getString(product, "CD_STYLE"));
                            row.cell(DefHeader.CD_COLOR).setText(DefRest.getString(product, "CD_COLOR"));
                            row.cell(DefHeader.CD_SIZE).setText(DefRest.getString(product, "CD_SIZE"));
                        }

                        @Override
                        public JsonArray onExecute(Product.Field field, String search) {
                            return DefStaticQueryService.CMN.searchProductCode(search).execute();
                        }

                        @Override
                        public void onClick(JsonArray selected) {
                            for (JsonElement product : selected) {
                                StyleColorSize scs = new StyleColorSize(product);
                                // A duplicate is a match on all three codes; Objects.equals makes
                                // null codes equal. A picked product already in targets is not
                                // added again.
                                if (!targets.contains(t -> Objects.equals(t.CD_STYLE, scs.CD_STYLE) && Objects.equals(t.CD_COLOR, scs.CD_COLOR)
                                        && Objects.equals(t.CD_SIZE, scs.CD_SIZE)))
                                    targets.add(scs);
                            }
                            // The list is redrawn once, after all picks are added.
                            draw(listView);
                        }
                    }));
                }
                // The first draw shows the targets already chosen.
                draw(listView);
            }

            void draw(UsListView listView) {
                // The list is rebuilt from targets each time, so it always mirrors the collection.
                listView.clear();
                for (StyleColorSize scs : targets) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
                    row.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
                    row.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
                    row.setTag(scs);
                }
                listView.notifyDataSetChanged();
            }
        }).setTitle(R.string.common_special_product).removeNegativeButton().show();
    }

    public static void searchCustomer(Context context, CustomerType type, Action.P1<CDS> onSelected) {
        searchCustomer(context, type, null, onSelected);
    }

    /**
     * Lists the customers of the type, narrowed by the search; display, when given, writes each
     * row's text from its code-name and row.
     */
    public static void searchCustomer(Context context, CustomerType type, Function.P1<Pair<CDS, JsonObject>, String> display,
                                      Action.P1<CDS> onSelected) {
        // The search text is empty but not null, so the list loads as soon as the dialog shows.
        // The field is null, selection is single and no error callback is given.
        search(context, type.mTitleRes, "", null, false, new OnSearchListener() {
            @Override
            public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_CUSTOMER);
            }

            @Override
            public void onDrawRow(Row row, JsonObject customer) {
                CDS cds = customer(customer);
                // A null display falls back to CDS.getDisplay.
                row.cell(DefHeader.DS_CUSTOMER).setText(display == null ? cds.getDisplay() : display.apply(Pair.create(cds, customer)));
            }

            @Override
            public JsonArray onExecute(Product.Field field, String search) {
                return type.search(search).execute();
            }

            @Override
            public void onClick(JsonArray selected) {
                // With single select, the first element is the only one.
                onSelected.apply(customer(selected.get(0).getAsJsonObject()));
            }

            // Builds the CDS from the code and name columns of the row.
            CDS customer(JsonObject customer) {
                return new CDS(DefRest.getString(customer, "CD_CUSTOMER"), DefRest.getString(customer, "DS_CUSTOMER"));
            }
        }, null);
    }

    /**
     * Hands on the only product, or the one picked from the list, each shown by the field.
     */
    public static void selectProduct(Context context, Product.Field field, JsonArray products, Action.P1<JsonObject> onSelected) {
        // A single product skips the dialog. An empty array still opens the dialog, with no rows.
        if (products.size() == 1) {
            onSelected.apply(products.get(0).getAsJsonObject());
            return;
        }
        UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD).isSelectRow(true));
                for (JsonElement product : products) {
                    Row row = listView.newRow();
                    // The row's text comes from the project's scanner-setting listener, formatted
                    // for the given field.
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, new Product<>(product)));
                    row.setTag(product);
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // With no selected row, only a toast shows and onSelected is not called.
                if (listView.getSelectedRow() == null) UsToast.show(context, R.string.msg_no_selected);
                else onSelected.apply(((JsonElement) listView.getSelectedRow().getTag()).getAsJsonObject());
            }
        }).setTitle(R.string.dlg_title_select_product).show();
    }

    /**
     * A list dialog with a search field: the search runs in the background through the listener,
     * when the dialog shows if search is given, and OK hands on the selected (or checked) rows.
     */
    static void search(Context context, int titleRes, String search, Product.Field field, boolean multiSelect, OnSearchListener listener,
                       Action.P1<Exception> onError) {
        UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {
            // The field is kept so onShowingDailog can start the first search after inflation.
            UsEditText etSearch;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                etSearch = dialog.addView(UsEditText.class);
                etSearch.setTitle(R.string.common_search);
                etSearch.useSideButton(true);
                if (search != null) etSearch.setText(search);
                etSearch.setOnKeyEnterDownListener(editText -> etSearch.performButtonClick());
                // Each press clears the list first, then queries with the current text in the
                // background. Afterwards it adds one row per result, so results never pile up
                // across searches.
                etSearch.setOnButtonClickListener(view -> UsAsync.execute(context, new UsAsync.OnExecuteCallback<JsonArray>() {
                    @Override
                    protected void onPreExecute() {
                        listView.clear();
                    }

                    @Override
                    public JsonArray doInBackground() {
                        return listener.onExecute(field, etSearch.getText());
                    }

                    @Override
                    protected void onPostExecute(JsonArray rows) {
                        for (JsonElement object : rows) {
                            Row row = listView.newRow();
                            // The tag is the element itself, so OK hands it back unchanged.
                            row.setTag(object);
                            listener.onDrawRow(row, object.getAsJsonObject());
                        }
                        listView.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onException(Context context, Exception e) {
                        if (onError != null) onError.apply(e);
                        return false;
                    }
                }));
                // With multi-select, the Check header comes first, so the checkbox column precedes
                // the listener's headers.
                listView.setAdapter(adapter -> {
                    if (multiSelect) adapter.addHeader(DefHeader.Check);
                    listener.onInitialize(dialog, adapter);
                    adapter.isSelectRow(true);
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                JsonArray selected = new JsonArray();
                // Multi-select collects the checked rows. Single select collects the selected row,
                // or nothing when there is none.
                for (Row row : multiSelect ? listView.getCheckedRow() : listView.getSelectedRow() == null
                        ? Collections.<Row>emptyList() : Collections.singletonList(listView.getSelectedRow()))
                    selected.add((JsonElement) row.getTag());
                if (selected.size() == 0) UsToast.show(context, R.string.msg_no_selected);
                else listener.onClick(selected);
            }

            @Override
            public void onShowingDailog(android.app.AlertDialog dialog, android.widget.Button pbtn, android.widget.Button nbtn) {
                // The first search runs only for a non-null search. searchCustomer passes an empty
                // string, so it runs there, while searchBarcode passes null, so it waits for the
                // user.
                if (search != null) etSearch.performButtonClick();
            }
        }).setTitle(titleRes).show();
    }
}
