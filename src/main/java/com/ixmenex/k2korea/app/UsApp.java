/*
 * Configures the application's project manager at startup by passing every project-specific
 * service and listener to one ProjectManagerBuilder chain. It registers REST-backed intro, login
 * and admin services; project-wide callbacks for the date check, updates and branding; scanner
 * defaults and barcode and RFID code rules; the SQLite databases, with a migration for the local
 * work database; and per-form listeners that adjust single work screens. Login picks the main menu
 * from the customer type and sets static flags in DefSetting and Setting that later callbacks
 * read. Some listeners keep state between calls, such as the delivery-inspection box type set when
 * a bill is chosen. create() runs only after everything is registered.
 */
package com.ixmenex.k2korea.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.form.AbstForm_Def_Shop_Return_Regist;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_Boxnum;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection_Multi;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Delivery;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Enter;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.ProjectManagerBuilder;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.db.DefaultSQLiteHelper;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.listener.OnUpdateListener;
import com.ixmenex.common.project.service.DefaultAdminLayoutService;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.form.Form_Fact_Direct_Delivery_Resister;
import com.ixmenex.k2korea.form.Form_Qc_QcRegist;
import com.ixmenex.k2korea.scanner.FormScannerOption;
import com.ixmenex.k2korea.utils.Setting;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_DsProduct;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Supplies the project configuration through the init override of AbstApp; the class holds no
 * fields of its own.
 */
public class UsApp extends AbstApp {

    /**
     * Builds one builder chain and ends with create(); any listener added after that call would
     * not be part of the created manager.
     */
    @Override
    protected void init() {
        ProjectManagerBuilder projectManagerBuilder = new ProjectManagerBuilder(this);
        projectManagerBuilder
                .setExceptionReportUrl("http://report.example/base/reportError")
                .setIntroLayoutService(new DefaultIntroLayoutService() {
                    @Override
                    public Response getVersionCheckResponse() throws IOException {
                        // Runs the version request synchronously with execute(); an IOException is
                        // not caught here and goes to the intro service's caller.
                        return Rest.USUNG.common_version().execute();
                    }
                })
                .setLoginLayoutService(new DefaultLoginLayoutService<Info_Null>() {
                    @Override
                    protected void onBeforLogin() {
                        // Runs before each login request, so whatever state Setting.clear resets
                        // does not carry over from an earlier session into getAbstMain or
                        // onLoginSuccess.
                        Setting.clear();
                    }

                    @Override
                    protected Response<LoginResponse<Info_Null>> getLoginResponse(LoginRequest loginRequest) throws IOException {
                        // Synchronous login call; the raw Retrofit Response is returned so the
                        // base service can check success and read the LoginResponse body itself.
                        return Rest.USUNG.auth_login(loginRequest).execute();
                    }

                    @Override
                    protected void onFinishAndNextMainMenuActivity(LoginResponse loginResponse) {
                        // Shop type is derived from the logged-in settings here and again in
                        // onCustomerDepartsChanged, so it follows a department switch without a
                        // new login.
                        Setting.setShopType();
                    }

                    @Override
                    protected AbstMain getAbstMain(LoginResponse<Info_Null> responseBody) {
                        // Customer type "7" goes straight to the QC menu and returns before any
                        // flag below is set, so a QC login leaves YN_RFID_BRAND and the admin
                        // flags untouched.
                        if (StringUtils.equals(responseBody.TP_CUSTOMER, "7")) {
                            //QC
                            return Main.QC;
                        }
                        // Every login that is not type "7" turns on the RFID brand flag before the
                        // menu is chosen.
                        Setting.YN_RFID_BRAND = true;
                        // From here TP_CUSTOMER must be non-null, because equals is called on it
                        // directly rather than through the null-tolerant StringUtils.equals used
                        // above.
                        if (responseBody.TP_CUSTOMER.equals("9")) {
                            DefSetting.IS_ADMIN = true;
                            DefSetting.IS_MANAGER = true;
                        }
                        // Type "A" opens the department shop menu; any other non-QC type,
                        // including "9" after it sets the admin and manager flags, opens the plain
                        // shop menu.
                        return responseBody.TP_CUSTOMER.equals("A") ? Main.SHOP_DEPART : Main.SHOP;
                    }

                    @Override
                    protected void onLoginSuccess(LoginResponse<Info_Null> responseBody) {
                        // Stores the names under which the RFID access and kill passwords are
                        // looked up, so later tag writes read those entries.
                        DefSetting.TP_ACCESS = "RFID_ACCESS_PASSWORD";
                        DefSetting.TP_KILL = "RFID_KILL_PASSWORD";
                    }
                })
                .setAdminLayoutService(new DefaultAdminLayoutService() {
                    @Override
                    protected void setMainMenu(MenuInitializer initializer) {
                        // Main.FACTORY is a shared object, so adding a sub menu changes it for
                        // every later use; the contains check keeps CMN_WORK_CHECK from being
                        // added twice when the admin menu is built again.
                        AbstMain factoryMenu = Main.FACTORY;
                        for (AbstSubGroup subGroup : factoryMenu.getGroups()) {
                            // Only the group whose title resource is the shop system title gets
                            // the extra entry, and the loop stops at the first such group.
                            if (subGroup.getTitleRes() == R.string.subgroup_title_shp_system) {
                                if (!subGroup.getSubs().contains(DefSub.CMN_WORK_CHECK)) {
                                    subGroup.getSubs().add(DefSub.CMN_WORK_CHECK);
                                }
                                break;
                            }
                        }
                        // Each main menu is registered with its button label, a code string and a
                        // group name, in the order the buttons are added.
                        initializer.add(factoryMenu, R.string.menu_btn_fact, "3", "FACTORY");
                        initializer.add(Main.WMS, R.string.menu_btn_wms, "2", "WAREHOUSE");
                        initializer.add(Main.SHOP, R.string.menu_btn_shop, "5", "SHOP");
                        // The admin path turns on the RFID brand flag just as a non-QC login does,
                        // so RFID behaviour matches both entry routes.
                        Setting.YN_RFID_BRAND = true;
                        // Order matters: IS_MANAGER takes the inverse of IS_ADMIN before IS_ADMIN
                        // is forced true, so a session that already had admin set, such as a type
                        // "9" login, ends with manager off, and one without it ends with manager
                        // on.
                        DefSetting.IS_MANAGER = !DefSetting.IS_ADMIN;
                        DefSetting.IS_ADMIN = true;
                    }
                })
                .setOnProjectListener(new OnProjectListener() {
                    @Override
                    public boolean initReadingResource(Context context) {
                        return false;
                    }

                    @Override
                    public void createTables(Context context) {

                    }

                    @Override
                    public void checkOldDatas(Context context) {
                        // Both literals are equal, so updateDsMachineAll runs on each call of
                        // checkOldDatas with a null second argument.
                        if (StringUtils.equals("SHOP", "SHOP")) {
                            DefCommon.updateDsMachineAll(context, null);
                        }
                    }

                    @Override
                    public boolean confirmReplaceMenu(MenuActivity activity, MenuType menuType) {
                        try {
                            // The server date is stored as text from the server; only an
                            // all-digit, non-blank value is compared, and anything else falls
                            // through to the notice below and returns false.
                            String serverTime = DefSetting.DM_SERVERTIME;
                            if (!(StringUtils.isBlank(serverTime))) {
                                if (TextUtils.isDigitsOnly(serverTime)) {
                                    int server = Integer.parseInt(serverTime);
                                    // The phone date is formatted as yyyyMMdd and parsed, so both
                                    // sides are integers in the same form and a later date is
                                    // always a larger number.
                                    int phoneTime = Integer.parseInt(DefCommon.getTodayDate("yyyyMMdd"));
                                    // For the one company code checked here the phone date must
                                    // equal the server date exactly; a phone one day ahead or
                                    // behind both block the menu change.
                                    if (StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA")) {
                                        if (server != phoneTime) {
                                            UsDlgSimple.build(activity)
                                                    .setTitle("PDA 네트워크 시간 설정이 올바르지 않습니다.")
                                                    .setMsg("[설정]-[날짜 및 시간]-네트워크 시간 사용 및 인터넷 시간대 사용 여부를 확인해주세요.")
                                                    .removeNegativeButton().show();
                                            return false;
                                        }
                                    } else {
                                        // For every other company only a phone date earlier than
                                        // the server date blocks; a phone date ahead of the server
                                        // passes.
                                        if (server > phoneTime) {
                                            UsDlgSimple.build(activity)
                                                    .setTitle("PDA 네트워크 시간 설정이 올바르지 않습니다.")
                                                    .setMsg("[설정]-[날짜 및 시간]-네트워크 시간 사용 및 인터넷 시간대 사용 여부를 확인해주세요.")
                                                    .removeNegativeButton().show();
                                            return false;
                                        }
                                    }

                                    // Reached only when the dates pass the company's rule, which
                                    // allows the menu to be replaced.
                                    return true;
                                }
                            }
                            // A blank or non-numeric server time shows a notice asking the user to
                            // log in again, and the method then returns false.
                            UsDlgSimple.build(activity)
                                    .setTitle(R.string.common_notify)
                                    .setMsg("서버의 시간 정보를 확인할 수 없습니다.\n다시 로그인 해주세요.")
                                    .removeNegativeButton().show();
                        } catch (Exception e) {
                            // Any exception while comparing, for example a parse failure, shows a
                            // toast and lets the menu change go ahead by returning true.
                            UsToast.show(activity, "시스템 시간 확인 중 오류가 발생했습니다.");
                            return true;
                        }
                        return false;
                    }


                    @Override
                    public void onCustomerDepartsChanged(CustomerDepart changedCustomerDepart) {
                        Setting.setShopType();
                    }

                    @Override
                    public void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener onUpdateListener) {
                        // The positive button casts the context to Activity to start the APK
                        // update from the URL carried by the exception, so this callback needs an
                        // Activity context.
                        UsDlgSimple.build(context, new AbstDialog.OnDialogListener() {
                            @Override
                            public void onPositiveBtnClick() {
                                DefCommon.updateAPK((Activity) context, e.getUpdateUrl());
                            }

                            @Override
                            public void onNegativeBtnClick() {
                                // Cancelling tells the caller's listener only when one was
                                // supplied; with a null listener the dialog just closes.
                                if (onUpdateListener != null) {
                                    onUpdateListener.onUserCancel();
                                }
                            }
                        }).setMsg(R.string.msg_update).setPositiveButtonListener(R.string.common_update).setNegativeButton().show();
                    }

                    @Override
                    public void setBrandLogo(Context context, ImageView image) {
                        // A null ImageView is ignored; otherwise a brand logo bitmap loaded into
                        // DefSetting wins over the bundled login logo drawable.
                        if (image != null) {
                            if (DefSetting.BRAND_LOGO != null) {
                                image.setImageBitmap(DefSetting.BRAND_LOGO);
                            } else {
                                image.setImageResource(R.drawable.bg_login_logo_top);
                            }
                        }
                    }
                })
                .setOnScannerSettingListener(new OnScannerSettingListener() {
                    @Override
                    public Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl() {
                        return FormScannerOption.class;
                    }

                    @Override
                    public void onDefaultSetting(AbstScanner scan, ScannerSetting scannerSetting) {
                        // Sets a default power for every scanner option: the two RFID encoding
                        // options get the low VALUE_05 level, and every other option gets
                        // VALUE_30.
                        for (FormScannerOption options : FormScannerOption.values()) {
                            if (options.titleRes() == R.string.submenu_title_cmn_rfiduid_encode ||
                                    options.titleRes() == R.string.common_rfid_re_encoding
                            ) {
                                scannerSetting.setPower(options, Power.VALUE_05);
                            } else {
                                scannerSetting.setPower(options, Power.VALUE_30);
                            }
                        }
                    }

                    @Override
                    public EQUIPMENT[] useScanner() {
                        // Declares the two scanner hardware types this project supports.
                        return new EQUIPMENT[]{EQUIPMENT.BLUEBIRD, EQUIPMENT.C72};
                    }


                    @Override
                    public JsonObject onConvertBarcodeToProduct(String barcode) {
                        // Looks up the scanned barcode in the local product query; a product
                        // flagged YN_RFID is rejected with ProductConvertException so RFID goods
                        // cannot be counted by barcode, and an unknown barcode returns null.
                        JsonObject productObject = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                        if (productObject != null) {
                            if (Rest.getBool(productObject, "YN_RFID")) {
                                throw new ProductConvertException(getString(R.string.msg_rfid_product_cant_regist_at_barcode_work));
                            }
                            return productObject;
                        }
                        return null;
                    }

                    @Override
                    public boolean discernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec, String barcode) {
                        // Tells whether a barcode fits a spec: PRODUCT requires the is88Barcode
                        // check, and a delivery-inspection bill must be exactly 16 characters
                        // long.
                        switch (defBarcodeSpec) {
                            case PRODUCT:
                                return UsCommon.is88Barcode(barcode);
                            case BILL_FACT_DELIVERY_INSP:
                                return barcode.length() == 16;
                        }
                        // Any spec not listed above accepts every barcode.
                        return true;
                    }

                    @Override
                    public String getDefBarcodeSpecErrorString(Context context, DefBarcodeSpec defBarcodeSpec, String barcode) {
                        switch (defBarcodeSpec) {
                            case BILL_FACT_DELIVERY_INSP:
                                // Only the delivery-inspection bill has its own message, built
                                // from the length resource with 16; other specs return null here.
                                return context.getString(R.string.msg_default_input_length, 16);
                        }
                        return null;
                    }

                    @Override
                    public int orderDiscernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec) {
                        // PRODUCT gets rank 0 and every other spec ties at Integer.MAX_VALUE, so
                        // PRODUCT has the lowest rank of all specs.
                        return defBarcodeSpec == DefBarcodeSpec.PRODUCT ? 0 : Integer.MAX_VALUE;
                    }

                    @Override
                    public AbstScanner.Filter getDefaultFilter() {
                        // Accepts an RFID code only when the company option decoded from the tag
                        // equals Setting.CD_COMPANY and the decoded brand is present in the BR
                        // code master; a tag failing either test is filtered out.
                        return rfidCode -> Objects.equals(RfidCodeUtils.getRfidUidOption("CD_COMPANY", rfidCode), Setting.CD_COMPANY)
                                && RfidCodeUtils.containsCodeMst("BR", CDS.Type.CODE, RfidCodeUtils.getRfidUidOption("CD_BRAND", rfidCode));
                    }

                    @Override
                    public String onRfidCodeParse(CodeOption codeOption, String code) {
                        // For the style number column a leading zero is dropped by keeping the
                        // last two characters, so "012" becomes "12"; other columns and codes
                        // without a leading zero pass unchanged.
                        if (ObjectUtils.equals(codeOption.column(), "DS_STYLENO") && ObjectUtils.equals(code.substring(0, 1), "0")) {
                            return StringUtils.right(code, 2);
                        }
                        return code;
                    }

                    @Override
                    public String onRfidCodeReverse(CodeOption codeOption, String code) {
                        if (ObjectUtils.equals(codeOption.column(), "DS_STYLENO")) {
                            // The reverse of onRfidCodeParse for the style number: "12" is padded
                            // back to "012", and a value already three characters long stays as it
                            // is.
                            return StringUtils.leftPad(code, 3, "0");
                        }
                        return code;
                    }

                    @Override
                    public String displayProduct(Product.Field field, Product product) {
                        // Builds display text from style, color and size joined by dashes; a field
                        // not handled here returns null.
                        switch (field) {
                            case STYLE:
                                return product.style;
                            case STYLE_COLOR:
                                return product.style + "-" + product.color;
                            case PRODUCT_CODE:
                                return product.style + "-" + product.color + "-" + product.size;
                            case STYLE_DEGREE:
                                // The degree is parsed as an integer and left padded to three
                                // digits, so style "ABC" with degree "2" shows as "ABC(002)" and
                                // degree "0012" shows as "(012)"; a null degree adds nothing, and
                                // a non-numeric degree makes Integer.parseInt throw.
                                return product.style + (product.degree != null ? "(" + StringUtils.leftPad(String.valueOf(Integer.parseInt(product.degree)), 3, "0") + ")" : "");
                            case STYLE_DEGREE_COLOR:
                                return product.style + "-" + product.color + (product.degree != null ? "(" + StringUtils.leftPad(String.valueOf(Integer.parseInt(product.degree)), 3, "0") + ")" : "");
                            case PRODUCT_DEGREE_CODE:
                                return product.style + "-" + product.color + "-" + product.size + (product.degree != null ? "(" + StringUtils.leftPad(String.valueOf(Integer.parseInt(product.degree)), 3, "0") + ")" : "");
                            default:
                                return null;
                        }
                    }
                })
                .setDbHelper(new DbHelper(this, dbHelperBuilder ->
                        dbHelperBuilder.addHelper(new DefaultSQLiteHelper(this, "master.db"))
                                .addHelper(new DefaultSQLiteHelper(this, "info.db"))
                                .addHelper(new DefaultSQLiteHelper(this, "stylies.db"))
                                .addHelper(new LocalWorkSQLiteHelper(this, "data.db", 4, Main.values()) {
                                    // data.db is opened at version 4 with the main menus' local
                                    // work tables; this upgrade only acts when the stored version
                                    // is 2 or 3, and other old versions pass through unchanged.
                                    @Override
                                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                                        if (oldVersion == 2 || oldVersion == 3) {
                                            // Detects the old delivery inspection layout by
                                            // searching the stored CREATE statement for CD_STYLE;
                                            // without that column the delivery tables are left
                                            // alone.
                                            try (Cursor cursor = db.rawQuery("SELECT 'Y' FROM SQLITE_MASTER WHERE TYPE = 'table' AND NAME = 'FACT_DELIVERY_INSP_MST' AND SQL LIKE '%CD_STYLE%'", null)) {
                                                if (cursor.moveToFirst()) {
                                                    //출고검수 테이블을 새 구조로 이전
                                                    db.execSQL("ALTER TABLE FACT_DELIVERY_INSP_MST RENAME TO EX_FACT_DELIVERY_INSP_MST");
                                                    // The old master table has just been renamed, so
                                                    // this creates the new delivery tables under their
                                                    // normal names before data is copied into them.
                                                    new Form_Def_Fact_DeliveryInsp_By_Boxnum().onCreateTable(db);
                                                    // Each old master row becomes a target detail row
                                                    // keeping style and degree, with '*' written for
                                                    // user, color and size, which the old rows did not
                                                    // hold.
                                                    db.execSQL("INSERT INTO FACT_DELIVERY_TARGET_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE)" +
                                                            " SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, '*', DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, DS_DEGREE, '*', '*' " +
                                                            " FROM EX_FACT_DELIVERY_INSP_MST ");
                                                    // The same old rows also fill the new master with
                                                    // bill and transmission status columns, again with
                                                    // '*' as the user.
                                                    db.execSQL("INSERT INTO FACT_DELIVERY_INSP_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_TRANS, YN_TRANS, DS_TRANS)" +
                                                            " SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, '*', DS_MACHINE, DT_BILL, CD_BILL, DT_TRANS, YN_TRANS, DS_TRANS " +
                                                            " FROM EX_FACT_DELIVERY_INSP_MST ");
                                                    // The renamed copy is dropped only after both
                                                    // inserts, so a failure in either insert leaves the
                                                    // old data in place.
                                                    db.execSQL("DROP TABLE EX_FACT_DELIVERY_INSP_MST ");
                                                }
                                                //Qc 테이블 정리
                                                db.execSQL("ALTER TABLE QC_QC_MST RENAME TO EX_QC_QC_MST");
                                                // QC tables are rebuilt on every upgrade from
                                                // version 2 or 3, whatever the delivery check found:
                                                // the old master is renamed, the new tables are
                                                // created, and rows are copied across.
                                                new Form_Qc_QcRegist().onCreateTable(db);
                                                // Old QC rows supply the target detail with their
                                                // style and '*' as the user.
                                                db.execSQL("INSERT INTO QC_QC_TARGET_DET (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE)" +
                                                        " SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, " + " '*', DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE " +
                                                        " FROM EX_QC_QC_MST ");
                                                // The old TP_WORK column is copied into the new
                                                // TP_BILL column of the QC master.
                                                db.execSQL("INSERT INTO QC_QC_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, CD_SUPPLIER, DT_TRANS, YN_TRANS, DS_TRANS)" +
                                                        " SELECT CD_COMPANY, CD_DEPART, CD_CUSTOMER, " + " '*', DS_MACHINE, DT_BILL, CD_BILL, TP_WORK, CD_SUPPLIER, DT_TRANS, YN_TRANS, DS_TRANS " +
                                                        " FROM EX_QC_QC_MST ");
                                                // Removes the old QC copy once both tables have been
                                                // filled.
                                                db.execSQL("DROP TABLE EX_QC_QC_MST ");
                                            }
                                        }
                                    }
                                })))
                .addDefaultFormListener(new Form_Def_Shop_Enter_Inspection.FormListener() {
                    // Entry inspection, its multi variant, returns registration, the move-delivery
                    // and move-enter forms all report that the work date cannot be changed.
                    @Override
                    public boolean canModifyWorkDate() {
                        return false;
                    }
                })
                .addDefaultFormListener(new Form_Def_Shop_Enter_Inspection_Multi.FormListener() {
                    @Override
                    public boolean canModifyWorkDate() {
                        return false;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_Download.FormListener() {
                    @Override
                    public boolean useShownCustomerBrand() {
                        // Returns false only when the company is the one code checked here and the
                        // customer type is "2"; every other combination shows the customer brand.
                        return !Objects.equals(DefSetting.CD_COMPANY, "K2KOREA") || !Objects.equals(DefSetting.TP_CUSTOMER, "2");
                    }
                })
                .addDefaultFormListener(new AbstForm_Def_Shop_Return_Regist.FormListener() {
                    @Override
                    public boolean canModifyWorkDate() {
                        return false;
                    }

                    @Override
                    public boolean useWareHouse() {
                        return false;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_Trans.FormListener() {
                    // Style code input read by onTransTypeChanged and onSearchClick;
                    // onTransTypeChanged checks it for null before clearing it.
                    UsEditText etStyleCode;
                    // Holds the total-bill field created in onAdditionalDlgListView so that
                    // onDlgComponentChangeNotify can update it later.
                    private UsEditText mEtTotalBill;

                    @Override
                    public void onCreateView(Context context, UsDateView usDateView, UsSpinner usSpinner) {
                        // 조회 기간이 최대 일수를 넘으면 반대쪽 날짜를 조정함.
                        usDateView.setOnDateSelectedListener((type, dateBefore, dateSelected) -> {
                            // Clamps the search range: with a maximum of 7 days and FROM set 10
                            // days before TO, the TO date is first set to the chosen date and then
                            // moved 7 days forward, so the range becomes exactly the maximum.
                            if (usDateView.getDaysBetweenFromTo() > DefPref.LAST_INQUIRY_BASE_WEEK.get()) {
                                UsToast.show(context, context.getString(R.string.msg_can_search_maximum_days, DefPref.LAST_INQUIRY_BASE_WEEK.get()));
                                // type.reverse() is the end the user did not touch; choosing TO
                                // moves FROM back by the maximum instead, through the negative
                                // offset.
                                usDateView.setDate(type.reverse(), dateSelected);
                                usDateView.addCalendar(type.reverse(),
                                        Calendar.DATE,
                                        type == UsDateView.Type.FROM ? DefPref.LAST_INQUIRY_BASE_WEEK.get() : -DefPref.LAST_INQUIRY_BASE_WEEK.get());
                            }
                        });
                        // The spinner is hidden by default elsewhere; this form always shows it.
                        usSpinner.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onTransTypeChanged(Context context, Boolean fromInit, UsButton usButtonAddWork, UsButton usButtonCancelWork) {
                        // Under the EX_SHOP main menu the cancel button keeps whatever visibility
                        // it already has; every other menu sets it below.
                        if (MenuActivity.getLastMainMenu() != Main.EX_SHOP) {
                            int visibility = View.VISIBLE;

                            // Hiding happens only on the initial call from a MenuActivity opened
                            // with the SHOP or SHOP_DEPART menu; a later type change sets the
                            // button visible again.
                            if (fromInit
                                    && context instanceof MenuActivity) {
                                MenuActivity menuActivity = (MenuActivity) context;
                                if (menuActivity.getInitMenuType() != null
                                        && menuActivity.getInitMenuType() instanceof Main
                                        && new UsList<Main>(list -> {
                                    list.add(Main.SHOP);
                                    list.add(Main.SHOP_DEPART);
                                }).contains(menuActivity.getInitMenuType())) {
                                    visibility = View.GONE;
                                }
                            }

                            usButtonCancelWork.setVisibility(visibility);
                        }// 매장 메뉴에서 진입한 경우 취소 버튼을 숨김.

                        // Clearing the style code on each transmission type change keeps a filter
                        // from the previous list out of the next search.
                        if (etStyleCode != null) {
                            etStyleCode.setText("");
                        }
                    }

                    @Override
                    public boolean useTotal() {
                        // The total view is used only under the EX_SHOP main menu; the null check
                        // makes a missing last menu count as not using it.
                        return MenuActivity.getLastMainMenu() != null
                                && MenuActivity.getLastMainMenu() == Main.EX_SHOP;
                    }

                    @Override
                    public void onDateChange(Form_Def_Cmn_Trans form_def_cmn_trans, UsDateView.Type type, String date) {
                        // When totals are shown, every date change re-runs the work search;
                        // otherwise a date change does nothing here.
                        if (useTotal()) {
                            form_def_cmn_trans.searchWorks();
                        }
                    }

                    // An empty entry asks the popup to redraw the list; otherwise the text is
                    // searched as a barcode. Either way the field is cleared for the next scan.
                    private void onBarcodeEntered(UsEditText editText, Form_Def_Cmn_Trans.TransPopupListener transPopupListener, Context context, UsListView listView, View view) {
                        if (StringUtils.isEmpty(editText.getText())) {
                            transPopupListener.requestReDraw();
                        } else {
                            onDlgListViewScanBarcode(context, listView, editText.getText());
                        }
                        editText.setText("");
                    }

                    private void onSearchClick(Context context, UsListView listView, UsDateView usDateView, Form_Def_Cmn_Trans.TransPopupListener transPopupListener, View view) {
                        // A search runs only when the style code is blank, meaning all styles, or
                        // longer than 4 characters; a code of 1 to 4 characters shows a message
                        // asking for a style instead.
                        if (StringUtils.isBlank(etStyleCode.getText()) || etStyleCode.getText().length() > 4) {
                            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                                JsonArray array;

                                @Override
                                protected void onPreExecute() {
                                    // Clears the list on the UI side before the background query,
                                    // so a failed search leaves an empty list rather than stale
                                    // rows.
                                    listView.clear();
                                }

                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                    String fromDate = usDateView.getFromDateText();
                                    String toDate = usDateView.getToDateText();

                                    // Untransmitted data comes from the local static query, with a
                                    // blank style sent as an empty string; transmitted data comes
                                    // from the server REST call.
                                    if (!transPopupListener.YN_TRANS) {
                                        array = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getTransList(fromDate, toDate, StringUtils.isBlank(etStyleCode.getText()) ? "" : etStyleCode.getText(), false).execute();
                                    } else {
                                        Response<JsonArray> response = Rest.USUNG_FACT.sampleFixtures_getTransedList(fromDate, toDate, etStyleCode.getText()).execute();
                                        if (response.isSuccessful()) {
                                            array = response.body();
                                        } else {
                                            // An unsuccessful server response shows its error body
                                            // and leaves array null, so the method reports nothing
                                            // found.
                                            UsToast.showErrorBody(context, response);
                                        }
                                    }

                                    // Returns true only for a non-empty array, which is the flag
                                    // onPostExecute checks before building rows.
                                    return array != null && array.size() > 0;
                                }

                                @Override
                                protected void onPostExecute(Boolean found) {
                                    if (found != null && found) {
                                        for (JsonElement jsonElement : array) {
                                            Row row = listView.newRow();
                                            // Each result row gets "Y" in YN_TRANS, and the server
                                            // bill number is shown under CD_TARGET.
                                            row.cell(DefHeader.YN_TRANS).setText("Y");
                                            row.cell(DefHeader.DT_BILL).setText(jsonElement, "DT_BILL");
                                            row.cell(DefHeader.CD_BILL).setText(jsonElement, "CD_BILL");
                                            row.cell(DefHeader.CD_TARGET).setText(jsonElement, "CD_SERVERBILL");
                                            row.cell(DefHeader.TP_WORK).setText(jsonElement, "TP_HISTORY");
                                            row.cell(DefHeader.DS_WORK).setText(jsonElement, "DS_HISTORY");
                                            row.cell(DefHeader.DS_PROD_INFO).setText(jsonElement, "DS_PRODUCT");
                                            row.cell(DefHeader.QTY).setIntText(DefRest.getInt(jsonElement, "QTY"));
                                            // TEMP0 carries the cancel flag from YN_CANCEL.
                                            row.cell(DefHeader.TEMP0).setText(jsonElement, "YN_CANCEL");
                                            row.cell(DefHeader.DT_TRANS).setText(jsonElement, "DT_TRANS");
                                            row.cell(DefHeader.DS_TRANS).setText(jsonElement, "DS_TRANS");
                                        }

                                        listView.notifyDataSetChanged();
                                    } else if (!transPopupListener.YN_TRANS) {
                                        // The empty-result message appears only for the
                                        // untransmitted list; an empty transmitted search is
                                        // silent.
                                        UsToast.show(context, R.string.msg_empty_found);
                                    }
                                }

                                @Override
                                public boolean onException(Context context, Exception e) {
                                    // An SQLiteException means the local work tables are missing,
                                    // so a download prompt is shown and returning true marks the
                                    // error as handled; other exceptions go to the default
                                    // handling.
                                    if (e instanceof SQLiteException) {
                                        UsDlgSimple.build(context)
                                                .setTitle(R.string.common_notify)
                                                .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                                                .show();
                                        return true;
                                    }

                                    return false;
                                }
                            });
                        } else {
                            UsToast.show(context, R.string.msg_default_style_input);
                        }
                    }

                    @Override
                    public void onAdditionalDlgListView(Context context, UsListView listView, UsDlgListView dlgListView, UsDateView usDateView, Form_Def_Cmn_Trans.TransPopupListener transPopupListener) {
                        // Adds a read-only count field to the list dialog for the number of bills;
                        // it has no side button and cannot be edited.
                        UsEditText mEt_total_bill = dlgListView.addView(UsEditText.class);
                        mEt_total_bill.setTitle("총 전표 수");
                        mEt_total_bill.setTitleWeight(0.5f);
                        mEt_total_bill.setStyle(0);
                        mEt_total_bill.useSideButton(false);
                        mEt_total_bill.setEditEnable(false);

                        mEtTotalBill = mEt_total_bill;
                    }

                    @Override
                    public void onDlgComponentChangeNotify(Context context, UsListView listView, boolean YN_TRANS) {
                        // Does nothing until the dialog field exists; afterwards it retitles the
                        // field for transmitted or untransmitted bills and shows the list's row
                        // count, formatted as a decimal.
                        if (mEtTotalBill != null) {
                            mEtTotalBill.setTitle("총 " + (YN_TRANS ? "전송" : "미전송") + " 전표 수");
                            mEtTotalBill.setText(DefCommon.formatDecimal(listView.getCount()));
                        }
                    }

                    @Override
                    public void onDlgListViewScanBarcode(Context context, UsListView listView, String barcodeText) {
                        // Each row the search visits is reset to the normal background before it
                        // is tested, so a highlight from an earlier scan is removed; the target is
                        // the row with a cell matching the scanned text.
                        Row target = listView.rows().find(row -> {
                            row.setNormalBackgroundColor();
                            return row.searchCell(barcodeText) != null;
                        });

                        // A match is scrolled into view, highlighted as a success and confirmed
                        // with the barcode beep; no match shows a not-found toast and the failure
                        // sound.
                        if (target != null) {
                            listView.smoothScrollTo(target);
                            target.setSuccessBackgroundColor();
                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        } else {
                            UsToast.show(context, R.string.msg_empty_found);
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        }
                        // Notifies the list whether or not a row matched, so the background
                        // changes are redrawn.
                        listView.notifyDataSetChanged();
                    }

                    @Override
                    public boolean useInquiryBaseDate() {
                        return true;
                    }

                    @Override
                    public String useTransAlertDiffQty(LocalWork localWork, RowList usListViewRows) {
                        // The check applies only to the SHOP_RT_ENTER business; other works return
                        // null.
                        if (StringUtils.equalsAny(localWork.getBusinessName(), "SHOP_RT_ENTER")) {
                            // Counts rows whose TEMP1 is less than QTY; a single such row, for
                            // example TEMP1 3 with QTY 5, returns the confirmation prompt shown
                            // before transmission.
                            if (usListViewRows.findAll(row -> row.cell(DefHeader.TEMP1).getAsInt() < row.cell(DefHeader.QTY).getAsInt()).size() != 0) {
                                return "이동출고 수량보다 확정수량이 더 많은 행랑번호가 존재합니다.\n전송하시겠습니까?";
                            }
                        }

                        return null;
                    }
                })
                .addDefaultFormListener(new Form_Def_Shop_Rt_Delivery.FormListener() {
                    @Override
                    public Product<Info_InventoryQty> onConvertBarcode(Context context, String value, JsonObject jsonObject, Product<Info_InventoryQty> product) {
                        // Only shop type "200" rejects products of type "04": a toast is shown and
                        // null is returned; every other case passes the product through.
                        if ("200".equals(Setting.TP_SHOPTYPE)) {
                            if ("04".equals(Rest.getString(jsonObject, "TP_PRODUCTTYPE"))) {//사은품.
                                UsToast.show(context, R.string.msg_gift_cant_regist);
                                return null;
                            }
                        }

                        return product;
                    }

                    @Override
                    public String onSaveValidate(Context context, boolean YN_TRANS, WorkType customWorkType, Product<Info_InventoryQty> product) {
                        // Applies only to ORDER work: an ordered quantity of 0 means no limit, and
                        // otherwise scanning more than ordered, such as 6 against 5, returns the
                        // error text.
                        if (customWorkType.TP_WORK == TpWork.ORDER) {
                            if (product.INFO.QTY != 0
                                    && product.INFO.QTY < product.qty) {
                                return "지시수량보다 검수수량이 큽니다.";
                            }
                        }
                        return null;
                    }

                    @Override
                    public boolean onOrderSaveValidate(Context context, UsListView listView, ProductList<Info_InventoryQty> products, String dtBill, String cdBill, String tpTarget, String dtTarget, String cdTarget, String cdTshop) {
                        // Collects every product whose quantity on this order would exceed the
                        // target once earlier move deliveries are added.
                        UsList<Info_Remark> errProducts = new UsList<>();//이동출고 번호별 같은 데이터가 있는지 체크
                        // Loads the move-delivery rows already registered for the same order
                        // target, identified by the bill and target keys.
                        JsonArray jsonArray = StaticQueryService.SHP_MOVE_DELI.checkOrderProductQty(dtBill, cdBill, tpTarget, dtTarget, cdTarget, cdTshop).execute();

                        if (jsonArray != null && jsonArray.size() != 0) {
                            for (JsonElement jsonElement : jsonArray) {
                                Product findProd = new Product(jsonElement);
                                // Server rows are matched to scanned products by full product
                                // code; server rows with no scanned product are skipped.
                                Product<Info_InventoryQty> product = products.find(Product.Field.PRODUCT_CODE, findProd.get(Product.Field.PRODUCT_CODE));

                                if (product != null) {
                                    int QT_TARGET = DefRest.getInt(jsonElement, "QT_TARGET");
                                    int QTY = DefRest.getInt(jsonElement, "QTY");

                                    // Only products whose ordered quantity equals the server's
                                    // QT_TARGET are checked, so the server row refers to the same
                                    // order line.
                                    if (product.INFO.QTY == QT_TARGET) {
                                        // Example: target 10, 4 already delivered on another bill
                                        // and 7 scanned now gives 11 > 10, so the product is
                                        // listed together with the other bill's date and number.
                                        if (product.qty + QTY > product.INFO.QTY) {
                                            Info_Remark info = new Info_Remark();
                                            info.DS_REMARK = "일자 : " + DefRest.getString(jsonElement, "DT_BILL") + " / 행랑번호 :" + DefRest.getString(jsonElement, "CD_BILL") + "에 이동출고 데이터가 존재합니다.";
                                            info.INFO = new Scs(product.style, product.color, product.size);
                                            errProducts.add(info);
                                        }
                                    }
                                }
                            }
                        }
                        // With no conflicts the save goes ahead; otherwise a dialog lists the
                        // conflicts and the method returns false so this save stops.
                        if (errProducts.size() == 0) {
                            return true;
                        } else {
                            // Each conflicting product is shown as style-color-size with its
                            // remark on an error-coloured row.
                            UsDlgListView.build(context, (dlgListView, listView1) -> {
                                listView1.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD).addHeader(DefHeader.DS_REMARK));

                                for (Info_Remark errProduct : errProducts) {
                                    Scs scs = (Scs) errProduct.INFO;
                                    Row row = listView1.newRow();
                                    row.cell(DefHeader.CD_PROD).setText(scs.CD_STYLE + "-" + scs.CD_COLOR + "-" + scs.CD_SIZE);
                                    row.cell(DefHeader.DS_REMARK).setText(errProduct.DS_REMARK);
                                    row.setErrorBackgroundColor();
                                }

                                listView1.notifyDataSetChanged();
                            }).setTitle("검증실패")
                                    .removeNegativeButton()
                                    .setNeutralButtonListener(R.string.btn_except, (dialog, which) -> {
                                        // The except button zeroes the quantity and clears the
                                        // scanned codes of each listed product, then redraws the
                                        // main list, so the user can save again without them.
                                        for (Info_Remark errProduct : errProducts) {
                                            Scs scs = (Scs) errProduct.INFO;
                                            Product product = products.find(Product.Field.PRODUCT_CODE, scs.CD_STYLE + scs.CD_COLOR + scs.CD_SIZE);
                                            product.qty = 0;
                                            product.getCodes().clear();
                                        }

                                        listView.reDraw();
                                    }).show();
                            // Returns false right after showing the dialog, before the user picks
                            // a button, so the except button's changes only matter for a later
                            // save.
                            return false;
                        }
                    }

                    @Override
                    public boolean canModifyWorkDate() {
                        return false;
                    }
                })
                .addDefaultFormListener(new Form_Def_Cmn_ProductSearch.FormListener() {
                    @Override
                    public boolean canOnlyTagSearch() {
                        // Product search allows more than tag-only search and shows the stock
                        // inquiry.
                        return false;
                    }

                    @Override
                    public boolean useStockInquiry() {
                        return true;
                    }
                })
                .addDefaultFormListener(new Form_Def_Shop_Rt_Enter.FormListener() {
                    @Override
                    public boolean canModifyWorkDate() {
                        return false;
                    }
                })
                .addDefaultFormListener(new AbstForm_Def_Fact_DeliveryInsp.FormListener<Info_DsProduct>() {
                    // Box type of the current bill: "S" for bills starting with S or s, "A"
                    // otherwise, and null after onClear; onBeforeSave applies the solid-box rules
                    // only for "S".
                    String TP_BOX;

                    @Override
                    public void onAfterView(Context context, ProductList<Info_DsProduct> productList) {
                        //초기화
                        productList.setOnProductInfoCreateListener(product -> {
                            // Every new product in the list gets an empty Info_DsProduct, so INFO
                            // is never null when onAfterConvertRfidByJsonObject or
                            // onDisplayProduct reads it.
                            product.INFO = new Info_DsProduct();
                        });
                        // Barcode and RFID conversion return the product as built; only
                        // JSON-backed RFID conversion adds data.
                        productList.setOnConvertListener(new OnConvertListener<Info_DsProduct>() {
                            @Override
                            public Product<Info_DsProduct> onConvertBarcode(String value, JsonObject jsonObject, Product<Info_DsProduct> product) {
                                return product;
                            }

                            @Override
                            public Product<Info_DsProduct> onConvertRfid(String value, Product<Info_DsProduct> product) {
                                return product;
                            }

                            @Override
                            public void onAfterConvertRfidByJsonObject(String value, JsonObject jsonObject, Product<Info_DsProduct> product) {
                                // Degree and DS_SIZE are filled from the JSON only while still
                                // null, so a value already set on the product is kept.
                                if (product.degree == null && Rest.isNotNull(jsonObject, "DS_DEGREE")) {
                                    product.degree = Rest.getString(jsonObject, "DS_DEGREE");
                                }

                                if (product.INFO.DS_SIZE == null && Rest.isNotNull(jsonObject, "DS_SIZE")) {
                                    product.INFO.DS_SIZE = Rest.getString(jsonObject, "DS_SIZE");
                                }
                            }
                        });

                        //RFID 모드로 켜져 있을 시 바코드 모드로 전환
                        if (ScannerHelper.IsConnected() && ScannerHelper.getMode() == MODE.RFID) {
                            // The screen opens in barcode mode for entering the bill; onBillSetted
                            // switches to RFID once a bill is chosen.
                            ScannerHelper.SetMode(MODE.BARCODE);
                        }

                        //SOLID_INFO 테이블이 없으면 안내 후 초기 화면으로
                        MenuActivity menuActivity = (MenuActivity) context;
                        // The context must be a MenuActivity for this cast and for the return to
                        // the initial fragment.
                        Fragment fragment = menuActivity.getFragment();

                        // Except on the direct delivery form, a missing SOLID_INFO table shows a
                        // notice whose listener calls replaceInitFragment to go back to the
                        // initial screen.
                        if (fragment != null
                                && fragment.getClass() != Form_Fact_Direct_Delivery_Resister.class
                                && ProjectManager.dbHelper().findDbByTableName("SOLID_INFO") == null) {
                            UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) menuActivity::replaceInitFragment)
                                    .setTitle("알림")
                                    .setMsg(R.string.msg_solid_box_not_exist_from_nkis)
                                    .show();
                        }
                    }

                    @Override
                    public String onDisplayProduct(Product<Info_DsProduct> product) {
                        // Example: style ABC, color BK, size 95, DS_SIZE "L" and degree "2" show
                        // as "ABC-BK-95(L)(002)"; each part in brackets is left out when its value
                        // is null.
                        return product.style + "-" + product.color + "-" + product.size +
                                (product.INFO.DS_SIZE != null ? "(" + product.INFO.DS_SIZE + ")" : "") +
                                (product.degree != null ? "(" + StringUtils.leftPad(String.valueOf(Integer.parseInt(product.degree)), 3, "0") + ")" : "");
                    }

                    @Override
                    public String onDisplayTargetStyleDegree(Sdcs target) {
                        // Shows the style with the last three characters of the degree, so degree
                        // "00012" shows as "ABC-012".
                        return target.CD_STYLE + "-" + StringUtils.right(target.DS_DEGREE, 3);
                    }


                    @Override
                    public void onBillSetted(String CD_BILL, boolean selectCustomer, boolean selectTarget) {
                        // A bill starting with S or s marks an "S" box, and any other prefix gives
                        // "A"; the scanner then moves to RFID for reading tags.
                        TP_BOX = CD_BILL.startsWith("S") || CD_BILL.startsWith("s") ? "S" : "A";
                        //전표 선택 시 RFID 모드로 전환
                        ScannerHelper.SetMode(MODE.RFID);
                    }


                    @Override
                    public void onClear() {
                        // Resets the box type so that no solid-box rule applies until the next
                        // bill is set.
                        TP_BOX = null;
                    }

                    @Override
                    public boolean onBeforeSave(Context context, ProductList<Info_DsProduct> productList, UsCountView usCountView, String DT_BILL, String CD_BILL, UsList<Sdcs> targetList) {
                        // Degrees are updated before validation, so the empty-degree check below
                        // sees the updated values.
                        UsCommon.updateDegree(productList);
                        Fragment fragment = ((MenuActivity) context).getFragment();

                        // The direct delivery form skips every box check and always passes.
                        if (fragment != null && fragment.getClass() != Form_Fact_Direct_Delivery_Resister.class) {
                            // For an "S" box in which every product has a degree, more or fewer
                            // than one distinct product-degree code fails the save; if any product
                            // still has an empty degree this count check is skipped.
                            if (Objects.equals(TP_BOX, "S")
                                    && productList.count(Product.Field.PRODUCT_DEGREE_CODE) != 1
                                    && productList.find(product -> StringUtils.isEmpty(product.degree)) == null) {
                                UsDlgSimple.build(context).setTitle(R.string.dlg_title_validate_fail).setMsg(R.string.msg_solid_box_can_have_one_style_color_size).show();
                                return false;
                            }

                            if (StringUtils.equals(TP_BOX, "S")) {
                                String msg = null;
                                // The server's solid-box record for the bill gives the single
                                // style, color and size the box may hold; with no record the save
                                // fails with the not-registered message.
                                JsonObject jsonObject = StaticQueryService.FACT_DELIVERY_INSP.getSolidBoxInfo(CD_BILL).execute();

                                if (jsonObject == null) {
                                    msg = context.getString(R.string.msg_solid_box_not_exist_from_nkis);
                                } else {
                                    String CD_STYLE = Rest.getString(jsonObject, "CD_STYLE");
                                    String CD_COLOR = Rest.getString(jsonObject, "CD_COLOR");
                                    String CD_SIZE = Rest.getString(jsonObject, "CD_SIZE");

                                    // Any product whose style, color or size differs from the
                                    // record fails the save, and the message shows the bill and
                                    // the expected style/color/size.
                                    if (productList.find(product -> !StringUtils.equals(product.style, CD_STYLE) || !StringUtils.equals(product.color, CD_COLOR) || !StringUtils.equals(product.size, CD_SIZE)) != null) {
                                        msg = context.getString(R.string.msg_solid_box_failed_save, CD_BILL, CD_STYLE + "/" + CD_COLOR + "/" + CD_SIZE);
                                    }
                                }

                                if (!StringUtils.isBlank(msg)) {
                                    UsDlgSimple.build(context).setTitle(R.string.dlg_title_validate_fail).setMsg(msg).show();
                                    return false;
                                }
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onAferSave(Context context, String DT_BILL, String CD_BILL, String style, int qty) {
                        // Records the saved bill locally; the style is cut at its first dash, so
                        // "ABC-BK" is stored as "ABC", and a style without a dash is stored whole.
                        StaticQueryService.FACT_DELIVERY_INSP.insertBill(params -> params.newRow().add("DT_BILL", DT_BILL)
                                .add("CD_BILL", CD_BILL)
                                .add("CD_STYLE", style.contains("-") ? style.substring(0, style.indexOf("-")) : style)
                                .add("QTY", qty)
                                .insert()).execute();
                        return true;
                    }

                    @Override
                    public boolean onAfterDelete(Context context, String DT_BILL, String CD_BILL) {
                        // Deleting a bill also removes the matching local delivery-inspection
                        // record by date and bill number.
                        StaticQueryService.FACT_DELIVERY_INSP.delete(DT_BILL, CD_BILL).execute();
                        return true;
                    }
                });

        // Builds the project manager from everything registered above; it must stay the last step
        // of init.
        projectManagerBuilder.create();
    }
}
