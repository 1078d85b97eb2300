/*
 * Looks up the stock of a product style from a barcode that is scanned, typed, picked from a
 * search dialog or read by the camera. Each barcode loads all color/size rows for the style into
 * mColorSizeJArray, fills the product fields and the color spinner, then calls searchStock.
 * Picking a color rebuilds the size spinner from that same array, so the sizes offered depend on
 * the last barcode loaded. searchStock sends the style, color, size and own/other choice to the
 * server and lists each shop's quantity and phone. A long press on a row offers to dial that shop.
 */
package com.ixmenex.k2korea.form;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Shop_Stock_Qty;
import com.ixmenex.k2korea.webservice.model.Un_Sale;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Response;

/**
 * 품번 바코드 스캔으로 자사/타사 재고 조회
 * - 품번바코드 스캔
 * - 자사/타사 선택
 * - 색상, 사이즈를 선택하고 조회 버튼 클릭
 */
public class Form_Shp_Inquiry_Stock extends AbstSubMenuFragment implements MenuActivity.OnCameraBarcodeScanListener {

    /**
     * The rb_type_own button sends "OWN" to the stock query; any other checked button sends
     * "OTHER".
     */
    UsRadioGroup mRgType;

    UsEditText mEtBarcode;
    UsEditText mEtProductCode;
    UsEditText mEtProductName;
    UsEditText mEtUnTag;
    UsEditText mEtUnCurrent;

    UsSpinner mSpnColor;
    UsSpinner mSpnSize;
    UsListView mListView;

    /**
     * Rows for one style, each read for CD_STYLE, DS_STYLE, UN_TAG, CD_COLOR and CD_SIZE.
     * onScannerBarcode writes it in the background and the color listener reads it. It stays null
     * until the first barcode query returns, and the color spinner first gets items at that point.
     */
    JsonArray mColorSizeJArray;

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption()
                , ProjectManager.onScannerSettingListener().getDefaultFilter()
        );
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    public View getContentView(LayoutInflater _inflater) {
        // Clear reuses the department-change reset, Search re-queries with whatever fields are
        // currently set, and Close goes back to the initial fragment.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> onCustomerDepartChanged());
        setBtnTitle(R.id.submenu_btn2, R.string.btn_search, v -> searchStock());
        setBtnTitle(R.id.submenu_btn3, R.string.btn_close, v -> root.replaceInitFragment());

        View view = _inflater.inflate(R.layout.form_shp_inquiry_stock, null, false);
        mRgType = (UsRadioGroup) view.findViewById(R.id.rg_type);

        mEtBarcode = (UsEditText) view.findViewById(R.id.et_barcode);
        // Enter in the field, a pick from the product-code search dialog, and a camera scan (via
        // onCameraBarcodeScan) all end in onScannerBarcode.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener(v -> UsStaticDlg.searchBarcode(root, Product.Field.PRODUCT_CODE, this::onScannerBarcode));
        view.findViewById(R.id.btn_barcode).setOnClickListener(v -> root.requestBarcodeCameraScan());
        mEtProductCode = (UsEditText) view.findViewById(R.id.et_productCode);
        mEtProductName = (UsEditText) view.findViewById(R.id.et_productName);
        mEtUnTag = (UsEditText) view.findViewById(R.id.et_unTag);
        mEtUnCurrent = (UsEditText) view.findViewById(R.id.et_unCurrent);

        mSpnColor = (UsSpinner) view.findViewById(R.id.spn_color);
        mSpnSize = (UsSpinner) view.findViewById(R.id.spn_size);
        mListView = (UsListView) view.findViewById(R.id.listView);

        // Rebuilds sizes for the chosen color: "All" with a null code first, then each distinct
        // CD_SIZE whose CD_COLOR equals the chosen code. For rows (BK,95),(BK,100),(WH,95),
        // picking BK gives All, 95, 100. Objects.equals matches a null code only to null, so
        // picking the "All" color keeps only rows whose CD_COLOR reads as null.
        mSpnColor.setOnSpinnerListener(cds -> {
            if (cds == null) return;
            mSpnSize.clear();
            mSpnSize.add(new CDS(null, getString(R.string.common_all)));
            for (JsonElement jElement : mColorSizeJArray) {
                if (Objects.equals(cds.getCode(), Rest.getString(jElement, "CD_COLOR"))) {
                    // Skips sizes already added, because several rows of one color can repeat a
                    // size.
                    if (!mSpnSize.contains(CDS.Type.CODE, Rest.getString(jElement, "CD_SIZE"))) {
                        mSpnSize.add(new CDS(Rest.getString(jElement, "CD_SIZE"), Rest.getString(jElement, "CD_SIZE")));
                    }
                }
            }
            // Selects "All" so a new color starts with no size filter.
            mSpnSize.set(0);
        });

        // TEMP0 holds the shop phone, shown 200 wide, start-aligned and formatted by the Telephone
        // replacer. The raw text stays in the cell for dialing.
        mListView.setAdapter(adapter -> adapter
                .addHeader(Header.CD_COLOR)
                .addHeader(Header.CD_SIZE)
                .addHeader(Header.QT_STOCK)
                .addHeader(Header.DS_SHOP)
                .addHeader(Header.TEMP0, TextProperties.build(R.string.common_tell, 200).setGravity(Gravity.START).setReplace(new TextProperties.OnReplaceListener.Telephone()))
                .setOnRowLongClickListener(r -> {
                    // The dial intent uses the unformatted cell text. resolveActivity returns null
                    // when no app can handle ACTION_DIAL, and then a toast is shown instead of
                    // starting an activity that would fail.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + r.cell(Header.TEMP0).getText()));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.startActivity(intent))
                                .setMsg(R.string.msg_confirm_call_at, r.cell(Header.DS_SHOP).getText()
                                        + "(" + new TextProperties.OnReplaceListener.Telephone().replace(r.cell(Header.TEMP0).getText()) + ")")
                                .setPositiveButtonListener(R.string.btn_call)
                                .setNegativeButton()
                                .show();
                    } else {
                        UsToast.show(root, R.string.msg_cant_call);
                    }
                    // Returning true consumes the long press.
                    return true;
                }));


        return view;
    }

    /**
     * 서버에서 스타일별 재고 조회
     */
    private void searchStock() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Un_Sale>() {
            @Override
            protected void onPreExecute() {
                // Clears the list first, so a failed or empty response leaves no rows from the
                // previous search.
                mListView.clear();
            }

            @Override
            public Un_Sale doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Scs scs = new Scs();
                scs.CD_STYLE = mEtProductCode.getText();
                // The "All" spinner entries carry a null code, so choosing them sends null for
                // color or size.
                scs.CD_COLOR = mSpnColor.getSelectedBy(CDS.Type.CODE);
                scs.CD_SIZE = mSpnSize.getSelectedBy(CDS.Type.CODE);
                Response<Un_Sale> response = Rest.USUNG_EX.common_getStock(mRgType.getCheckedId() == R.id.rb_type_own ? "OWN" : "OTHER", scs).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    // On an HTTP error the error body text is shown and null is returned, which
                    // makes onPostExecute skip everything.
                    UsToast.show(root, response.errorBody().string());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Un_Sale sale) {
                if (sale != null) {
                    try {
                        // Formats with thousands separators, e.g. "1234567" becomes "1,234,567". A
                        // null or non-numeric value makes parseInt throw, and the raw string is
                        // shown instead.
                        mEtUnCurrent.setText(String.format("%,d", Integer.parseInt(sale.UN_SALE)));
                    } catch (Exception e) {
                        mEtUnCurrent.setText(sale.UN_SALE);
                    }
                    // Each product's INFO is cast to Info_Shop_Stock_Qty for shop name, quantity
                    // and phone. The phone cell is blue to mark it as callable.
                    for (Scs scs : sale.PRODUCTS) {
                        Row row = mListView.newRow();
                        row.cell(Header.CD_COLOR).setText(scs.CD_COLOR);
                        row.cell(Header.CD_SIZE).setText(scs.CD_SIZE);
                        row.cell(Header.DS_SHOP).setText(((Info_Shop_Stock_Qty) scs.INFO).DS_SHOP);
                        row.cell(Header.QT_STOCK).setIntText(((Info_Shop_Stock_Qty) scs.INFO).QTY);
                        row.cell(Header.TEMP0).setText(((Info_Shop_Stock_Qty) scs.INFO).DS_TELL);
                        row.cell(Header.TEMP0).setColor(Color.BLUE);
                    }
                    // Refreshes the view once after all rows are added.
                    mListView.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void onCustomerDepartChanged() {
        // Resets every field, both spinners and the list. mColorSizeJArray keeps the last style's
        // rows.
        mEtBarcode.setText("");
        mEtProductCode.setText("");
        mEtProductName.setText("");
        mEtUnTag.setText("");
        mEtUnCurrent.setText("");
        mSpnColor.clear();
        mSpnSize.clear();
        mListView.clear();
    }

    @Override
    public void onCameraBarcodeScan(String barcode) {
        // Camera results take the same path as hardware scans.
        onScannerBarcode(barcode);
    }

    @Override
    public void onScannerBarcode(String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            protected void onPreExecute() {
                // Empties the input before the query so the next entry starts blank.
                mEtBarcode.setText("");
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                mColorSizeJArray = StaticQueryService.CMN.getAllStyleColorSize(barcode).execute();
                // True when the barcode matched at least one color/size row.
                return mColorSizeJArray.size() != 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result plays no sound and changes nothing on screen.
                if (result != null) {
                    ScannerHelper.playSound(result ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    if (result) {
                        mSpnColor.clear();

                        // Product code, name and tag price are read from the first row only.
                        JsonObject jObject = mColorSizeJArray.get(0).getAsJsonObject();
                        mEtProductCode.setText(Rest.getString(jObject, "CD_STYLE"));
                        mEtProductName.setText(Rest.getString(jObject, "DS_STYLE"));
                        mEtUnTag.setText(String.format("%,d", Rest.getInt(jObject, "UN_TAG")));

                        // Colors get "All" (null code) first, then each distinct CD_COLOR in the
                        // order the rows arrive.
                        mSpnColor.add(new CDS(null, getString(R.string.common_all)));
                        for (JsonElement jElement : mColorSizeJArray) {
                            if (!mSpnColor.contains(CDS.Type.CODE, Rest.getString(jElement, "CD_COLOR"))) {
                                mSpnColor.add(new CDS(Rest.getString(jElement, "CD_COLOR"), Rest.getString(jElement, "CD_COLOR")));
                            }
                        }
                        mSpnColor.set(0);
                        // Runs the stock search right away with the selections just made, so the
                        // list fills without pressing Search.
                        searchStock();
                    } else {
                        // An empty result keeps the earlier product fields and spinners and
                        // reports the barcode as not a product.
                        UsToast.show(root, R.string.msg_is_not_product_barcode, barcode);
                    }
                }
            }
        });
    }
}
