package com.ixmenex.common.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.Collection;

/**
 * Registration work kept locally as bills numbered per day (local sequence): the date (dv_bill),
 * the bill (et_bill; its button lists the day's bills), the read products (countView, listView)
 * and the clear / save / delete / close buttons. A new bill is the day's next number
 * (getMaster(null)); the subclass says what a bill holds and how it is saved.
 * The subclass layout (@LayoutById) holds these four views beside its own.
 */
public abstract class AbstRegistForm_By_LocalSeq<T> extends AbstAnnotationSubMenuFragment implements ConfirmCloseable {
    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.countView) protected UsCountView mCountView;
    @ViewById(R.id.listView) protected UsListView mListView;

    protected ProductList<T> mProductList = new ProductList<>();
    private boolean mIsTrans;

    /** The bills of the date in the bill list (isTrans: null = all). */
    protected abstract SelectExecuter.RetArray getMasterList(UsDlgListView dlgListView, UsDateView dateView, Boolean isTrans);

    /** The bill of mDvBill's date; null asks for the next new one (DS_BILL "(NEW)"). */
    protected abstract SelectExecuter.RetObject getMaster(String billNum);

    protected abstract SelectExecuter.RetArray getDetail(String billNum);

    /** The bill was found: show it; hasMaster means it is a saved bill and detail holds its rows. */
    protected abstract void onSearchBillMasterExist(JsonObject master, boolean hasMaster, JsonArray detail, TpWork tpWork, JsonArray tpWorkList);

    protected abstract void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter);

    protected abstract void onBillPopupDisplay(Context context, Row row, JsonElement element);

    /** Validates and writes the bill; false leaves it on screen. */
    protected abstract boolean onSave();

    /** Deletes the shown bill. */
    protected abstract boolean onDelete();

    /** The saved targets of a bill, or null when the work keeps none. */
    protected SelectExecuter.RetArray getTargetDetail(JsonObject master, String cdProd, String cdColor, String cdSize) {
        return null;
    }

    protected void onSearchBillTargetExist(JsonObject master, JsonArray target) {
    }

    /** false skips the check that something was read before saving. */
    protected boolean onSaveValidate() {
        return true;
    }

    /** The title of the quantity column of the bill list. */
    protected int getPopupQtInspRes() {
        return R.string.common_qt_insp;
    }

    /** The form is shown: a new bill of today is opened. */
    protected void onStartView() {
        searchBill(null, null);
    }

    @Override
    public Collection<?> getCollection() {
        return mProductList;
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onStartView();
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        setBottomButtonToClear(() -> mProductList.size() > 0);
        setBottomButton(R.string.btn_save, v -> {
            if (mEtBill.getCDS() == null || onSaveValidate() && mProductList.sizeOfQty() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else if (mIsTrans) {
                UsToast.show(root, R.string.msg_can_not_save_transed_work);
            } else {
                UsDlgSimple.build(root, () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return onSave();
                    }

                    @Override
                    protected void onPostExecute(Boolean saved) {
                        if (saved != null && saved) {
                            UsToast.show(root, R.string.msg_save_success);
                            clear();
                            searchBill(null, null);
                        } else {
                            mListView.reDraw();
                        }
                    }
                })).setMsg(R.string.msg_confirm_save).setNegativeButton().show();
            }
        });
        setBottomButton(R.string.btn_delete, v -> {
            if (mEtBill.getCDS() == null) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }
            UsDlgSimple.build(root, () -> {
                if (onDelete()) {
                    UsToast.show(root, R.string.msg_deleted);
                    clear();
                    searchBill(null, null);
                }
            }).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
        });
        setBottomButtonToClose(mProductList);
        setScannerStatusView(mCountView);

        mEtBill.setOnButtonClickListener(v -> popupBillList());
        // Another date starts a new bill of that date.
        mDvBill.setOnDateSelectedListener((type, before, selected) -> DefStaticDlg.confirm(root,
                getString(R.string.msg_working_data_exist_confirm_search, selected), () -> mProductList.size() != 0,
                (context, confirmed) -> {
                    clear();
                    searchBill(null, null);
                }, context -> mDvBill.setDate(before)));
    }

    @Override
    protected void onCustomerDepartChanged() {
        onClearButtonClick();
    }

    /** The clear button (or another customer): a new bill. */
    protected void onClearButtonClick() {
        clear();
        searchBill(null, null);
    }

    @Override
    protected void clear() {
        ScannerHelper.Clear();
        mProductList.clear();
        mListView.clear();
        mCountView.clear();
        mEtBill.setCDS(null);
        mIsTrans = false;
        mDvBill.setEnabled(true);
        mEtBill.setButtonEnabled(true);
    }

    /** Products were read (or a saved bill loaded): the date and the bill stay. */
    protected void lockWorkingState() {
        mDvBill.setEnabled(false);
        mEtBill.setButtonEnabled(false);
    }

    /**
     * Loads the bill billNum of mDvBill's date (null: a new one), then runs after (may be null).
     */
    protected void searchBill(String billNum, Runnable after) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            JsonArray mDetail = new JsonArray(), mTarget;

            @Override
            public JsonObject doInBackground() {
                JsonObject master = getMaster(billNum).execute();
                if (master != null && billNum != null) {
                    mDetail = getDetail(billNum).execute();
                    SelectExecuter.RetArray target = getTargetDetail(master, DefRest.getString(master, "CD_STYLE"),
                            DefRest.getString(master, "CD_COLOR"), DefRest.getString(master, "CD_SIZE"));
                    if (target != null) mTarget = target.execute();
                }
                return master;
            }

            @Override
            protected void onPostExecute(JsonObject master) {
                if (master == null) {
                    UsToast.show(root, R.string.msg_empty_found);
                } else {
                    clear();
                    mIsTrans = "Y".equals(DefRest.getString(master, "YN_TRANS"));
                    onSearchBillMasterExist(master, billNum != null, mDetail, null, null);
                    if (mTarget != null && mTarget.size() > 0) onSearchBillTargetExist(master, mTarget);
                    mListView.reDraw();
                    if (billNum != null) lockWorkingState();
                }
                if (after != null) after.run();
            }
        });
    }

    /** The bills of a date; a long press or OK opens the chosen one. */
    private void popupBillList() {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView mDv;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                mDv = dialog.addView(UsDateView.class);
                mDv.setTitle(R.string.common_dt);
                mDv.setDate(mDvBill.getDateText());
                mDv.setOnDateSelectedListener((type, before, selected) -> load(dialog, listView));
                listView.setAdapter(adapter -> {
                    adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setWidth(70).setTitleRes(R.string.common_work_num)
                            .setReplace(new TextProperties.OnReplaceListener.LocalSeq()));
                    onBillPopupAdapterInitialize(root, adapter);
                    adapter.addHeader(DefHeader.QTY, getPopupQtInspRes())
                            .addHeader(DefHeader.YN_TRANS)
                            .setOnRowLongClickListener(row -> {
                                listView.setSelectedRow(row);
                                onPositiveBtnClick(listView);
                                dialog.dismiss();
                                return true;
                            })
                            .isSelectRow(true)
                            .isHaveFooter(true);
                });
                load(dialog, listView);
            }

            private void load(UsDlgListView dialog, UsListView listView) {
                listView.clear();
                for (JsonElement e : getMasterList(dialog, mDv, null).execute()) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
                    row.cell(DefHeader.QTY).setIntText(DefRest.getInt(e, "QTY"));
                    row.cell(DefHeader.YN_TRANS).setText(e, "YN_TRANS");
                    onBillPopupDisplay(root, row, e);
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
                String billNum = row.cell(DefHeader.CD_BILL).getText();
                DefStaticDlg.confirm(root, getString(R.string.msg_working_data_exist_confirm_search, billNum), () -> mProductList.size() != 0,
                        (context, confirmed) -> {
                            mDvBill.setDate(mDv.getDateText());
                            searchBill(billNum, null);
                        }, context -> {
                        });
            }
        }).setTitle(R.string.common_work_num).show();
    }
}
