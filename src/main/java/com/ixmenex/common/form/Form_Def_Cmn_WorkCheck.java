/*
 * Lists the work types found in the last main menu and shows, for each, a count from that work's
 * local transmit status next to a server count of transmitted records for the selected date range.
 * onAfterViews builds one WorkCheckItem per qualifying work, and refresh then fills both counts on
 * a background task. update sends each work's bills for the range to the server, and apply
 * replaces every item with the result from its work. DT_FROM and DT_TO are shared by both
 * background tasks and track the date view. mItems is replaced as a whole by apply, so the adapter
 * is re-fed the new list after each update.
 */
package com.ixmenex.common.form;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Business;
import com.ixmenex.common.model.CheckOnlineWork;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.recycler.RecyclerViewAdapter;
import com.ixmenex.common.views.recycler.ToggleAnimation;
import com.ixmenex.common.views.recycler.UsItemDecoration;
import com.ixmenex.common.views.recycler.model.WorkCheckItem;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.layout_cmn_work_check)
public class Form_Def_Cmn_WorkCheck extends AbstAnnotationSubMenuFragment {

	@ViewById(R.id.dv_date) private UsDateView mDvDate;
	@ViewById(R.id.recyclerView) private RecyclerView mRecyclerView;
	@ViewById(R.id.swipeRefresh) private SwipeRefreshLayout mSwipeRefresh;
	/**
	 * Replaced wholesale by apply(), so any holder of the old list, the adapter included, must be
	 * handed the new one through setDataSource.
	 */
	private UsList<WorkCheckItem> mItems = new UsList<>();
	private RecyclerViewAdapter<WorkCheckItem> mAdapter;

	/**
	 * Current range ends; written by onCustomerDepartChanged and the date listener on the UI
	 * thread, read inside both background tasks.
	 */
	private String DT_FROM, DT_TO;

	/**
	 * Re-reads both ends from the date view; onAfterViews calls it once before the first refresh
	 * so the range is set before any query.
	 */
	@Override protected void onCustomerDepartChanged() {
		DT_FROM = mDvDate.getFromDateText();
		DT_TO = mDvDate.getToDateText();
	}

	@Override protected void onAfterViews(View view) {
		setBottomButton(R.string.btn_refresh, v -> refresh(true));
		setBottomButton(R.string.common_update, v -> {
			UsDlgSimple.build(root, this::update).setNegativeButton()
					.setTitle(R.string.text_notice)
					.setMsg(R.string.msg_online_work_check_update_guide)
					.show();
		});
		setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());

		// The spinner is cleared as soon as refresh(true) is started, not when its background load
		// finishes.
		mSwipeRefresh.setOnRefreshListener(() -> {
			refresh(true);
			mSwipeRefresh.setRefreshing(false);
		});

		mDvDate.setOnDateSelectedListener((type, dateBefore, dateSelected) -> {
			// A TO pick moves only the end date and any other type moves the start; every pick
			// reloads with counts reset.
			if(type == UsDateView.Type.TO)  DT_TO = dateSelected; else DT_FROM = dateSelected;
			refresh(true);
		});

		onCustomerDepartChanged();

		// Used as an ordered set: values stay null, and LinkedHashMap keeps menu order so the list
		// follows the menu.
		Map<OnlineCheckableLocalWork, String> map = new LinkedHashMap<>();
		if(MenuActivity.getLastMainMenu() != null) {
			// Quick menus come first, then group entries not already present by equals, so an
			// entry in both places is checked once.
			List<BaseSub> subs = new ArrayList<>(MenuActivity.getLastMainMenu().getQuickMenus());
			for (AbstSubGroup group : MenuActivity.getLastMainMenu().getGroups())
				for (BaseSub baseSub : group.getSubs())
					if(!subs.contains(baseSub)) subs.add(baseSub);

			for(BaseSub sub : subs) {
				// Only FormSub entries whose fragment class implements OnlineCheckableLocalWork
				// qualify; each is created through its no-arg constructor, and a failure is
				// printed and that entry skipped.
				if(sub instanceof FormSub && OnlineCheckableLocalWork.class.isAssignableFrom(((FormSub) sub).getFragmentClass())) {
					try {
						OnlineCheckableLocalWork work = (OnlineCheckableLocalWork)((FormSub) sub).getFragmentClass().newInstance();
						boolean contains = false;
						for(OnlineCheckableLocalWork existingWork : map.keySet()) {
							// Works are deduplicated by name resource rather than by instance, so
							// two menu entries with the same name yield one row, the first one
							// found.
							if(existingWork.getWorkNameRes() == work.getWorkNameRes()) {
								contains = true; break;
							}
						}
						// onVisibleWorkCheck lets a work exclude itself from this screen.
						if(!contains && work.onVisibleWorkCheck()) {
							map.put(work, null);
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
			}
		}

		// With nothing qualifying only a notice is shown; mItems stays empty and no adapter is
		// created.
		if(map.size() == 0) {
			UsDlgSimple.build(root).setTitle(R.string.text_notice)
					.setMsg(R.string.msg_not_found_workable_work_types)
					.show();
		} else {
			for(Map.Entry<OnlineCheckableLocalWork, String> entry : map.entrySet()) {
				OnlineCheckableLocalWork work = entry.getKey();
				WorkCheckItem item = new WorkCheckItem();
				item.setDsWork(root.getString(work.getWorkNameRes()));
				item.setLocalWorkObject(work);
				mItems.add(item);
			}
			refresh(true);
		}
	}

	/**
	 * Builds the request in the background by asking each item's work for its bills in the range,
	 * then posts it; only YN_APPLY true leads to apply(), otherwise the server message or HTTP
	 * error body is shown and false is returned.
	 */
	private void update() {
		UsList<CheckOnlineWork> request = new UsList<>();

		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				for(WorkCheckItem item : mItems) {
					request.add(item.getLocalWorkObject().onGetOnlineWorkCheckBills(root, DT_FROM, DT_TO));
				}

				Response<Apply<UsList<CheckOnlineWork>>> response = DefRest.DEF_USUNG_COMMON.checkOnlineWorks(DT_FROM, DT_TO, request).execute();
				if(response.isSuccessful()) {
					Apply<UsList<CheckOnlineWork>> apply = response.body();
					if(apply.YN_APPLY) {
						return apply(request, apply.INFO);
					}
					UsDlgSimple.build(root).setTitle(R.string.text_notice).setMsg(apply.DS_MSG).show();
				}
				else UsToast.showErrorBody(root, response);
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the adapter gets the new mItems, the dialog's confirm expands every
				// visible row, and refresh(false) reloads counts without clearing the applied
				// items.
				if(result != null && result) {
					mAdapter.setDataSource(mItems).notifyDataSetChanged();
					UsDlgSimple.build(root, () -> allExpandOrCollapse(true))
							.removeNegativeButton()
							.setTitle(R.string.text_notice)
							.setMsg(R.string.msg_apply_check_detail_work_item)
							.show();
					refresh(false);
				}
			}
		});
	}

	/**
	 * Pairs each item with the server entry and the request entry sharing its business name, and
	 * lets its work produce the replacement item. The new list is built in full before assignment,
	 * so an exception leaves mItems unchanged and returns false.
	 */
	private boolean apply(UsList<CheckOnlineWork> srcWorks, UsList<CheckOnlineWork> targetWorks) {
		try {
			UsList<WorkCheckItem> list = new UsList<>();
			for (WorkCheckItem item : mItems) {
				CheckOnlineWork workApplied = targetWorks.find(work -> StringUtils.equals(work.DS_BUSINESS, item.getLocalWorkObject().getBusinessName()));
				CheckOnlineWork workResponse = srcWorks.find(work -> StringUtils.equals(work.DS_BUSINESS, item.getLocalWorkObject().getBusinessName()));
				list.add(item.getLocalWorkObject()
						.onApplyOnlineWorkCheck(root, workApplied, item, workResponse));
			}
			mItems = list;
		} catch (Exception e) {return false;}
		return true;
	}

	/**
	 * Touches only rows with a bound holder. Each item's flag is first set to the opposite of the
	 * target so onItemClick's toggle lands on it: isExpand true sets false, then onItemClick
	 * computes expand = true and expands.
	 */
	private void allExpandOrCollapse(boolean isExpand) {
		for(int i = 0; i < mItems.size(); i++) {
			RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
			if(holder != null) {
				WorkCheckItem item = mItems.get(i);
				item.setExpanded(!isExpand);
				View masterView = holder.itemView.findViewById(R.id.layout_master);
				onItemClick(masterView, item, holder.itemView.findViewById(R.id.another_component));
			}
		}
	}

	/**
	 * isInitTrans true collapses expanded rows and clears each item before reloading; false keeps
	 * item contents, as after update. Empty mItems shows a notice and returns to the initial
	 * fragment.
	 */
	private void refresh(boolean isInitTrans) {
		if(mItems.size() == 0) {
			UsDlgSimple.build(root, () -> root.replaceInitFragment())
					.setTitle(R.string.text_notice)
					.setMsg(root.getString(R.string.msg_not_found_workable_work_types) + "\n메뉴를 다시 진입해주세요.")
					.show();
			return;
		}

		// The adapter is created lazily on the first refresh with items.
		if(mAdapter == null) initList();

		if(isInitTrans && mItems.find(WorkCheckItem::isExpanded) != null) allExpandOrCollapse(false);

		// Works are collected on the UI thread first, and any item lacking a work stops the whole
		// refresh with a fail sound and dialog.
		UsList<OnlineCheckableLocalWork> localStatus = new UsList<>();
		boolean isError = false;
		for(WorkCheckItem item : mItems) {
			if(isInitTrans) item.clear();
			if(item == null || item.getLocalWorkObject() == null) {
				ScannerHelper.playSound(SoundHelper.Type.FAIL);
				UsDlgSimple.build(root).setTitle(R.string.text_notice)
						.setMsg(R.string.msg_error_occurred_qty_preparing).show();
				isError = true; break;
			} else {
				localStatus.add(item.getLocalWorkObject());
			}
		}
		if(isError) return;

		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				for(OnlineCheckableLocalWork work : localStatus) {
					// QT_TRANS_NO from the work's local status is stored as the item's
					// not-transmitted count; the item is matched by work identity.
					int QT_TRANS_NO = DefRest.getInt(work.getTransStatus(DT_FROM, DT_TO), "QT_TRANS_NO");
					WorkCheckItem target = mItems.find(item -> item.getLocalWorkObject() == work);
					if(target != null) target.setQtNotTrans(QT_TRANS_NO);
				}

				Response<List<Business<Info_Qty>>> response = DefRest.DEF_USUNG_COMMON.getTransedBusinessesCount(
						DT_FROM,
						DT_TO,
						new Gson().toJson(mItems.select(item -> item.getLocalWorkObject().getBusinessName()))
				).execute();
				// An unsuccessful response becomes an empty list, so transmitted counts are simply
				// not updated.
				List<Business<Info_Qty>> result = response.isSuccessful() ? response.body() : new UsList<>();

				for (Business business : result) {
					// Each returned business is matched to an item by CD_BUSINESS against the
					// work's business name; unmatched entries are ignored.
					WorkCheckItem target = mItems.find(item -> StringUtils.equals(item.getLocalWorkObject().getBusinessName(), business.CD_BUSINESS));
					if(target != null) target.setQtTrans(((Info_Qty)business.INFO).QTY);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mAdapter.setDataSource(mItems).notifyDataSetChanged();
			}
		});
	}


	/**
	 * First call sets up a vertical layout, item decoration and an adapter bound to mItems with
	 * this fragment passed in; later calls only rebind the data.
	 */
	private void initList() {
		if (mAdapter == null) {
			mRecyclerView.setLayoutManager(new LinearLayoutManager(root, LinearLayoutManager.VERTICAL, false));
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.addItemDecoration(new UsItemDecoration(root));
			mAdapter = new RecyclerViewAdapter<>(root, R.layout.recycler_workcheck_item, mItems, this);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setDataSource(mItems).notifyDataSetChanged();
		}
	}

	/**
	 * Toggles one row: if masterView is a LinearLayout its iv_expand child is animated, otherwise
	 * masterView itself, and the detail view is expanded or collapsed to match.
	 */
	public void onItemClick(View masterView, WorkCheckItem item, View detailView) {
		boolean expand = !item.isExpanded();
		ToggleAnimation.toggleArrow(masterView instanceof LinearLayout ? masterView.findViewById(R.id.iv_expand) : masterView, expand);
		item.setExpanded(expand);
		if (expand) {
			ToggleAnimation.expand(detailView);
		} else {
			ToggleAnimation.collapse(detailView);
		}
	}

	/**
	 * No state is kept across recreation; saveState reports false.
	 */
	@Override protected void restoreState(JsonObject state) {}
	@Override protected boolean saveState(JsonObject state) {return false;}
}
