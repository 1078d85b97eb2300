/*
 * A stock lookup screen: a scanned or typed barcode is resolved to a style and its colour/size
 * combinations, which fill the product fields and the colour spinner before a stock search runs
 * across shops. onScannerBarcode picks one of two lookups by whether the barcode matches
 * DefBarcodeSpec.PRODUCT. The product path fills mColorSizeJArray; the other path fills SCSs and
 * nulls mColorSizeJArray, and the size spinner listener reads whichever is set. searchStock sends
 * CD_STYLE, the selected colour and size and an OWN/OTHER flag to the REST service, then fills
 * mProductList for the list view. List rows can be sorted by quantity, and a long press offers to
 * dial the shop.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Shop_Stock_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Url;
import com.ixmenex.k2korea.webservice.model.Un_Sale;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

@LayoutById(R.layout.form_shp_inquiry_stock)
public class Form_New_Shop_Inquiry_Stock extends AbstAnnotationSubMenuFragment implements MenuActivity.OnCameraBarcodeScanListener {
    @ViewById(R.id.spn_color) UsSpinner mSpnColor;
    @ViewById(R.id.spn_size) UsSpinner mSpnSize;
    @ViewById(R.id.et_barcode) UsEditText mEtBarcode;
    @ViewById(R.id.btn_barcode) UsImageButton mBtnBarcode;
    @ViewById(R.id.et_productCode) UsEditText mEtProductCode;
    @ViewById(R.id.et_productName) UsEditText mEtProductName;
    @ViewById(R.id.et_unTag) UsEditText mEtUnTag;
    @ViewById(R.id.et_unCurrent) UsEditText mEtUnCurrent;
    @ViewById(R.id.rg_type) UsRadioGroup mRgType;
    @ViewById(R.id.listView) UsListView mListView;

    /**
     * Colour/size rows from the non-product barcode lookup; the size spinner uses them only while
     * mColorSizeJArray is null.
     */
    List<Scs<Info_Url>> SCSs;
    /**
     * Rows from the product barcode lookup, each read for CD_COLOR and CD_SIZE; the other lookup
     * sets it to null so the size spinner falls back to SCSs.
     */
    JsonArray mColorSizeJArray;
    /**
     * Backing list shared with the list adapter; it is emptied on a type change, on clear and
     * before each search, and the quantity header sorts it in place.
     */
    ProductList<Scs<Info_Shop_Stock_Qty>> mProductList = new ProductList<>();
    /**
     * Style sent by searchStock; each scan resets it to null first and sets it only when its
     * lookup succeeds.
     */
    private String CD_STYLE;

    @Override
    protected void onAfterViews(View view) {
        // The clear button reuses onCustomerDepartChanged to wipe all fields, spinners and
        // results.
        setBottomButton(R.string.btn_clear, button -> onCustomerDepartChanged());
        setBottomButton(R.string.btn_search, button -> searchStock());
        setBottomButton(R.string.btn_close, button -> root.replaceInitFragment());

        // Switching between own and other stock makes the shown results stale, so both the list
        // and its backing list are emptied until the next search.
        mRgType.setOnCheckedChangeListener((group, checkedId) -> {
            mListView.clear();
            mProductList.clear();
        });

        // Enter in the barcode field, the search dialog and the camera button all end in
        // onScannerBarcode.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener(button -> {
            UsStaticDlg.searchBarcode(root, Product.Field.PRODUCT_CODE, this::onScannerBarcode);
        });
        mBtnBarcode.setOnClickListener(button -> root.requestBarcodeCameraScan());

        // Rebuilds the size spinner whenever a colour is chosen; a null selection leaves it
        // untouched.
        mSpnColor.setOnSpinnerListener(cds -> {
            if (cds == null) return;

            mSpnSize.clear();
            // The first entry is "all" with a null code, so selecting it makes searchStock send a
            // null size.
            mSpnSize.add(new CDS(null, getString(R.string.common_all)));
            if (mColorSizeJArray != null) {
                for (JsonElement element : mColorSizeJArray) {
                    // Only sizes paired with the chosen colour are added, once each; e.g. rows
                    // (RD,95), (RD,100), (BK,95) with RD chosen give all, 95, 100.
                    if (Objects.equals(cds.getCode(), Rest.getString(element, "CD_COLOR"))) {
                        if (!mSpnSize.contains(CDS.Type.CODE, Rest.getString(element, "CD_SIZE"))) {
                            mSpnSize.add(new CDS(Rest.getString(element, "CD_SIZE"), Rest.getString(element, "CD_SIZE")));
                        }
                    }
                }
            } else {
                // In this branch every size in SCSs is added regardless of the chosen colour,
                // skipping duplicates.
                for (Scs scs : SCSs) {
                    if (!mSpnSize.contains(CDS.Type.CODE, scs.CD_SIZE)) {
                        mSpnSize.add(new CDS(scs.CD_SIZE, scs.CD_SIZE));
                    }
                }
            }
            // The size spinner always starts on its "all" entry.
            mSpnSize.set(0);
        });

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Scs<Info_Shop_Stock_Qty>>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.CD_COLOR)
                        .addHeader(Header.DS_SIZE, Properties.build().setTitleRes(R.string.header_ds_size))
                        .addHeader(Header.CD_SIZE).addHeader(Header.QT_STOCK, Properties.build().setWidth(65).setHeaderClickListener(R.drawable.vector_sort, new Properties.OnHeaderClickListener() {
                    // Direction used on the next header click; it starts at DESC and flips after
                    // each sort.
                    Order order = Order.DESC;

                    @Override
                    public void onHeaderClick(Context context, UsListView listView) {
                        Collections.sort(mProductList, (p1, p2) -> {
                            int i = 0;
                            // The base order puts non-zero quantities in ascending order ahead of
                            // zeros: when exactly one side is zero the comparison is inverted so
                            // the zero ranks last.
                            if (p1.INFO.INFO.QTY == 0 && p2.INFO.INFO.QTY != 0 || p1.INFO.INFO.QTY != 0 && p2.INFO.INFO.QTY == 0)
                                i = Integer.compare(p1.INFO.INFO.QTY, p2.INFO.INFO.QTY) * -1;
                            else if (p1.INFO.INFO.QTY != p2.INFO.INFO.QTY) {
                                i = Integer.compare(p1.INFO.INFO.QTY, p2.INFO.INFO.QTY);
                            }
                            // DESC reverses the whole base order; e.g. quantities 0, 5, 3 sort to
                            // 3, 5, 0 ascending, while the first click (DESC) gives 0, 5, 3.
                            return order == Order.DESC ? i * -1 : i;
                        });
                        // Flipping after the sort makes the next click apply the opposite
                        // direction.
                        order = order == Order.DESC ? Order.ASC : Order.DESC;
                        mListView.reDraw();
                    }
                })).addHeader(Header.DS_SHOP).addHeader(Header.TEMP0, TextProperties.build(R.string.common_tell, 200).setGravity(Gravity.START).setReplace(new TextProperties.OnReplaceListener.Telephone())).setOnRowLongClickListener(row -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + row.cell(Header.TEMP0).getText()));
                    // resolveActivity returns null when no installed app handles ACTION_DIAL, in
                    // which case only a toast is shown.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.startActivity(intent)).setMsg(R.string.msg_confirm_call_at, row.cell(Header.DS_SHOP).getText()+"("+(new TextProperties.OnReplaceListener.Telephone().replace(row.cell(Header.TEMP0).getText()))+")").setPositiveButtonListener(R.string.btn_call).setNegativeButton().show();
                    } else {
                        UsToast.show(root, R.string.msg_cant_call);
                    }
                    return true;
                });
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Scs<Info_Shop_Stock_Qty>> product) {
                // A row is created only when the adapter has none for this product, so redrawing
                // does not duplicate rows.
                if (adapter.row(product) == null) {
                    Row row = adapter.newRow();
                    row.cell(Header.CD_COLOR).setText(product.INFO.CD_COLOR);
                    row.cell(Header.DS_SIZE).setText(product.INFO.INFO.DS_SIZE);
                    row.cell(Header.CD_SIZE).setText(product.INFO.CD_SIZE);
                    row.cell(Header.QT_STOCK).setIntText(product.INFO.INFO.QTY);
                    row.cell(Header.DS_SHOP).setText(product.INFO.INFO.DS_SHOP);
                    // TEMP0 carries the shop phone number; its column formats it with the
                    // Telephone replace listener and it is drawn in blue as the long-press target.
                    row.cell(Header.TEMP0).setText(product.INFO.INFO.DS_TELL);
                    row.cell(Header.TEMP0).setColor(Color.BLUE);
                    row.setTag(product);
                }
            }
        });
    }

    @Override
    protected void restoreState(JsonObject jObj) {

    }

    @Override
    protected boolean saveState(JsonObject jObj) {
        return false;
    }

    @Override
    public boolean initializeScanner(boolean isResume) {
        super.initializeScanner(isResume);

        // The scanner uses the project's default filter, reads continuously and reports only tags
        // it has not seen yet.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // CD_STYLE, SCSs and mColorSizeJArray are not reset here, so a search after clearing still
        // sends the last scanned style.
        mEtBarcode.setText("");
        mEtProductCode.setText("");
        mEtProductName.setText("");
        mEtUnTag.setText("");
        mEtUnCurrent.setText("");
        mSpnColor.clear();
        mSpnSize.clear();
        mListView.clear();
        mProductList.clear();
    }

    @Override
    public void onCameraBarcodeScan(String barcode) {
        // Camera results go through the same lookup as hardware or typed barcodes.
        onScannerBarcode(barcode);
    }

    private void searchStock() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Un_Sale>() {
            @Override
            protected void onPreExecute() {
                // Results are emptied before the request, so a failed search leaves an empty list.
                mProductList.clear();
                mListView.clear();
            }

            @Override
            public Un_Sale doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Scs scs = new Scs();
                scs.CD_STYLE = CD_STYLE;
                // Selected spinner codes; the "all" entries carry null codes, so no colour or size
                // filter is sent for them.
                scs.CD_COLOR = mSpnColor.getSelectedBy(CDS.Type.CODE);
                scs.CD_SIZE = mSpnSize.getSelectedBy(CDS.Type.CODE);
                // The radio group chooses the "OWN" or "OTHER" stock scope.
                Response<Un_Sale> response = Rest.USUNG.common_getStock((mRgType.getCheckedId() == R.id.rb_type_own) ? "OWN" : "OTHER", scs).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    // On an HTTP error the error body text is shown and null is returned, so
                    // onPostExecute changes nothing.
                    UsToast.show(root, response.errorBody().string());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Un_Sale result) {
                if (result != null) {
                    try {
                        // Numeric values get grouping separators, e.g. "12345" becomes "12,345"; a
                        // value that does not parse as an int is shown as received.
                        mEtUnCurrent.setText(String.format("%,d", Integer.parseInt(result.UN_SALE)));
                    } catch (Exception e) {
                        mEtUnCurrent.setText(result.UN_SALE);
                    }
                    // Each returned Scs becomes a Product keyed by style, colour and size, with
                    // the Scs kept as INFO for displayProduct and the quantity sort.
                    for (Scs scs : result.PRODUCTS) {
                        Product product = new Product(scs.CD_STYLE, scs.CD_COLOR, scs.CD_SIZE);
                        product.INFO = scs;
                        mProductList.add(product);
                    }
                    mListView.reDraw();
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // The barcode spec decides which lookup runs: the static query services for product
        // barcodes, the shop REST service for anything else.
        if (DefBarcodeSpec.PRODUCT.is(barcode)) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                // Holds the barcode's own product record between the background step and
                // onPostExecute.
                JsonElement searchProduct = null;
                @Override
                protected void onPreExecute() {
                    mEtBarcode.setText("");
                    // Clearing the style up front means a failed lookup leaves searchStock with no
                    // style.
                    CD_STYLE = null;
                }

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // Both queries run; the result is true only when at least one colour/size row
                    // exists for the barcode.
                    mColorSizeJArray = StaticQueryService.CMN.getAllStyleColorSize(barcode).execute();
                    searchProduct = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                    return mColorSizeJArray.size() != 0;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null) {
                        // A beep confirms a hit and the fail tone marks a barcode with no
                        // colour/size rows.
                        ScannerHelper.playSound(result ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        if (result) {
                            mSpnColor.clear();
                            mSpnSize.clear();
                            // Style name, UN_TAG and CD_STYLE come from the first colour/size row,
                            // while the product code field shows the scanned product's own style,
                            // colour and size.
                            JsonObject jStyleInfo = mColorSizeJArray.get(0).getAsJsonObject();
                            JsonObject jProduct = searchProduct.getAsJsonObject();
                            CD_STYLE = Rest.getString(jStyleInfo, "CD_STYLE");
                            // The code is joined with hyphens, e.g. style A1, colour RD, size 95
                            // shows as "A1-RD-95".
                            mEtProductCode.setText(Rest.getString(jProduct, "CD_STYLE") + "-" +
                                    Rest.getString(jProduct, "CD_COLOR") + "-" +
                                    Rest.getString(jProduct, "CD_SIZE"));
                            mEtProductName.setText(Rest.getString(jStyleInfo, "DS_STYLE"));
                            mEtUnTag.setText(String.format("%,d", Rest.getInt(jStyleInfo, "UN_TAG")));
                            // The colour spinner gets "all" first, then each colour once in the
                            // order first seen.
                            mSpnColor.add(new CDS(null, getString(R.string.common_all)));
                            for (JsonElement element : mColorSizeJArray) {
                                if (!mSpnColor.contains(CDS.Type.CODE, Rest.getString(element, "CD_COLOR"))) {
                                    mSpnColor.add(new CDS(Rest.getString(element, "CD_COLOR"), Rest.getString(element, "CD_COLOR")));
                                }
                            }
                            mSpnColor.set(0);
                            // The stock search starts at once with the new style.
                            searchStock();
                        } else {
                            UsToast.show(root, R.string.msg_is_not_product_barcode, barcode);
                        }
                    }
                }
            });
        } else {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                protected void onPreExecute() {
                    mEtBarcode.setText("");
                    CD_STYLE = null;
                }

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // Non-product barcodes are resolved by the shop service into a list of
                    // colour/size entries.
                    Response<List<Scs<Info_Url>>> response = Rest.USUNG_SHOP.shp_inventoryInquiry_allStyleColorSize(barcode).execute();

                    if (response.isSuccessful()) {
                        SCSs = response.body();
                        // the size spinner must use these results, not a previous product scan
                        mColorSizeJArray = null;
                    } else {
                        UsToast.showErrorBody(root, response);
                    }
                    // The success flag drives the sound and whether the fields are filled.
                    return response.isSuccessful();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null) {
                        ScannerHelper.playSound(result ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        // A successful but empty answer still beeps, yet leaves the fields and
                        // list unchanged and starts no search.
                        if (result && !SCSs.isEmpty()) {
                            mSpnColor.clear();
                            mSpnSize.clear();
                            // Product code, style name and UN_TAG are taken from the first entry;
                            // the colours come from all entries.
                            Scs<Info_Url> scs = SCSs.get(0);
                            CD_STYLE = scs.CD_STYLE;
                            mEtProductCode.setText(scs.CD_STYLE + "-" + scs.CD_COLOR + "-" + scs.CD_SIZE);
                            mEtProductName.setText(scs.INFO.DS_STYLE);
                            mEtUnTag.setText(String.format("%,d", scs.INFO.UN_TAG));
                            mSpnColor.add(new CDS(null, getString(R.string.common_all)));
                            for (Scs<Info_Url> colorSize : SCSs) {
                                if (!mSpnColor.contains(CDS.Type.CODE, colorSize.CD_COLOR)) {
                                    mSpnColor.add(new CDS(colorSize.CD_COLOR, colorSize.CD_COLOR));
                                }
                            }
                            mSpnColor.set(0);
                            searchStock();
                        }
                    }
                }
            });
        }
    }
}
