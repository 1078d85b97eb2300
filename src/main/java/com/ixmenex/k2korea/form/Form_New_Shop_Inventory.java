/*
 * Runs a shop stock-taking screen. The user picks an inventory type, a date and a bill, then scans
 * barcodes or RFID tags into mProductList, which the list view draws with stock quantities. save
 * writes the result to the local SHP_INVENTORY_MST, SHP_INVENTORY_DET and SHP_INVENTORY_ORDER
 * tables. searchBill loads a master and its details in the background, resets the screen through
 * onCustomerDepartChanged and refills it through display; display writes the shared order fields
 * that save later reads. Once products exist, lockWorkingState freezes mode, type and range, and
 * the trans callbacks post saved bills to the server and record each reply locally.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.ExceptionHandleable;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Code_Group;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Qt_Stock;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves both as the scanning screen and as the handler that the trans screen calls to list, send,
 * cancel and delete the bills this screen saved.
 */
@LayoutById(R.layout.form_newshp_inventory)
public class Form_New_Shop_Inventory extends AbstAnnotationSubMenuFragment implements OrderWork, OnlineCheckable, ExceptionHandleable, ConfirmCloseable {

	/**
	 * The selected code drives most branching: "2" shows the order field, disables the group range
	 * and limits scans to the order's targets, while "3" is the default selection.
	 */
	@ViewById(R.id.spn_type) UsSpinner mSpnType;
	@ViewById(R.id.dt_bill) UsDateView mDvBill;
	@ViewById(R.id.et_order) private UsEditText mEtOrder;
	@ViewById(R.id.et_bill) UsEditText mEtBill;
	@ViewById(R.id.et_barcode) private UsEditText mEtBarcode;
	@ViewById(R.id.btn_search_product) private UsButton mBtnSearchProduct;
	@ViewById(R.id.et_zone) private UsEditText mEtZone;
	@ViewById(R.id.listView) private UsListView mListView;
	@ViewById(R.id.rg_work) private UsRadioGroup mRgWork;
	@ViewById(R.id.rg_range) private UsRadioGroup mRgRange;

	/**
	 * Bills offered by the bill picker; after a failed search, its first entry is written into the
	 * bill field.
	 */
	private JsonArray mCurrentDateBills = new JsonArray();
	/**
	 * Style/color/size targets for the special range, filled by the product search popup or
	 * rebuilt from saved detail rows; when non-empty, the validator admits only exact matches.
	 */
	private UsList<StyleColorSize> mTargetScsList = new UsList<>();
	/**
	 * Group conditions chosen in the group popup, one Code_Group per checked column; the convert
	 * listeners reject any product that fails one of them.
	 */
	private UsList<Code_Group> mCodeGroupList = new UsList<>();
	/**
	 * Target products of the chosen order; a color or size of "*" acts as a wildcard in the
	 * validator.
	 */
	private ProductList<Info_Null> mOrderTargetProductList = new ProductList<>();
	/**
	 * The validator decides whether a product may join the list. With type "2" it passes only if
	 * some order target has the same style and either color "*", or the same color with size "*"
	 * or equal size. For example, target (S1, *) accepts every S1, target (S1, RED, *) accepts
	 * S1/RED in any size, and S1/BLUE against only that target is refused. With another type, the
	 * special range and a non-empty target list require an exact listed style/color/size; every
	 * other case passes.
	 */
	ProductList<Info_Qt_Stock> mProductList = new ProductList<Info_Qt_Stock>(new ProductList.Validater[]{
			(list, type, product, continuousRead) -> {
				if(mSpnType.getSelectedCDS().getCode().equals("2")){
					for(Product<Info_Null> target : mOrderTargetProductList){
						if(target.style.equals(product.style)){
							if(target.color.equals("*")){
								return true;
							}else if(target.color.equals(product.color)
									&& StringUtils.equalsAny(target.size, "*", product.size)){
								return true;
							}
						}
					}
					// Type "2" with no matching target refuses the product even when
					// mOrderTargetProductList is empty.
					return false;
				}else if(mRgRange.getCheckedId() == R.id.rb_range_special
						&& mTargetScsList.size() != 0){
					return mTargetScsList.contains(scs -> Objects.equals(scs.CD_STYLE, product.style)
						&& Objects.equals(scs.CD_COLOR, product.color)
						&& Objects.equals(scs.CD_SIZE, product.size));
				}
				return true;
			}});

	/**
	 * Order key of the current bill; display sets it from the master, Clear and
	 * onCustomerDepartChanged null it, and save writes it only when the type is "2".
	 */
	String DT_ORDER;
	String CD_ORDER;
	/**
	 * Mirrors the spinner code; save re-reads it from the spinner before writing, and display
	 * falls back to the spinner when the master has none.
	 */
	private String TP_INVENTORY;
	private String DS_REMARK;
	private String DT_START;
	private String DT_END;
	/**
	 * Range code read from the master; display maps "1" to the special range, "2" to all, anything
	 * else to group.
	 */
	private String TP_ORDER;

	@Override
	public Collection getCollection() {
		// Returns the drawn rows of the list view, not mProductList itself.
		return mListView.rows();
	}

	@Override
	protected boolean saveState(JsonObject object) {
		// Nothing is written when the list is empty, and the false result reports that there is no
		// state to restore.
		if(mProductList.size() > 0) {
			CDS spnTypeCode = mSpnType.getSelectedCDS();
			object.addProperty("TP_TARGET", spnTypeCode.getCode());
			// The work and range radio selections are stored as view ids and restored with check.
			object.addProperty("YN_RFID", mRgWork.getCheckedId());
			object.addProperty("DT_BILL", mDvBill.getDateText());
			object.addProperty("TP_RANGE", mRgRange.getCheckedId());
			object.addProperty("CD_WORK", spnTypeCode.getDisplay());
			// Order fields are stored only for type "2" with a non-empty order text, matching how
			// save decides whether to write them.
			if(StringUtils.equals(spnTypeCode.getCode(), "2")
					&& !Strings.isNullOrEmpty(mEtOrder.getText())) {
				mEtOrder.getCDS();
				object.addProperty("DT_ORDER", DT_ORDER);
				object.addProperty("CD_ORDER", CD_ORDER);
				object.addProperty("DS_ORDER", mEtOrder.getText());
				object.addProperty("DT_END", DT_END);
				object.addProperty("DT_START", DT_START);
				object.addProperty("DS_REMARK", DS_REMARK);
			}

			object.addProperty("CD_BILL", mEtBill.getCDS().getCode());
			object.addProperty("CD_ZONE", mEtZone.getText());

			// Products and scan targets are serialized in full, so restoreState can rebuild both
			// lists without a database lookup.
			object.add("RESTORE_PRODUCT_LIST", mProductList.toJsonArray());
			object.add("RESTORE_TARGET_LIST", new Gson().toJsonTree(mTargetScsList).getAsJsonArray());
			return true;
		}
		return false;
	}

	@Override
	protected void restoreState(JsonObject object) {
		// Reverses saveState key by key; TP_TARGET selects the spinner entry only when it is
		// non-empty.
		String tpTarget = DefRest.getString(object, "TP_TARGET");
		if(!StringUtils.isEmpty(tpTarget)) {
			mSpnType.setByCode(tpTarget);
		}
		mRgWork.check(DefRest.getInt(object, "YN_RFID"));
		mDvBill.setDate(DefRest.getString(object, "DT_BILL"));
		mRgRange.check(DefRest.getInt(object, "TP_RANGE"));
		if(tpTarget.equals("2")) {
			DT_ORDER = DefRest.getString(object, "DT_ORDER");
			CD_ORDER = DefRest.getString(object, "CD_ORDER");
			mEtOrder.setText(DefRest.getString(object, "DS_ORDER"));
			DT_START = DefRest.getString(object, "DT_START");
			DT_END = DefRest.getString(object, "DT_END");
			DS_REMARK = DefRest.getString(object, "DS_REMARK");
		}

		mEtBill.setCDS(new CDS(object, "CD_BILL", "CD_BILL"));
		mEtZone.setText(DefRest.getString(object, "CD_ZONE"));

		// The restored products go into the existing list, so its validator and listeners stay
		// attached.
		mProductList.initialize(ProductList.fromJsonArray(object.getAsJsonArray("RESTORE_PRODUCT_LIST"), Info_Qt_Stock.class));
		// The listener is set again so that products created after restore also receive an
		// Info_Qt_Stock.
		mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Qt_Stock());
		// Generic types are erased at runtime, so this hand-built ParameterizedType tells Gson to
		// build a UsList whose elements are Scs.
		mTargetScsList = new Gson().fromJson(object.getAsJsonArray("RESTORE_TARGET_LIST"), new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return new Type[]{Scs.class};
			}

			@Override
			public Type getRawType() {
				return UsList.class;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		});
		// A restored screen with targets or products is locked, the same as after the first scan.
		if(mTargetScsList.size() > 0
				|| mProductList.size() > 0) {
			lockWorkingState();
		}

		mListView.reDraw();
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// The master primary key covers company, department, shop, date, bill and type, and
		// YN_TRANS defaults to 'N', so a newly inserted bill counts as unsent.
		String querys =
			" CREATE TABLE IF NOT EXISTS SHP_INVENTORY_MST ( " +
				" CD_COMPANY 		TEXT, " +
				" CD_DEPART 		TEXT, " +
				" CD_SHOP 			TEXT, " +
				" DT_BILL 			TEXT, " +
				" CD_BILL 			TEXT, " +
				" TP_INVENTORY	TEXT, " +
				" DS_ZONE			TEXT, " +
				" DT_ORDER 			TEXT, " +
				" CD_ORDER 			TEXT, " +
				" DS_ORDER 			TEXT, " +
				" TP_ORDER 			TEXT, " +
				" DS_REMARK			TEXT, " +
				" DT_START 			TEXT, " +
				" DT_END			 	TEXT, " +
				" YN_RFID 			TEXT, " +
				" YN_TRANS			TEXT DEFAULT 'N', " +
				" DS_TRANS 			TEXT, " +
				" DT_TRANS 			TEXT, " +
				"   CONSTRAINT SHP_INVENTORY_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL, TP_INVENTORY ))";
		db.execSQL(querys);
		
		// Detail rows are keyed by bill, NO_LINE and style/color/size; TP_INVENTORY is stored but
		// is not part of this key.
		querys =
			" CREATE TABLE  IF NOT EXISTS SHP_INVENTORY_DET ( " +
				" CD_COMPANY 		TEXT, " +
				" CD_DEPART 		TEXT, " +
				" CD_SHOP 			TEXT, " +
				" DT_BILL 			TEXT, " +
				" CD_BILL 			TEXT, " +
				" TP_INVENTORY	TEXT, " +
				" NO_LINE 			TEXT, " +
				" CD_STYLE 			TEXT, " +
				" CD_COLOR 			TEXT, " +
				" CD_SIZE 			TEXT, " +
				" CD_UID 				TEXT, " +
				" QTY					 	NUMERIC, " +
				"   CONSTRAINT SHP_INVENTORY_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL, NO_LINE, CD_STYLE, CD_COLOR, CD_SIZE ))";
		db.execSQL(querys);

		// Holds the order targets that save writes for type "2" and searchBill reads back as order
		// detail.
		querys =
			" CREATE TABLE  IF NOT EXISTS SHP_INVENTORY_ORDER ( " +
				" CD_COMPANY 		TEXT, " +
				" CD_DEPART 		TEXT, " +
				" CD_SHOP 			TEXT, " +
				" DT_ORDER 			TEXT, " +
				" CD_ORDER 			TEXT, " +
				" TP_INVENTORY	TEXT, " +
				" CD_STYLE 			TEXT, " +
				" CD_COLOR 			TEXT, " +
				" CD_SIZE 			TEXT, " +
				"   CONSTRAINT SHP_INVENTORY_ORDER PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_ORDER, CD_ORDER, TP_INVENTORY, CD_STYLE, CD_COLOR, CD_SIZE))";
		db.execSQL(querys);
	}
	
	@Override
	public int getTableVersion() {
		// Raising this number makes the framework call onUpgradeTable with the older version; the
		// switch there covers versions 1 to 6.
		return 7;
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any old version from 1 to 6 falls through to the same rebuild, and version 7 or above
		// does nothing. SHP_INVENTORY_ORDER is not renamed, so the IF NOT EXISTS in onCreateTable
		// leaves it untouched.
		switch (oldVersion){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Renaming must come before onCreateTable, because its CREATE TABLE IF NOT EXISTS
				// would otherwise see the old tables and create nothing.
				db.execSQL("ALTER TABLE SHP_INVENTORY_MST RENAME TO EX_SHP_INVENTORY_MST");
				db.execSQL("ALTER TABLE SHP_INVENTORY_DET RENAME TO EX_SHP_INVENTORY_DET");
				onCreateTable(db);
				// Master rows are copied column by column, with TP_ORDER filled by an empty string
				// instead of being read from the old table.
				db.execSQL(
						"INSERT INTO SHP_INVENTORY_MST " +
								"(CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL, TP_INVENTORY, DS_ZONE, " +
								"DT_ORDER, CD_ORDER, DS_ORDER, TP_ORDER, DS_REMARK, " +
								"DT_START, DT_END, YN_RFID, YN_TRANS, DS_TRANS, DT_TRANS) " +
								"SELECT " +
								"CD_COMPANY, CD_DEPART, CD_SHOP,  DT_BILL, CD_BILL, TP_INVENTORY, DS_ZONE, " +
								" DT_ORDER, CD_ORDER, DS_ORDER,         ''        , DS_REMARK, " +
								"DT_START, DT_END , YN_RFID, YN_TRANS    , DS_TRANS, DT_TRANS " +
								" FROM EX_SHP_INVENTORY_MST");
				// Each old table is dropped only after its rows have been copied into the new one.
				db.execSQL("DROP TABLE EX_SHP_INVENTORY_MST ");
				
				db.execSQL("INSERT INTO SHP_INVENTORY_DET \n" +
						"(CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL , TP_INVENTORY, " +
						"NO_LINE, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY )\n" +
						"SELECT " +
						"CD_COMPANY, CD_DEPART, CD_SHOP,  DT_BILL, CD_BILL, TP_INVENTORY, " +
						"NO_LINE,  CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY   " +
						"FROM EX_SHP_INVENTORY_DET");
				db.execSQL("DROP TABLE EX_SHP_INVENTORY_DET ");
				break;
		}
	}

	@Override
	public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String crrMonth, Boolean isTrans) {
		// A null isTrans becomes "%", which LIKE matches against every YN_TRANS value, so both
		// sent and unsent bills are removed; true keeps only "Y" and false only "N".
		String YN_TRANS = isTrans == null ? "%" : isTrans ? "Y" : "N";
		// Details go first because the subquery picks their bills from SHP_INVENTORY_MST, which
		// would no longer hold those rows once the masters were deleted. DT_BILL is compared with
		// crrMonth as text.
		String query =			" DELETE FROM SHP_INVENTORY_DET \n" +
				"       WHERE CD_BILL IN ( \n" +
				"                          SELECT CD_BILL \n" +
				"                             FROM SHP_INVENTORY_MST \n" +
				"                           WHERE YN_TRANS LIKE ?"+
				"                              AND DT_BILL <= ?" +
				"                           ) \n" +
				" 		AND DT_BILL <= ? ";
		db.execSQL(query, new Object[]{YN_TRANS, crrMonth, crrMonth});
		query =
				" DELETE FROM SHP_INVENTORY_MST \n" +
						"       WHERE YN_TRANS LIKE ?" +
						"           AND DT_BILL <= ? ";
		db.execSQL(query, new Object[]{YN_TRANS, crrMonth});
		// Records the cut-off and both table names in LOCAL_WORK_DELETE_LOG after the two deletes.
		db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'SHP_INVENTORY_MST | SHP_INVENTORY_DET', CURRENT_TIMESTAMP)", new Object[]{crrMonth});
	}

	@Override
	public boolean onTransSendButtonClicked(Context context, RowList rowList) throws IOException {
		List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> shp_Inventory_master = new ArrayList<>();
		
		System.currentTimeMillis();
		for(Row row : rowList) {
			String DT_INVENTORY = row.cell(Header.DT_BILL).getText();
			String CD_INVENTORY = row.cell(Header.CD_BILL).getText();
			String DT_ORDER = row.cell(Header.DT_ORDER).getText();
			String CD_ORDER = row.cell(Header.CD_ORDER).getText();
			String DS_ORDER = row.cell(Header.DS_ORDER).getText();
			String DS_TYPE = row.cell(DefHeader.TP_STOCK).getText();
			String DS_ZONE = row.cell(Header.DS_ZONE).getText();

			Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> shp_Inventory =
					new Bill<>(new UsList<>());
			shp_Inventory.DT_BILL = DT_INVENTORY;
			shp_Inventory.CD_BILL = CD_INVENTORY;
			shp_Inventory.DS_BILL = DS_TYPE;
			shp_Inventory.DT_TARGET = DT_ORDER;
			shp_Inventory.CD_TARGET = CD_ORDER;
			shp_Inventory.DS_TARGET = DS_ORDER;
			shp_Inventory.DS_CUSTOMER = DS_ZONE;
			shp_Inventory.TP_BILL = row.cell(Header.TP).getText();
			shp_Inventory.YN_RFID = row.cell(DefHeader.TP_PRODUCT).getAsBool();

			// Detail rows merge by SEQ and style/color/size. The first row of a key becomes the
			// entry and later rows add their QTY; in RFID work, each row also adds its Uid. For
			// example, two rows for the same key with QTY 1 each give one entry with QTY 2 and two
			// Uids.
			JsonArray retList = getWorkDetail(DT_INVENTORY, CD_INVENTORY).execute();
			for (JsonElement element : retList) {
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> download =
						new Sscs<>(element);
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> upload = shp_Inventory.INFO.get((Function.P1<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>, Boolean>) sc ->
						(StringUtils.equals(sc.SEQ, download.SEQ) && StringUtils.equals(sc.CD_STYLE, download.CD_STYLE)
								&& StringUtils.equals(sc.CD_COLOR, download.CD_COLOR) &&
								StringUtils.equals(sc.CD_SIZE, download.CD_SIZE)));

				if (upload == null) {
					// The downloaded row itself becomes the entry, with its INFO replaced by a
					// fresh Info_ListQty to hold the sums.
					upload = download;
					upload.INFO = new Info_ListQty<>();
					shp_Inventory.INFO.add(upload);
				}

				int qty = DefRest.getInt(element, "QTY");
				upload.INFO.QTY += qty;

				if (shp_Inventory.YN_RFID)
					upload.INFO.LIST.add(new Uid<>(element, new Info_QtyTarget(element)));
			}

			shp_Inventory_master.add(shp_Inventory);
		}

		// execute is Retrofit's synchronous call, so this method blocks until the server answers
		// or throws IOException.
		Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> callback = Rest.USUNG_SHOP.shp_inventory_postTrans(shp_Inventory_master);
		Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> res = callback.execute();

	 	if(res.isSuccessful()) {
			System.currentTimeMillis();
			int errorFlag = 0;
			// Each returned bill is matched to its row by DT_BILL and CD_BILL.
			for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : res.body()) {
				Row row = rowList.row(r->bill.DT_BILL.equals(r.cell(Header.DT_BILL).getText())
							&& bill.CD_BILL.equals(r.cell(Header.CD_BILL).getText()));
				// Applied bills are colored as successes and their check is cleared and disabled
				// so they cannot be picked again; the local master is marked sent with the
				// server's DT_TRANS.
				if(bill.INFO.YN_APPLY) {
					row.setSuccessBackgroundColor();
					row.cell(Header.Check).setText("F");
					row.cell(Header.Check).getProperties().setEnable(false);
					row.cell(Header.YN_TRANS).setText("Y");
					row.cell(Header.DT_TRANS).setText(bill.DT_TRANS);

					updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL, row.cell(Header.TP).getText()).execute();
				} else {
					// Rejected bills are marked unsent locally with an empty DT_TRANS, but keep
					// the server's remark.
					row.setErrorBackgroundColor();

					updateTrans(false, "", bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL, row.cell(Header.TP).getText()).execute();
					errorFlag = 1;
				}

				row.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);
			}
			
			// Any rejected bill opens a result dialog listing every returned bill. Selecting a row
			// fills the lower list with that bill's per-product remarks, read from the Bill stored
			// as the row tag.
			if (errorFlag == 1)
			{
				UsDlgListView.build(context, (dlg, listView) -> {
					UsListView detailView = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
					detailView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(-1, 0, 1)));
					detailView.setAdapter(adapter -> adapter
							.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
							.addHeader(DefHeader.CD_PROD));
					
					listView.setAdapter(adapter -> adapter
							.addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
							.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num))
							.addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
							.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
							.setOnRowSelctedChangeListener((lastRow, newRow) -> {
								detailView.clear();
								Bill<Info_TransProducts<Ds_Product<Info_Remark>>> select = (Bill)newRow.getTag();
								for(Ds_Product product : select.INFO.PRODUCTS) {
									Row det = detailView.newRow();
									det.cell(DefHeader.DS_REMARK).setText(((Info_Remark)product.INFO).DS_REMARK);
									det.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
								}
								detailView.notifyDataSetChanged();
							})
							.isSelectRow(true));
					
					for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : res.body()) {
						Row row = listView.newRow();
						row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
						row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
						row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
						row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
						row.setTag(bill);
						if(bill.INFO.YN_APPLY) {
							row.setSuccessBackgroundColor();
						} else {
							row.setErrorBackgroundColor();
						}
					}
					listView.notifyDataSetChanged();
				})
				.setTitle(R.string.dlg_title_trans_result)
				.removeNegativeButton()
				.show();
				// Returning false tells the caller that not every bill was applied, even though
				// the applied ones have already been updated.
				return false;
			}
			
			return true;
		} else {
			UsDlgSimple.build(context).setMsg(res.errorBody().string()).show();
			return false;
		}
	}

	@Override
	public boolean onTransDeleteButtonClicked(Context context, RowList rowList) throws IOException {
		List<Bill<Info_Apply>> bills = new ArrayList<>();
		for(Row row : rowList) {
			if(Objects.equals(row.cell(Header.YN_TRANS).getText(), "Y")) {
				bills.add(new Bill<>(
						row.cell(Header.DT_BILL).getText(),
						row.cell(Header.CD_BILL).getText(),
						row.cell(Header.DT_ORDER).getText(),
						row.cell(Header.CD_ORDER).getText()));
			} else {
				delete(row.cell(Header.DT_BILL).getText(),
						row.cell(Header.CD_BILL).getText()).execute();
				StaticQueryService.NEWSHP_INVENTORY.deleteOrder(row.cell(Header.DT_ORDER).getText(),
						row.cell(Header.CD_ORDER).getText()).execute();
			}
		}

		// When every selected row was unsent, no server call is made and the result is true.
		if(bills.size() != 0) {
			Response<List<Bill<Info_Apply>>> res = Rest.USUNG_SHOP.shp_inventory_postDeleteBillList(bills).execute();
			if(res.isSuccessful()) {
				boolean errorFlag = false;
				for(Bill<Info_Apply> bill : res.body()) {
					if(bill.INFO.YN_APPLY) {
						Row row = rowList.row(r->bill.DT_BILL.equals(r.cell(Header.DT_BILL).getText())
								&& bill.CD_BILL.equals(r.cell(Header.CD_BILL).getText()));
						// An accepted cancel marks the local bill unsent with an empty DT_TRANS
						// and the server's message.
						updateTrans(false, "", bill.INFO.DS_MSG, bill.DT_BILL, bill.CD_BILL, row.cell(Header.TP).getText()).execute();
					} else {
						errorFlag = true;
					}
				}

				// The dialog lists every bill in the reply, coloring accepted and refused ones
				// differently.
				if(errorFlag) {
					UsDlgListView.build(context, (dlg, listView) -> {
						listView.setAdapter(adapter -> adapter
								.addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
								.addHeader(DefHeader.CD_BILL, R.string.common_work_num)
								.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
						for(Bill<Info_Apply> bill : res.body()) {
							Row row = listView.newRow();
							row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
							row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
							row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
							if(bill.INFO.YN_APPLY) {
								row.setSuccessBackgroundColor();
							} else {
								row.setErrorBackgroundColor();
							}
						}
					})
					.setTitle(R.string.dlg_title_delete_result)
					.removeNegativeButton()
					.show();
					return false;
				}
			} else {
				UsToast.showErrorBody(context, res);
				return false;
			}
		}

		return true;
	}

	@Override
	public void onExceptionAction(Context context, Object data) {
		if(data instanceof RowList) {
			UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>(){
				@Override
				public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
					List<Bill> bills = new ArrayList<>();
					for(Row row : (RowList)data) {
						String DT_BILL = row.cell(Header.DT_BILL).getText();
						String CD_BILL = row.cell(Header.CD_BILL).getText();
						bills.add(new Bill(DT_BILL, CD_BILL));
					}

					Response<List<Bill>> res = Rest.USUNG_SHOP.shp_inventory_postCheckTrans(bills).execute();
					if(res.isSuccessful()) {
						int countYnTrans = 0;
						for(Bill<Info_Remark> bill : res.body()) {
							if(StringUtils.equals(bill.TEMP0, "Y")) {
								// CD_WORK is passed as null, which updateTrans does not use.
								updateTrans(true, bill.DT_TRANS, "서버응답 없음으로 인한 전송완료", bill.DT_BILL, bill.CD_BILL, null).execute();
								countYnTrans++;
							}
						}

						return countYnTrans == 0 ? false : true;
					}
					return false;
				}
				@Override
				protected void onPostExecute(Boolean ynFind) {
					if(ynFind) UsToast.show(context, R.string.msg_trans_success);
				}
			});
		}
	}

	@Override
	public JsonObject getTransStatus(String DT_FROM, String DT_TO) {
		return StaticQueryService.NEWSHP_INVENTORY.getTransStatus(DT_FROM, DT_TO).execute();
	}

	@Override
	public JsonArray getTransList(String DT_FROM, String DT_TO, Boolean YN_TRANS) {
		return StaticQueryService.NEWSHP_INVENTORY.getTransList(DT_FROM, DT_TO, YN_TRANS).execute();
	}

	@Override
	public SelectExecuter.RetArray getWorkDetail(String DT_BILL, String CD_BILL) {
		return StaticQueryService.NEWSHP_INVENTORY.getWorkDetail(DT_BILL, CD_BILL);
	}

	@Override
	public DeleteExecuter delete(String DT_BILL, String CD_BILL) {
		return StaticQueryService.NEWSHP_INVENTORY.delete(DT_BILL, CD_BILL);
	}

	/**
	 * The work code is ignored, and the order is checked only by date and code.
	 */
	@Override
	public boolean isUsingOrder(String DT_ORDER, String CD_ORDER, String CD_WORK) {
		return StaticQueryService.NEWSHP_INVENTORY.isUsingOrder(DT_ORDER, CD_ORDER).execute();
	}

	@Override
	public DeleteExecuter deleteOrder(String DT_ORDER, String CD_ORDER, String CD_WORK) {
		return StaticQueryService.NEWSHP_INVENTORY.deleteOrder(DT_ORDER, CD_ORDER);
	}

	/**
	 * CD_WORK is dropped, so local trans updates are keyed by bill date and code only.
	 */
	@Override
	public UpdateExecuter updateTrans(boolean YN_TRANS, String DT_TRANS, String DS_TRANS, String DT_BILL, String CD_BILL, String CD_WORK) {
		return StaticQueryService.NEWSHP_INVENTORY.updateTrans(YN_TRANS, DT_TRANS, DS_TRANS, DT_BILL, CD_BILL);
	}

	@Override
	public void onTransTypeChanged(Context context, Boolean isTrans, UsButton btnSend, UsButton btnDelete) {
		// A null state is handled like unsent: send is offered and the delete button deletes.
		if(isTrans == null || !isTrans) {
			btnSend.setVisibility(View.VISIBLE);
			btnDelete.setText(R.string.btn_delete);
		} else {
			btnSend.setVisibility(View.GONE);
			btnDelete.setText(R.string.btn_trans_cancel);
		}
	}

	@Override
	public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String DT_FROM, String DT_TO, Boolean isTrans) throws IOException {
		if(isTrans) {
			Response<List<Inventory_Bill>> res = Rest.USUNG_SHOP.shp_InventoryBills(DT_FROM, DT_TO).execute();
			if (res.isSuccessful()) {
				for(Inventory_Bill bill : res.body()) {
					Row row = listView.newRow();
					row.cell(Header.YN_TRANS).setText(bill.YN_TRANS);
					row.cell(Header.DT_BILL).setText(bill.DT_INVENTORY);
					row.cell(Header.CD_BILL).setText(bill.CD_INVENTORY);
					row.cell(Header.TP).setText(bill.TP_STOCK);
					row.cell(Header.DT_ORDER).setText(bill.DT_TARGET);
					row.cell(Header.CD_ORDER).setText(bill.CD_TARGET);
					row.cell(Header.DS_ORDER).setText(bill.CD_TARGET);
					// Server quantities go through setIntText, while local QTY values are set as
					// their text.
					row.cell(Header.QT).setIntText(bill.QTY);
					row.cell(Header.DT_TRANS).setText(bill.DT_TRANS);
					row.cell(Header.DS_TRANS).setText("");
					row.cell(Header.DS_ZONE).setText(bill.DS_ZONE);
					row.cell(DefHeader.TP_STOCK).setText(bill.DS_BILL);
					row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
				}
			} else {
				return false;
			}
		} else {
			for(JsonElement element : getTransList(DT_FROM, DT_TO, isTrans)) {
				Row row = listView.newRow();
				row.cell(Header.YN_TRANS).setText(Rest.getString(element, "YN_TRANS"));
				row.cell(Header.DT_BILL).setText(Rest.getString(element, "DT_BILL"));
				row.cell(Header.CD_BILL).setText(Rest.getString(element, "CD_BILL"));
				row.cell(Header.TP).setText(Rest.getString(element, "TP_BILL"));
				row.cell(Header.DT_ORDER).setText(Rest.getString(element, "DT_ORDER"));
				row.cell(Header.CD_ORDER).setText(Rest.getString(element, "CD_ORDER"));
				row.cell(Header.DS_ORDER).setText(Rest.getString(element, "DS_ORDER"));
				row.cell(Header.QT).setText(Rest.getString(element, "QTY"));
				row.cell(Header.DT_TRANS).setText(Rest.getString(element, "DT_TRANS"));
				row.cell(Header.DS_TRANS).setText(Rest.getString(element, "DS_TRANS"));
				// Fills the same extra zone, type and RFID columns that
				// onTransAdditionalInitialize adds.
				onTransAdditionalNewDisplay(row, element);
			}
		}
		return true;
	}

	@Override
	public void onTransAdditionalInitialize(Context context, UsListAdapter adapter) {
		// Adds the zone column plus two replaced columns. Stock type codes "1", "2" and "3" show
		// labels, and any other code maps to null. The product column shows the RFID label for "Y"
		// and the barcode label otherwise.
		adapter.addHeader(Header.DS_ZONE);
		adapter.addHeader(DefHeader.TP_STOCK, TextProperties.build().setWidth(65).setReplace(value -> {
			switch (value) {
				case "1":
					return context.getString(R.string.common_special_product);
				case "2":
					return context.getString(R.string.common_all);
				case "3":
					return context.getString(R.string.common_group);
				default:
					return null;
			}
		}));
		adapter.addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(value -> context.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc)));
	}

	@Override
	public void onTransAdditionalNewDisplay(Row row, JsonElement element) {
		row.cell(Header.DS_ZONE).setText(Rest.getString(element, "DS_ZONE"));
		row.cell(DefHeader.TP_STOCK).setText(Rest.getString(element, "TP_STOCK"));
		row.cell(DefHeader.TP_PRODUCT).setText(Rest.getString(element, "YN_RFID"));
	}

	// =================================================================================================
	// // Overrides
	// =================================================================================================

	@Override
	public boolean initializeScanner(boolean isFirst) {
		// Keeps the base setup, then applies the project's default filter, turns continuous
		// reading on and turns the only-new-tag setting off.
		super.initializeScanner(isFirst);
		ScannerHelper.Initialize(this, getManutype().getOption(),
				ProjectManager.onScannerSettingListener().getDefaultFilter());
		ScannerHelper.SetContinousReading(true);
		ScannerHelper.SetOnlyNewTag(false);
		return true;
	}

	@Override
	public int getWorkNameRes() {
		return R.string.sub_title_shp_inventory;
	}

	@Override
	protected void onAfterViews(View rootView) {
		// Clear asks for confirmation only when some quantity was scanned. Both paths drop the
		// order key, then load a new sequence, whose search resets the screen.
		setBottomButton(R.string.btn_clear, rootView1 -> {
			if(mProductList.sizeOfQty() != 0 ) {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
					CD_ORDER = DT_ORDER = null;
					searchBillNewLocalSeq(mDvBill.getDateText());
				})
				.setMsg(R.string.msg_confirm_clear)
				.setNegativeButton()
				.show();
			} else {
				CD_ORDER = DT_ORDER = null;
				searchBillNewLocalSeq(mDvBill.getDateText());
			}
		});

		setBottomButton(R.string.btn_check_stock, v -> {
			if(mProductList.sizeOfQty() != 0) {
				// Stock lookup fills INFO.QTY of each product, which the list shows in the
				// QT_STOCK column.
				DefStaticAsync.setStockQty(root, mListView, mProductList, (p, qty) -> p.INFO.QTY = qty);
			} else {
				UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
			}
		});
		
		setBottomButton(R.string.btn_save, rootView1 -> {
			if(mProductList.sizeOfQty() == 0) {
				UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
			} else {
				/* 비고(DS_ZONE) 길이 체크 */
				if(mEtZone.getText().length() >= DefConst.LENGTH_DEFAULT_500BYTES){
					UsDlgSimple.build(root).setMsg(getString(R.string.msg_default_input_less_length, DefConst.LENGTH_DEFAULT_500BYTES)).show();
					mEtZone.requestFocusText();
					return;
				}

				// save runs in the background, and the toast appears only when it returns true.
				UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
					@Override
					public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
						boolean result = save();
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result){
						if(result) UsToast.showSaveSuccess(root);
					}
				});
			}
		}).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 0.9f));

		setBottomButton(R.string.btn_delete, rootView1 -> {
			if(mProductList.sizeOfQty() == 0) {
				UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
			} else {
				delete();
			}
		}).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 0.9f));

		// Close leaves at once when the list is empty and asks first when products exist.
		setBottomButton(R.string.btn_close, rootView1 -> {
			if(mProductList.size() == 0) {
				root.replaceInitFragment();
			} else {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.replaceInitFragment()).setMsg(R.string.msg_close_yn).setNegativeButton().show();
			}
		}).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 0.9f));

		mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Qt_Stock());
		// 선택된 그룹 조건을 모두 만족하는 상품만 허용
		mProductList.setOnConvertListener(new OnConvertListener<Info_Qt_Stock>() {
			@Override
			public Product<Info_Qt_Stock> onConvertBarcode(String barcode, JsonObject object, Product<Info_Qt_Stock> outProduct) {
				if(mCodeGroupList.size() != 0) {
					boolean isContains = false;
					for(Code_Group cg : mCodeGroupList) {
						if(!(isContains = cg.containsCdsCode(Rest.getString(object, cg.CD_CODETYPE))))
							break;
					}
					if(!isContains) return null;
				}

				return outProduct;
			}

			@Override
			public Product<Info_Qt_Stock> onConvertRfid(String rfid, Product<Info_Qt_Stock> outProduct) {
				if(mCodeGroupList.size() != 0) {
					boolean isContains = false;
					for(Code_Group cg : mCodeGroupList) {
						if(!(isContains = cg.containsCdsCode(RfidCodeUtils.getRfidUidOption(cg.CD_CODETYPE, rfid))))
							break;
					}
					if(!isContains) return null;
				}

				return outProduct;
			}
		});

		JsonArray array = null;
		// If the type codes cannot be read, a download message is shown and the method returns
		// here, so none of the later listeners, the adapter or the first search are set up.
		try {
			array = DefStaticQueryService.CMN.getCodeMstByType("IV").execute();
		}catch (Exception e){
			UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).show();
			return;
		}


		if(array != null){
			// An empty code list shows the same download message, but setup continues with an
			// empty spinner.
			if(array.size() == 0){
				UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).show();
			} else {
				for(JsonElement element : array){
					// Code "1" is offered only to admins or department "K"; every other code is
					// always added.
					if(!DefRest.getString(element, "CD_CODE").equals("1") || DefSetting.IS_ADMIN || StringUtils.equals(DefSetting.CD_DEPART, "K"))
						mSpnType.add(new CDS(DefRest.getString(element, "CD_CODE"), DefRest.getString(element, "DS_CODE")));
				}
				// Type "3" is preselected, and the order field stays hidden until type "2" is
				// chosen.
				mSpnType.setByCode("3");
				mEtOrder.setVisibility(View.GONE);
				TP_INVENTORY = "3";
			}
		}
		mSpnType.setDisplayType(2);
		// Type "2" shows the order field and disables the group range option; the chosen code is
		// copied into TP_INVENTORY.
		mSpnType.setOnSpinnerListener(cds -> {
			mEtOrder.setVisibility(cds.getCode().equals("2") ? View.VISIBLE : View.GONE);
			mRgRange.setEnabled(!cds.getCode().equals("2"), R.id.rb_range_group);
			TP_INVENTORY = cds.getCode();
		});

		// The barcode field is editable only in barcode work.
		mRgWork.setOnCheckedChangeListener((group, checkedId) -> mEtBarcode.setEnabled(checkedId == R.id.rb_work_barcode));
		// The product search button is visible only for the special range, and choosing the group
		// range opens the group popup.
		mRgRange.setOnCheckedChangeListener((group, checkedId) -> {
			mBtnSearchProduct.setVisibility(checkedId == R.id.rb_range_special ? View.VISIBLE : View.INVISIBLE);
			if(checkedId == R.id.rb_range_group) {
				openGroupChoicePopup();
			}
		});
		// Runs the range listener once for the current selection, so the button visibility matches
		// it from the start.
		mRgRange.performCurrentCheckedChange();

		// ====================== 이벤트 바인딩 ========================

		mEtBarcode.setOnKeyEnterDownListener(v -> onScannerBarcode(v));

		// Uses the same preconditions as a scan: an order for type "2" and a chosen bill.
		mEtBarcode.setOnButtonClickListener(v -> {
			if(mSpnType.getSelectedCDS().getCode().equals("2")
					&& mEtOrder.getText().isEmpty()) {
				UsToast.show(root, R.string.msg_input_order);
			} else if(mEtBill.isEditEnabled()) {
				UsToast.show(root, R.string.msg_input_waybill);
			} else {
				DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(), false, Product.Field.PRODUCT_CODE, (object, exception) -> {
					if(object != null && exception == null){
						// For type "3" with the all range, the popup's product is counted straight
						// into the list by product code instead of going through mProductList.add.
						// A new product starts at qty 1; when the code is already listed, that
						// product's qty is raised instead and the new object is discarded.
						// Otherwise the chosen CD_UID is handled as a scanned barcode.
						if(TP_INVENTORY.equals("3")
								&& mRgRange.getCheckedId() == R.id.rb_range_all) {
							ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
							Product product = new Product(object);
							product.INFO = new Info_Qt_Stock();
							product.qty++;
							Product find = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
							if(find != null) {
								find.qty++;
							} else {
								mProductList.add(product);
								lockWorkingState();
							}
							mEtBarcode.setText(DefRest.getString(object, "CD_UID"));
							mListView.displayObject(find != null ? find : product);
							mListView.setSelectedAndSmoothScrollTo(row -> row.getTag() == (find != null ? find : product));
						} else {
							onScannerBarcode(DefRest.getString(object, "CD_UID"));
						}
					}
				});
			}
		});

		// The order search popup reports the chosen order to SearchBillListener, which is given
		// this fragment.
		mEtOrder.setOnButtonClickListener(v -> UsStaticDlg.searchBills(root, R.string.dlg_title_search_order, R.string.common_ds_order, R.string.header_dt_indc, new SearchBillListener(this)));

		mBtnSearchProduct.setOnClickListener(v -> DefStaticDlg.showPopupSearchProduct(root, mTargetScsList, true, false));

		mDvBill.setOnDateSelectedListener((type, oldDate, newDate) -> {
			// A new date loads a new local sequence for it, which resets the screen.
			searchBillNewLocalSeq(newDate);
		});

		mEtBill.setOnButtonClickListener(v -> {
			// Lists the bills of the current date numbered from 1. Selecting one writes it into
			// the bill field, loads it and closes the dialog.
			UsDlgListView.build(root, (dialog, listView) -> {
					listView.setAdapter(adapter -> adapter
						.addHeader(Header.NO_LINE)
						.addHeader(Header.DT_BILL, R.string.common_dt_stocktaking)
						.addHeader(Header.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num))
						.addHeader(Header.TP_STATUS, TextProperties.build().setTitleRes(R.string.common_status))
						.setOnRowSelctedChangeListener((beforeRow, row) -> {
							mEtBill.setCDS(row.cell(Header.CD_BILL).getText(), row.cell(Header.DT_BILL).getText());
							searchBillByBill(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_BILL).getText());
							dialog.dismiss();
						})
						.isSelectRow(true));
					int i = 1;
					if(mCurrentDateBills != null) {
						for (JsonElement element : mCurrentDateBills) {
							Row row = listView.newRow();
							row.cell(Header.NO_LINE).setText(i++);
							row.cell(Header.DT_BILL).setText(Rest.getString(element, "DT_BILL"));
							row.cell(Header.CD_BILL).setText(Rest.getString(element, "CD_BILL"));
							row.cell(Header.TP_STATUS).setText(Rest.getString(element, "DS_BILL"));
						}
					}
			})
			.setTitle(R.string.dlg_title_select_inventory)
			.show();
		});

		mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qt_Stock>(mProductList) {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter
					.addHeader(Header.NO_LINE)
					.addHeader(DefHeader.CD_PROD)
					.addHeader(Header.QT_STOCK)
					.addHeader(DefHeader.QTY)
					.setOnRowLongClickListener(row -> {
						DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, mRgWork.getCheckedId() == R.id.rb_work_rfid);
						return true;
					})
					.isHaveFooter(true)
					.isSelectRow(true);
			}

			@Override
			public void onReDrawAll(UsListAdapter adapter) {
				// Products are sorted before the base redraw, then each is drawn through
				// displayProduct.
				mProductList.sort(Product.Field.PRODUCT_CODE);
				super.onReDrawAll(adapter);

				for(Product<Info_Qt_Stock> product : mProductList) {
					displayProduct(adapter, product);
				}
			}

			@Override
			public void displayProduct(UsListAdapter adapter, Product<Info_Qt_Stock> product) {
				// 행을 가져옴.
				Row row = adapter.row(product);
				if (row == null) { // 행이 없으면 새로 만듬.
					row = adapter.newRow(0);
					row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
					row.setTag(product);

				} else if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
					adapter.move(row, 0);
				}
				adapter.setSelectedRow(row);

				row.cell(Header.QT_STOCK).setIntText(product.INFO != null ? product.INFO.QTY : null);
				row.cell(DefHeader.QTY).setIntText(product.qty);
			}
		});

		searchBillNewLocalSeq(mDvBill.getDateText());
		// RFID work is the initial mode; display later switches it to match a loaded master.
		mRgWork.check(R.id.rb_work_rfid);
	}

	@Override
	protected void onCustomerDepartChanged() {
		ScannerHelper.Clear();

		if(DefSetting.IS_MANAGER){
			mSpnType.setByCode("1");
			TP_INVENTORY = "1";
			mSpnType.setEnabled(false);
			mDvBill.setEnabled(true);
		} else {
			mSpnType.setEnabled(true);
			mSpnType.setByCode("3");
			TP_INVENTORY = "3";
			mDvBill.setEnabled(false);
		}


		mEtOrder.setVisibility(View.GONE);

		mRgWork.setEnabled(true);
		mRgRange.setEnabled(true);

		mEtZone.setText("");
		mEtOrder.setText("");
		mEtBill.setText("");
		mEtBarcode.setText("");
		mProductList.clear();
		mOrderTargetProductList.clear();
		mCodeGroupList.clear();
		mTargetScsList.clear();
		mListView.reDraw();

		DT_END = null;
		DT_START = null;
		DS_REMARK = null;
		CD_ORDER = null;
		DT_ORDER = null;
		// After the reset, the group range is disabled only when the selected type is "2".
		mRgRange.setEnabled(!mSpnType.getSelectedCDS().getCode().equals("2"), R.id.rb_range_group);
	}

	// =================================================================================================
	// // Methods
	// =================================================================================================

	protected void openGroupChoicePopup() {
		// Shows year, season and item codes side by side, one code of each list per row. Boxes
		// already covered by mCodeGroupList are pre-checked, and cells with no code have their box
		// disabled. The code lists also translate codes to display names in the columns.
		UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
			CDSList yearList = new CDSList();
			CDSList seasonList = new CDSList();
			CDSList itemList = new CDSList();

			@Override
			public void onLayoutInflated(UsDlgListView usDlgListView, UsListView listView) {
				listView.setAdapter(adapter -> adapter
						.addHeader(Header.CHECK)
						.addHeader(Header.YEAR, TextProperties.build().setReplace(s -> StringUtils.isBlank(s) ? "" : yearList.get(CDS.Type.CODE, s).getDisplay()))
						.addHeader(Header.CHECK2)
						.addHeader(Header.SEASON, TextProperties.build().setReplace(s -> StringUtils.isBlank(s) ? "" : seasonList.get(CDS.Type.CODE, s).getDisplay()))
						.addHeader(Header.CHECK3)
						.addHeader(Header.ITEM, TextProperties.build().setReplace(s -> StringUtils.isBlank(s) ? "" : itemList.get(CDS.Type.CODE, s).getDisplay())));

				UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
					int yearSize = 0;
					int seasonSize = 0;
					int itemSize = 0;
					int MAXROW_SIZE;
					JsonArray YEAR;
					JsonArray SEASON;
					JsonArray ITEM;

					@Override
					public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
						// All three code lists are read in the background before any row is built.
						YEAR = DefStaticQueryService.CMN.getCodeMstByType("YE").execute();
						SEASON = DefStaticQueryService.CMN.getCodeMstByType("SN").execute();
						ITEM = DefStaticQueryService.CMN.getCodeMstByType("IT").execute();

						for(JsonElement element : YEAR) yearList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));
						for(JsonElement element : SEASON) seasonList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));
						for(JsonElement element : ITEM) itemList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));

						yearSize = YEAR.size();
						seasonSize = SEASON.size();
						itemSize = ITEM.size();

						// The row count is the longest list. With 5 years, 4 seasons and 12 items
						// there are 12 rows, and the year cells of rows 6 to 12 stay blank. If all
						// three lists are empty, the popup shows an empty-found toast.
						if(yearSize == 0 && seasonSize == 0 && itemSize == 0) {
							return false;
						} else if(yearSize >= seasonSize && yearSize >= itemSize) {
							MAXROW_SIZE = yearSize;
						} else if(seasonSize >= yearSize && seasonSize >= itemSize) {
							MAXROW_SIZE = seasonSize;
						} else {
							MAXROW_SIZE = itemSize;
						}

						return true;
					}

					@Override
					protected void onPostExecute(Boolean bool) {
						if(bool != null && bool) {
							for(int i = 0; i < MAXROW_SIZE; i++) {
								Row row = listView.newRow();
								row.cell(Header.YEAR).setText(i >= YEAR.size() ? null : Rest.getString(YEAR.get(i), "CD_CODE"));
								row.cell(Header.SEASON).setText(i >= SEASON.size() ? null : Rest.getString(SEASON.get(i), "CD_CODE"));
								row.cell(Header.ITEM).setText(i >= ITEM.size() ? null : Rest.getString(ITEM.get(i), "CD_CODE"));
								// A box is pre-checked when an existing group already contains the
								// code in that cell.
								if(mCodeGroupList.contains(code -> code.containsCds(yearList, row.cell(Header.YEAR).getText()))) row.cell(Header.CHECK).setText("T");
								if(mCodeGroupList.contains(code -> code.containsCds(seasonList, row.cell(Header.SEASON).getText()))) row.cell(Header.CHECK2).setText("T");
								if(mCodeGroupList.contains(code -> code.containsCds(itemList, row.cell(Header.ITEM).getText()))) row.cell(Header.CHECK3).setText("T");
							}

							for(Row row : listView.rows()) {
								if(StringUtils.isBlank(row.cell(Header.YEAR).getText())) row.cell(Header.CHECK).getProperties().setEnable(false);
								if(StringUtils.isBlank(row.cell(Header.SEASON).getText())) row.cell(Header.CHECK2).getProperties().setEnable(false);
								if(StringUtils.isBlank(row.cell(Header.ITEM).getText())) row.cell(Header.CHECK3).getProperties().setEnable(false);
							}
							listView.notifyDataSetChanged();
						} else {
							UsToast.show(root, R.string.msg_empty_found);
						}
					}
				});
			}

			@Override
			public void onPositiveBtnClick(UsListView listView) {
				// The groups are rebuilt from scratch, so confirming with no boxes checked removes
				// every group filter.
				mCodeGroupList.clear();
				RowList checkYear = listView.getCheckedRow(Header.CHECK);
				RowList checkSeason = listView.getCheckedRow(Header.CHECK2);
				RowList checkItem = listView.getCheckedRow(Header.CHECK3);
				if(checkYear.size() != 0) {
					// Each column with checks becomes one group named after its product field, and
					// the convert listeners read that field from scanned products.
					Code_Group code = new Code_Group("CD_YEAR");
					for(Row row : checkYear) {
						code.Cdss.add(yearList.get(CDS.Type.CODE, row.cell(Header.YEAR).getText()));
					}
					mCodeGroupList.add(code);
				}
				if(checkSeason.size() != 0) {
					Code_Group code = new Code_Group("CD_SEASON");
					for(Row row : checkSeason) {
						code.Cdss.add(seasonList.get(CDS.Type.CODE, row.cell(Header.SEASON).getText()));
					}
					mCodeGroupList.add(code);
				}
				if(checkItem.size() != 0) {
					Code_Group code = new Code_Group("CD_ITEM");
					for(Row row : checkItem) {
						code.Cdss.add(itemList.get(CDS.Type.CODE, row.cell(Header.ITEM).getText()));
					}
					mCodeGroupList.add(code);
				}
			}
		})
		.setTitle(R.string.common_choice_group)
		.show();
	}

	private void onDateChange(String date) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
			@Override
			public JsonArray doInBackground() throws UsRetrofit.ResponseException {
				return StaticQueryService.NEWSHP_INVENTORY.getInspectedMasterList(date).execute();
			}

			@Override
			protected void onPostExecute(JsonArray array) {
				if(array != null) {
					mCurrentDateBills = array;
					if(mCurrentDateBills.size() != 0) {
						searchBillByBill(Rest.getString(mCurrentDateBills.get(0), "DT_BILL", new String[0]), Rest.getString(mCurrentDateBills.get(0), "CD_BILL", new String[0]));
					}
				}
			}
		});
	}

	final void searchBillByOrder(final String DT_ORDER, final String CD_ORDER, final Boolean YN_RFID) {
		// Looks up the master for the current bill date and the given order.
		searchBill(new OnSearchMasterListener() {
			@Override
			public JsonObject searchMaster() {
				return StaticQueryService.NEWSHP_INVENTORY.getMasterByOrder(mDvBill.getDateText(), DT_ORDER, CD_ORDER, YN_RFID).execute();
			}
		});
	}

	final void searchBillByBill(final String DT_BILL, final String CD_BILL) {
		// Looks up the saved master of a specific bill.
		searchBill(new OnSearchMasterListener() {
			@Override
			public JsonObject searchMaster() {
				return StaticQueryService.NEWSHP_INVENTORY.getMasterByBill(DT_BILL, CD_BILL).execute();
			}
		});
	}

	final void searchBillNewLocalSeq(final String DT_BILL) {
		// Looks up a new local bill sequence for the date; its DS_BILL "(NEW)" marks it as not
		// saved yet.
		searchBill(new OnSearchMasterListener() {
			@Override
			public JsonObject searchMaster() {
				return StaticQueryService.NEWSHP_INVENTORY.getNewLocalSeq(DT_BILL).execute();
			}
		});
	}

	private void searchBill(OnSearchMasterListener callback) {
		// Loads a master through the callback, plus the order targets when it names an order and
		// the work rows when it is a saved bill. The screen is then reset, filled from the master
		// and refilled with products according to work mode. With no master, the screen is reset
		// and the bill field takes the first bill of the date.
		final OnSearchMasterListener listener = callback;
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			JsonObject master;
			JsonArray orderDetail;
			JsonArray workDetail;

			@Override
			public Boolean doInBackground() throws UsRetrofit.ResponseException {
				master = listener.searchMaster();

				if(master != null){
					String DT_BILL = Rest.getString(master, "DT_BILL");
					String CD_BILL = Rest.getString(master, "CD_BILL");
					String DT_ORDER = Rest.getString(master, "DT_ORDER");
					String CD_ORDER = Rest.getString(master, "CD_ORDER");
					Boolean YN_RFID = Rest.getBool(master, "YN_RFID");
					if(!StringUtils.isEmpty(DT_ORDER) && !StringUtils.isEmpty(CD_ORDER))
						orderDetail = StaticQueryService.NEWSHP_INVENTORY.getOrderDetail(DT_ORDER, CD_ORDER, YN_RFID).execute();
					// A "(NEW)" master has no saved rows, so the work detail lookup is skipped.
					if(!Rest.getString(master, "DS_BILL").equals("(NEW)")	// Non Save Data
							&& !StringUtils.isEmpty(DT_BILL)
								&& !StringUtils.isEmpty(CD_BILL))
						workDetail = StaticQueryService.NEWSHP_INVENTORY.getWorkDetail(DT_BILL, CD_BILL).execute();

					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean bool) {
				if(bool != null) {
					if(bool) {
						// When type "2" already has an order chosen but the loaded master carries
						// no order, the current order fields are saved, the screen is reset and
						// filled, and then the saved values are put back. For example, picking an
						// order and then a new sequence keeps that order instead of losing it.
						if(mSpnType.getSelectedCDS().getCode().equals("2")
                                && StringUtils.isNoneEmpty(DT_ORDER, CD_ORDER)
								&& !Rest.isNoneNull(master, "DT_ORDER", "CD_ORDER")) {
							String searchDT_ORDER = DT_ORDER;
							String searchCD_ORDER = CD_ORDER;
							String searchDS_ORDER = mEtOrder.getText();
							String searchDS_REMARK = DS_REMARK;
							String searchDT_START = DT_START;
							String searchDT_END = DT_END;
							String txtTP_INVENTORY = TP_INVENTORY;
							// A copy is needed because onCustomerDepartChanged clears
							// mOrderTargetProductList.
							ProductList<Info_Null> searchTemp = new ProductList<>(mOrderTargetProductList);
							onCustomerDepartChanged();
							display(master);
							DT_ORDER = searchDT_ORDER;
							CD_ORDER = searchCD_ORDER;
							DS_REMARK = searchDS_REMARK;
							DT_START = searchDT_START;
							DT_END = searchDT_END;
							TP_INVENTORY = txtTP_INVENTORY;
							mEtOrder.setText(searchDS_ORDER);
							mOrderTargetProductList = new ProductList<>(searchTemp);
						} else {
							onCustomerDepartChanged();
							display(master);
						}
						// The mode checked here is the one display has just set from the master.
						switch (mRgWork.getCheckedId()){
							case R.id.rb_work_barcode: // 바코드 작업
								if(orderDetail != null && orderDetail.size() != 0) {
									mOrderTargetProductList.clear();
									for(JsonElement element : orderDetail) {
										mOrderTargetProductList.add(new Product<>(element));
									}
								}

								if(workDetail != null && workDetail.size() != 0) {
									mProductList.clear();
									for(JsonElement element : workDetail) {
										// In the special range, the saved rows rebuild the target
										// list without duplicate style/color/size entries.
										if(mRgRange.getCheckedId() == R.id.rb_range_special) {
											StyleColorSize scs = new StyleColorSize(element);
											if(!mTargetScsList.contains(target -> Objects.equals(target.CD_STYLE, scs.CD_STYLE)
													&& Objects.equals(target.CD_COLOR, scs.CD_COLOR)
													&& Objects.equals(target.CD_SIZE, scs.CD_SIZE))) {
												mTargetScsList.add(scs);
											}
										}
										// In barcode work, each saved row becomes one product
										// carrying its QTY when present and its CD_UID as a code.
										Product<Info_Qt_Stock> product = new Product<>(element);
										product.INFO = new Info_Qt_Stock();
										if(element.getAsJsonObject().has("QTY"))
											product.qty = Rest.getInt(element, "QTY");
										product.addCode(Rest.getString(element, "CD_UID"));
										mProductList.add(product);
									}
								}

								break;

							case R.id.rb_work_rfid: // 개별 작업
								if(orderDetail != null && orderDetail.size() != 0) {
									mOrderTargetProductList.clear();
									for(JsonElement element : orderDetail) {
										mOrderTargetProductList.add(new Product<>(element));
									}
								}

								if(workDetail != null && workDetail.size() != 0) {
									mProductList.clear();
									for(JsonElement element : workDetail) {
										if(mRgRange.getCheckedId() == R.id.rb_range_special) {
											StyleColorSize scs = new StyleColorSize(element);
											if(!mTargetScsList.contains(target -> Objects.equals(target.CD_STYLE, scs.CD_STYLE)
													&& Objects.equals(target.CD_COLOR, scs.CD_COLOR)
													&& Objects.equals(target.CD_SIZE, scs.CD_SIZE))) {
												mTargetScsList.add(scs);
											}
										}

										// In RFID work, each saved uid is added again through the
										// list, as a scan would be.
										Product<Info_Qt_Stock> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, Rest.getString(element, "CD_UID"));
										if(product.INFO == null) product.INFO = new Info_Qt_Stock();
									}
								}

								break;
						}
						mListView.reDraw();

						// The screen locks only when saved work rows were loaded.
						if(workDetail != null && workDetail.size() != 0) {
							lockWorkingState();
						}
					} else {
						// No master was found: the screen is reset and the bill field shows the
						// first bill of the current date, if there is one.
						onCustomerDepartChanged();
						if(mCurrentDateBills != null && mCurrentDateBills.size() != 0)
							mEtBill.setCDS(Rest.getString(mCurrentDateBills.get(0), "CD_BILL", new String[0]), Rest.getString(mCurrentDateBills.get(0), "DS_BILL", new String[0]));
					}
				}
			}
		});
	}

	/* 정보 연결 */
	private void display(JsonObject json) {
		// Copies the master into the shared fields and the views. Each key read with json.get must
		// be present, since a missing key returns null and isJsonNull would then throw. A null
		// TP_INVENTORY takes the spinner's code instead.
		DT_ORDER = Rest.getStringIfNotNull(json, "DT_ORDER");
		CD_ORDER = Rest.getStringIfNotNull(json, "CD_ORDER");
		DS_REMARK = Rest.getStringIfNotNull(json, "DS_REMARK");
		DT_START = Rest.getStringIfNotNull(json, "DT_START");
		DT_END = Rest.getStringIfNotNull(json, "DT_END");
		TP_INVENTORY = Rest.getStringIfNotNull(json, "TP_INVENTORY");
		TP_ORDER = Rest.getStringIfNotNull(json, "TP_ORDER");
		if(TP_INVENTORY == null) {
			TP_INVENTORY = mSpnType.getSelectedCDS().getCode();
		} else {
			mSpnType.setByCode(TP_INVENTORY);
		}
		if(!json.get("DS_ORDER").isJsonNull())
			mEtOrder.setText(Rest.getString(json, "DS_ORDER"));
		if(!json.get("DT_BILL").isJsonNull())
			mDvBill.setDate(Rest.getString(json, "DT_BILL"));
		if(!json.get("CD_BILL").isJsonNull())
			mEtBill.setCDS(new CDS(Rest.getString(json, "CD_BILL"), Rest.getString(json, "DS_BILL")));
		if(!json.get("DS_ZONE").isJsonNull())
			mEtZone.setText(Rest.getString(json, "DS_ZONE"));

		if(!json.get("YN_RFID").isJsonNull())
			mRgWork.check(Rest.getBool(json, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);

		// DS_BILL overrides the mode set from YN_RFID. A new sequence without an order follows the
		// scanner's mode; any other bill follows YN_RFID.
		if(!json.get("DS_BILL").isJsonNull()) {
			if(Rest.getString(json, "DS_BILL").equals("(NEW)")
					&& json.get("CD_ORDER").isJsonNull())
				mRgWork.check(ScannerHelper.getMode() != MODE.RFID
						? R.id.rb_work_barcode
						: R.id.rb_work_rfid);
			else
				mRgWork.check(!Rest.getBool(json, "YN_RFID")
						? R.id.rb_work_barcode
						: R.id.rb_work_rfid);
		}

		// The reverse of the mapping in save: "1" selects special, "2" selects all, any other
		// value selects group.
		if(TP_ORDER != null) {
			mRgRange.check(TP_ORDER.equals("1")
					? R.id.rb_range_special
					: TP_ORDER.equals("2")
					? R.id.rb_range_all
					: R.id.rb_range_group);
		}
	}

	/* remove */
	private void delete() {
		// Deletes the current bill only when getTransStatus, asked with the bill date and code,
		// returns null or a YN_TRANS other than "Y". The order targets are removed too when an
		// order key is set. Success returns to the first screen; otherwise a message says the bill
		// cannot be deleted.
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
			@Override
			public Boolean doInBackground() throws IOException {
				boolean result = false;

				// 작업 체크.
				String DT_BILL = mDvBill.getDateText();
				String CD_BILL = mEtBill.getCDS().getCode();

				JsonObject object = getTransStatus(DT_BILL, CD_BILL);
				if(object == null
						|| !"Y".equals(Rest.getString(object, "YN_TRANS"))) {
					delete(DT_BILL, CD_BILL).execute();
					if(DT_ORDER != null && CD_ORDER != null) {
						StaticQueryService.NEWSHP_INVENTORY.deleteOrder(DT_ORDER, CD_ORDER).execute();
					}
					result = true;
				}

				return result;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result != null
						&& result) {
					UsToast.showDeleteSuccess(root);
					root.replaceInitFragment();
				} else if(result != null && !result){
					UsDlgSimple.build(root)
							.setMsg(R.string.msg_not_send_bill)
							.removeNegativeButton()
							.show();
				}
			}
		});
	}

	final Boolean save() {
		// Rewrites the bill by deleting it, then inserting its master, its details and, for type
		// "2", its order targets. It runs on a background thread and always returns true.
		String DT_BILL = mDvBill.getDateText();
		String CD_BILL = mEtBill.getCDS().getCode();
		// The range maps to TP_ORDER "1" for special, "2" for all and "3" otherwise, which display
		// reverses.
		String TP_ORDER = mRgRange.getCheckedId() == R.id.rb_range_special
				? "1" : mRgRange.getCheckedId() == R.id.rb_range_all
				? "2" : "3";
		TP_INVENTORY = mSpnType.getSelectedCDS().getCode();
		boolean USE_ORDER = mSpnType.getSelectedCDS().getCode().equals("2");

		StaticQueryService.NEWSHP_INVENTORY.delete(DT_BILL, CD_BILL).execute();

		StaticQueryService.NEWSHP_INVENTORY.insertMaster(row -> {
			InsertExecuter.InsertRow masterRow = row.newRow()
					.add("DT_BILL", DT_BILL)
					.add("CD_BILL", CD_BILL)
					.add("TP_INVENTORY", TP_INVENTORY)
					.add("TP_ORDER", TP_ORDER)
					.add("DS_ZONE", mEtZone.getText())
					.add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid ? "Y" : "N");
			// Order fields go into the master only for type "2"; other types leave those columns
			// unset.
			if(USE_ORDER) {
				masterRow
						.add("DT_ORDER", DT_ORDER)
						.add("CD_ORDER", CD_ORDER)
						.add("DS_ORDER", mEtOrder.getText())
						.add("DS_REMARK", DS_REMARK)
						.add("DT_START", DT_START)
						.add("DT_END", DT_END);
			}
			masterRow.insert();
		}).execute();

		StaticQueryService.NEWSHP_INVENTORY.insertDetail(row -> {
			switch (mRgWork.getCheckedId()){
				case R.id.rb_work_barcode: // 바코드
					int index = 1;
					for(Product<Info_Qt_Stock> product : mProductList) {
						row.newRow()
								.add("DT_BILL", DT_BILL)
								.add("CD_BILL", CD_BILL)
								.add("TP_INVENTORY", TP_INVENTORY)
								.add("NO_LINE", index)
								.add("CD_STYLE", product.style)
								.add("CD_COLOR", product.color)
								.add("CD_SIZE", product.size)
								.add("CD_UID", "")
								.add("QTY", product.qty)
								.insert();
						index++;
					}
					break;

				case R.id.rb_work_rfid: // RFID 작업
					index = 1;
					for(Product product : mProductList) {
						for(String uid : (List<String>)product.getCodes()) {
							row.newRow()
									.add("DT_BILL", DT_BILL)
									.add("CD_BILL", CD_BILL)
									.add("TP_INVENTORY", TP_INVENTORY)
									.add("NO_LINE", index)
									.add("CD_STYLE", product.style)
									.add("CD_COLOR", product.color)
									.add("CD_SIZE", product.size)
									.add("CD_UID", uid)
									.add("QTY", 1)
									.insert();
							index++;
						}
					}
					break;
			}
		}).execute();

		// Order targets are replaced as a whole, deleted and then reinserted from
		// mOrderTargetProductList.
		if(USE_ORDER) {
			StaticQueryService.NEWSHP_INVENTORY.deleteOrder(DT_ORDER, CD_ORDER).execute();
			StaticQueryService.NEWSHP_INVENTORY.insertOrder(row -> {
				for(Product<Info_Null> product : mOrderTargetProductList) {
					row.newRow()
							.add("DT_ORDER", DT_ORDER)
							.add("CD_ORDER", CD_ORDER)
							.add("TP_INVENTORY", TP_INVENTORY)
							.add("CD_STYLE", product.style)
							.add("CD_COLOR", product.color)
							.add("CD_SIZE", product.size)
							.insert();
				}
			}).execute();
		}

		return true;
	}

	// =================================================================================================
	// // SCANNER
	// =================================================================================================

	@Override
	public void onScannerBarcode(String barcode) {
		// Barcodes are refused in RFID work before anything is shown or checked.
		if(mRgWork.getCheckedId() == R.id.rb_work_rfid) {
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			UsToast.show(root, "바코드모드는 RFID작업에서 사용할 수 없습니다.");
			return;
		}

		mEtBarcode.setText(barcode);
		int resId = scanCheck(barcode);
		if(resId != -1) {
			UsToast.show(root, resId);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			// Stopping the scanner after a failure keeps one bad read from being reported many
			// times.
			ScannerHelper.Stop(); // 다수 인식됨 방지
			return;
		}

		if(!checkChangeCustomerByHQ()) return;
		BarcodeSpec result = BarcodeSpec.parse(barcode, BarcodeSpec.PRODUCT);
		if(result == null) {
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			UsToast.show(root, R.string.msg_plz_scan_product);
		} else {
			switch (result) {
				case PRODUCT:
					if(mSpnType.getSelectedCDS().getCode().equals("2")
							&& mEtOrder.getText().isEmpty()) {
						UsToast.show(root, R.string.msg_input_order);
					} else if(mEtBill.isEditEnabled()) {
						UsToast.show(root, R.string.msg_input_waybill);
					} else {
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
							@Override
							public Product doInBackground() throws UsRetrofit.ResponseException {
								// The product is added in the background; a null result counts as
								// a failed scan with a fail sound.
								return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
							}

							@Override
							protected void onPostExecute(final Product product) {
								ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
								if(product != null) {
									// The product is drawn, scrolled to and selected, and the
									// working state is then locked.
									if (product.INFO == null) product.INFO = new Info_Qt_Stock();
									mListView.displayObject(product);
									mListView.setSelectedAndSmoothScrollTo(row -> row.getTag() == product);
									lockWorkingState();
								}
							}
						});
					}
					break;
			}
		}
	}

	@Override
	public boolean onScannerRfidcode(String rfidCode) {
		// Returns false on any refusal. Unlike barcodes, the mode check comes after scanCheck, and
		// the add runs on the calling thread.
		int resId = scanCheck(rfidCode);
		if(resId != -1) {
			UsToast.show(root, resId);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			ScannerHelper.Stop(); // 다수 인식됨 방지
			return false;
		}

		if(!checkChangeCustomerByHQ()) return false;
		if(mRgWork.getCheckedId() == R.id.rb_work_barcode) {
			UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			ScannerHelper.Stop(); // 다수 인식됨 방지
			return false;
		}

		Product<Info_Qt_Stock> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfidCode);
		// A null from add means the tag was not accepted, and nothing is drawn.
		if(product == null) return false;
		if(product.INFO == null) product.INFO = new Info_Qt_Stock();
		mListView.displayObject(product);
		lockWorkingState();
		return true;
	}

	/**
	 * 스캔 예외 처리 코드
	 *
	 * @param code 스캔된 바코드 or RFID
	 * @return 오류가 있을경우 오류를 표시할 문자열 ID 없을경우 -1
	 */
	private int scanCheck(String code) {
		// Checks run in order: type "2" needs an order, a bill must be chosen, and no background
		// task may be running.
		if(mSpnType.getSelectedCDS().getCode().equals("2")
				&& StringUtils.isEmpty(mEtOrder.getText())) return R.string.msg_request_no_data;
		if(mEtBill.getCDS() == null) return R.string.msg_plz_clear_no_selected_bill;
		if(UsAsync.isRunning()) return R.string.msg_working;

		return -1;
	}

	/**
	 * 본사인 경우 거래처가 바뀌었는지 체크한다.
	 */
	private boolean checkChangeCustomerByHQ() {
		// Customer type "9" with the user code equal to the customer code means no shop has been
		// chosen, so scanning stops until one is.
		if (DefSetting.TP_CUSTOMER.equals("9") && DefSetting.CD_USER.equals(DefSetting.CD_CUSTOMER)) {
			UsDlgSimple.build(root).setMsg("매장이 선택되지 않았습니다.\n매장을 선택해주세요.").removeNegativeButton().show();
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			ScannerHelper.Stop(); // 다수 인식됨 방지
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 마스터 입력후 고정.
	 */
	private void lockWorkingState() {
		// Only onCustomerDepartChanged enables these again, and it leaves the spinner disabled for
		// managers.
		mRgWork.setEnabled(false);
		mSpnType.setEnabled(false);
		mRgRange.setEnabled(false);
	}

	/**
	 * Supplies the master row for searchBill, which calls it on its background thread; a null
	 * result is treated as not found.
	 */
	interface OnSearchMasterListener {
		JsonObject searchMaster();
	}

	@Override
	public String getBusinessName() {
		return "SHOP_INVENTORY";
	}

	@Override
	@Deprecated
	public void onAdditionalInfo(Info_Sub_Product forMappingObject, Row row) {

	}

	@Override
	public boolean isCanNotTransSendedWork() {
		return true;
	}

	// Not use
	@Override
	@Deprecated
	public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>>
	onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> list) {
		return null;
	}
}
