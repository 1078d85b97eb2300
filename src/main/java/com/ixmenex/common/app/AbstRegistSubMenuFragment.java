package com.ixmenex.common.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;

import java.util.List;

/**
 * A registration form: tags read into a product list under a bill (date and number), registered
 * on the server as a whole. The layout holds dv_bill, et_bill, countView and listView; a bill
 * number typed into et_bill is taken as scanned.
 */
public abstract class AbstRegistSubMenuFragment<T> extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.countView) protected UsCountView mCountView;
    @ViewById(R.id.listView) protected UsListView mListView;

    protected ProductList<T> mProductList = new ProductList<>();

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScannerStatusView(mCountView);
        mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
    }

    /**
     * A button whose call registers (or removes) the products on the server: the validator's
     * message (null: none) is shown instead; else, after a confirmation, the call runs. An applied
     * reply shows its message and resets the form; a refused one lists the refused products.
     */
    public Button setBottomButtonWithApplyProductCall(int titleRes, Function.P1<Context, String> validator,
                                                      UsAsync.OnCall<Apply<List<Ds_Product<Info_Remark>>>> call) {
        return setBottomButton(titleRes, v -> UsToast.showIfError(root, validator, context -> {
            UsDlgSimple.build(root, () -> UsAsync.executeRest(root, call, apply -> {
                StringBuilder message = new StringBuilder(apply.DS_MSG == null ? "" : apply.DS_MSG);
                if (apply.YN_APPLY) {
                    UsDlgSimple.build(root).setMsg(message.toString()).removeNegativeButton().show();
                    onCustomerDepartChanged();
                    return;
                }
                if (apply.INFO != null) {
                    for (Ds_Product<Info_Remark> product : apply.INFO) {
                        message.append('\n').append(product.DS_PRODUCT).append(" : ").append(product.INFO.DS_REMARK);
                    }
                }
                UsDlgSimple.build(root).setTitle(R.string.m_title_failed).setMsg(message.toString()).removeNegativeButton().show();
            })).setMsg(R.string.m_msg_confirm_button, getString(titleRes)).setNegativeButton().show();
            return true;
        }));
    }
}
