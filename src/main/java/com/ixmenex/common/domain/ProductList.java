package com.ixmenex.common.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixmenex.R;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * The products of a work. Scanned codes are added through add(Type, Field, code): a tag already in
 * the list is refused, a code is converted to a product (OnConvertListener may change or refuse
 * it), and a code of a product already listed under the same Field key joins that product.
 */
public class ProductList<T> extends UsList<Product<T>> {

    /**
     * Decides whether a product not listed yet may join the list. continuousRead is true while
     * codes come in runs (RFID reads, several picked barcodes), when no message should be shown.
     */
    public interface Validater {
        boolean validate(ProductList<?> list, Product.Type type, Product<?> product, boolean continuousRead);
    }

    public interface OnValidateListener<T> {
        /** The error message of a product, or null when it passes. */
        String onValidate(Context context, Product<T> product);
    }

    public interface OnQueryListener {
        SelectExecuter.RetArray onExecute(List<String> uids);
    }

    /** A query over the listed codes, and how its rows are shown when it finds any. */
    public interface OnContainsUidsAtQueryListener extends OnQueryListener {
        void onInitialize(UsListAdapter adapter);

        void onNewDisplay(Row row, JsonElement data);
    }

    public interface OnExceptListener {
        void onExcept(JsonArray rows);
    }

    private final UsList<Validater> mValidaters = new UsList<>();
    private OnConvertListener<T> mOnConvertListener;
    private OnObjectCreateListener<Product<T>> mOnProductInfoCreateListener;
    private Function.P1<Product<T>, Boolean> mOnExistBarcodeAddedListener;

    public ProductList() {
    }

    public ProductList(Collection<Product<T>> products) {
        super(products);
    }

    public ProductList(Validater... validaters) {
        mValidaters.addAll(Arrays.asList(validaters));
    }

    public static <T> ProductList<T> fromJsonArray(JsonArray array, Class<T> infoClass) {
        ProductList<T> list = new ProductList<>();
        list.addAll(new Gson().<List<Product<T>>>fromJson(array,
                TypeToken.getParameterized(List.class, TypeToken.getParameterized(Product.class, infoClass).getType()).getType()));
        return list;
    }

    public JsonArray toJsonArray() {
        return new Gson().toJsonTree(this).getAsJsonArray();
    }

    /** Replaces the content with the given products, keeping this list's listeners. */
    public void initialize(ProductList<T> products) {
        clear();
        addAll(products);
    }

    public void setOnConvertListener(OnConvertListener<T> listener) {
        mOnConvertListener = listener;
    }

    /** Called for every product this list creates, to give it its INFO. */
    public void setOnProductInfoCreateListener(OnObjectCreateListener<Product<T>> listener) {
        mOnProductInfoCreateListener = listener;
    }

    /** Whether a barcode of a product already listed may count once more. */
    public void setOnExistBarcodeAddedListener(Function.P1<Product<T>, Boolean> listener) {
        mOnExistBarcodeAddedListener = listener;
    }

    public void addValidater(Validater validater) {
        mValidaters.add(validater);
    }

    public void clearValidaterList() {
        mValidaters.clear();
    }

    /** A new product for a code, with its INFO created, as the convert listener passes it. */
    public Product<T> convert(Product.Type type, String code) {
        if (type == Product.Type.BARCODE) {
            JsonObject json = ProjectManager.onScannerSettingListener().onConvertBarcodeToProduct(code);
            return json == null ? null : convert(type, code, json);
        }
        @SuppressWarnings("unchecked")
        Product<T> product = create(Product.convert(type, code));
        return product == null || mOnConvertListener == null ? product : mOnConvertListener.onConvertRfid(code, product);
    }

    private Product<T> convert(Product.Type type, String code, JsonObject json) {
        if (type == Product.Type.RFID) {
            Product<T> product = convert(type, code);
            if (product != null && mOnConvertListener != null) mOnConvertListener.onAfterConvertRfidByJsonObject(code, json, product);
            return product;
        }
        Product<T> product = create(new Product<>(json));
        return mOnConvertListener == null ? product : mOnConvertListener.onConvertBarcode(code, json, product);
    }

    private Product<T> create(Product<T> product) {
        if (product != null && mOnProductInfoCreateListener != null) mOnProductInfoCreateListener.onObjectCreate(product);
        return product;
    }

    /** Adds a scanned code; returns the product it counts for, or null when it is refused. RFID reads count as continuous. */
    public Product<T> add(Product.Type type, Product.Field field, String code) {
        if (type == Product.Type.RFID && contains(Product.Field.CODE, code)) return null;
        return add(type, field, code, convert(type, code), type == Product.Type.RFID);
    }

    /** Adds the code of a JSON row (CD_UID), converting it with the row at hand, e.g. stored detail lines. */
    public Product<T> add(Product.Type type, Product.Field field, JsonElement json) {
        return add(type, field, json, true);
    }

    public Product<T> add(Product.Type type, Product.Field field, JsonElement json, boolean continuousRead) {
        String code = DefRest.getString(json, "CD_UID");
        if (type == Product.Type.RFID && contains(Product.Field.CODE, code)) return null;
        return add(type, field, code, convert(type, code, json.getAsJsonObject()), continuousRead);
    }

    private Product<T> add(Product.Type type, Product.Field field, String code, Product<T> product, boolean continuousRead) {
        if (product == null) return null;
        Product<T> exist = find(field, field == Product.Field.CODE ? code : product.get(field));
        if (exist == null) {
            for (Validater validater : mValidaters) {
                if (!validater.validate(this, type, product, continuousRead)) return null;
            }
            add(product);
        } else if (type == Product.Type.BARCODE && mOnExistBarcodeAddedListener != null && !mOnExistBarcodeAddedListener.apply(exist)) {
            return null;
        } else {
            product = exist;
        }
        if (type == Product.Type.RFID || !product.getCodes().contains(code)) product.addCode(code);
        product.qty++;
        return product;
    }

    /** The product whose key for field equals value; for CODE, the product holding that code. */
    public Product<T> find(Product.Field field, String value) {
        if (field == Product.Field.CODE) return find(product -> product.getCodes().contains(value));
        return find(product -> Objects.equals(product.get(field), value));
    }

    public boolean contains(Product.Field field, String value) {
        return find(field, value) != null;
    }

    /** Number of different keys, e.g. of different style-color-size-degree codes. */
    public int count(Product.Field field) {
        return distinct(field).size();
    }

    public UsList<String> distinct(Product.Field field) {
        return distinct(product -> product.get(field));
    }

    public void sort(Product.Field field) {
        sort(Comparator.comparing(product -> String.valueOf(product.get(field))));
    }

    /** Every code of every product. */
    public UsList<String> codes() {
        UsList<String> codes = new UsList<>();
        for (Product<T> product : this) codes.addAll(product.getCodes());
        return codes;
    }

    public int sizeOfQty() {
        return sum(product -> product.qty);
    }

    public int sizeOfCode() {
        return sum(Product::sizeCodes);
    }

    /** Runs a query over the codes of the products that match condition. */
    public JsonArray queryToSearched(OnQueryListener query, Function.P1<Product<T>, Boolean> condition) {
        UsList<String> codes = new UsList<>();
        for (Product<T> product : findAll(condition)) codes.addAll(product.getCodes());
        return query.onExecute(codes).execute();
    }

    /**
     * Checks every product; failing ones are listed with their messages and counted as errors in
     * the count view.
     */
    public boolean validate(Context context, UsCountView countView, Product.Field field, OnValidateListener<T> listener) {
        UsList<Product<T>> failed = new UsList<>();
        UsList<String> messages = new UsList<>();
        for (Product<T> product : this) {
            String message = listener.onValidate(context, product);
            if (message != null) {
                failed.add(product);
                messages.add(message);
            }
        }
        if (failed.isEmpty()) return true;
        setCounts(countView, failed.sum(product -> product.qty));
        UsDlgListView.build(context, (dialog, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.DS_REMARK));
            for (int i = 0; i < failed.size(); i++) {
                Row row = listView.newRow();
                row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, failed.get(i)));
                row.cell(DefHeader.DS_REMARK).setText(messages.get(i));
                row.setErrorBackgroundColor();
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.dlg_title_validate_fail).removeNegativeButton().show();
        return false;
    }

    /** Checks that every product was decoded to style, color and size; lists the codes that were not. */
    public boolean validateParsing(Context context, UsCountView countView) {
        UsList<Product<T>> failed = findAll(product -> product.style == null || product.color == null || product.size == null);
        if (failed.isEmpty()) return true;
        setCounts(countView, failed.sum(product -> product.qty));
        UsDlgListView.build(context, (dialog, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID));
            for (Product<T> product : failed) {
                for (String code : product.getCodes()) listView.newRow().cell(DefHeader.CD_RFIDUID).setText(code);
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.msg_product_parsing_failed).removeNegativeButton().show();
        return false;
    }

    /**
     * Passes when the query finds none of the listed codes. Otherwise its rows are shown under
     * msgRes; the except button hands them to onExcept, which takes them out of the work.
     */
    public boolean validateContainsNotUidsAtQuery(Context context, int msgRes, UsCountView countView,
                                                  OnContainsUidsAtQueryListener listener, OnExceptListener onExcept) {
        JsonArray rows = listener.onExecute(codes()).execute();
        if (rows == null || rows.size() == 0) return true;
        setCounts(countView, rows.size());
        UsDlgListView.build(context, (dialog, listView) -> {
            listView.setAdapter(listener::onInitialize);
            for (JsonElement row : rows) listener.onNewDisplay(listView.newRow(), row);
            listView.notifyDataSetChanged();
        }).setTitle(msgRes).removeNegativeButton()
                .setNeutralButtonListener(R.string.btn_except, (dialog, which) -> onExcept.onExcept(rows))
                .show();
        return false;
    }

    /** Passes when the query (returning rows with CD_UID) finds every listed code; lists the missing ones. */
    public boolean validateContainsUidsAtQuery(Context context, int msgRes, UsCountView countView, OnQueryListener query) {
        UsList<String> missing = codes();
        for (JsonElement row : query.onExecute(codes()).execute()) missing.remove(DefRest.getString(row, "CD_UID"));
        if (missing.isEmpty()) return true;
        setCounts(countView, missing.size());
        UsDlgListView.build(context, (dialog, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID));
            for (String code : missing) listView.newRow().cell(DefHeader.CD_RFIDUID).setText(code);
            listView.notifyDataSetChanged();
        }).setTitle(msgRes).removeNegativeButton().show();
        return false;
    }

    private void setCounts(UsCountView countView, int error) {
        if (countView == null) return;
        countView.setSuccess(sizeOfQty() - error);
        countView.setError(error);
    }
}
