/*
 * Runs an RFID stock-check screen that compares the tags the server expects for a product with the
 * tags actually scanned, then posts a status for each tag. A product is first identified from a
 * product barcode, a UID barcode or a 32-character tag read, which fills the style, color and size
 * fields according to the chosen search type. Search then loads the expected tags into each
 * product's INFO list with status "1". Scanned tags are added to each product's own code list. The
 * list view colours each expected tag by whether it was scanned and shows unexpected scans as
 * error rows. Save turns both lists into one bill, and a successful apply resets the screen.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_CodeStatus;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 재고 실사 확인 화면<br>
 * 서버에서 조회한 RFID 코드와 스캔한 RFID 코드를 비교하여 확인 결과를 저장한다.
 */
@LayoutById(R.layout.form_cmn_inventory_confirmation)
public class Form_Cmn_Inventory_Confirmation extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.et_search)
    private UsEditText mEtSearch; //조회 바코드
    @ViewById(R.id.rg_type_search)
    private UsRadioGroup mRgTpSearch; //조회 유형
    @ViewById(R.id.et_style)
    private UsEditText mEtStyle; //상품
    @ViewById(R.id.et_color)
    private UsEditText mEtColor; //색상
    @ViewById(R.id.et_size)
    private UsEditText mEtSize; //사이즈
    @ViewById(R.id.dv_bill)
    private UsDateView mDvBill; //전표일자
    @ViewById(R.id.et_total)
    UsEditText mEtTotal; //총 수량
    @ViewById(R.id.countView)
    UsCountView mCountView; //스캔카운트
    @ViewById(R.id.listView)
    UsListView mListView; //리스트

    /**
     * Each product here carries two sets of tags: INFO holds the tags the server expects, with
     * their status, and getCodes() holds the tags scanned on this screen.
     */
    ProductList<UsList<Info_CodeStatus>> mProductList = new ProductList<>();

    /**
     * Last identified style, color and size, kept unfiltered so that a later change of search type
     * can re-fill the edit fields without another scan.
     */
    private String CD_STYLE;
    private String CD_COLOR;
    private String CD_SIZE;

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // Continuous reading with only-new-tag mode set, so tag reads keep arriving through
        // onScannerRfidcode while the scanner runs.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    protected void onAfterViews(View v) {
        super.onAfterViews(v);

        //삭제
        setBottomButtonToClear(() -> mProductList.size() > 0);

        // Search needs an identified style; it asks for confirmation when results are already
        // loaded, because searchCodes clears the current list and all scans first.
        setBottomButton(R.string.btn_search, (v1) -> {
            if (StringUtils.isEmpty(mEtStyle.getText())) {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, R.string.msg_input_barcode_or_tag);
                return;
            }

            if (mProductList.size() > 0) {
                UsDlgSimple.build(root, this::searchCodes)
                        .setNegativeButton()
                        .setMsg(R.string.msg_init_yn2)
                        .show();
            } else {
                searchCodes();
            }
        }); //조회

        setBottomButton(R.string.btn_save, (v1) -> {
            if (mProductList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }

            // On confirmation, the bill is built and posted in the background; the bill date comes
            // from the date view.
            UsDlgSimple.build(root, () -> UsAsync.executeRest(root, () -> {

                Bill<UsList<Scs<UsList<Info_CodeStatus>>>> bill = new Bill<>(new UsList<>());
                bill.DT_BILL = mDvBill.getDateText();

                // Each product becomes one Scs entry, and every tag in either of its lists gets
                // exactly one status: "1" when scanned and expected, "3" when scanned but not
                // expected, "2" when expected but never scanned.
                mProductList.forEach(product -> {
                    Scs<UsList<Info_CodeStatus>> scs = new Scs<>(new UsList<>());
                    scs.CD_STYLE = product.style;
                    scs.CD_COLOR = product.color;
                    scs.CD_SIZE = product.size;

                    // Example: expected {A,B}, scanned {B,C} gives B "1" and C "3" from this loop,
                    // then A "2" from the next one.
                    product.getCodes().forEach(rfidcode -> {
                        scs.INFO.add(new Info_CodeStatus(rfidcode));
                        String TP_STATUS = product.INFO.contains(code -> code.CD_RFIDUID.equals(rfidcode)) ? "1" : "3";
                        scs.INFO.find(code -> code.CD_RFIDUID.equals(rfidcode)).TP_STATUS = TP_STATUS;
                    });

                    // Only expected tags not already added by the scanned-tag loop are appended,
                    // so a tag scanned and expected is not sent twice.
                    product.INFO.forEach(code -> {
                        if (scs.INFO.containsNot(s -> s.CD_RFIDUID.equals(code.CD_RFIDUID))) {
                            scs.INFO.add(new Info_CodeStatus(code.CD_RFIDUID, "2"));
                        }
                    });

                    bill.INFO.add(scs);
                });

                return Rest.USUNG.common_inventoryConfirm_postTrans(bill).execute();

            }, result -> {
                // The screen is reset only when the server reports the data as applied; its
                // message is shown in either case.
                if (result.YN_APPLY) {
                    onCustomerDepartChanged();
                }
                UsDlgSimple.build(root).setMsg(result.DS_MSG).show();
            }))
                    .setMsg(R.string.msg_confirm_save)
                    .setNegativeButton()
                    .show();
        }); //저장

        //보이지 않게 처리됨
        setBottomButton(R.string.btn_delete, (v1) -> {
            if (mProductList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }

            UsDlgSimple.build(root, () -> UsAsync.executeRest(root, () -> {

                return null;

            }, result -> {

            }))
                    .setMsg(R.string.msg_confirm_delete)
                    .setNegativeButton()
                    .show();
        }).setVisibility(View.GONE); //삭제

        setBottomButtonToClose(mProductList); //닫기

        // Products created inside the list get an empty INFO list, so the INFO lookups used in
        // scanning and drawing do not meet a null.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new UsList<>());

        mEtSearch.setOnButtonClickListener(v1 -> {
            UsStaticDlg.searchBarcode(root, Product.Field.PRODUCT_CODE, this::onScannerBarcode);
        });

        // Re-applies the stored product values so the color and size fields match the newly chosen
        // search type; it does nothing before a product is identified.
        mRgTpSearch.setOnCheckedChangeListener((group, checkedId) -> {
            if (!StringUtils.isEmpty(CD_STYLE)) {
                setProductEditText(CD_STYLE, CD_COLOR, CD_SIZE);
            }
        });

        setScannerStatusView(mCountView);

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<UsList<Info_CodeStatus>>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {

                adapter.addHeader(DefHeader.Index)
                       .addHeader(DefHeader.CD_PROD)
                       .addHeader(DefHeader.CD_RFIDUID, Properties.build().setTextReplaceListener((row, header) -> {
                           // The RFID column shows only the first 12 characters, while the row tag
                           // and the full cell text keep the whole code.
                           return StringUtils.left(row.cell(DefHeader.CD_RFIDUID).getText(), 12);
                       }))
                       .setOnRowLongClickListener(row -> {
                           mListView.setSelectedRow(row);
                           mListView.notifyDataSetChanged();

                           // The row tag is the full RFID code set in displayProduct, used both as
                           // the row key and to find the owning product.
                           String tag = (String) row.getTag();

                           //항목 삭제
                           UsDlgSimple.build(root).setItems(new UsDlgSimple.OnItemClickListener() {
                               @Override
                               protected int[] res() {
                                   return new int[] {R.string.common_clear_it, R.string.common_clear_all};
                               }

                               @Override
                               protected Object[] getTitleResArgs(int currentResId) {
                                   return currentResId == R.string.common_clear_it ? new Object[] { row.cell(DefHeader.CD_RFIDUID).getText() } : null;
                               }

                               @Override
                               protected void onItemClick(int currentResId, String currentText) {
                                   switch (currentResId) {
                                       case R.string.common_clear_it: { //현재 적용항목만 삭제
                                           // Looks the product up by the tapped code and removes
                                           // it only from the scanned codes; expected tags in INFO
                                           // stay, so an expected row returns to its unscanned
                                           // colour on redraw and an unexpected row disappears.
                                           Product<UsList<Info_CodeStatus>> product = mProductList.find(Product.Field.CODE, tag);
                                           product.getCodes().remove(tag);
                                           break;
                                       }
                                       case R.string.common_clear_all: { //전체 삭제
                                           // Removes every product, expected tags included, so a
                                           // new search is needed before scanning can continue.
                                           mProductList.forEachIterator(((iterator, product) -> iterator.remove()));
                                           break;
                                       }
                                       default: break;
                                   }
                                   ScannerHelper.Clear();
                                   mListView.reDraw();
                               }
                           });

                           return true;
                       })
                       .isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<UsList<Info_CodeStatus>> product) {
                // Rows are keyed by RFID code, so a code already drawn is reused rather than
                // duplicated; an expected row turns to the success colour once the tag is in the
                // scanned codes.
                product.INFO.forEach(code -> {
                    Row row = adapter.row(code.CD_RFIDUID);

                    if (row == null) {
                        row = adapter.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                        row.cell(DefHeader.CD_RFIDUID).setText(code.CD_RFIDUID);
                        row.setTag(code.CD_RFIDUID);
                    }

                    if (product.getCodes().contains(code.CD_RFIDUID)) {
                        row.setSuccessBackgroundColor();
                    }
                });

                // Scanned codes with no existing row are tags the server did not list for this
                // product, so they get their own error-coloured rows.
                product.getCodes().forEach(rfidcode -> {
                    if (adapter.row(rfidcode) == null) {
                        Row row = adapter.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                        row.cell(DefHeader.CD_RFIDUID).setText(rfidcode);
                        row.setTag(rfidcode);
                        row.setErrorBackgroundColor();
                    }
                });
            }

            @Override
            public void onDrawEnd() {
                int countOfWrong = 0;

                // Counts rows whose background equals the success colour, that is, expected tags
                // already scanned; the result goes to the total field with the "건" suffix.
                for (Row row : mListView.rows()) {
                    if (row.getBackgroundColor() == root.getResources().getColor(R.color.listview_row_success_color)) {
                        countOfWrong++;
                    }
                }

                mEtTotal.setText(countOfWrong + "건");
                // The scan counter total is the number of scanned codes over all products,
                // expected or not.
                mCountView.setTotal(mProductList.sum(product -> product.getCodes().size()));
            }
        });

    }

    @Override
    protected void onCustomerDepartChanged() {

        // Clears scanner, counter, list, product data, fields and stored values, and re-enables
        // the search-type choice that searchCodes disabled.
        ScannerHelper.Clear();
        mCountView.clear();
        mListView.clear();

        mProductList.clear();

        mEtSearch.setText("");
        mEtStyle.setText("");
        mEtColor.setText("");
        mEtSize.setText("");
        mEtTotal.setText("");
        lockWorkState(true);

        CD_STYLE = null;
        CD_COLOR = null;
        CD_SIZE = null;

        mListView.reDraw();
    }

    /**
     * Loads the expected tags for the current style, color and size fields; since
     * setProductEditText blanks color and size by search type, the query scope follows the
     * selected type.
     */
    private void searchCodes() {
        if (!DefCommon.isNetworkConnected(root)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, "인터넷 연결상태를 확인해주세요.");
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            protected void onPreExecute() {
                // Clearing and locking run before the request, so old scans are dropped even if
                // the request later fails; the radio group stays disabled until the next reset.
                mCountView.clear();
                mListView.clear();
                mProductList.clear();
                lockWorkState(false);
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                Response<List<Sdcs<Info_Codes>>> response = Rest.USUNG.common_inventoryConfirm_getCodes(mEtStyle.getText(), mEtColor.getText(), mEtSize.getText()).execute();

                if (response.isSuccessful()) {

                    // Each returned entry becomes one product whose expected tags all start with
                    // status "1"; these statuses are rebuilt from scratch when saving.
                    for (Sdcs<Info_Codes> value : response.body()) {
                        Product<UsList<Info_CodeStatus>> product = new Product<>(value);
                        product.INFO = new UsList<>();

                        for (String rfidcode : value.INFO.CODES) {
                            product.INFO.add(new Info_CodeStatus(rfidcode, "1"));
                        }

                        mProductList.add(product);
                    }

                    return true;
                } else {
                    // On an HTTP error the error body is shown and false is returned, which plays
                    // the failure sound after execution.
                    UsToast.showErrorBody(root, response);
                }

                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result is ignored with no sound or redraw.
                if (result != null) {
                    if (result) {
                        mListView.reDraw();
                    } else {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    }
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Barcodes matching the product spec are looked up as products; any other barcode is
        // treated as a UID barcode, resolved to an RFID code, then decoded into a product.
        if (DefBarcodeSpec.PRODUCT.is(barcode)) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                JsonElement searchProduct;

                @Override
                protected void onPreExecute() {
                    mEtSearch.setText("");
                }

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    searchProduct = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                    // A missing or JSON-null response counts as not found.
                    return searchProduct != null && !searchProduct.isJsonNull();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null) {
                        ScannerHelper.playSound(result ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        if (result) {
                            JsonObject jsonObject = searchProduct.getAsJsonObject();
                            setProductEditText(Rest.getString(jsonObject, "CD_STYLE"), Rest.getString(jsonObject, "CD_COLOR"), Rest.getString(jsonObject, "CD_SIZE"));
                        } else {
                            UsToast.show(root, R.string.msg_is_not_product_barcode, barcode);
                        }
                    }
                }
            });
        } else {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>() {

                @Override
                protected void onPreExecute() {
                    mEtSearch.setText("");
                }

                @Override
                public String doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // The body is expected to be the RFID code for this barcode; a null return
                    // makes onPostExecute play the failure sound.
                    Response<String> response = DefRest.DEF_USUNG_COMMON.getRfidcodeByBarcode(barcode).execute();
                    if (response.isSuccessful()) {
                        return response.body();
                    } else {
                        UsToast.showErrorBody(root, response);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        // Decoding can yield null for a code that is not a valid product tag,
                        // which then plays the failure sound and leaves the fields unchanged.
                        Product<?> product = Product.convert(Product.Type.RFID, result);
                        if (product != null) {
                            setProductEditText(product.style, product.color, product.size);
                        }
                        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    } else {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    }
                }
            });
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        // With no product identified yet, a 32-character read identifies the product instead of
        // being counted; the scanner stops so one read fills the fields.
        if (StringUtils.isEmpty(mEtStyle.getText()) && rfidcode.length() == 32) {
            ScannerHelper.Stop();
            Product<?> product = Product.convert(Product.Type.RFID, rfidcode);
            if (product != null) {
                setProductEditText(product.style, product.color, product.size);
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            } else {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
            }
            return false;
        }

        // Scanning is refused until a product is identified and a search has loaded at least one
        // product.
        String errMsg = scanCheck(rfidcode);
        if (errMsg != null) {
            UsToast.show(root, errMsg);
            ScannerHelper.Stop();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }

        // First choice: the product that lists this tag as expected, if the tag has not yet been
        // scanned there.
        Product<UsList<Info_CodeStatus>> product = mProductList.find(p -> p.INFO.contains(code -> code.CD_RFIDUID.equals(rfidcode)));
        if (product != null && !product.getCodes().contains(rfidcode)) {
            product.addCode(rfidcode);
            product.qty++;

            mListView.reDraw();
            return true;
        }

        // Otherwise the tag is decoded into a product of its own; it is added only if it matches
        // the search target and no product has scanned it yet, so repeated reads are not counted
        // twice.
        product = (Product<UsList<Info_CodeStatus>>) Product.convert(Product.Type.RFID, rfidcode);

        if (product != null && targetCheck(product) && !mProductList.contains(p -> p.getCodes().contains(rfidcode))) {
            // An empty INFO list marks this product as having no expected tags, so every tag
            // scanned into it is drawn as an error row and saved with status "3".
            product.INFO = new UsList<>();
            product.addCode(rfidcode);
            product.qty++;
            mProductList.add(product);

            mListView.reDraw();
            return true;
        }

        // False is returned for reads that add nothing, i.e. tags already scanned, off-target tags
        // or undecodable codes.
        return false;
    }

    /**
     * Returns the message to show for a refused scan, or null when scanning may proceed.
     */
    private String scanCheck(String rfidcode) {

        if (StringUtils.isEmpty(mEtStyle.getText())) {
            return "상품 또는 UID 바코드를 스캔해주세요.";
        } else if (mProductList.size() == 0) {
            return "조회버튼을 눌러주세요.";
        }

        return null;
    }

    /**
     * Decides whether a decoded tag belongs to the search: style and color for the color type,
     * style, color and size for the size type, and style alone otherwise.
     */
    private boolean targetCheck(Product<?> product) {

        // Example: with the color type selected, fields style S1 and color C1, a tag decoding to
        // S1/C1 in any size passes, while S1/C2 is rejected.
        if (mRgTpSearch.getCheckedId() == R.id.rb_search_color) {

            return StringUtils.equals(mEtStyle.getText(), product.style) && StringUtils.equals(mEtColor.getText(), product.color);

        } else if (mRgTpSearch.getCheckedId() == R.id.rb_search_size) {

            return StringUtils.equals(mEtStyle.getText(), product.style) && StringUtils.equals(mEtColor.getText(), product.color)
                    && StringUtils.equals(mEtSize.getText(), product.size);

        } else {

            return StringUtils.equals(mEtStyle.getText(), product.style);

        }
    }

    /**
     * Stores all three values and shows only those the search type uses; the blanked fields also
     * widen both the server search and targetCheck.
     */
    private void setProductEditText(String CD_STYLE, String CD_COLOR, String CD_SIZE) {
        this.CD_STYLE = CD_STYLE;
        this.CD_COLOR = CD_COLOR;
        this.CD_SIZE = CD_SIZE;

        mEtStyle.setText(CD_STYLE);
        if (mRgTpSearch.getCheckedId() == R.id.rb_search_color) {
            mEtColor.setText(CD_COLOR);
            mEtSize.setText("");
        } else if (mRgTpSearch.getCheckedId() == R.id.rb_search_size) {
            mEtColor.setText(CD_COLOR);
            mEtSize.setText(CD_SIZE);
        } else {
            mEtColor.setText("");
            mEtSize.setText("");
        }
    }

    /**
     * Controls only whether the search type can be changed; false is passed once results load and
     * true on reset.
     */
    private void lockWorkState(boolean enabled) {
        mRgTpSearch.setEnabled(enabled);
    }

    @Override
    protected boolean saveState(JsonObject state) {
        return false;
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

}
