/*
 * Declares the database calls for several inspection, return, rotation and inventory screens as
 * nested interfaces whose methods carry query annotations, and exposes one instance of each
 * through a constant built by StaticQuery.create. Read methods use @QString and tie each argument
 * to a column name through @Where, returning SelectExecuter's RetArray, RetObject or RetBoolean.
 * Write methods name their target tables in @QueryInsert, @QueryUpdate or @QueryDelete. No method
 * here has a body, so callers always go through the constants, for example
 * DefStaticQueryService.CMN.getShop(cdShop), and the statement behind each call comes from the
 * instance StaticQuery.create returns.
 */
package com.ixmenex.common.database;

import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;

import java.util.List;

/**
 * StaticQuery annotation 을 활용한 DB연동 처리 클래스들을 자신의 멤버로 가지고 있는 인터페이스입니다.
 */
public interface DefStaticQueryService {

    /**
     * 공통쿼리
     */
    Cmn CMN = StaticQuery.create(Cmn.class);

    /**
     * 입고검수 CRUD쿼리
     */
    Fact_DeliveryInsp FACT_DELIVERY_INSP = StaticQuery.create(Fact_DeliveryInsp.class);

    /**
     * 재고조사 CRUD쿼리
     */
    Cmn_Inventory CMN_INVENTORY = StaticQuery.create(Cmn_Inventory.class);

    /**
     * 매장반입검수 CRUD쿼리
     */
    Shop_Enter_Inspection SHOP_ENTER_INSPECTION = StaticQuery.create(Shop_Enter_Inspection.class);

    /**
     * 반품출고 / 로테이션 출고 CRUD쿼리
     */
    Shop_Rt_Delivery SHOP_RT_DELIVERY = StaticQuery.create(Shop_Rt_Delivery.class);

    /**
     * 반품반입등록 CRUD쿼리
     */
    Shop_Return_Regist SHOP_RETURN_REGIST = StaticQuery.create(Shop_Return_Regist.class);

    /**
     * 로테이션 반입 CRUD쿼리
     */
    Shop_Rotation_Enter SHOP_ROTATION_ENTER = StaticQuery.create(Shop_Rotation_Enter.class);

    interface Cmn {

        /**
         * Deprecated and takes no arguments, so the caller cannot narrow its rows.
         */
        @QString
        @Deprecated
        SelectExecuter.RetArray get25();

        @QString
        SelectExecuter.RetArray getCodeOptions();

        @QString
        SelectExecuter.RetArray getCodeMst();

        @QString
        SelectExecuter.RetArray getCodeMstByType(@Where("CD_CODETYPE") String cdCodetype);

        /**
         * Binds the same CD_CODETYPE column as getCodeMstByType with the same signature; at this
         * level the two differ only by method name.
         */
        @QString
        SelectExecuter.RetArray getCodeMstByTypeEland(@Where("CD_CODETYPE") String cdCodetype);

        @QString
        SelectExecuter.RetArray getMappingCodes();

        /**
         * Same DS_BARCODE binding as getSearchProductByBarcode, but returns a RetObject where that
         * one returns a RetArray.
         */
        @QString
        SelectExecuter.RetObject getProductByBarcode(@Where("DS_BARCODE") String dsBarcode);

        /**
         * The argument is bound to CD_STYLE, not DS_BARCODE, so pass a style code here.
         */
        @QString
        SelectExecuter.RetObject getProductInfoByBarcode(@Where("CD_STYLE") String cdStyle);

        @QString
        SelectExecuter.RetArray getSearchProductByBarcode(@Where("DS_BARCODE") String dsBarcode);

        @QString
        SelectExecuter.RetArray getWorkTypeList(@Where("CD_BUSINESS") String cdBusiness);

        /**
         * Where.Type.IN binds the whole list to CD_STYLE instead of a single value; this
         * declaration does not decide how an empty list is treated.
         */
        @QString
        SelectExecuter.RetArray getYNRFID(@Where(value = "CD_STYLE", type = Where.Type.IN) List<String> cdStyles);

        @QString
        SelectExecuter.RetObject getShop(@Where("CD_SHOP") String cdShop);

        @QString
        SelectExecuter.RetArray searchBarcodeByStyle(@Where("DS_SEARCH") String dsSearch);

        /**
         * All five filters are Strings, so passing year and season in swapped positions still
         * compiles; keep the order DS_SEARCH, CD_YEAR, CD_SEASON, CD_BRAND, CD_ITEM.
         */
        @QString
        SelectExecuter.RetArray searchProductByBrandYearSeason(@Where("DS_SEARCH") String dsSearch, @Where("CD_YEAR") String cdYear, @Where("CD_SEASON") String cdSeason,
                                                               @Where("CD_BRAND") String cdBrand, @Where("CD_ITEM") String cdItem);

        /**
         * Same five columns in the same order as searchProductByBrandYearSeason; only the method
         * name differs here.
         */
        @QString
        SelectExecuter.RetArray searchProductByBrandYearSeasonEland(@Where("DS_SEARCH") String dsSearch, @Where("CD_YEAR") String cdYear, @Where("CD_SEASON") String cdSeason,
                                                                    @Where("CD_BRAND") String cdBrand, @Where("CD_ITEM") String cdItem);

        /**
         * searchProductCode through searchWarehouse each bind one free-text value to DS_SEARCH and
         * return a RetArray, as searchBarcodeByStyle does.
         */
        @QString
        SelectExecuter.RetArray searchProductCode(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchShop(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchStyle(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchStyleColor(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchSupplier(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchWarehouse(@Where("DS_SEARCH") String dsSearch);

        @QString(2131756128)
        SelectExecuter.RetObject getStyleCodeName(@Where("CD_STYLE") String cdStyle);

        /**
         * The only method here that returns a RetBoolean. Style, color and size are three Strings
         * bound to CD_STYLE, CD_COLOR and CD_SIZE, so the argument order must match.
         */
        @QString
        SelectExecuter.RetBoolean isRfidProduct(@Where("CD_STYLE") String cdStyle,
                                                @Where("CD_COLOR") String cdColor,
                                                @Where("CD_SIZE") String cdSize);
    }

    /**
     * Delivery inspection reads for box-number and local-sequence masters, details, targets and
     * transfer lists, plus inserts into three tables, a transfer-flag update and a delete across
     * the same three tables.
     */
    interface Fact_DeliveryInsp {

        /**
         * Filters only by the CD_UID list; checkIsUsedUids below adds DT_BILL and CD_BILL to the
         * same list.
         */
        @QString
        SelectExecuter.RetArray checkIsExistAtTarget(@Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QString
        SelectExecuter.RetArray getBoxNumberMasterList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * Same DT_FROM and DT_TO range as getBoxNumberMasterList; the ForDirect variants differ
         * only by name at this level.
         */
        @QString
        SelectExecuter.RetArray getBoxNumberMasterListForDirect(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetObject getBoxNumberMaster(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getLocalSeqMasterList(@Where("DT_BILL") String dtBill);

        /**
         * The single-row counterpart of getLocalSeqMasterList: it adds CD_BILL to the DT_BILL
         * filter and returns a RetObject.
         */
        @QString
        SelectExecuter.RetObject getLocalSeqMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * getProductByProductCode and getProductByUidCode both bind one value to DS_BARCODE with
         * identical signatures.
         */
        @QString
        SelectExecuter.RetArray getProductByProductCode(@Where("DS_BARCODE") String dsBarcode);

        @QString
        SelectExecuter.RetArray getProductByUidCode(@Where("DS_BARCODE") String dsBarcode);

        /**
         * Parameters are named in upper case but are bound like the others, to CD_SEASON then
         * CD_BRAND.
         */
        @QString
        SelectExecuter.RetArray getStyleList(@Where("CD_SEASON") String CD_SEASON, @Where("CD_BRAND") String CD_BRAND);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTransDetail(@Where("CD_BILL") String cdBill);

        /**
         * ynTrans is a boxed Boolean, so null can be passed here, unlike the primitive boolean
         * taken by updateTrans.
         */
        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                             @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetArray getTransListForDirect(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                                      @Where("YN_TRANS") Boolean ynTrans);

        /**
         * Takes the same date range as getTransList but returns a single RetObject instead of a
         * list.
         */
        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom,
                                                @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetObject getTransStatusForDirect(@Where("DT_FROM") String dtFrom,
                                                         @Where("DT_TO") String dtTo);

        @QueryInsert(table = "FACT_DELIVERY_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter paramSetter);

        @QueryInsert(table = "FACT_DELIVERY_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter paramSetter);

        /**
         * Writes FACT_DELIVERY_TARGET_DET, the third of the tables named by delete.
         */
        @QueryInsert(table = "FACT_DELIVERY_TARGET_DET")
        InsertExecuter insertTargetDetail(InsertExecuter.OnParamSetter paramSetter);

        /**
         * Sets YN_TRANS, DT_TRANS and DS_TRANS for the bill in CD_BILL. The whereEqual columns
         * CD_COMPANY, CD_DEPART and CD_CUSTOMER have no matching parameter, so their values come
         * from outside this signature.
         */
        @QueryUpdate(table = "FACT_DELIVERY_INSP_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        /**
         * Names the master, detail and target-detail tables in one declaration, keyed by a single
         * CD_BILL plus the same whereEqual columns as updateTrans.
         */
        @QueryDelete(table = {"FACT_DELIVERY_INSP_MST", "FACT_DELIVERY_INSP_DET", "FACT_DELIVERY_TARGET_DET"},
                whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);
    }

    /**
     * Return registration reads and writes, including a bill-number insert and DS_MACHINE updates
     * on both the master and detail tables.
     */
    interface Shop_Return_Regist {

        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString(2131756043)
        SelectExecuter.RetArray getLocalSeqMasterList(@Where("DT_BILL") String dtBill);

        @QString(2131756042)
        SelectExecuter.RetObject getLocalSeqMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * Keyed by DT_TARGET, CD_TARGET and TP_TARGET, in the same order getTargetDetail takes, so
         * the same three Strings fetch a target header and its lines.
         */
        @QString(2131756045)
        SelectExecuter.RetObject getTarget(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget,
                                           @Where("TP_TARGET") String tpTarget);

        @QString(2131756046)
        SelectExecuter.RetArray getTargetDetail(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget,
                                                @Where("TP_TARGET") String tpTarget);

        /**
         * Unlike getTargetDetail, this variant is keyed by NO_ORDER and CD_RETURN rather than the
         * target date, code and type.
         */
        @QString(2131756047)
        SelectExecuter.RetArray getTargetDetailForEland(@Where("NO_ORDER") String no_order, @Where("CD_RETURN") String cd_return);

        @QString(2131756048)
        SelectExecuter.RetArray getTargetDetailSaved(@Where("CD_BILL") String cdBill);

        /**
         * Binds the whole list of shop codes to CD_SHOP through Where.Type.IN.
         */
        @QString(2131756049)
        SelectExecuter.RetArray getTargetForEland(@Where(value = "CD_SHOP", type = Where.Type.IN) List<String> cdShop);

        /**
         * Takes a single DT value, while Shop_Rt_Delivery.getTargetList takes a DT_FROM to DT_TO
         * range.
         */
        @QString(2131756050)
        SelectExecuter.RetArray getTargetList(@Where("DT") String dt, @Where("TP_TARGET") String tpTarget,
                                              @Where("TP_WORK") String tpWork);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                             @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * SHOP_RETURN_REGIST_BILL is not among the tables listed by delete below, which covers
         * only MST and DET.
         */
        @QueryInsert(table = "SHOP_RETURN_REGIST_BILL")
        InsertExecuter insertBillNumber(InsertExecuter.OnParamSetter paramSetter);

        @QueryInsert(table = "SHOP_RETURN_REGIST_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter paramSetter);

        @QueryInsert(table = "SHOP_RETURN_REGIST_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter paramSetter);

        @QueryUpdate(table = "SHOP_RETURN_REGIST_DET")
        UpdateExecuter updateDetailDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        /**
         * Same double binding of DS_MACHINE as updateDetailDsMachine, applied to the master table.
         */
        @QueryUpdate(table = "SHOP_RETURN_REGIST_MST")
        UpdateExecuter updateMasterDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QueryUpdate(table = "SHOP_RETURN_REGIST_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QueryDelete(table = {"SHOP_RETURN_REGIST_MST", "SHOP_RETURN_REGIST_DET"},
                whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);
    }

    interface Shop_Rt_Delivery {

        @QString(2131756059)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QString(2131756060)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill,
                                          @Where("YN_CONTAIN_TARGET") boolean ynContainTarget);

        @QString(2131756061)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * Four String keys, DT_TARGET, CD_TARGET, TP_TARGET and CD_TSHOP, in the same order as
         * getTargetDetail; a wrong order still compiles.
         */
        @QString(2131756062)
        SelectExecuter.RetObject getTarget(@Where("DT_TARGET") String dtTarget,
                                           @Where("CD_TARGET") String cdTarget,
                                           @Where("TP_TARGET") String tpTarget,
                                           @Where("CD_TSHOP") String cdTshop
        );

        @QString(2131756063)
        SelectExecuter.RetArray getTargetDetail(@Where("DT_TARGET") String dtTarget,
                                                @Where("CD_TARGET") String cdTarget,
                                                @Where("TP_TARGET") String tpTarget,
                                                @Where("CD_TSHOP") String cdTshop
        );

        @QString(2131756064)
        SelectExecuter.RetArray getTargetDetailSaved(@Where("CD_BILL") String cdBill);

        /**
         * Takes a DT_FROM to DT_TO range plus target type and work type.
         */
        @QString(2131756065)
        SelectExecuter.RetArray getTargetList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                              @Where("TP_TARGET") String tpTarget,
                                              @Where("TP_WORK") String tpWork
        );

        /**
         * ynTrans and ynInspected are adjacent boxed Booleans, so swapping them compiles silently,
         * and either can be null.
         */
        @QString(2131756066)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                             @Where("YN_TRANS") Boolean ynTrans,
                                             @Where("YN_INSPECTED") Boolean ynInspected
        );

        @QString(2131756067)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * Removes master and detail rows for one CD_BILL, with the same whereEqual columns as
         * updateTrans.
         */
        @QueryDelete(table = {"SHOP_RT_DELIVERY_MST", "SHOP_RT_DELIVERY_DET"},
                whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QueryInsert(table = "SHOP_RT_DELIVERY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "SHOP_RT_DELIVERY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

        @QueryUpdate(table = "SHOP_RT_DELIVERY_DET")
        UpdateExecuter updateDetailDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QueryUpdate(table = "SHOP_RT_DELIVERY_MST")
        UpdateExecuter updateMasterDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QueryUpdate(table = "SHOP_RT_DELIVERY_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);
    }

    /**
     * Store entry inspection, with queries shaped like Shop_Rt_Delivery plus a list of
     * untransferred bills and a per-barcode RFID lookup.
     */
    interface Shop_Enter_Inspection {

        @QString(2131756033)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QueryDelete(table = {"SHOP_ENTER_INSPECTION_MST", "SHOP_ENTER_INSPECTION_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QString(2131756034)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill, @Where("YN_CONTAIN_TARGET") boolean ynContainTarget);

        @QString(2131756035)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * Filters only by the date range and takes no YN_TRANS argument, unlike getTransList.
         */
        @QString(2131756036)
        SelectExecuter.RetArray getNotTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * Target lines here are keyed only by CD_BILL, not by the target date, code and type used
         * in Shop_Rt_Delivery.
         */
        @QString(2131756037)
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cd_bill);

        @QString(2131756038)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                             @Where("YN_TRANS") Boolean ynTrans, @Where("YN_INSPECTED") Boolean ynInspected);

        @QString(2131756039)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QueryInsert(table = "SHOP_ENTER_INSPECTION_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter paramSetter);

        @QueryInsert(table = "SHOP_ENTER_INSPECTION_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter paramSetter);

        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_DET")
        UpdateExecuter updateDetailDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_MST")
        UpdateExecuter updateMasterDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        /**
         * Same Set, Where and whereEqual pattern as the other updateTrans methods, applied to
         * SHOP_ENTER_INSPECTION_MST.
         */
        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(
                @Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                @Where("CD_BILL") String cdBill);

        /**
         * 입력된 DS_BARCODE 의 RFID 여부를 조회합니다
         *
         * @param dsBarcode 조회할 바코드
         * @return SelectExecuter.RetObject
         */
        @QString(2131755954)
        SelectExecuter.RetObject getYNRFID(@Where("DS_BARCODE") String dsBarcode);
    }

    /**
     * Rotation receiving, with reads and writes on SHOP_RT_ENTER_MST and SHOP_RT_ENTER_DET.
     */
    interface Shop_Rotation_Enter {

        @QueryDelete(table = {"SHOP_RT_ENTER_MST", "SHOP_RT_ENTER_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QString(2131756054)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill, @Where("YN_CONTAIN_TARGET") boolean ynContainTarget);

        @QString(2131756053)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill,
                                                @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids
        );

        @QString(2131756055)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * The table is given as a one-element array, which binds the same way as the plain strings
         * used elsewhere.
         */
        @QueryUpdate(table = {"SHOP_RT_ENTER_MST"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QueryInsert(table = "SHOP_RT_ENTER_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter);

        @QueryInsert(table = "SHOP_RT_ENTER_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter);

        @QueryUpdate(table = "SHOP_RT_ENTER_MST")
        UpdateExecuter updateMasterDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QueryUpdate(table = "SHOP_RT_ENTER_DET")
        UpdateExecuter updateDetailDsMachine(@Set("DS_MACHINE") @Where(value = "DS_MACHINE", equal = false) String dsMachine);

        @QString(2131756056)
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        /**
         * The only getTransList that also filters by CD_BILL. Three Strings come before two boxed
         * Booleans, so argument positions must match exactly.
         */
        @QString(2131756057)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom,
                                             @Where("DT_TO") String dtTo,
                                             @Where("CD_BILL") String cdBill,
                                             @Where("YN_TRANS") Boolean ynTrans,
                                             @Where("YN_INSPECTED") Boolean ynInspected);

        @QString(2131756058)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);
    }

    /**
     * 재고조사 CRUD 쿼리 정의
     */
    interface Cmn_Inventory {

        /**
         * Same DT_BILL, CD_BILL and CD_UID list binding as the other checkIsUsedUids methods.
         */
        @QString(2131756132)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill,
                                                @Where(value = "CD_UID", type = Where.Type.IN) List<String> uids);

        @QString(2131756130)
        SelectExecuter.RetArray InventoryList(@Where("DT_BILL") String dtBill);

        /**
         * Keyed by both DT_BILL and CD_BILL, while InventoryList takes only DT_BILL.
         */
        @QString(2131756129)
        SelectExecuter.RetArray InventoryDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Binds CD_CODETYPE, the same column that Cmn.getCodeMstByType filters on.
         */
        @QString(2131756131)
        SelectExecuter.RetArray InventoryZone(@Where("CD_CODETYPE") String cdCodetype);

        @QueryInsert(table = {"CMN_INVENTORY_MST"})
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter paramSetter);

        @QueryInsert(table = {"CMN_INVENTORY_DET"})
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter paramSetter);

        @QString(2131756133)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                             @Where("YN_TRANS") Boolean ynTrans);

        @QString(2131756134)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * Same Set, Where and whereEqual pattern as the other updateTrans methods, applied to
         * CMN_INVENTORY_MST.
         */
        @QueryUpdate(table = {"CMN_INVENTORY_MST"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        /**
         * The only delete that takes DT_BILL as well as CD_BILL; every other delete here is keyed
         * by CD_BILL and the whereEqual columns alone.
         */
        @QueryDelete(table = {"CMN_INVENTORY_MST", "CMN_INVENTORY_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill, @Where("DT_BILL") String dtBill);
    }
}
