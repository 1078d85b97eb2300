/*
 * Finds tags with the reader in one of two modes, chosen by the radio group. Product search
 * accepts every tag whose converted product code matches mTarget; tag search accepts only the
 * exact code held in mTargetUid. searchProduct and searchTag set these targets, and each first
 * calls onCustomerDepartChanged, which clears both targets, the fields, the list and the counter;
 * a mode switch calls it too. While no target is set, the first tag read picks the target. After
 * that, each matching read sounds, and its code is added to the list once. The project's
 * FormListener decides whether only tag search is allowed and whether the stock is shown.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.Collections;
import java.util.List;

/**
 * 상품 검색: finds the tags of a product (a scanned or typed barcode, or the first tag read) or
 * one tag among the tags the reader reads; each find sounds. With stock inquiry the stock of
 * the searched product is shown.
 */
@LayoutById(R.layout.form_def_cmn_product_search)
public class Form_Def_Cmn_ProductSearch extends AbstAnnotationSubMenuFragment implements DefaultForm<Form_Def_Cmn_ProductSearch.FormListener> {

    @ViewById(R.id.rg_type) UsRadioGroup mRgType;
    @ViewById(R.id.et_search) UsEditText mEtSearch;
    @ViewById(R.id.et_product) UsEditText mEtProduct;
    @ViewById(R.id.et_total) UsEditText mEtStock;
    @ViewById(R.id.countView) UsCountView mCountView;
    @ViewById(R.id.listView) UsListView mListView;

    /** The product searched (product search) or the tag searched (tag search); null before. */
    private Product<?> mTarget;
    /**
     * The exact tag code sought in tag search. Because every search clears both targets first,
     * mTarget and mTargetUid are never both non-null.
     */
    private String mTargetUid;

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // Used when the project registers no listener; its defaults allow only tag search and no
        // stock inquiry.
        return new FormListener() {
        };
    }

    @Override
    protected void onAfterViews(View view) {
        setBottomButtonToClear(() -> mListView.getCount() > 0);
        setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());
        // In tag-only mode the tag option is checked and the product option is hidden, so the mode
        // cannot be changed.
        if (onDefault().canOnlyTagSearch()) {
            mRgType.check(R.id.rb_search_tag);
            mRgType.findViewById(R.id.rb_search_product).setVisibility(View.GONE);
        }
        mEtStock.setVisibility(onDefault().useStockInquiry() ? View.VISIBLE : View.GONE);
        // Switching modes discards the target and every tag found so far.
        mRgType.setOnCheckedChangeListener((group, checkedId) -> onCustomerDepartChanged());
        // A 32-character code is a tag; anything else is a product barcode.
        mEtSearch.setOnKeyEnterDownListener(code -> {
            if (code.length() == 32) searchTag(code);
            else onScannerBarcode(code);
        });
        mEtSearch.setOnButtonClickListener(v -> DefStaticDlg.searchBarcode(root, Product.Field.PRODUCT_CODE, this::onScannerBarcode));
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.Index).addHeader(DefHeader.CD_RFIDUID).addHeader(DefHeader.CD_PROD));
        // The counter shows only the total and is registered as the scanner's status view.
        mCountView.useDetailCount(false);
        mCountView.useValidateCount(false);
        setScannerStatusView(mCountView);
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mTarget = null;
        mTargetUid = null;
        mEtSearch.setText("");
        mEtProduct.setText("");
        mEtStock.setText("");
        mListView.clear();
        mCountView.clear();
        ScannerHelper.Clear();
    }

    private boolean isTagSearch() {
        return mRgType.getCheckedId() == R.id.rb_search_tag;
    }

    @Override
    public void onScannerBarcode(String barcode) {
        mEtSearch.setText("");
        // A barcode is refused in tag search, because only a tag code names the single tag sought
        // there.
        if (isTagSearch()) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.h_msg_read_tag);
            return;
        }
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            @Override
            public JsonObject doInBackground() {
                return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
            }

            @Override
            protected void onPostExecute(JsonObject product) {
                if (product == null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsToast.show(root, R.string.msg_is_not_product_barcode, barcode);
                } else {
                    searchProduct(new Product<>(product));
                }
            }
        });
    }

    /**
     * Before a search the first tag read (or typed) becomes the searched tag or product; then
     * each tag of it is found.
     */
    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        // While no target exists, the first read stops the reader and becomes the target through
        // searchTag; it returns false, the same value as a read that does not match.
        if (mTarget == null && mTargetUid == null) {
            ScannerHelper.Stop();
            searchTag(rfidCode);
            return false;
        }
        // Tag search compares whole codes. Product search compares product codes after conversion,
        // so two tags of the same product with different codes both match.
        if (isTagSearch() ? !rfidCode.equals(mTargetUid) : !isTarget(Product.convert(Product.Type.RFID, rfidCode))) {
            return false;
        }
        // The found sound plays on every matching read, repeats included, but a row is added only
        // when no row already holds this code.
        ScannerHelper.playSound(SoundHelper.Type.TAG_FOUND);
        if (mListView.row(DefHeader.CD_RFIDUID, rfidCode) == null) {
            Row row = mListView.newRow();
            row.cell(DefHeader.CD_RFIDUID).setText(rfidCode);
            // The product column copies whatever text the product field shows for the target.
            row.cell(DefHeader.CD_PROD).setText(mEtProduct.getText());
            mListView.notifyDataSetChanged();
            // The total is the row count, which is the number of distinct matching tags.
            mCountView.setTotal(mListView.getCount());
        }
        return true;
    }

    private boolean isTarget(Product<?> product) {
        // Null-safe for tags that do not convert. mTarget is only read in product search after a
        // target is set, because a mode switch clears both targets.
        return product != null && product.get(Product.Field.PRODUCT_CODE).equals(mTarget.get(Product.Field.PRODUCT_CODE));
    }

    private void searchTag(String rfidCode) {
        Product<?> product = Product.convert(Product.Type.RFID, rfidCode);
        // An unconvertible tag gets the fail sound and a toast, and any current target is kept.
        if (product == null) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.h_msg_unknown_tag, rfidCode);
        } else if (isTagSearch()) {
            // Clears first, so the tags found for the old target are gone before the new code is
            // stored.
            onCustomerDepartChanged();
            mTargetUid = rfidCode;
            mEtProduct.setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
            mEtSearch.setText(rfidCode);
            ScannerHelper.playSound(SoundHelper.Type.BEEP_RFID);
        } else {
            // In product search the tag's product becomes the target, so afterwards every tag of
            // that product is found.
            searchProduct(product);
        }
    }

    private void searchProduct(Product<?> product) {
        onCustomerDepartChanged();
        mTarget = product;
        mEtProduct.setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        if (onDefault().useStockInquiry()) {
            // The stock is requested for this one style, color and size, and the quantity of the
            // first entry returned is shown.
            List<Scs> products = Collections.singletonList(new Scs(product.style, product.color, product.size));
            UsAsync.executeRest(root, DefRest.DEF_USUNG_COMMON.common_getStocks(products),
                    (List<Scs<Info_Qty>> stocks) -> mEtStock.setText(String.valueOf(stocks.get(0).INFO.QTY)));
        }
    }

    public interface FormListener extends DefaultFormListener {
        /**
         * Only one tag can be searched, not a product's tags.
         */
        default boolean canOnlyTagSearch() {
            // By default only single-tag search is offered.
            return true;
        }

        /**
         * The stock of the searched product is shown.
         */
        default boolean useStockInquiry() {
            return false;
        }
    }
}
