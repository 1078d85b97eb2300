/*
 * Screen for recording a repair job against a scanned barcode: a scan fetches an AsBill over REST,
 * and setBill spreads it into read-only fields, a repair-company picker and three repair-type
 * slots. The user picks a company and up to three repair types through search dialogs backed by
 * StaticQueryService queries. save() checks the slots, writes them back into mCurrentBill.DET and
 * posts the bill, then reloads the same barcode. mCurrentBill, isModified and the three
 * AsDetViewHolder slots are shared by every handler. setBill is the single place that decides what
 * is editable, so each path that loads or clears data goes through it.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.Direction;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.OnExecuteReturnableCallback;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.AsBill;
import com.ixmenex.k2korea.webservice.model.AsDet;
import com.ixmenex.k2korea.webservice.model.AsType;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@LayoutById(R.layout.form_cs_as_regist)
public class Form_Cs_AsRegist extends AbstAnnotationSubMenuFragment {

    /**
     * Bound from the layout by the ViewById annotation; setBill fills these from the bill and
     * blanks them when the bill is null.
     */
    @ViewById(R.id.et_asBarcode)    UsEditText mEtAsBarcode;
    @ViewById(R.id.et_sale)         UsEditText mEtSale;
    @ViewById(R.id.et_asShop)       UsEditText mEtAsShop;
    @ViewById(R.id.et_customer)     UsEditText mEtCustomer;
    @ViewById(R.id.et_factory)      UsEditText mEtFactory;
    @ViewById(R.id.et_styleCode)    UsEditText mEtStyleCode;
    @ViewById(R.id.et_styleName)    UsEditText mEtStyleName;
    @ViewById(R.id.et_asBill)       UsEditText mEtAsBill;
    @ViewById(R.id.et_step)         UsEditText mEtStep;
    @ViewById(R.id.et_asCustomer)   UsEditText mEtAsCustomer;
    @ViewById(R.id.cb_coupon)       CheckBox mCbCoupon;
    @ViewById(R.id.cb_send)         CheckBox mCbSend;

    /**
     * Set by every text, spinner and checkbox listener and cleared at the end of setBill;
     * onScannerBarcode asks for confirmation before a new scan replaces edits while it is true.
     */
    boolean isModified;
    /**
     * Kept so setBill can enable the send button only for a saveable bill.
     */
    Button mBtnSave;
    /**
     * Exactly three slots in screen order; a slot's index plus one becomes the detail's NO_SEQ on
     * save, and index i shows bill.DET.get(i).
     */
    UsList<AsDetViewHolder> mAsDetViewHolderList;
    /**
     * Null while nothing is loaded; the company and type search buttons are enabled only for a
     * saveable bill, so the dialogs that read this field run with it set.
     */
    AsBill mCurrentBill;
    /**
     * Company used in the last successful save, offered as the default for the next bill that has
     * no company of its own; cleared by onCustomerDepartChanged.
     */
    CDS mCurrentSavedCDS;
    /**
     * Payment choices for every slot's spinner: code "N" for paid and "Y" for free, the codes that
     * setAsType and the coupon rule select by.
     */
    UsList<CDS> tpAsPayList;


    @Override
    public final boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // Configures the scanner with this menu's option and the project's default filter before
        // continuous reading is switched on.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        // Continuous reading is always turned on here, whatever isFirst is.
        ScannerHelper.SetContinousReading(true);
        return true;
    };

    @Override
    protected  void onAfterViews(View rootView) {
        super.onAfterViews(rootView);
        // Clearing asks for confirmation only when a barcode is shown, since an empty screen has
        // nothing to lose.
        setBottomButton(R.string.btn_clear, bttn -> {
            if(!StringUtils.isEmpty(mEtAsBarcode.getText())) {
                UsDlgSimple.build(root, this::onCustomerDepartChanged). setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            } else {
                onCustomerDepartChanged();
            }
        });
        // Transmitting always asks first; save() then runs its own validation before anything is
        // posted.
        mBtnSave = setBottomButton(R.string.btn_trans, bttn -> {
            UsDlgSimple.build(root, () -> {
                save();
            }).setMsg(R.string.msg_confirm_trans).setNegativeButton().show();
        });
        // Closing returns to the initial fragment, again confirming only when a bill is on screen.
        setBottomButton(R.string.btn_close, bttn -> {
            if(!StringUtils.isEmpty(mEtAsBarcode.getText())) {
                UsDlgSimple.build(root, () -> {
                    root.replaceInitFragment();
                }).setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });

        mEtAsCustomer.addTextChangedListener(onTextChangedListener);
        // The company search dialog opens with a list and an input box; confirming a row,
        // long-pressing a row, or choosing with the positive button all end in setAsCustomer.
        mEtAsCustomer.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bttn) {
                UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                    UsEditText etInput;

                    @Override
                    public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                        listView.setAdapter(adapter ->
                                adapter.addHeader(DefHeader.TEMP0,
                                        Properties.build(R.string.form_cs_as_regist_as_customer, 30).setVisible(false))
                                        .addHeader(DefHeader.TEMP1,
                                                TextProperties.build(R.string.form_cs_as_regist_as_customer, 150).setGravity(Gravity.START)
                                                        .setAffixHeader(Direction.FRONT, DefHeader.TEMP0, " : "))
                                        .setOnRowLongClickListener(r -> {
                                            dlg.dismiss();
                                            setAsCustomer((CDS) r.getTag());
                                            return true;
                                        })
                                        .isSelectRow(true));

                        etInput = dlg.addView(UsEditText.class);
                        etInput.useSideButton(true);
                        etInput.setTitle(R.string.form_cs_as_regist_as_customer);
                        // Enter in the input box runs the same search as its side button.
                        etInput.setOnKeyEnterDownListener(txt -> {
                            etInput.performButtonClick();
                        });
                        etInput.setAllCaps(true);
                        etInput.setOnButtonClickListener(button -> {
                            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    // The list is emptied before each search so results never mix
                                    // with those of the previous query.
                                    listView.clear();
                                }

                                @Override
                                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                                    // When the loaded bill has no item code, every matching
                                    // company is searched; otherwise only companies tied to that
                                    // item. Each JSON row becomes a CDS keyed by CD_ASCUSTOMER and
                                    // DS_ASCUSTOMER, with the code in a hidden column and shown as
                                    // a prefix of the name.
                                    for(JsonElement jsn : ( StringUtils.isEmpty(mCurrentBill.CD_ITEM) ?
                                            StaticQueryService.CS_AS_REGIST.searchAsCustomer(etInput.getText()) :
                                            StaticQueryService.CS_AS_REGIST.searchAsCustomerByItem(mCurrentBill.CD_ITEM, etInput.getText())
                                            ).execute() ) {
                                        Row r = listView.newRow();
                                        CDS cds = new CDS(jsn, "CD_ASCUSTOMER", "DS_ASCUSTOMER");
                                        r.setTag(cds);
                                        r.cell(DefHeader.TEMP0).setText(cds.getCode());
                                        r.cell(DefHeader.TEMP1).setText(cds.getDisplay());
                                    }

                                    // True only when at least one row was added, which tells
                                    // onPostExecute whether to refresh the list or show the
                                    // not-found toast.
                                    return listView.rows().size() != 0;
                                }

                                @Override
                                protected void onPostExecute(Boolean isOk) {
                                    // A null result skips both the refresh and the toast.
                                    if(isOk != null) {
                                        if(isOk) {
                                            listView.notifyDataSetChanged();
                                        } else {
                                            UsToast.show(root, R.string.msg_empty_found);
                                        }
                                    }
                                }
                            });
                        });
                    }

                    @Override
                    public void onShowingDailog(AlertDialog dlg, Button positiveBtn, Button negativeBtn) {
                        // Runs a search as soon as the dialog shows, with the input still empty,
                        // so the list starts filled.
                        etInput.performButtonClick();
                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        if(listView.getSelectedRow() != null) {
                            setAsCustomer((CDS) listView.getSelectedRow().getTag());
                        } else {
                            UsToast.show(root, R.string.msg_no_selected);
                        }
                    }

                    // Sets the company first, then checks in the background that every repair type
                    // already in the slots is allowed for it, warning about the ones that are not.
                    private void setAsCustomer(CDS cds) {
                        mEtAsCustomer.setCDS(cds);
                        UsAsync.execute(root, new OnExecuteReturnableCallback() {
                            @Override
                            public Object doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                // 입력된 수선유형의 코드를 가져온다
                                String s1, s2, s3;
                                s1 = (mAsDetViewHolderList.get(0).mEtTpAs.getCDS() != null) ? mAsDetViewHolderList.get(0).mEtTpAs.getCDS().getCode() : null;
                                s2 = (mAsDetViewHolderList.get(1).mEtTpAs.getCDS() != null) ? mAsDetViewHolderList.get(1).mEtTpAs.getCDS().getCode() : null;
                                s3 = (mAsDetViewHolderList.get(2).mEtTpAs.getCDS() != null) ? mAsDetViewHolderList.get(2).mEtTpAs.getCDS().getCode() : null;
                                // A flag starts true when its slot is empty, so only filled slots
                                // need a match. Example: slots hold A, empty, C and the company
                                // allows A and B. Then g1 becomes true at A, g2 was already true,
                                // and g3 stays false, so only type 3 is warned about.
                                boolean g1 = (s1 == null), g2 = (s2 == null), g3 = (s3 == null);

                                // 거래처의 수선타입을 체크한다
                                if(g1 && g2 && g3) return null;
                                // No search text is passed as the filter here, so all of the
                                // company's types are checked.
                                for(JsonElement jsn : StaticQueryService.CS_AS_REGIST.getAllAsTypeByAsCust(mEtAsCustomer.getCDS().getCode(),
                                        mEtSale.getCDS().getCode(), mCurrentBill != null ? mCurrentBill.CD_ITEM : null, "" )
                                        .execute() )
                                {
                                    AsType at = new AsType(jsn);
                                    // Each flag is only tested until it turns true, and the loop
                                    // stops early once all three are true.
                                    if(!g1) g1 |= (at.getCode().equals(s1));
                                    if(!g2) g2 |= (at.getCode().equals(s2));
                                    if(!g3) g3 |= (at.getCode().equals(s3));

                                    // 모두 체크되었다면 종료
                                    if(g1 && g2 && g3) return null;
                                }

                                // Each slot still unmatched after the whole list adds one line
                                // naming its type's display text to a single message dialog.
                                StringBuilder warnBuilder = new StringBuilder();
                                if(!g1) warnBuilder.append("유형 1 : ").append(mAsDetViewHolderList.get(0).mEtTpAs.getCDS().getDisplay()).append(" 은 선택불가 수선유형입니다.");
                                if(!g2) warnBuilder.append("\n유형 2 : ").append(mAsDetViewHolderList.get(1).mEtTpAs.getCDS().getDisplay()).append(" 은 선택불가 수선유형입니다.");
                                if(!g3) warnBuilder.append("\n유형 3 : ").append(mAsDetViewHolderList.get(2).mEtTpAs.getCDS().getDisplay()).append(" 은 선택불가 수선유형입니다.");
                                UsDlgSimple.build(root).setMsg(warnBuilder.toString()).show();
                                return null;
                            }

                        });
                    }
                }).listenScanner().setTitle("AS 업체 " + root.getString(R.string.common_search)).show();
            }
        });

        // Toggling the send checkbox counts as an edit.
        mCbSend.setOnCheckedChangeListener((b, isOn) -> {
            isModified = true;
        });

        // Must be built before the slots below, because each AsDetViewHolder constructor adds this
        // list to its spinner.
        tpAsPayList = new UsList<>(list -> {
            list.add(new CDS("N", root.getString(R.string.form_cs_as_regist_for_cost)));
            list.add(new CDS("Y", root.getString(R.string.form_cs_as_regist_for_free)));
        });


        // Each slot gets its own set of view ids; slot 3's spinner id is what setAsType uses to
        // exempt that slot from the coupon rule.
        mAsDetViewHolderList = new UsList<>(list -> {
            list.add(new AsDetViewHolder(rootView, R.id.et_tpAs1, R.id.et_amAs1, R.id.et_amOutCost1, R.id.et_qtAs1, R.id.spn_tpAsPay1, R.id.btn_delete1) );
            list.add(new AsDetViewHolder(rootView, R.id.et_tpAs2, R.id.et_amAs2, R.id.et_amOutCost2, R.id.et_qtAs2, R.id.spn_tpAsPay2, R.id.btn_delete2) );
            list.add(new AsDetViewHolder(rootView, R.id.et_tpAs3, R.id.et_amAs3, R.id.et_amOutCost3, R.id.et_qtAs3, R.id.spn_tpAsPay3, R.id.btn_delete3) );
        });

        // Starts with an empty, non-saveable screen; this needs mBtnSave and the slot list to be
        // assigned above it.
        setBill(null);
    }

    private void save() {
        // The first lambda returns the message for the first rule that fails, or null when all
        // pass. The second builds and posts the bill, and the third handles the server's reply.
        UsToast.showIfErrorOrExecuteRest(root, context -> {
            // At least one slot must hold a repair type.
            if(mAsDetViewHolderList.all(i -> (i.mEtTpAs.getCDS() == null) )) return "수선유형은 최소 1개 입력해야 합니다.";
            // With a free coupon, filling slot 3 also requires slots 1 and 2.
            if(mCurrentBill.YN_COUPON && (mAsDetViewHolderList.get(2).mEtTpAs.getCDS() != null) &&
                    ( mAsDetViewHolderList.get(0).mEtTpAs.getCDS() == null || mAsDetViewHolderList.get(1).mEtTpAs.getCDS() == null) ) {
                return "무상쿠폰이 적용되어 있을때 수선유형3을 입력했으면\n수선유형1,2번도 입력해야 합니다.";
            };
            // Slots must be filled in order: slot 2 needs slot 1, and slot 3 needs both 1 and 2.
            if( ((mAsDetViewHolderList.get(1).mEtTpAs.getCDS() != null) && mAsDetViewHolderList.get(0).mEtTpAs.getCDS() == null) ||
                    ((mAsDetViewHolderList.get(2).mEtTpAs.getCDS() != null) && ( mAsDetViewHolderList.get(0).mEtTpAs.getCDS() == null || mAsDetViewHolderList.get(1).mEtTpAs.getCDS() == null)) ) {
                return "수선유형은 순서대로 입력해야 합니다.";
            };

            // Counts every filled slot whose type code also appears in another slot, so a single
            // pair gives 2; any count above zero rejects the save.
            int cnt = 0;
            for(AsDetViewHolder source : mAsDetViewHolderList) {
                if(source.mEtTpAs.getCDS() != null) {
                    AsDetViewHolder temp = mAsDetViewHolderList.find(i -> {
                        return i != source && (i.mEtTpAs.getCDS() != null) &&
                                StringUtils.equals(i.mEtTpAs.getCDS().getCode(), source.mEtTpAs.getCDS().getCode());
                    });
                    if(temp != null) ++cnt;
                }
            }
            if(cnt > 0) return "동일한 수선유형이 존재합니다.";

            return null;
        }, () -> {
            // Copies the chosen company and the send flag into the bill, then rebuilds DET from
            // scratch so removed slots do not survive from the loaded bill.
            mCurrentBill.CD_ASCOMP = (mEtAsCustomer.getCDS() != null) ? mEtAsCustomer.getCDS().getCode() : null;
            mCurrentBill.DS_ASCOMP = (mEtAsCustomer.getCDS() != null) ? mEtAsCustomer.getCDS().getDisplay() : null;
            mCurrentBill.YN_SEND = mCbSend.isChecked();
            mCurrentBill.DET.clear();
            for(AsDetViewHolder holder : mAsDetViewHolderList) {
                if(holder.mEtTpAs.getCDS() != null) {
                    AsDet det = new AsDet();
                    det.CD_ASTYPE = holder.mEtTpAs.getCDS().getCode();
                    det.DS_ASTYPE = holder.mEtTpAs.getCDS().getDisplay();
                    // Amount, outside cost and quantity are parsed from the text fields through
                    // UsCommon.tryParseInt.
                    det.AM_AS = UsCommon.tryParseInt(holder.mEtAmAs.getText());
                    det.AM_OUTCOST = UsCommon.tryParseInt(holder.mEtAmOutCost.getText());
                    det.QT_AS = UsCommon.tryParseInt(holder.mEtQtAs.getText());
                    det.TP_ASPAY = (holder.mSpnTpAsPay.getSelectedCDS() != null) ? holder.mSpnTpAsPay.getSelectedCDS().getCode() : null;
                    // The order rule above keeps filled slots contiguous, so sequence numbers run
                    // 1 to n without gaps.
                    det.NO_SEQ = mAsDetViewHolderList.indexOf(holder) + 1;
                    mCurrentBill.DET.add(det);
                }
            }

            return Rest.USUNG_CS.as_postTrans(mCurrentBill).execute();
        }, (context) -> {
            // The reply is shown as a toast.
            UsToast.show(root, context);

            // The barcode and company are kept before clearing, so the saved bill is fetched again
            // and shown with the same company preselected. isModified is false after
            // setBill(null), so the reload needs no confirmation.
            String barcode = mCurrentBill.CD_BARCODE;
            mCurrentSavedCDS = mEtAsCustomer.getCDS();
            setBill(null);
            onScannerBarcode(barcode);
        });
    }

    @Override
    protected void restoreState(JsonObject savedState) { }

    @Override
    protected boolean saveState(JsonObject savedState) { return false; }

    @Override
    protected void onCustomerDepartChanged() {
        setBill(null);
        mCurrentSavedCDS = null;
    }

    /**
     * The bill becomes editable only when it exists and YN_SAVEABLE is true; a null bill disables
     * everything and blanks every field.
     */
    protected void setBill(AsBill bill) {
        mCurrentBill = bill;

        boolean isSaveable = (bill != null) && bill.YN_SAVEABLE;
        mEtAsCustomer.setButtonEnabled(isSaveable);
        mCbSend.setEnabled(isSaveable);
        mBtnSave.setEnabled(isSaveable);
        for(int i = 0; i < mAsDetViewHolderList.size(); ++i) {
            // A slot's fields are editable only when the bill has a detail at that index. Its type
            // button follows isSaveable alone, which lets an empty slot be filled by picking a
            // type.
            boolean hasDet = (bill != null && bill.DET != null && bill.DET.size() > i);
            AsDetViewHolder holder = mAsDetViewHolderList.get(i);
            holder.setEnabled( isSaveable && hasDet );
            holder.mEtTpAs.setButtonEnabled(isSaveable);
            // The payment spinner stays locked on slots 1 and 2 of a coupon bill and is always
            // usable on slot 3. bill.YN_COUPON is read only after isSaveable has proved the bill
            // is not null.
            holder.mSpnTpAsPay.setEnabled( isSaveable && ( i == 2 || !bill.YN_COUPON ) );
            holder.setBill( hasDet ? bill.DET.get(i) : null );
        }

        if(bill != null) {
            mEtAsBarcode.setText(bill.CD_BARCODE);
            // A TP_SALE containing "1" or "2" gets a label: exactly "1" shows the pre-sale text
            // and anything else containing them shows the after-sale text. Other codes, such as
            // "X", are shown as they are, while the CDS keeps the raw code for the search queries.
            mEtSale.setCDS(new CDS(bill.TP_SALE,
                    StringUtils.containsAny(bill.TP_SALE, new CharSequence[]{"1", "2"}) ?
                            getString(bill.TP_SALE.equals("1") ? R.string.form_cs_as_regist_sale_pre : R.string.form_cs_as_regist_sale_after) :
                            bill.TP_SALE
            ));
            mEtAsShop.setText(bill.DS_SHOP);
            mEtCustomer.setText(bill.DS_CUSTOMER);
            mEtFactory.setText(bill.DS_SUPPLIER);
            mEtStyleCode.setText(bill.CD_STYLE);
            mEtStyleName.setText(bill.DS_STYLE);
            mEtAsBill.setText(bill.DS_BILL);
            mEtStep.setText(bill.TP_STEP);
            mCbCoupon.setChecked(bill.YN_COUPON);

            // Company priority: the bill's own CD_ASCOMP, then the company from the last save,
            // then none.
            if(!StringUtils.isEmpty(bill.CD_ASCOMP)) {
                mEtAsCustomer.setCDS(bill.CD_ASCOMP, bill.DS_ASCOMP);
            } else if(mCurrentSavedCDS != null) {
                mEtAsCustomer.setCDS(mCurrentSavedCDS);
            } else {
                mEtAsCustomer.setCDS(null);
            }
            mCbSend.setChecked(bill.YN_SEND);
        } else {
            mEtAsBarcode.setText("");
            mEtSale.setCDS(null);
            mEtAsShop.setText("");
            mEtCustomer.setText("");
            mEtFactory.setText("");
            mEtStyleCode.setText("");
            mEtStyleName.setText("");
            mEtAsBill.setText("");
            mEtStep.setText("");
            mCbCoupon.setChecked(false);
            mEtAsCustomer.setCDS(null);
            mCbSend.setChecked(false);
        }

        // Must run last, because the setText and setCDS calls above fire the text listeners, which
        // set the flag again.
        isModified = false;
    }

    public void searchBarcode(String barcode) {
        // A success beeps and shows the bill; a failure plays the fail sound and leaves the screen
        // unchanged.
        UsAsync.executeRest(root,
                Rest.USUNG_CS.as_getBill(barcode),
                (AsBill bill) -> {
                    setBill(bill);
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                },
                () -> {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Unsaved edits must be confirmed before a new scan replaces them; the barcode is passed
        // into the message.
        if(isModified) {
            UsDlgSimple.build(root, () -> {
                searchBarcode(barcode);
            }).setMsg(R.string.msg_working_data_exist_confirm_search_waybill, barcode).setNegativeButton().show();
        } else {
            searchBarcode(barcode);
        }
    }

    /**
     * One listener instance is shared by the company field and every slot field; as a field
     * initializer it is assigned before onAfterViews attaches it.
     */
    UsEditText.OnTextChangedListener onTextChangedListener = new UsEditText.OnTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            isModified = true;
        }
    };



    /**
     * Opens the repair-type search for one slot. It requires a company first and refuses to fill a
     * slot out of order, using the same order rule as save().
     */
    class OnSearchAsTypeClickListener implements View.OnClickListener {
        AsDetViewHolder mHolder;

        public OnSearchAsTypeClickListener(AsDetViewHolder m) {
            mHolder = m;
        }

        @Override
        public void onClick(View v) {
            if(mEtAsCustomer.getCDS() == null) {
                UsDlgSimple.build(root).setMsg("수선업체를 선택해주세요.").show();
                return;
            }

            if( (mAsDetViewHolderList.indexOf(mHolder) == 1 && mAsDetViewHolderList.get(0).mEtTpAs.getCDS() == null) ||
                    (mAsDetViewHolderList.indexOf(mHolder) == 2 && (mAsDetViewHolderList.get(0).mEtTpAs.getCDS() == null || mAsDetViewHolderList.get(1).mEtTpAs.getCDS() == null)) )
            {
                UsToast.show(root, "수선유형은 순서대로 입력해야 합니다.");
                return;
            }

            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                UsEditText etInput;

                @Override
                public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                    listView.setAdapter(adapter ->
                            adapter.addHeader(DefHeader.TEMP0,
                                    Properties.build(R.string.form_cs_as_regist_as_type, 30).setVisible(false))
                                    .addHeader(DefHeader.TEMP1,
                                            TextProperties.build(R.string.form_cs_as_regist_as_type, 150).setGravity(Gravity.START)
                                                    .setAffixHeader(Direction.FRONT, DefHeader.TEMP0, " : "))
                                    .setOnRowLongClickListener(r -> {
                                        dlg.dismiss();
                                        mHolder.setAsType((AsType) r.getTag());
                                        return true;
                                    })
                                    .isSelectRow(true));

                    etInput = dlg.addView(UsEditText.class);
                    etInput.useSideButton(true);
                    etInput.setTitle(R.string.form_cs_as_regist_as_type);
                    etInput.setOnKeyEnterDownListener(txt -> {
                        etInput.performButtonClick();
                    });
                    etInput.setAllCaps(true);
                    etInput.setOnButtonClickListener((bttn) -> {
                        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                listView.clear();
                            }

                            @Override
                            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                                // With a company chosen, the HQ types for that company are
                                // searched, passing the sale code, the item code and the bill's
                                // DT_RECV. Without a company, HQ types are searched by sale code
                                // and item only.
                                for (JsonElement jsn : (
                                        (mEtAsCustomer.getCDS() != null) ?
                                                StaticQueryService.CS_AS_REGIST.searchHqAsTypeByAsCust(mEtAsCustomer.getCDS().getCode(), mEtSale.getCDS().getCode(), mCurrentBill != null ? mCurrentBill.CD_ITEM : null, etInput.getText(), mCurrentBill != null ? mCurrentBill.DT_RECV : null ) :
                                                StaticQueryService.CS_AS_REGIST.searchHqAsType(mEtSale.getCDS().getCode(), mCurrentBill != null ? mCurrentBill.CD_ITEM : null, etInput.getText() )
                                ).execute()) {
                                    Row r = listView.newRow();
                                    AsType type = new AsType(jsn);
                                    r.setTag(type);
                                    r.cell(DefHeader.TEMP0).setText(type.getCode());
                                    r.cell(DefHeader.TEMP1).setText(type.getDisplay());
                                }

                                return listView.rows().size() != 0;
                            }

                            @Override
                            protected void onPostExecute(Boolean isOk) {
                                if (isOk != null) {
                                    if (isOk) {
                                        listView.notifyDataSetChanged();
                                    } else {
                                        UsToast.show(root, R.string.msg_empty_found);
                                    }
                                }
                            }
                        });
                    });
                }

                @Override
                public void onShowingDailog(AlertDialog dlg, Button positiveBtn, Button negativeBtn) {
                    // Fills the list at once with an empty search, as the company dialog does.
                    etInput.performButtonClick();
                }

                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    if (listView.getSelectedRow() != null) {
                        AsType type = (AsType) listView.getSelectedRow().getTag();

                        //  이미 선택된 수선유형인지 체크
                        if(mAsDetViewHolderList.findAll(i -> {
                            return i != mHolder && (i.mEtTpAs.getCDS() != null) && StringUtils.equals(i.mEtTpAs.getCDS().getCode(), type.getCode());
                        } ).size() > 0) {
                            UsToast.show(root, "이미 선택된 수선유형입니다.");
                            return;
                        }

                        mHolder.setAsType(type);
                    } else {
                        UsToast.show(root, R.string.msg_no_selected);
                    }
                }
            }).listenScanner().setTitle(root.getString(R.string.form_cs_as_regist_as_type) + root.getString(R.string.common_search)).show();
        }
    }

    /**
     * Wraps one detail row of the form: type picker, amounts, quantity, payment spinner and delete
     * button. Every edit in the row marks the screen as modified.
     */
    class AsDetViewHolder {
        UsEditText mEtTpAs;
        UsEditText mEtAmAs;
        UsEditText mEtAmOutCost;
        UsEditText mEtQtAs;
        UsSpinner mSpnTpAsPay;
        UsButton mBtnDelete;

        public AsDetViewHolder(View v, int etTpAs, int etAmAs, int etAmOutCost, int etQtAs, int spnTpAsPay, int btnDelete) {
            mEtTpAs = (UsEditText) v.findViewById(etTpAs);
            mEtAmAs = (UsEditText) v.findViewById(etAmAs);
            mEtAmOutCost = (UsEditText) v.findViewById(etAmOutCost);
            mEtQtAs = (UsEditText) v.findViewById(etQtAs);
            mSpnTpAsPay = (UsSpinner) v.findViewById(spnTpAsPay);
            mBtnDelete = (UsButton) v.findViewById(btnDelete);

            // The type field's side button opens this slot's type search.
            mEtTpAs.setOnButtonClickListener(new OnSearchAsTypeClickListener(this));
            mEtTpAs.addTextChangedListener(onTextChangedListener);
            mEtAmAs.addTextChangedListener(onTextChangedListener);
            mEtAmOutCost.addTextChangedListener(onTextChangedListener);
            mEtQtAs.addTextChangedListener(onTextChangedListener);
            mSpnTpAsPay.setOnSpinnerListener(newCDS -> {
                isModified = true;
            });
            mSpnTpAsPay.addAll(tpAsPayList);

            // Delete disables the row but keeps its type button usable so a new type can be
            // chosen. The unqualified setBill call resolves to this holder's setBill(AsDet), so
            // only this slot is blanked, not the whole bill.
            mBtnDelete.setOnClickListener(bttn -> {
                setEnabled(false);
                mEtTpAs.setButtonEnabled(true);
                setBill(null);
            });
        }

        /**
         * Covers every control in the row, including the type button; setBill(AsBill) overrides
         * the type button afterwards.
         */
        public void setEnabled(boolean isEnabled) {
            mEtTpAs.setButtonEnabled(isEnabled);
            mEtAmAs.setEnabled(isEnabled);
            mEtAmOutCost.setEnabled(isEnabled);
            mEtQtAs.setEnabled(isEnabled);
            mSpnTpAsPay.setEnabled(isEnabled);
            mBtnDelete.setEnabled(isEnabled);
        }

        public void setBill(AsDet det) {
            if(det != null) {
                mEtTpAs.setCDS(det.CD_ASTYPE, det.DS_ASTYPE);
                // Numbers are shown through string concatenation, so a zero amount appears as "0"
                // rather than blank.
                mEtAmAs.setText("" + det.AM_AS);
                mEtAmOutCost.setText("" + det.AM_OUTCOST);
                mEtQtAs.setText("" + det.QT_AS);
                mSpnTpAsPay.setByCode(det.TP_ASPAY);
            } else {
                mEtTpAs.setCDS(null);
                mEtAmAs.setText("");
                mEtAmOutCost.setText("");
                mEtQtAs.setText("");
                // An empty row resets the spinner through setTempCds(null) instead of choosing a
                // code.
                mSpnTpAsPay.setTempCds(null);
            }
        }

        public void setAsType(AsType asType) {
            mEtTpAs.setCDS(asType);
            // Picking a type unlocks the row even when it had no detail before, as after a delete.
            setEnabled(true);

            // Slot 3 is recognised by its spinner's view id. On a coupon bill, slots 1 and 2 are
            // forced to free with zero amounts and a locked spinner.
            boolean forceUsCourse = (mSpnTpAsPay.getId() != R.id.spn_tpAsPay3) && mCurrentBill.YN_COUPON;
            if(forceUsCourse) {
                mSpnTpAsPay.setByCode("Y");
                mSpnTpAsPay.setEnabled(false);
                mEtAmAs.setText("0");
                mEtAmOutCost.setText("0");
            } else {
                // Otherwise the type's YN_FREE sets paid or free, and its default amount and
                // outside cost are copied in.
                mSpnTpAsPay.setByCode(asType.YN_FREE ? "Y" : "N");
                mSpnTpAsPay.setEnabled(true);

                mEtAmAs.setText("" + asType.AM_AS);
                mEtAmOutCost.setText("" + asType.AM_OUTCOST);
            }

            // Quantity defaults to 1 only when empty, so a quantity already entered survives a
            // change of type.
            if(mEtQtAs.isEmpty()) {
                mEtQtAs.setText("1");
            }
        }

    }

}
