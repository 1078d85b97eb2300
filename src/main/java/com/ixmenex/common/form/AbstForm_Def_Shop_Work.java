/*
 * Works one bill at a time against its lines. A typed or scanned bill number loads the bill into
 * mMaster and its target or saved rows into mProductList, and each scanned tag or barcode is
 * counted on one of those lines. The list colours each line by its scanned quantity against its
 * target, and the counter shows the totals. Scanning is refused until a bill is loaded, and a save
 * replaces the bill's local master and detail rows before clearing the form. The send part reads
 * those rows back, groups them by line, posts them and records each bill's result through
 * updateTrans.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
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

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * Base of the shop forms that work a bill (a box, a pouch or a return box) against its target lines:
 * the work date, the bill number, RFID or barcode work, the lines with their target and scanned
 * quantities, the local save into the form's _MST / _DET tables and the sending of saved bills
 * (shp/{work}/trans). Detail rows: one per tag (QTY 1), or one per barcode line (QTY = count), or
 * one per unscanned line (QTY 0); a line's target is kept on its first row.
 */
public abstract class AbstForm_Def_Shop_Work<T extends Info_QtyTarget> extends AbstAnnotationSubMenuFragment implements ConfirmCloseable {

    @ViewById(R.id.dv_work) protected UsDateView mDvWork;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.rg_work) protected UsRadioGroup mRgWork;
    @ViewById(R.id.countView) protected UsCountView mCountView;
    @ViewById(R.id.listView) protected UsListView mListView;

    /**
     * The lines of the current bill: each Product carries its seq (NO_LINE), INFO.QT_TARGET, the
     * counted qty and the tag codes counted on it.
     */
    protected ProductList<T> mProductList = new ProductList<>();

    /** The bill being worked (its saved master, its target or a new one); null before a search. */
    protected JsonObject mMaster;

    /** What the form holds for the close confirmation: the scanned pieces. */
    private final Collection<Object> mWorking = new AbstractCollection<Object>() {
        // Only the size carries meaning: iteration yields nothing, and size is
        // mProductList.sizeOfQty().
        @Override
        public Iterator<Object> iterator() {
            return Collections.emptyIterator();
        }

        @Override
        public int size() {
            return mProductList.sizeOfQty();
        }
    };

    /**
     * Gives the INFO of every new line, whether made by addLine or by the product list for a
     * scanned piece, so a new piece starts with QT_TARGET 0.
     */
    protected abstract T newInfo();

    /**
     * Read on setup and on each clear to enable or disable the work date view.
     */
    protected abstract boolean canModifyWorkDate();

    /** The bill of a scanned or typed number, or null when there is none. */
    protected abstract JsonObject getMaster(String code);

    /** The lines of a bill: its saved detail, or (fromTarget, or nothing saved) its target lines. */
    protected abstract JsonArray getLines(JsonObject master, boolean fromTarget);

    /** The master's columns, the work date's first. */
    protected abstract String[] getMasterColumns();

    /**
     * saveLocal fills one master row through the setter and runs execute on what this returns.
     */
    protected abstract InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

    /**
     * saveLocal fills the detail rows of a bill through the setter and runs execute on what this
     * returns.
     */
    protected abstract InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);

    /**
     * Removes a bill's local rows by its number; used by the delete button, before each rewrite in
     * saveLocal and by the local delete of the send list.
     */
    protected abstract void delete(String cdBill);

    /**
     * Asked only in RFID work at save time, with this bill's date and number and the tag codes on
     * the lines; the returned rows carry DT_BILL, CD_BILL and CD_UID.
     */
    protected abstract SelectExecuter.RetArray checkIsUsedUids(String dtBill, String cdBill, List<String> uids);

    /** The message shown when a product is scanned before a bill is chosen. */
    protected abstract int getInputBillRes();

    // region [ sending: shp/{work}/trans ]

    /** The work's name in its server paths (shp/{work}/trans, shp/{work}/billList). */
    protected abstract String getWorkPath();

    /** The unsent bills of a date range (YN_TRANS, DT_BILL, CD_BILL, QT_TARGET, QTY, DT_TRANS, DS_TRANS). */
    protected abstract JsonArray getTransList(String from, String to);

    /** The rows sent for a bill (its detail with the lines not scanned). */
    protected abstract JsonArray getTransDetail(String cdBill);

    /**
     * Records a bill's send result: applied or not, the send date (empty when refused) and the
     * returned remark.
     */
    protected abstract void updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String cdBill);

    /** Adds the form's own values of the master to a bill being sent. */
    protected void onTransBill(Bill<?> bill, JsonObject master) {
    }
    // endregion

    @Override
    public Collection<?> getCollection() {
        return mWorking;
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // Sets up the scanner with the menu's option and the project's default filter; returning
        // true reports that setup was done.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        // RFID is the kind of work chosen at the start; a loaded bill's YN_RFID may switch it.
        mRgWork.setPreDefine(UsRadioGroup.PreDefine.WORK);
        mRgWork.check(R.id.rb_work_rfid);
        mDvWork.setEnabled(canModifyWorkDate());
        // Enter in the bill field searches the trimmed text; blank text is ignored.
        mEtBill.setOnKeyEnterDownListener(text -> {
            if (!StringUtils.isBlank(text)) confirmSearchBill(text.trim(), false);
        });
        // The clear button gets a check that is true only while mProductList counts pieces.
        setBottomButtonToClear(() -> mProductList.sizeOfQty() > 0);
        setBottomButton(R.string.btn_save, v -> save());
        // Deleting needs a loaded bill; after confirmation its local rows go by CD_BILL and the
        // form is cleared.
        setBottomButton(R.string.btn_delete, v -> {
            if (mMaster == null) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }
            UsDlgSimple.build(root, () -> {
                delete(DefRest.getString(mMaster, "CD_BILL"));
                UsToast.show(root, R.string.msg_deleted);
                clear();
            }).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
        });
        // The close button is given mWorking, whose size is the counted pieces.
        setBottomButtonToClose(mWorking);
        setScannerStatusView(mCountView);

        // Every product the list creates for a scan gets a fresh INFO from newInfo.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = newInfo());
        // Barcode and RFID conversions both hand the new product to toLine, which returns the
        // existing line of the same product code when there is one.
        mProductList.setOnConvertListener(new OnConvertListener<T>() {
            @Override
            public Product<T> onConvertBarcode(String barcode, JsonObject json, Product<T> product) {
                return toLine(product);
            }

            @Override
            public Product<T> onConvertRfid(String rfid, Product<T> product) {
                return toLine(product);
            }
        });
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<T>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(200))
                        .addHeader(DefHeader.QT_TARGET)
                        .addHeader(DefHeader.QTY)
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<T> product) {
                // A row is made the first time a line is shown; its code and target are set once,
                // while qty is rewritten on every display.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QT_TARGET);
                }
                row.cell(DefHeader.QTY).setIntText(product.qty);
                // Over its target shows the error colour; exactly on a non-zero target shows
                // success. Example: target 3, qty 4 is an error, qty 3 a success, qty 2 normal.
                if (getOver(product) > 0) row.setErrorBackgroundColor();
                else if (product.qty > 0 && product.qty == product.INFO.QT_TARGET) row.setSuccessBackgroundColor();
                else row.setNormalBackgroundColor();
            }

            @Override
            public void onDrawEnd() {
                super.onDrawEnd();
                // Totals: desired is the sum of targets, inspected is sizeOfQty, error is the sum
                // of over pieces and success is inspected minus error. Example: targets 2 and 3
                // with qtys 3 and 1 give desired 5, error 1 and, with sizeOfQty 4, success 3.
                int error = 0;
                for (Product<T> product : mProductList) error += getOver(product);
                mCountView.setDesired(mProductList.sum(product -> product.INFO.QT_TARGET));
                mCountView.setInsp(mProductList.sizeOfQty());
                mCountView.setSuccess(mProductList.sizeOfQty() - error);
                mCountView.setError(error);
            }
        });
    }

    /** The pieces beyond the line's target; none while the bill has no targets (free work). */
    private int getOver(Product<T> product) {
        // Searches the whole list for a line with a positive target on each call; if none has one,
        // no piece counts as over. Example: target 2, qty 5 gives 3; target 0 on a bill that has
        // targets elsewhere gives the whole qty.
        return mProductList.find(p -> p.INFO.QT_TARGET > 0) == null ? 0 : Math.max(0, product.qty - product.INFO.QT_TARGET);
    }

    /**
     * A scanned product counts on a target line of the same product: the first one still short of
     * its target, else the first one; a product of no line stays a line of its own.
     */
    protected Product<T> toLine(Product<T> product) {
        // Example: two lines of the same code with targets 2 and 2 and qtys 2 and 0 make the
        // second line take the piece; with both full, the first line takes it and goes over.
        String code = product.get(Product.Field.PRODUCT_CODE);
        Product<T> line = mProductList.find(p -> p.get(Product.Field.PRODUCT_CODE).equals(code) && p.qty < p.INFO.QT_TARGET);
        // Falls back to the first line of that code even when it is full, so a piece of a known
        // product never starts a new line.
        if (line == null) line = mProductList.find(Product.Field.PRODUCT_CODE, code);
        return line == null ? product : line;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Changing customer or department drops the loaded bill and its scans.
        clear();
    }

    @Override
    protected void clear() {
        // Resets all of the form's state: the scanner, the bill, the lines and their view, the
        // bill field, the work date back to today and its editability, and the kind of work
        // unlocked.
        ScannerHelper.Clear();
        mMaster = null;
        mProductList.clear();
        mListView.reDraw();
        mEtBill.clear();
        mDvWork.setToday();
        mDvWork.setEnabled(canModifyWorkDate());
        mRgWork.setEnabled(true);
    }

    /** Once pieces are scanned the work date and the kind of work stay. */
    protected void lockWorkingState() {
        // Called after each accepted scan and when a loaded bill already has counted pieces, so
        // the date and kind of work saved are those the pieces were scanned under.
        mDvWork.setEnabled(false);
        mRgWork.setEnabled(false);
    }

    protected boolean isRfid() {
        return mRgWork.getCheckedId() == R.id.rb_work_rfid;
    }

    // region [ bill search ]

    protected void confirmSearchBill(String code, boolean isWas) {
        // Uses the code itself as the text shown in the messages.
        confirmSearchBill(code, code, isWas);
    }

    /** Searches the bill, asking first while scanned pieces would be lost. */
    protected void confirmSearchBill(String code, String msg, boolean isWas) {
        // A refusal comes first, with a fail sound. Otherwise, when pieces are counted, a
        // confirmation comes before searchBill, because showing a found bill clears the form.
        String errMsg = onConfirmSearchBill(root, code, msg);
        if (errMsg != null) {
            UsToast.show(root, errMsg);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (mProductList.sizeOfQty() != 0) {
            UsDlgSimple.build(root, () -> searchBill(code, null, isWas)).setMsg(R.string.msg_working_data_exist_confirm_search, msg).setNegativeButton().show();
        } else {
            searchBill(code, null, isWas);
        }
    }

    /** The reason a bill can't be searched now, or null: it is the one being worked. */
    protected String onConfirmSearchBill(Context context, String code, String msg) {
        // Refuses only the number of the bill already loaded, comparing it with mMaster's CD_BILL.
        return mMaster != null && code.equals(DefRest.getString(mMaster, "CD_BILL")) ? context.getString(R.string.msg_already_added_box_it, msg) : null;
    }

    /**
     * Loads a bill with its lines; isWas takes the lines from the downloaded targets again
     * instead of the saved work. after runs once the bill is shown (or not found).
     */
    protected void searchBill(String code, Runnable after, boolean isWas) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            // Hands the lines read in the background to onPostExecute; lines are only read when
            // the master was found.
            JsonArray mLines;

            @Override
            public JsonObject doInBackground() {
                // getMaster and getLines both run off the UI thread, so a subclass may query its
                // database in them.
                JsonObject master = getMaster(code);
                if (master != null) mLines = getLines(master, isWas);
                return master;
            }

            @Override
            protected void onPostExecute(JsonObject master) {
                if (master == null) {
                    UsToast.show(root, R.string.msg_i2_not_found_bill, code);
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                } else {
                    // The found master is passed as a one-element masters array with no TpWork;
                    // the parameters exist for overriding forms.
                    JsonArray masters = new JsonArray();
                    masters.add(master);
                    onSearchBillMasterExist(master, isSaved(master), masters, null, mLines);
                }
                // Runs in both cases, after the bill is shown or reported missing.
                if (after != null) after.run();
            }
        });
    }

    /** Whether the bill was saved here before: a saved master has its work date. */
    protected boolean isSaved(JsonObject master) {
        // Example: with getMasterColumns() starting with the work-date column, a target not yet
        // saved has no value there and counts as unsaved; save writes it.
        return DefRest.isNotNull(master, getMasterColumns()[0]);
    }

    /** Shows a found bill (isSaved: worked before) and its lines. */
    protected void onSearchBillMasterExist(JsonObject master, boolean isSaved, JsonArray masters, TpWork tpWork, JsonArray lines) {
        // clear also empties mMaster, so it must run before mMaster is set. The date is set only
        // for a saved bill; otherwise clear left today.
        clear();
        mMaster = master;
        String date = DefRest.getStringIfNotNull(master, getMasterColumns()[0]);
        if (date != null) mDvWork.setDate(date);
        mEtBill.setCDS(DefRest.getString(master, "CD_BILL"), DefRest.getString(master, "CD_BILL"));
        // YN_RFID is only present on a saved master and restores the kind of work it was saved
        // under.
        if (DefRest.isNotNull(master, "YN_RFID")) mRgWork.check(DefRest.getBool(master, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        for (JsonElement line : lines) addLine(line);
        mListView.reDraw();
        // Only locks when the loaded rows carry counted pieces; a fresh target leaves the date and
        // kind of work editable.
        if (mProductList.sizeOfQty() > 0) lockWorkingState();
    }

    /** A line's seq: its NO_LINE. */
    protected String getLineSeq(JsonElement row) {
        // Null when the row has no NO_LINE; addLine then matches lines by code and a null seq.
        return DefRest.getStringIfNotNull(row, "NO_LINE");
    }

    /** Adds a target or saved row (NO_LINE, CD_STYLE.., CD_UID, QT_TARGET, QTY) to its line. */
    protected Product<T> addLine(JsonElement row) {
        // Rows with the same seq and product code merge into one line; targets and quantities add
        // up.
        String seq = getLineSeq(row), code = Product.get(Product.Field.PRODUCT_CODE, row);
        Product<T> product = mProductList.find(p -> Objects.equals(seq, p.seq) && p.get(Product.Field.PRODUCT_CODE).equals(code));
        if (product == null) {
            product = new Product<>(row);
            product.seq = seq;
            product.INFO = newInfo();
            mProductList.add(product);
        }
        product.INFO.QT_TARGET += DefRest.getInt(row, "QT_TARGET");
        int qty = DefRest.getInt(row, "QTY");
        String uid = DefRest.getString(row, "CD_UID");
        if (qty > 0 && !uid.isEmpty() && !product.getCodes().contains(uid)) product.addCode(uid);
        product.qty += qty;
        return product;
    }
    // endregion

    // region [ scanning ]

    @Override
    public void onScannerBarcode(String barcode) {
        // Barcodes of the product spec are pieces; any other barcode is taken as a bill number.
        if (DefBarcodeSpec.PRODUCT.is(barcode)) onScannerProductBarcode(barcode);
        else confirmSearchBill(barcode, false);
    }

    protected void onScannerProductBarcode(String barcode) {
        if (!canScan(false)) return;
        Product<T> product;
        try {
            // A conversion failure shows its message and counts as no product, giving the fail
            // sound.
            product = mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
        } catch (ProductConvertException e) {
            UsToast.show(root, e.getMessage());
            product = null;
        }
        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
        if (product != null) {
            mListView.displayObject(product);
            lockWorkingState();
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfid) {
        if (!canScan(true)) return false;
        // A null result means the tag was not taken; false is returned and nothing is shown or
        // locked.
        Product<T> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfid);
        if (product == null) return false;
        mListView.displayObject(product);
        lockWorkingState();
        return true;
    }

    /** A piece may be scanned once a bill is chosen, by the kind of work chosen. */
    private boolean canScan(boolean rfid) {
        // The bill is checked first, then the kind of work. On a refused RFID read the reader is
        // stopped as well as the fail sound played.
        Integer msg = null;
        if (mMaster == null) msg = getInputBillRes();
        else if (rfid && !isRfid()) msg = R.string.msg_rfid_cant_use_at_barcode_work;
        else if (!rfid && isRfid()) msg = R.string.msg_barcode_product_cant_scan_at_rfid_work;
        if (msg == null) return true;
        UsToast.show(root, msg);
        ScannerHelper.playSound(SoundHelper.Type.FAIL);
        if (rfid) ScannerHelper.Stop();
        return false;
    }
    // endregion

    // region [ save ]

    /** Checks of the form before saving; false stops the save. */
    protected boolean onSaveValidate() {
        return true;
    }

    protected void save() {
        // Needs a loaded bill with counted pieces; a bill already sent (YN_TRANS "Y") can't be
        // saved again.
        if (mMaster == null || mProductList.sizeOfQty() == 0) {
            UsToast.show(root, R.string.msg_no_work);
            return;
        }
        if ("Y".equals(DefRest.getString(mMaster, "YN_TRANS"))) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return;
        }
        // These values go into mMaster before onSaveValidate, so the check sees them; they stay
        // there even when the check or the tag check stops the save. Writing the first master
        // column is what makes isSaved true on the next load.
        mMaster.addProperty(getMasterColumns()[0], mDvWork.getDateText());
        // A bill without DT_BILL takes the work date as its bill date.
        if (!DefRest.isNotNull(mMaster, "DT_BILL")) mMaster.addProperty("DT_BILL", mDvWork.getDateText());
        mMaster.addProperty("YN_RFID", isRfid() ? "Y" : "N");
        if (!onSaveValidate()) return;
        String dtBill = DefRest.getString(mMaster, "DT_BILL"), cdBill = DefRest.getString(mMaster, "CD_BILL");
        // RFID only: tags already used on other bills are listed. The last argument gets the used
        // rows and, for each, removes the tag from the line holding it and lowers that line's qty
        // by one. When the check returns false the save stops.
        if (isRfid() && !mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DT_BILL).addHeader(DefHeader.CD_BILL).addHeader(DefHeader.CD_RFIDUID);
            }

            @Override
            public void onNewDisplay(Row row, JsonElement data) {
                row.cell(DefHeader.DT_BILL).setText(data, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(data, "CD_BILL");
                row.cell(DefHeader.CD_RFIDUID).setText(data, "CD_UID");
            }

            @Override
            public SelectExecuter.RetArray onExecute(List<String> uids) {
                return checkIsUsedUids(dtBill, cdBill, uids);
            }
        }, rows -> {
            for (JsonElement row : rows) {
                Product<T> product = mProductList.find(Product.Field.CODE, DefRest.getString(row, "CD_UID"));
                product.getCodes().remove(DefRest.getString(row, "CD_UID"));
                product.qty--;
            }
            mListView.reDraw();
        })) return;
        // Written locally, then the form is cleared for the next bill.
        saveLocal();
        UsToast.show(root, R.string.msg_save_success);
        clear();
    }

    /** The bills the form works at once. */
    protected List<JsonObject> getBills() {
        // One bill unless a form works several; saveLocal writes each one it returns.
        return Collections.singletonList(mMaster);
    }

    protected boolean isOfBill(Product<T> product, JsonObject bill) {
        // Every line belongs to every bill here; a form working several bills splits its lines by
        // this.
        return true;
    }

    protected String getLineNo(Product<T> product) {
        return product.seq;
    }

    /** Writes each bill again: its master and a detail row per tag, barcode line or unscanned line. */
    protected void saveLocal() {
        // Each bill is deleted and then inserted again, so a second save replaces the first
        // instead of adding to it.
        for (JsonObject bill : getBills()) {
            String dtBill = DefRest.getString(bill, "DT_BILL"), cdBill = DefRest.getString(bill, "CD_BILL");
            delete(cdBill);
            insertMaster(params -> {
                InsertExecuter.InsertRow row = params.newRow();
                // Copies each master column from the bill; a missing value is written as null.
                for (String column : getMasterColumns()) row.add(column, DefRest.getStringIfNotNull(bill, column));
                row.insert();
            }).execute();
            insertDetail(params -> {
                for (Product<T> product : mProductList) {
                    if (!isOfBill(product, bill)) continue;
                    // An unscanned line gives one row with an empty tag and QTY 0; RFID gives a
                    // row per tag with QTY 1; barcode work gives one row with the first code and
                    // QTY equal to the qty. Only the first row carries QT_TARGET, so addLine sums
                    // it back unchanged. Example: an RFID line with target 3 and tags A and B
                    // gives (A, 3, 1) and (B, 0, 1).
                    List<String> codes = product.qty == 0 ? Collections.singletonList("") : isRfid() ? product.getCodes() : product.getCodes().subList(0, 1);
                    for (int i = 0; i < codes.size(); i++) {
                        params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("NO_LINE", getLineNo(product))
                                .add("CD_STYLE", product.style).add("CD_COLOR", product.color).add("CD_SIZE", product.size)
                                .add("CD_UID", codes.get(i)).add("QT_TARGET", i == 0 ? product.INFO.QT_TARGET : 0)
                                .add("QTY", product.qty == 0 ? 0 : isRfid() ? 1 : product.qty).insert();
                    }
                }
            }).execute();
        }
    }
    // endregion

    /** Shows targets (DT_TARGET, CD_TARGET, DS_TSHOP, DS_TARGET) to pick one from. */
    protected void selectTarget(JsonArray targets, Action.P1<JsonObject> onSelected) {
        // Nothing is shown for an empty list, only a message.
        if (targets.size() == 0) {
            UsToast.show(root, R.string.msg_empty_found);
            return;
        }
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                // DS_TSHOP is shown under the customer header and DS_TARGET under the remark
                // header.
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_TARGET).addHeader(DefHeader.CD_TARGET)
                        .addHeader(DefHeader.DS_CUSTOMER).addHeader(DefHeader.DS_REMARK).isSelectRow(true));
                for (JsonElement target : targets) {
                    Row row = listView.newRow();
                    row.setTag(target);
                    row.cell(DefHeader.DT_TARGET).setText(target, "DT_TARGET");
                    row.cell(DefHeader.CD_TARGET).setText(target, "CD_TARGET");
                    row.cell(DefHeader.DS_CUSTOMER).setText(target, "DS_TSHOP");
                    row.cell(DefHeader.DS_REMARK).setText(target, "DS_TARGET");
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // The selected row's tag is the target JSON; pressing with no row selected does
                // nothing.
                if (listView.getSelectedRow() != null) onSelected.apply((JsonObject) listView.getSelectedRow().getTag());
            }
        }).show();
    }

    // region [ LocalWork parts of the forms that send their bills here ]

    /** Creates PREFIX_MST (keys, the master's columns, the send state) and PREFIX_DET. */
    protected static void createTables(SQLiteDatabase db, String prefix, String masterColumns) {
        // Both tables start with the same key columns. masterColumns is SQL column-definition text
        // placed as given, and a new master is unsent ('N') until updateTrans marks it. IF NOT
        // EXISTS keeps tables that already exist unchanged.
        String keys = "CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT, ";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + prefix + "_MST (" + keys + masterColumns + ", YN_TRANS TEXT DEFAULT 'N', DT_TRANS TEXT, DS_TRANS TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + prefix + "_DET (" + keys
                + "DT_BILL TEXT, CD_BILL TEXT, NO_LINE TEXT, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, CD_UID TEXT, QT_TARGET NUMERIC, QTY NUMERIC)");
    }

    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.CD_BILL)
                .addHeader(DefHeader.QT_TARGET)
                .addHeader(DefHeader.QTY)
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .addHeader(DefHeader.TEMP1)
                .isHaveFooter(true);
    }

    /** The sent bills from the server (isTrans), else the unsent ones here; TEMP1 holds the target. */
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String from, String to, Boolean isTrans) throws IOException {
        // The server list is read synchronously; an unsuccessful answer returns false and adds no
        // rows.
        if (isTrans) {
            Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.getBillList(getWorkPath(), from, to).execute();
            if (!response.isSuccessful()) return false;
            for (Bill<Info_DsStyleQty> bill : response.body()) {
                Row row = listView.newRow();
                // Server bills are all sent, so YN_TRANS is "Y"; their DS_TRANS is left empty.
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.QT_TARGET);
                row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
                row.cell(DefHeader.TEMP1).setIntText(bill.INFO.QT_TARGET);
            }
        } else {
            for (JsonElement bill : getTransList(from, to)) {
                Row row = listView.newRow();
                // Local rows use the header names as column names, so getTransList must return
                // columns named like these headers.
                for (DefHeader header : new DefHeader[]{DefHeader.YN_TRANS, DefHeader.DT_BILL, DefHeader.CD_BILL, DefHeader.QT_TARGET, DefHeader.QTY, DefHeader.DT_TRANS, DefHeader.DS_TRANS}) {
                    row.cell(header).setText(bill, header.name());
                }
                row.cell(DefHeader.TEMP1).setText(bill, "QT_TARGET");
            }
        }
        return true;
    }

    /** Sends the checked bills; refused ones keep their reason and are listed. */
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills = new ArrayList<>();
        for (Row row : rows) {
            // Each checked row becomes one bill: its date and number from the row, the form's
            // master values through onTransBill, then its lines.
            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> bill = new Bill<>(new UsList<>());
            bill.DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            bill.CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            onTransBill(bill, getMaster(bill.CD_BILL));
            for (JsonElement json : getTransDetail(bill.CD_BILL)) {
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> line = new Sscs<>(DefRest.getStringIfNotNull(json, "NO_LINE"),
                        DefRest.getString(json, "CD_STYLE"), DefRest.getString(json, "CD_COLOR"), DefRest.getString(json, "CD_SIZE"));
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> same = bill.INFO.get(l -> StringUtils.equals(l.SEQ, line.SEQ) && StringUtils.equals(l.CD_STYLE, line.CD_STYLE)
                        && StringUtils.equals(l.CD_COLOR, line.CD_COLOR) && StringUtils.equals(l.CD_SIZE, line.CD_SIZE));
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs = same != null ? same : line;
                if (same == null) {
                    sscs.INFO = new Info_ListQty<>();
                    bill.INFO.add(sscs);
                }
                sscs.INFO.QT_TARGET += DefRest.getInt(json, "QT_TARGET");
                sscs.INFO.QTY += DefRest.getInt(json, "QTY");
                if (!DefRest.getString(json, "CD_UID").isEmpty()) sscs.INFO.LIST.add(new Uid<>(json, new Info_QtyTarget(json)));
            }
            bills.add(bill);
        }
        // All checked bills go in one request; on failure the error body is shown and no bill's
        // state changes.
        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.postTrans(getWorkPath(), bills).execute();
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        boolean failed = false;
        for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()) {
            // Each returned bill is recorded: applied with its send date, or refused with an empty
            // date; DS_REMARK is stored in both cases.
            updateTrans(bill.INFO.YN_APPLY, bill.INFO.YN_APPLY ? bill.DT_TRANS : "", bill.INFO.DS_REMARK, bill.CD_BILL);
            failed |= !bill.INFO.YN_APPLY;
        }
        if (failed) {
            // Lists each refused bill with its reason, followed by a row per refused product with
            // that product's remark.
            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_BILL).addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
                for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()) {
                    if (bill.INFO.YN_APPLY) continue;
                    Row row = listView.newRow();
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_REMARK);
                    row.setErrorBackgroundColor();
                    for (Ds_Product<Info_Remark> product : bill.INFO.PRODUCTS) {
                        Row line = listView.newRow();
                        line.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                        line.cell(DefHeader.DS_REMARK).setText(product.INFO.DS_REMARK);
                    }
                }
                listView.notifyDataSetChanged();
            }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
        }
        // True only when every returned bill was applied.
        return !failed;
    }

    /** Deletes the checked unsent bills here. */
    public boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) {
        // Deletes each checked bill's local rows by its number.
        for (Row row : rows) delete(row.cell(DefHeader.CD_BILL).getText());
        return true;
    }
    // endregion
}
