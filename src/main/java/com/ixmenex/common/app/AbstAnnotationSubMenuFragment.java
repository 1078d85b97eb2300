package com.ixmenex.common.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.utils.UsAsync;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * A form described by annotations: its content is the @LayoutById layout, its @ViewById fields are
 * filled from it, and its bottom buttons are added in order.
 */
public abstract class AbstAnnotationSubMenuFragment extends AbstSubMenuFragment {
    private static final int[] BOTTOM_BUTTONS = {R.id.submenu_btn1, R.id.submenu_btn2, R.id.submenu_btn3, R.id.submenu_btn4, R.id.submenu_btn5};

    private int mBottomButtonCount;

    @Override
    public final View getContentView(LayoutInflater inflater) {
        View view = inflate(this, AbstAnnotationSubMenuFragment.class, inflater, null);
        mBottomButtonCount = 0;
        onAfterViews(view);
        return view;
    }

    /**
     * Inflates the @LayoutById layout of a form or page and fills the @ViewById fields of its
     * classes below base.
     */
    static View inflate(Object owner, Class<?> base, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(owner.getClass().getAnnotation(LayoutById.class).value(), parent, false);
        try {
            for (Class<?> cls = owner.getClass(); cls != base; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    ViewById viewById = field.getAnnotation(ViewById.class);
                    if (viewById != null) {
                        field.setAccessible(true);
                        field.set(owner, view.findViewById(viewById.value()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return view;
    }

    /**
     * The content view is inflated and the @ViewById fields are set.
     */
    protected void onAfterViews(View view) {
    }

    protected void clear() {
    }

    /**
     * Adds the next bottom button.
     */
    public Button setBottomButton(int titleRes, View.OnClickListener listener) {
        return setBtnTitle(BOTTOM_BUTTONS[mBottomButtonCount++], titleRes, listener);
    }

    /**
     * A clear button: asks first while isWorking is true, then resets the form
     * (onCustomerDepartChanged).
     */
    public View setBottomButtonToClear(Function.P0<Boolean> isWorking) {
        return setBottomButtonToClear(isWorking, null);
    }

    /**
     * As setBottomButtonToClear(isWorking), running afterClear after the reset.
     */
    public View setBottomButtonToClear(Function.P0<Boolean> isWorking, Runnable afterClear) {
        Runnable clear = () -> {
            onCustomerDepartChanged();
            if (afterClear != null) {
                afterClear.run();
            }
        };
        return setBottomButton(R.string.btn_clear, v -> {
            if (isWorking.apply()) {
                UsDlgSimple.build(root, clear::run).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            } else {
                clear.run();
            }
        });
    }

    /**
     * A close button: back to the start menu, asking first while working holds work.
     */
    public View setBottomButtonToClose(Collection<?> working) {
        return setBottomButton(R.string.btn_close, v -> DefStaticDlg.showConfirmClose(root, working,
                this instanceof DefStaticDlg.OnSave ? (DefStaticDlg.OnSave) this : null));
    }

    /**
     * A button sending several bills in one call: the validator's message (null: none) is shown
     * instead; else, after a confirmation when confirm, the call runs and its bills go to onResult.
     */
    @SuppressWarnings("unchecked")
    public <S> Button setBottomButtonWithMultiBill(int titleRes, Function.P1<Context, String> validator, UsAsync.OnCall<S> call,
                                                   Action.P2<Context, UsList<Bill<Info_TransProducts>>> onResult, boolean confirm) {
        Runnable send = () -> UsAsync.executeRest(root, call, result -> onResult.apply(root, (UsList<Bill<Info_TransProducts>>) result));
        return setBottomButton(titleRes, v -> UsToast.showIfError(root, validator, context -> {
            if (confirm) UsDlgSimple.build(root, send::run).setMsg(R.string.msg_confirm_save).setNegativeButton().show();
            else send.run();
            return true;
        }));
    }
}
