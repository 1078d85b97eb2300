/*
 * Binds one work-check row: maps the layout's views, copies the item's work name, result text and
 * two formatted quantities into TextViews, and routes clicks on the row and the expand icon to the
 * model. Each setter stores its variable, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears the flags under the object lock and updates only what
 * those bits require. The bits are 0x1 model, 0x2 item, 0x4 anotherComponent and 0x8 full
 * invalidation. Both click listeners share _internalCallbackOnClick, which reads the current
 * variables at click time rather than at bind time.
 */
package com.ixmenex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixmenex.R;

public class RecyclerWorkcheckItemBindingImpl extends RecyclerWorkcheckItemBinding implements com.ixmenex.generated.callback.OnClickListener.Listener {

    /**
     * The layout has no included layouts, so null is passed to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 6 to 10 are located by view id; slots 0 to 5 are the views that carry bound values
        // or listeners.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.divider1, 6);
        sViewsWithIds.put(R.id.layout_info, 7);
        sViewsWithIds.put(R.id.layout_not_trans, 8);
        sViewsWithIds.put(R.id.layout_trans, 9);
        sViewsWithIds.put(R.id.another_component, 10);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Both wrap this binding, with source id 1 for the row and 2 for the expand icon, so either
     * click lands in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Starts with every bit set so hasPendingBindings reports true even before invalidateAll
     * narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;

    public RecyclerWorkcheckItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the number of view slots, matching indices 0 to 10 read in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private RecyclerWorkcheckItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields, consistent with onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[10]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Tags used to find these views while mapping are cleared before setRootTag stores this
        // binding on the root.
        this.ivExpand.setTag(null);
        this.layoutMaster.setTag(null);
        this.tvDsResult.setTag(null);
        this.tvNotTrans.setTag(null);
        this.tvTrans.setTag(null);
        this.tvWorkName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.ixmenex.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.ixmenex.generated.callback.OnClickListener(this, 1);
        // Ensures the first executeBindings attaches the listeners and fills the text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x8 alone passes both the 0x8 test and the 0xa test
                // (0x8 & 0xa = 0x8), so listeners and text are both applied.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one left by a setter, means a rebind is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 3, 2 and 1 select model, item and anotherComponent; any other id returns false,
        // telling the caller the variable does not belong to this layout.
        boolean variableSet = true;
        if (3 == variableId) {
            setModel((com.ixmenex.common.form.Form_Def_Cmn_WorkCheck) variable);
        }
        else if (2 == variableId) {
            setItem((com.ixmenex.common.views.recycler.model.WorkCheckItem) variable);
        }
        else if (1 == variableId) {
            setAnotherComponent((android.view.View) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.ixmenex.common.form.Form_Def_Cmn_WorkCheck Model) {
        this.mModel = Model;
        synchronized(this) {
            // executeBindings never tests 0x1 on its own, since the model is only read when a
            // click happens; the bit still makes a pass pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.ixmenex.common.views.recycler.model.WorkCheckItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setAnotherComponent(@Nullable android.view.View AnotherComponent) {
        this.mAnotherComponent = AnotherComponent;
        synchronized(this) {
            // Like the model bit, 0x4 only makes a pass pending; the view is read at click time.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing inside the lock means a setter that races with this pass leaves
            // its bit for the next pass.
            mDirtyFlags = 0;
        }
        com.ixmenex.common.form.Form_Def_Cmn_WorkCheck model = mModel;
        java.lang.String itemQtTransToString = null;
        com.ixmenex.common.views.recycler.model.WorkCheckItem item = mItem;
        java.lang.String itemQtNotTransToString = null;
        android.view.View anotherComponent = mAnotherComponent;
        java.lang.String itemDsResult = null;
        java.lang.String itemDsWork = null;
        int itemQtNotTrans = 0;
        int itemQtTrans = 0;

        // 0xa covers item (0x2) or full invalidation (0x8); changing only the model or
        // anotherComponent skips the text work.
        if ((dirtyFlags & 0xaL) != 0) {



                // With a null item both strings stay null and both quantities stay 0, so the name
                // and result are emptied and the quantities show formatDecimal(0).
                if (item != null) {
                    // read item.dsWork
                    itemDsWork = item.getDsWork();
                    // read item.dsResult
                    itemDsResult = item.getDsResult();
                    // read item.qtNotTrans
                    itemQtNotTrans = item.getQtNotTrans();
                    // read item.qtTrans
                    itemQtTrans = item.getQtTrans();
                }


                // read DefCommon.formatDecimal(item.qtNotTrans)
                itemQtNotTransToString = com.ixmenex.common.utils.DefCommon.formatDecimal(itemQtNotTrans);
                // read DefCommon.formatDecimal(item.qtTrans)
                itemQtTransToString = com.ixmenex.common.utils.DefCommon.formatDecimal(itemQtTrans);
        }
        // Listeners are attached only on full invalidation, because they read the variables when
        // clicked and never need re-binding.
        if ((dirtyFlags & 0x8L) != 0) {

            this.ivExpand.setOnClickListener(mCallback2);
            this.layoutMaster.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // TextViewBindingAdapter.setText leaves a view alone when its text is already equal,
            // so unchanged rows avoid relayout.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDsResult, itemDsResult);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvNotTrans, itemQtNotTransToString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTrans, itemQtTransToString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWorkName, itemDsWork);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        com.ixmenex.common.form.Form_Def_Cmn_WorkCheck model = mModel;
        // item
        com.ixmenex.common.views.recycler.model.WorkCheckItem item = mItem;
        // anotherComponent
        android.view.View anotherComponent = mAnotherComponent;



        // Both sources call the same handler; the model gets the clicked view, which is how it can
        // tell the row from the expand icon.
        switch(sourceId) {
            case 1: {
                // model != null
                modelJavaLangObjectNull = (model) != (null);
                // With no model set, the click is ignored.
                if (modelJavaLangObjectNull) {


                    model.onItemClick(callbackArg_0, item, anotherComponent);
                }
                break;
            }
            case 2: {
                // model != null
                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {


                    model.onItemClick(callbackArg_0, item, anotherComponent);
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }
}
