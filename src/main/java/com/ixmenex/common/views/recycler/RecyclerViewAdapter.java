/*
 * Inflates one data-binding layout per item and binds each item together with one shared model
 * object. onBindViewHolder sets the same three variables every time and runs the bindings at once.
 * The list is read by position and size, and setDataSource can swap it for another.
 */
package com.ixmenex.common.views.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmenex.BR;
import com.ixmenex.R;

import java.util.List;

/**
 * A RecyclerView adapter over a data-binding layout: each item is bound as "item", the handler as
 * "model", and the layout's another_component view (the foldable detail) as "anotherComponent".
 */
public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding mBinding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }

    private final Context mContext;
    private final int mLayoutRes;
    private final Object mModel;
    /**
     * setDataSource replaces this list without notifying the adapter, so callers must notify after
     * swapping.
     */
    private List<T> mItems;

    public RecyclerViewAdapter(Context context, int layoutRes, List<T> items, Object model) {
        mContext = context;
        mLayoutRes = layoutRes;
        mItems = items;
        mModel = model;
    }

    public RecyclerViewAdapter<T> setDataSource(List<T> items) {
        mItems = items;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        return new ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(mContext), mLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mBinding.setVariable(BR.item, mItems.get(position));
        holder.mBinding.setVariable(BR.model, mModel);
        // The lookup searches the row's own view tree and gives null if the layout has no
        // another_component view.
        holder.mBinding.setVariable(BR.anotherComponent, holder.itemView.findViewById(R.id.another_component));
        // Bindings run now instead of on the next frame, so a recycled row does not briefly show
        // its previous item.
        holder.mBinding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
