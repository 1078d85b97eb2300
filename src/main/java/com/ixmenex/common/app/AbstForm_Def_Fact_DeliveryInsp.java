/*
 * Base of the outbound inspection form. The project's FormListener, reached through onDefault,
 * adjusts the text shown and hooks into clear, save and delete. The subclass decides how saved
 * boxes are found and listed. The user picks target style-degree pairs (popupTarget) and a box
 * (typed into et_bill or picked in popupMasterList, then loaded by searchBill), then reads tags:
 * onScannerRfidcode adds them to mProductList. Saving checks the box and rewrites its local rows.
 * The transfer methods at the end send, cancel or delete saved boxes. mProductList and
 * mTargetSdcsList are the shared state: the targets decide row colours and whether reading and
 * saving are allowed.
 */
package com.ixmenex.common.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.form.OnlineCheckableLocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.CheckOnlineWork;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Response;

/**
 * 출고검수: pick the target styles (style and degree), choose a box (the subclass says how bills
 * are keyed), read its tags and save it locally (FACT_DELIVERY_INSP_MST / _DET /
 * FACT_DELIVERY_TARGET_DET); saved boxes are sent from the data-transfer screen.
 */
@LayoutById(R.layout.form_def_fact_delivery_insp)
public abstract class AbstForm_Def_Fact_DeliveryInsp<T> extends AbstAnnotationSubMenuFragment
        implements OnlineCheckableLocalWork, ConfirmCloseable, DefaultForm<AbstForm_Def_Fact_DeliveryInsp.FormListener> {

    /**
     * What the project adjusts on this form.
     */
    public interface FormListener<T> extends DefaultFormListener {
        /**
         * Called at the end of onAfterViews, once the product list view has its adapter.
         */
        default void onAfterView(Context context, ProductList<T> productList) {
        }

        /**
         * The default code cell joins style, colour and size with "-": style A100, colour BK and
         * size 95 give "A100-BK-95".
         */
        default String onDisplayProduct(Product<T> product) {
            return product.style + "-" + product.color + "-" + product.size;
        }

        /**
         * The default target text, e.g. style A100 with degree 2 gives "A100-2". It is used in the
         * target field and the target popup.
         */
        default String onDisplayTargetStyleDegree(Sdcs target) {
            return target.CD_STYLE + "-" + target.DS_DEGREE;
        }

        /**
         * Called after searchBill has loaded a box, with its code; this class always passes false
         * for both flags.
         */
        default void onBillSetted(String CD_BILL, boolean selectCustomer, boolean selectTarget) {
        }

        /**
         * Called from clear after the form is reset and before the scanner goes back to barcode
         * mode.
         */
        default void onClear() {
        }

        /**
         * Returning false stops the save before any check runs or any row is written.
         */
        default boolean onBeforeSave(Context context, ProductList<T> productList, UsCountView countView, String DT_BILL, String CD_BILL, UsList<Sdcs> targetList) {
            return true;
        }

        /**
         * Called for each box the server applied, with the style text and quantity read from that
         * box's row in the transfer list; this class ignores the return value.
         */
        default boolean onAferSave(Context context, String DT_BILL, String CD_BILL, String style, int qty) {
            return true;
        }

        /**
         * Called for each box whose transfer the server cancelled; this class ignores the return
         * value.
         */
        default boolean onAfterDelete(Context context, String DT_BILL, String CD_BILL) {
            return true;
        }
    }

    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.et_product) protected UsEditText mEtProduct;
    @ViewById(R.id.countView) protected UsCountView mCountView;
    @ViewById(R.id.listView) protected UsListView mListView;

    /**
     * The tags of the open box, and the chosen style-degree targets. With no targets, reading and
     * saving are refused by checkBeforeScan, and no row is marked as off-target.
     */
    protected ProductList<T> mProductList = new ProductList<>();
    protected UsList<Sdcs> mTargetSdcsList = new UsList<>();

    /** Sets the date view of the saved-box list (single date or range). */
    protected abstract void onPopupMasterList(UsDateView dateView);

    /** The saved box (DT_BILL, CD_BILL, DS_BILL, YN_TRANS), or null for a new one. */
    protected abstract SelectExecuter.RetObject getMaster(String bill);

    /**
     * Rows carry DT_BILL, CD_BILL, QTY and YN_TRANS, as the box popup displays them.
     */
    protected abstract SelectExecuter.RetArray getMasterList(UsDateView dateView);

    /** After the clear button reset the form. */
    protected abstract void onClearButtonClick();

    /**
     * Runs on the UI thread once the background save has returned true.
     */
    protected abstract void onSaveSuccess();

    /**
     * Runs after the box's local rows have been deleted through the delete button.
     */
    protected abstract void onDeleteSuccess();

    /** How box numbers are shown in lists. */
    protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
        // The default shows the box code unchanged.
        return v -> v;
    }

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // Every method of this listener keeps its default: codes are shown as style-colour-size,
        // and no save is ever blocked.
        return new FormListener() {
        };
    }

    @Override
    public Collection<?> getCollection() {
        return mProductList;
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        // No scan mode is set here, so reading starts in whatever mode Initialize leaves; clear
        // puts RFID back to barcode.
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        // The buttons take slots 1 to 4 in call order: clear, save, delete, close.
        setBottomButtonToClear(() -> mProductList.size() > 0, this::onClearButtonClick);
        setBottomButton(R.string.btn_save, v -> {
            // An empty box is refused before any background work starts.
            if (mProductList.size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }
            // save() runs off the UI thread. Its duplicate check may remove tags from the list, so
            // a false or null result redraws the list instead of reporting success.
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    return save();
                }

                @Override
                protected void onPostExecute(Boolean saved) {
                    if (saved != null && saved) {
                        UsToast.show(root, R.string.msg_save_success);
                        onSaveSuccess();
                    } else {
                        mListView.reDraw();
                    }
                }
            });
        });
        setBottomButton(R.string.btn_delete, v -> {
            // Delete needs a chosen box. After the user confirms, the box's local rows are deleted
            // by its code, then onDeleteSuccess runs.
            if (mEtBill.getCDS() == null) {
                UsToast.show(root, R.string.msg_box_no_select);
                return;
            }
            UsDlgSimple.build(root, () -> {
                DefStaticQueryService.FACT_DELIVERY_INSP.delete(mEtBill.getCDS().getCode()).execute();
                UsToast.show(root, R.string.msg_deleted);
                onDeleteSuccess();
            }).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
        });
        setBottomButtonToClose(mProductList);
        // The count view also serves as the scanner status view.
        setScannerStatusView(mCountView);

        // Pressing enter in the box field is handled the same way as a scanned barcode.
        mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBill.setOnButtonClickListener(v -> popupMasterList());
        mEtProduct.setOnButtonClickListener(v -> popupTarget());

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<T>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(200))
                        .addHeader(DefHeader.QTY)
                        .setOnRowLongClickListener(row -> {
                            // Long press opens the modify/delete dialog for the pressed row;
                            // returning true consumes the press.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);
                            return true;
                        })
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<T> product) {
                // The row is made and tagged once per product, while the quantity and the colour
                // are refreshed on every display. A red background marks a product whose style and
                // degree match no target.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayProduct(product));
                }
                row.cell(DefHeader.QTY).setIntText(product.qty);
                if (isNotTargetProduct(product)) row.setErrorBackgroundColor();
                else row.setNormalBackgroundColor();
            }
        });

        // The listener receives the list only after the adapter is in place.
        onDefault().onAfterView(root, mProductList);
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Changing customer or department empties the targets as well, while clear alone keeps
        // them.
        clear();
        clearTarget();
    }

    /**
     * Empties the box and its tags; the targets stay.
     */
    @Override
    protected void clear() {
        // The scanner buffer is emptied first and then the lists and the box code. Re-enabling the
        // date and the target button undoes lockWoringState.
        ScannerHelper.Clear();
        mProductList.clear();
        mListView.clear();
        mCountView.clear();
        mEtBill.setCDS(null);
        mDvBill.setEnabled(true);
        mEtProduct.setButtonEnabled(true);
        onDefault().onClear();
        // A form left in RFID mode stops reading and goes back to barcode mode.
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.Stop();
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    protected void clearTarget() {
        mTargetSdcsList.clear();
        mEtProduct.setText("");
    }

    /**
     * Tags were read: the date and the targets no longer change.
     */
    protected void lockWoringState() {
        mDvBill.setEnabled(false);
        mEtProduct.setButtonEnabled(false);
    }

    /**
     * Returns false whenever there are no targets. Example: with targets {A100-1}, a product A100
     * of degree 2 returns true, and one of degree 1 returns false.
     */
    private boolean isNotTargetProduct(Product<T> product) {
        return !mTargetSdcsList.isEmpty()
                && mTargetSdcsList.find(t -> StringUtils.equals(t.CD_STYLE, product.style) && StringUtils.equals(t.DS_DEGREE, product.degree)) == null;
    }

    /**
     * Loads a box: a saved one with its tags and targets, else a new one (asks first while tags of
     * another box are listed).
     */
    protected void searchBill(String bill) {
        // Confirmation is asked only while the list holds tags; the message names the requested
        // box. In the background, the detail and target lookups use the saved CD_BILL when a
        // master row exists, and otherwise the number as given.
        DefStaticDlg.confirm(root, getString(R.string.msg_working_data_exist_confirm_search, bill), () -> mProductList.size() != 0,
                (context, confirmed) -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
                    JsonArray mDetail, mTarget;

                    @Override
                    public JsonObject doInBackground() {
                        JsonObject master = getMaster(bill).execute();
                        String cdBill = master == null ? bill : DefRest.getString(master, "CD_BILL");
                        mDetail = DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(cdBill).execute();
                        mTarget = DefStaticQueryService.FACT_DELIVERY_INSP.getTargetDetail(cdBill).execute();
                        return master;
                    }

                    @Override
                    protected void onPostExecute(JsonObject master) {
                        // Clearing first drops the previous box's tags; the targets stay unless
                        // saved ones replace them below.
                        clear();
                        if (master == null) {
                            // With no saved box and no number, the form stays cleared and
                            // onBillSetted is not called.
                            if (bill == null) return;
                            // A new box uses the typed number as both code and name.
                            mEtBill.setCDS(bill, bill);
                        } else {
                            mDvBill.setDate(DefRest.getString(master, "DT_BILL"));
                            mEtBill.setCDS(DefRest.getString(master, "CD_BILL"), DefRest.getString(master, "DS_BILL"));
                        }
                        // Saved tags come back as RFID products keyed by product and degree, the
                        // same way onScannerRfidcode adds them.
                        for (JsonElement row : mDetail) mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, row);
                        // Saved targets replace the current ones only when the box has any. Rows
                        // of the same style and degree collapse into the first: rows A100/1/BK and
                        // A100/1/WH give one target.
                        if (mTarget.size() > 0) {
                            mTargetSdcsList.clear();
                            for (JsonElement row : mTarget) {
                                if (mTargetSdcsList.find(t -> StringUtils.equals(t.CD_STYLE, DefRest.getString(row, "CD_STYLE"))
                                        && StringUtils.equals(t.DS_DEGREE, DefRest.getString(row, "DS_DEGREE"))) == null) {
                                    mTargetSdcsList.add(new Sdcs(row));
                                }
                            }
                            displayTarget();
                        }
                        mListView.reDraw();
                        // A box that already holds tags is locked at once, as after a read.
                        if (mProductList.size() > 0) lockWoringState();
                        // getCDS is not null here, because both branches above set it.
                        onDefault().onBillSetted(mEtBill.getCDS().getCode(), false, false);
                    }
                }), context -> {
                });
    }

    private void displayTarget() {
        // No targets gives a blank field; one target gives its text; with three targets the first
        // is shown together with the count 2 through msg_single_and_others.
        if (mTargetSdcsList.isEmpty()) {
            mEtProduct.setText("");
            return;
        }
        String first = onDefault().onDisplayTargetStyleDegree(mTargetSdcsList.get(0));
        mEtProduct.setText(mTargetSdcsList.size() > 1 ? getString(R.string.msg_single_and_others, first, mTargetSdcsList.size() - 1) : first);
    }

    /** The saved boxes of a date (range); a long press or OK loads the chosen one. */
    private void popupMasterList() {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView mDv;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                // The date view lives inside the popup: the subclass sets it up as a single date
                // or a range, it starts at the form's date, and every date change reloads the
                // list.
                mDv = dialog.addView(UsDateView.class);
                mDv.setTitle(R.string.common_dt);
                onPopupMasterList(mDv);
                mDv.setDate(mDvBill.getDateText());
                mDv.setOnDateSelectedListener((type, before, selected) -> load(listView));
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
                        .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
                        .addHeader(DefHeader.QTY)
                        .addHeader(DefHeader.YN_TRANS)
                        .setOnRowLongClickListener(row -> {
                            // A long press selects the row, runs the OK handling and closes the
                            // popup in one step.
                            listView.setSelectedRow(row);
                            onPositiveBtnClick(listView);
                            dialog.dismiss();
                            return true;
                        })
                        .isSelectRow(true));
                load(listView);
            }

            private void load(UsListView listView) {
                // Old rows are removed before the boxes of the current date are listed again.
                listView.clear();
                for (JsonElement e : getMasterList(mDv).execute()) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(e, "DT_BILL");
                    row.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
                    row.cell(DefHeader.QTY).setIntText(DefRest.getInt(e, "QTY"));
                    row.cell(DefHeader.YN_TRANS).setText(e, "YN_TRANS");
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }
                // The form's date follows the chosen box before searchBill loads it.
                mDvBill.setDate(row.cell(DefHeader.DT_BILL).getText());
                searchBill(row.cell(DefHeader.CD_BILL).getText());
            }
        }).setTitle(R.string.common_no_box).show();
    }

    /** The styles and degrees of the downloaded tags; the checked ones (and the selected one) become the targets. */
    private void popupTarget() {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.Check).addHeader(DefHeader.CD_PROD).addHeader(DefHeader.DS_STYLE).isSelectRow(true));
                // Every style and degree in the downloaded target data is listed; pairs already
                // chosen start with Check set to "T".
                for (JsonElement e : DefStaticQueryService.FACT_DELIVERY_INSP.getStyleList(null, null).execute()) {
                    Sdcs sdcs = new Sdcs(e);
                    Row row = listView.newRow();
                    row.setTag(sdcs);
                    row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
                    row.cell(DefHeader.DS_STYLE).setText(e, "DS_STYLE");
                    if (mTargetSdcsList.find(t -> StringUtils.equals(t.CD_STYLE, sdcs.CD_STYLE) && StringUtils.equals(t.DS_DEGREE, sdcs.DS_DEGREE)) != null) {
                        row.cell(DefHeader.Check).setText("T");
                    }
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // Targets are rebuilt from the checked rows plus the selected row, even when it is
                // unchecked; each row adds at most once. The product list is redrawn to recolour
                // it, and the scanner buffer is emptied.
                mTargetSdcsList.clear();
                for (Row row : listView.rows()) {
                    if (row == listView.getSelectedRow() || "T".equals(row.cell(DefHeader.Check).getText())) mTargetSdcsList.add((Sdcs) row.getTag());
                }
                displayTarget();
                mListView.reDraw();
                ScannerHelper.Clear();
            }
        }).setTitle(R.string.dlg_title_select_product).show();
    }

    /**
     * Why tags can't be read now (null: they can): a box and the targets must be chosen.
     */
    protected String checkBeforeScan(Context context) {
        // The box is checked before the targets, so with neither chosen the box message is the one
        // shown.
        if (mEtBill.getCDS() == null) return context.getString(R.string.msg_box_no_select);
        if (mTargetSdcsList.isEmpty()) return context.getString(R.string.msg_input_product_info);
        return null;
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        String msg = checkBeforeScan(root);
        // A refused read shows the reason, stops the reader, plays the fail sound and rejects the
        // tag.
        if (msg != null) {
            UsToast.show(root, msg);
            ScannerHelper.Stop();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return false;
        }
        // A null from add ends the call without display or lock.
        Product<T> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, code);
        if (product == null) return false;
        mListView.displayObject(product);
        // The first accepted tag locks the date and the target choice until clear.
        lockWoringState();
        return product != null;
    }

    /**
     * Checks the box (listener, degrees, targets, decoding, tags of other boxes, tags of the
     * downloaded styles) and replaces its saved rows.
     */
    protected boolean save() {
        // Runs from the save button's background task. The checks run in order and the first
        // failure returns false; nothing is written until all of them pass.
        String msg = checkBeforeScan(root);
        if (msg != null) {
            UsToast.show(root, msg);
            return false;
        }
        String dt_bill = mDvBill.getDateText();
        String cd_bill = mEtBill.getCDS().getCode();

        if (!onDefault().onBeforeSave(root, mProductList, mCountView, dt_bill, cd_bill, mTargetSdcsList)) return false;

        // Each product needs a degree and must match a target by style and degree, otherwise it
        // gets the matching message.
        if (!mProductList.validate(root, mCountView, Product.Field.PRODUCT_DEGREE_CODE, (c, p) -> {
            if (p.degree == null) return c.getString(R.string.msg_cant_found_degree_info);
            if (isNotTargetProduct(p)) return c.getString(R.string.msg_there_is_no_specified_product);
            return null;
        })) return false;

        if (!mProductList.validateParsing(root, mCountView)) return false;

        // Tags already stored in other boxes are listed with their date and box number; the query
        // gets this box's date and code. The callback drops each listed tag: a product {u1,u2} of
        // qty 2 with u1 listed keeps {u2} and qty 1, and a product whose only code is listed is
        // removed.
        if (!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DT_BILL);
                adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
            }

            @Override
            public void onNewDisplay(Row row, JsonElement data) {
                row.cell(DefHeader.DT_BILL).setText(data, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(data, "CD_BILL");
            }

            @Override
            public SelectExecuter.RetArray onExecute(List<String> uids) {
                return DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(dt_bill, cd_bill, uids);
            }
        }, data -> {
            for (JsonElement result : data) {
                String cd_uid = DefRest.getString(result, "CD_UID");
                Product<T> product = mProductList.find(Product.Field.CODE, cd_uid);
                if (product.getCodes().size() == 1) {
                    mProductList.remove(product);
                } else {
                    product.getCodes().remove(cd_uid);
                    product.qty--;
                }
            }
            mListView.reDraw();
        })) return false;

        // Every tag must also be found in the downloaded target data; otherwise msg_not_in_db is
        // shown.
        if (!mProductList.validateContainsUidsAtQuery(root, R.string.msg_not_in_db, mCountView, DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget)) {
            return false;
        }

        // The box is rewritten: its old rows are deleted first, then the master row, one detail
        // row per tag code, and the target rows, so re-saving a box leaves no stale rows.
        DefStaticQueryService.FACT_DELIVERY_INSP.delete(cd_bill).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertMaster(params -> params.newRow().add("DT_BILL", dt_bill).add("CD_BILL", cd_bill).insert()).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertDetail(params -> {
            for (Product<T> product : mProductList) {
                for (String code : product.getCodes()) {
                    params.newRow().add("DT_BILL", dt_bill).add("CD_BILL", cd_bill)
                            .add("CD_STYLE", product.style).add("CD_COLOR", product.color).add("CD_SIZE", product.size)
                            .add("DS_DEGREE", product.degree).add("CD_UID", code).insert();
                }
            }
        }).execute();
        DefStaticQueryService.FACT_DELIVERY_INSP.insertTargetDetail(params -> {
            for (Sdcs sdcs : mTargetSdcsList) {
                // Targets with no read tag are not stored, so reloading the box brings back only
                // the targets that have tags.
                if (mProductList.find(p -> StringUtils.equals(sdcs.CD_STYLE, p.style) && StringUtils.equals(sdcs.DS_DEGREE, p.degree)) == null) continue;
                params.newRow().add("DT_BILL", dt_bill).add("CD_BILL", cd_bill)
                        .add("CD_STYLE", sdcs.CD_STYLE).add("DS_DEGREE", sdcs.DS_DEGREE)
                        .add("CD_COLOR", sdcs.CD_COLOR).add("CD_SIZE", sdcs.CD_SIZE).insert();
            }
        }).execute();
        return true;
    }

    // region [ LocalWork ]

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The key columns are NOT NULL in every table. The master key includes user and machine.
        // The detail key adds CD_UID, so a tag is stored once per box. FACT_DELIVERY_TARGET_DET
        // has no key.
        String keys = "CD_COMPANY TEXT NOT NULL, CD_DEPART TEXT NOT NULL, CD_CUSTOMER TEXT NOT NULL, CD_USER TEXT NOT NULL, DS_MACHINE TEXT NOT NULL,"
                + " DT_BILL TEXT NOT NULL, CD_BILL TEXT NOT NULL, ";
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_MST (" + keys
                + "YN_TRANS TEXT NOT NULL DEFAULT 'N', DT_TRANS TEXT, DS_TRANS TEXT,"
                + " CONSTRAINT FACT_DELIVERY_INSP_MST PRIMARY KEY (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL))");
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_DET (" + keys
                + "CD_STYLE TEXT NOT NULL, CD_COLOR TEXT NOT NULL, CD_SIZE TEXT NOT NULL, DS_DEGREE TEXT, CD_UID TEXT NOT NULL,"
                + " CONSTRAINT FACT_DELIVERY_INSP_DET PRIMARY KEY (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_UID))");
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_TARGET_DET (" + keys
                + "CD_STYLE TEXT NOT NULL, DS_DEGREE TEXT, CD_COLOR TEXT, CD_SIZE TEXT)");
        // The copy of each sent box that the delivery registration lists (UsApp's listener).
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_PREENTER_BILL (" + keys
                + "CD_STYLE TEXT, QTY NUMERIC, CONSTRAINT FACT_PREENTER_BILL PRIMARY KEY (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL))");
    }

    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String date, Boolean isTrans) {
        // With null, '%' lets LIKE match every YN_TRANS; true selects 'Y' and false 'N'. Detail
        // and target rows are deleted before the masters, because their CD_BILLs are chosen
        // through the master rows.
        String yn = isTrans == null ? "%" : isTrans ? "Y" : "N";
        for (String table : new String[]{"FACT_DELIVERY_INSP_DET", "FACT_DELIVERY_TARGET_DET"}) {
            db.execSQL("DELETE FROM " + table + " WHERE CD_BILL IN (SELECT CD_BILL FROM FACT_DELIVERY_INSP_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?) AND DT_BILL <= ?",
                    new Object[]{yn, date, date});
        }
        db.execSQL("DELETE FROM FACT_DELIVERY_INSP_MST WHERE YN_TRANS LIKE ? AND DT_BILL <= ?", new Object[]{yn, date});
        // The log records the cutoff date and the names of the tables cleaned.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'FACT_DELIVERY_INSP_MST | FACT_DELIVERY_INSP_DET | FACT_DELIVERY_TARGET_DET', CURRENT_TIMESTAMP)", new Object[]{date});
    }

    @Override
    public String getBusinessName() {
        return "FACT_DELIVERY_INSP";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_fact_delivery_insp;
    }

    /** The local boxes of a date range, for the work check. */
    protected SelectExecuter.RetArray getOnlineWorkCheckTransList(String fromDt, String toDt) {
        // A null transfer flag lists sent and unsent boxes alike.
        return DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(fromDt, toDt, null);
    }

    @Override
    public CheckOnlineWork onGetOnlineWorkCheckBills(Context context, String fromDate, String toDate) {
        // Each local box of the range becomes one bill, holding its date and code, in LOCAL_BILLS.
        CheckOnlineWork work = new CheckOnlineWork(getBusinessName());
        for (JsonElement row : getOnlineWorkCheckTransList(fromDate, toDate).execute()) {
            Bill bill = new Bill(DefRest.getString(row, "DT_BILL"), DefRest.getString(row, "CD_BILL"));
            bill.YN_RFID = DefRest.getBool(row, "YN_TRANS");
            work.LOCAL_BILLS.add(bill);
        }
        return work;
    }

    @Override
    public JsonObject getTransStatus(String fromDt, String toDt) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.getTransStatus(fromDt, toDt).execute();
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // Columns of the transfer list; the box column uses the same replace listener as the other
        // box lists.
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
                .addHeader(DefHeader.QT)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    @Override
    public void onTransTypeChanged(Context context, Boolean isTrans, UsButton btnSend, UsButton btnAction) {
        // On the sent list the send button is hidden and the action button cancels; on unsent or
        // all boxes the send button shows and the action button deletes.
        btnSend.setVisibility(isTrans != null && isTrans ? View.GONE : View.VISIBLE);
        btnAction.setText(isTrans != null && isTrans ? R.string.btn_trans_cancel : R.string.btn_delete);
    }

    @Override
    public int getDeleteSuccessTextRes(Boolean isTrans) {
        return isTrans != null && isTrans ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String from, String to, Boolean isTrans) throws IOException {
        // Sent boxes come from the server, with quantity and style from INFO and DS_TRANS left
        // blank; an unsuccessful response returns false with nothing listed. Other filters read
        // the local rows.
        if (isTrans != null && isTrans) {
            Response<List<Bill<Info_DsStyleQty>>> response = DefRest.FACT_DELIVERY_INSP.getSearchBills(from, to).execute();
            if (!response.isSuccessful()) return false;
            for (Bill<Info_DsStyleQty> bill : response.body()) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.CD_PROD).setText(bill.INFO.DS_STYLE);
                row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        } else {
            for (JsonElement result : DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(from, to, isTrans).execute()) {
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

    /** Sends the checked boxes, each with its tags; failed ones are listed with their reasons. */
    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        // Each checked row becomes a bill carrying all tag codes stored for its box; every bill
        // goes out in one POST.
        List<Bill<List<String>>> bills = new ArrayList<>();
        for (Row row : rows) {
            Bill<List<String>> bill = new Bill<>(new ArrayList<>());
            bill.DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            bill.CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            for (JsonElement result : DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(bill.CD_BILL).execute()) {
                bill.INFO.add(DefRest.getString(result, "CD_UID"));
            }
            bills.add(bill);
        }
        Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> response = DefRest.FACT_DELIVERY_INSP.postTrans(bills).execute();
        // An HTTP failure shows the error body and changes no local row.
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        boolean failed = false;
        for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
            // An applied box is marked sent with the server's date and remark, and onAferSave gets
            // the style and quantity from its row in the list. A refused box is marked unsent with
            // an empty date and keeps the server's remark.
            if (bill.INFO.YN_APPLY) {
                DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
                Row row = rows.row(r -> r.cell(DefHeader.CD_BILL).getText().equals(bill.CD_BILL));
                onDefault().onAferSave(context, bill.DT_BILL, bill.CD_BILL, row.cell(DefHeader.CD_PROD).getText(), row.cell(DefHeader.QT).getAsInt());
            } else {
                failed = true;
                DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
            }
        }
        // The result dialog appears only when some box failed. Each failed box gets a red row with
        // its remark, followed by one row per tag with that tag's reason.
        if (!failed) return true;
        UsDlgListView.build(context, (dialog, listView) -> {
            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
                    .addHeader(DefHeader.CD_RFIDUID)
                    .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
            for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
                if (bill.INFO.YN_APPLY) continue;
                Row row = listView.newRow();
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_REMARK);
                row.setErrorBackgroundColor();
                for (Uid<Info_Remark> uid : bill.INFO.PRODUCTS) {
                    Row r = listView.newRow();
                    r.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                    r.cell(DefHeader.DS_REMARK).setText(uid.INFO.DS_REMARK);
                }
            }
            listView.notifyDataSetChanged();
        }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
        return false;
    }

    @Override
    public boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) {
        // Local rows are deleted per box code; the method returns true whatever the deletes did.
        for (Row row : rows) {
            DefStaticQueryService.FACT_DELIVERY_INSP.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        }
        return true;
    }

    /** Sent boxes are cancelled on the server and become unsent. */
    @Override
    public boolean onTransRequestCancelOnline(Context context, UsList<Row> rows) throws IOException {
        // All checked boxes are cancelled in one POST. An HTTP failure shows the error body and
        // changes nothing.
        List<Bill<Info_Apply>> bills = new ArrayList<>();
        for (Row row : rows) {
            bills.add(new Bill<>(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
        }
        Response<List<Bill<Info_Apply>>> response = DefRest.FACT_DELIVERY_INSP.postDeleteBills(bills).execute();
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        boolean failed = false;
        for (Bill<Info_Apply> bill : response.body()) {
            // A cancelled box is marked unsent with the server's message, and onAfterDelete runs
            // for it.
            if (bill.INFO.YN_APPLY) {
                DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
                onDefault().onAfterDelete(context, bill.DT_BILL, bill.CD_BILL);
            } else {
                failed = true;
            }
        }
        // When any box failed, the dialog lists every returned box, green for cancelled and red
        // for refused, and the method returns false.
        if (failed) {
            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL)
                        .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
                        .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
                for (Bill<Info_Apply> bill : response.body()) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                    if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
                    else row.setErrorBackgroundColor();
                }
            }).setTitle(R.string.dlg_title_delete_result).removeNegativeButton().show();
        }
        return !failed;
    }
    // endregion
}
