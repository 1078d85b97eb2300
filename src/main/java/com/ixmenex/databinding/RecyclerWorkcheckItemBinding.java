/*
 * Holds typed references to the views of the recycler_workcheck_item layout and three bindable
 * variables: a WorkCheckItem, a Form_Def_Cmn_WorkCheck model and a View. The setters are abstract
 * and left to a concrete subclass. The static inflate and bind methods all route through
 * ViewDataBinding with that one layout id, using the default DataBindingComponent when none is
 * given. Callers obtain an instance from these factories, then set the variables, and the getters
 * return the last stored values.
 */
package com.ixmenex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixmenex.R;
import com.ixmenex.common.form.Form_Def_Cmn_WorkCheck;
import com.ixmenex.common.views.recycler.model.WorkCheckItem;

public abstract class RecyclerWorkcheckItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout anotherComponent;

  @NonNull
  public final View divider1;

  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final LinearLayout layoutMaster;

  @NonNull
  public final LinearLayout layoutNotTrans;

  @NonNull
  public final LinearLayout layoutTrans;

  @NonNull
  public final TextView tvDsResult;

  @NonNull
  public final TextView tvNotTrans;

  @NonNull
  public final TextView tvTrans;

  @NonNull
  public final TextView tvWorkName;

  /**
   * Row data whose work name, result and quantities are displayed; stored by the subclass's
   * setItem.
   */
  @Bindable
  protected WorkCheckItem mItem;

  /**
   * Receives the row's clicks through onItemClick; stored by the subclass's setModel.
   */
  @Bindable
  protected Form_Def_Cmn_WorkCheck mModel;

  /**
   * Handed to the model together with the clicked view and the item on each click.
   */
  @Bindable
  protected View mAnotherComponent;

  /**
   * The subclass supplies each view from its mapped bindings array; _localFieldCount is forwarded
   * unchanged to ViewDataBinding.
   */
  protected RecyclerWorkcheckItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout anotherComponent, View divider1, ImageView ivExpand, LinearLayout layoutInfo,
      LinearLayout layoutMaster, LinearLayout layoutNotTrans, LinearLayout layoutTrans,
      TextView tvDsResult, TextView tvNotTrans, TextView tvTrans, TextView tvWorkName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.anotherComponent = anotherComponent;
    this.divider1 = divider1;
    this.ivExpand = ivExpand;
    this.layoutInfo = layoutInfo;
    this.layoutMaster = layoutMaster;
    this.layoutNotTrans = layoutNotTrans;
    this.layoutTrans = layoutTrans;
    this.tvDsResult = tvDsResult;
    this.tvNotTrans = tvNotTrans;
    this.tvTrans = tvTrans;
    this.tvWorkName = tvWorkName;
  }

  /**
   * Abstract so the concrete binding can mark its dirty flag and schedule a rebind alongside
   * storing the value.
   */
  public abstract void setItem(@Nullable WorkCheckItem item);

  @Nullable
  public WorkCheckItem getItem() {
    return mItem;
  }

  public abstract void setModel(@Nullable Form_Def_Cmn_WorkCheck model);

  @Nullable
  public Form_Def_Cmn_WorkCheck getModel() {
    return mModel;
  }

  public abstract void setAnotherComponent(@Nullable View anotherComponent);

  @Nullable
  public View getAnotherComponent() {
    return mAnotherComponent;
  }

  /**
   * With attachToRoot true, the inflated row is added to root; with false, root only supplies
   * layout params.
   */
  @NonNull
  public static RecyclerWorkcheckItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerWorkcheckItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The fixed layout id ties this binding type to recycler_workcheck_item, so callers cannot
    // inflate another layout into it.
    return ViewDataBinding.<RecyclerWorkcheckItemBinding>inflateInternal(inflater, R.layout.recycler_workcheck_item, root, attachToRoot, component);
  }

  @NonNull
  public static RecyclerWorkcheckItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated detached and its root layout params are not resolved
    // against a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerWorkcheckItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecyclerWorkcheckItemBinding>inflateInternal(inflater, R.layout.recycler_workcheck_item, null, false, component);
  }

  /**
   * For a view already inflated from this layout, such as a recycled row.
   */
  public static RecyclerWorkcheckItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerWorkcheckItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding class is created, so the cast only holds for views from
    // recycler_workcheck_item.
    return (RecyclerWorkcheckItemBinding)bind(component, view, R.layout.recycler_workcheck_item);
  }
}
