/*
 * A page lets the user gather existing RFID UIDs and re-encode the matching physical tags. Typed
 * or scanned codes are checked, looked up over REST, and added as rows tagged with their UID. The
 * encoding button opens a dialog that takes the selected row through a chain of scanner callbacks:
 * tag write, then access password, then kill password, then lock. Each successful step starts the
 * next, and any failure marks the row as an error and re-enables the button. After a successful
 * lock, the page posts an encode history for the UID and moves to the next row that is not yet
 * done.
 */
package com.ixmenex.common.form;

import static com.ixmenex.common.form.DefHeader.DS_PROD_INFO;
import static com.ixmenex.common.form.DefHeader.TP_STATUS;
import static com.ixmenex.common.utils.DefSetting.TP_ACCESS;
import static com.ixmenex.common.utils.DefSetting.TP_KILL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

@Page(titleRes = R.string.common_rfid_re_encoding)
@LayoutById(R.layout.form_def_cmn_rfiduid_encode_exist)
public class Form_Def_Cmn_RfiduidEncode_Exist extends AbstPageFragment<Form_Def_Cmn_RfiduidEncode> {

    /**
     * Holds one row per looked-up code; a row's tag and its UID column carry the same UID string.
     */
    @ViewById(R.id.us_listView) UsListView mListView;
    @ViewById(R.id.et_rfid_code) UsEditText mEtRfidCode;

    /**
     * The scanner reads continuously and reports only tags it has not already seen, so a tag held
     * near the reader is not handled over and over.
     */
    @Override
    public boolean onInitializeScanner(boolean firstInitialize) {
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }
    @Override
    public AbstScanner.Filter usingFilter() {
        return ProjectManager.onScannerSettingListener().getDefaultFilter();
    }

    @Override
    public void onInitRootFragment() {
        // The clear button gets a condition that holds only while the list has more than one row.
        mRootFrag.setBottomButtonToClear(() -> mListView.rows().size() > 1);

        mRootFrag.setBottomButton(R.string.btn_encoding, view -> {
            // The selected row is captured when the button is pressed, and the dialog starts from
            // this row; the first lambda returns an error message, or null to let the second
            // lambda build the dialog.
            final Row selectedRow = mListView.getSelectedRow();
            UsToast.showIfError(root, context -> {
                if (selectedRow == null) return context.getString(R.string.msg_no_selected);

                return null;
            },context -> {
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                // These read-only fields show the row being encoded; reDrawTo fills them each time
                // the dialog moves to a row.
                final UsEditText etProductInfo = new UsEditText(context);
                etProductInfo.setTitleWeight(0.35f);
                etProductInfo.setReadOnly(true);
                etProductInfo.setTitle(DS_PROD_INFO.getTitleRes());

                final UsEditText etRfiduid = new UsEditText(context);
                etRfiduid.setTitleWeight(0.35f);
                etRfiduid.setTitle(R.string.common_tcp_port);
                etRfiduid.setTitle(DefHeader.CD_RFIDUID.getTitleRes());
                etRfiduid.setReadOnly(true);

                // Shows the outcome text of the last step and colours it red on failure or blue
                // after a successful lock.
                final TextView etResult = new TextView(context);
                etResult.setGravity(Gravity.CENTER);

                layout.addView(etProductInfo);
                layout.addView(etRfiduid);
                layout.addView(etResult);
                // Encoding sequence: write tag ID -> access password -> kill password -> lock
                UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {

                    // Assigned in onShowingDailog before the first reDrawTo call, which enables
                    // it, so that order has to be kept.
                    Button btnEncoding;
                    boolean encodingSuccess;

                    // Selects and scrolls to the row, shows its product info, stores its UID
                    // through setCDS with a shortened display form, clears the previous result and
                    // re-enables the button; used for the first row and when moving on after a
                    // lock.
                    private void reDrawTo(Row newSelectedRow) {
                        mListView.setSelectedAndSmoothScrollTo(newSelectedRow);
                        etProductInfo.setText(newSelectedRow.cell(DS_PROD_INFO).getText());
                        final String cdUid = newSelectedRow.cell(DefHeader.CD_RFIDUID).getText();
                        etRfiduid.setCDS(cdUid, OnRfidUidReplaceListener.replaceShortUid(cdUid));
                        etResult.setBackgroundColor(Color.TRANSPARENT);
                        etResult.setText("");
                        encodingSuccess = false;
                        btnEncoding.setEnabled(true);
                    }

                    // First step of the chain; on success it starts the access password write,
                    // whose result arrives in onTagWriteAccessPw. This handler returns true on
                    // both outcomes, while the later steps return false on failure.
                    @Override
                    public boolean onTagWrite(boolean success, String result) {
                        if (success) {
                            ScannerHelper.writeAccessPassword("00000000", TP_ACCESS);
                        } else {
                            final String msg = "WriteTagID : "+result;
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                            etResult.setText(msg);

                            // The failed row is found by comparing each row's tag with the UID
                            // code held in the dialog, which matches because onReadBarcode sets
                            // the tag to the same UID.
                            mListView.row(row -> StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag())).setErrorBackgroundColor();
                            btnEncoding.setEnabled(true);
                            mListView.notifyDataSetChanged();
                        }
                        return true;
                    }
                    // Second step; on success it writes the kill password, checked against the
                    // access password, and hands over to onTagWriteKillPw.
                    @Override
                    public boolean onTagWriteAccessPw(boolean success, String result) {
                        if (success) {
                            ScannerHelper.writeKillPassword(TP_ACCESS, TP_KILL);
                            return true;
                        } else {
                            final String msg = "WriteAccessPw : "+result;
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                            etResult.setText(msg);
                            mListView.row(row -> StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag())).setErrorBackgroundColor();
                            btnEncoding.setEnabled(true);
                            mListView.notifyDataSetChanged();
                            return false;
                        }
                    }

                    // Third step; on success it locks the tag with these two command values, using
                    // the access password, and ends in onTagLock.
                    @Override
                    public boolean onTagWriteKillPw(boolean success, String result) {
                        if (success) {
                            final String CMD_ACCESS = "0030", CMD_KILL = "0020";
                            ScannerHelper.tagLock(CMD_ACCESS, CMD_KILL, TP_ACCESS);
                            return true;
                        } else {
                            final String msg = "WriteKillPw : "+result;
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                            etResult.setText(msg);
                            mListView.row(row -> StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag())).setErrorBackgroundColor();
                            btnEncoding.setEnabled(true);
                            mListView.notifyDataSetChanged();
                            return false;
                        }
                    }
                    // Last step; the sound, colour and text reflect the lock result on both
                    // branches.
                    @Override
                    public boolean onTagLock(boolean success, String result) {
                        ScannerHelper.playSound(success ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        etResult.setBackgroundColor(success ? Color.parseColor("#a6c9ff") : Color.parseColor("#F25E5E"));
                        etResult.setText("Tag Lock : "+result);
                        if (success) {
                            btnEncoding.setEnabled(false);
                            // Here the row is found by its UID column rather than by its tag as in
                            // the earlier failure handlers; both hold the same UID.
                            final Row row = mListView.row(DefHeader.CD_RFIDUID, etRfiduid.getCDS().getCode());
                            row.setSuccessBackgroundColor();
                            // Records the encoding on the server; the success callback does
                            // nothing and a failure only plays the fail sound.
                            apply(etRfiduid.getCDS().getCode());
                            // Searches from the encoded row's index to the end of the list for the
                            // first row whose status is not SUCCESS, so earlier rows are never
                            // revisited. For example, after encoding index 1 of three rows,
                            // indices 1 and 2 are checked; if none qualifies, the button stays
                            // disabled and the fields keep the finished row.
                            final int idxOfSelectedRow = mListView.rows().indexOf(row);
                            for (int i=idxOfSelectedRow; i < mListView.rows().size(); i++) {
                                final Row tmpRow = mListView.rows().get(i);
                                if (tmpRow.getRowStatus() != Row.Status.SUCCESS) {
                                    btnEncoding.setEnabled(true);
                                    reDrawTo(tmpRow);
                                    break;
                                }
                            }
                            mListView.notifyDataSetChanged();
                            return true;
                        } else {
                            btnEncoding.setEnabled(true);
                            mListView.row(DefHeader.CD_RFIDUID, etRfiduid.getCDS().getCode()).setErrorBackgroundColor();
                            mListView.notifyDataSetChanged();
                            return false;
                        }
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        // Disabled while the chain runs so a second press cannot start an
                        // overlapping write; a failure handler or reDrawTo turns it back on.
                        btnEncoding.setEnabled(false);
                        // The data written is a fixed prefix followed by the UID code of the row
                        // shown in the dialog.
                        final String hexPw = "00000000", userMemory = "4000" + etRfiduid.getCDS().getCode();
                        ScannerHelper.WriteTag(hexPw, userMemory);
                    }
                    private void apply(String uid) {
                        UsAsync.executeRest(context, DefRest.RFIDUID_PUBLISH.postExistEncodeHistory(uid), v -> {}, () -> ScannerHelper.playSound(SoundHelper.Type.FAIL));
                    }
                    @Override
                    public void onShowingDailog(AlertDialog dialog, Button btnPositive, Button btnNegative) {
                        if (StringUtils.isBlank(TP_ACCESS)) {
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            UsToast.show(root, "Access Password is null. please retry");
                            dialog.dismiss();
                            return;
                        }
                        btnEncoding = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                        btnEncoding.setOnClickListener(v -> onPositiveBtnClick());
                        reDrawTo(selectedRow);
                    }
                }).setView(layout).removePositiveButton().setNeutralButton(R.string.btn_encoding).setNegativeButton().listenScanner().setGravity(Gravity.TOP)
                .setTitle(R.string.common_rfid_re_encoding).show();
                return true;
            });
        });
        // Closing asks for confirmation and receives the current rows.
        mRootFrag.setBottomButton(R.string.btn_close, view -> DefStaticDlg.showConfirmClose(root, mListView.rows(), null));
    }

    @Override
    protected void onAfterViews() {
        // The Enter key and the field's button both pass the text to onReadBarcode.
        mEtRfidCode.setOnKeyEnterDownListener(this::onReadBarcode);
        mEtRfidCode.setOnButtonClickListener(view -> onReadBarcode(mEtRfidCode.getText()));
        mListView.setAdapter(adapter -> {
            // The UID column is 100 wide and shows the shortened form; rows can be selected. A
            // status column is added only when the configured company code matches one value, and
            // onReadBarcode fills it under the same check.
            adapter.addHeader(DS_PROD_INFO).addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setWidth(100).setReplace(new OnRfidUidReplaceListener())).isSelectRow(true);
            if (StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA")) {
                adapter.addHeader(TP_STATUS);
            }
        });
    }

    @Override
    protected void clear() {
        mEtRfidCode.setText("");
        mListView.clear();
    }
    @Override
    public void onReadBarcode(String text) {
        // The input is cleared before validation, so the field is empty for the next scan even
        // when the code is rejected.
        mEtRfidCode.setText("");
        UsToast.showIfErrorOrExecuteRest(root,
                context -> {
                    // Only 12- or 24-character codes pass, and a code already present in the UID
                    // column is refused; in both cases no REST call is made.
                    if (!(text.length() == 12 || text.length() == 24))
                        return context.getString(R.string.msg_input_it, getString(R.string.cmn_digit_it, 12));

                    if (mListView.row(DefHeader.CD_RFIDUID, text) != null)
                        return context.getString(R.string.msg_error_already_exist_serial, text);

                    return null;
                },
                DefRest.RFIDUID_PUBLISH.getRfidcodeByBarcode(text), productDto -> {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);

                    final Row newRow = mListView.newRow();
                    newRow.cell(DefHeader.CD_RFIDUID).setText(productDto.INFO.CD_UID);
                    if (StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA")) {
                        // For that company, the product text is split at colons; for example,
                        // "ABC:READY" puts ABC in product info and READY in status.
                        newRow.cell(DS_PROD_INFO).setText(productDto.DS_PRODUCT.split(":")[0]);
                        newRow.cell(TP_STATUS).setText(productDto.DS_PRODUCT.split(":")[1]);
                    } else {
                        newRow.cell(DS_PROD_INFO).setText(productDto.DS_PRODUCT);
                    }
                    newRow.setTag(productDto.INFO.CD_UID);
                    mListView.notifyDataSetChanged();
                },
                () -> ScannerHelper.playSound(SoundHelper.Type.FAIL)
        );
    }

}
