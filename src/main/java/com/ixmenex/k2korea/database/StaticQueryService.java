/*
 * Declares the app's database statements as annotated interfaces, one nested interface per
 * screen's tables, with a constant for each holding the instance that StaticQuery.create returns
 * for that interface. Insert methods name only a table and take an InsertExecuter.OnParamSetter.
 * Update and delete methods name their tables in annotations and bind each parameter by column
 * name, either as a @Set assignment or a @Where condition. Select methods point at their query
 * text through @QString, and every method returns an executer object rather than plain values.
 * Many groups repeat one cycle: insert master and detail, mark transfer state with updateTrans,
 * list by transfer flag or status, and delete by the bill key.
 */
package com.ixmenex.k2korea.database;

import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.StaticQuery;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.k2korea.R;

import java.util.List;

/**
 * Each constant below is an implicitly public static final interface field. All of them are
 * initialized together when this interface is first initialized, so an exception thrown by
 * StaticQuery.create for any one group aborts initialization of the whole interface, not just that
 * field.
 */
public interface StaticQueryService {
    //공장 샘플/집기 출고
    StaticQueryService.Fact_SampleFixtures_Delivery FACT_SAMPLE_FIXTURES_DELIVERY = StaticQuery.create(StaticQueryService.Fact_SampleFixtures_Delivery.class);
    //공장입고검수
    StaticQueryService.Fact_DeliveryInsp FACT_DELIVERY_INSP = StaticQuery.create(StaticQueryService.Fact_DeliveryInsp.class);
    //공장출고등록
    StaticQueryService.Fact_DeliveryRegist FACT_DELIVERY_REGIST = StaticQuery.create(StaticQueryService.Fact_DeliveryRegist.class);
    //생산전QC등록
    StaticQueryService.Fact_PreQcRegist FACT_PRE_QC_REGIST = StaticQuery.create(StaticQueryService.Fact_PreQcRegist.class);
    //QC등록
    StaticQueryService.Qc_QcRegist QC_QC_REGIST = StaticQuery.create(StaticQueryService.Qc_QcRegist.class);

    //매장입고검수
    StaticQueryService.Shp_EnterInsp SHP_ENTER_INSP = StaticQuery.create(StaticQueryService.Shp_EnterInsp.class);
    //반품등록
    StaticQueryService.Shp_ReturnRegist SHP_RETURN_REGIST = StaticQuery.create(StaticQueryService.Shp_ReturnRegist.class);
    //매장이동-입고검수
    StaticQueryService.Shp_MoveEnter SHP_MOVE_ENTER = StaticQuery.create(StaticQueryService.Shp_MoveEnter.class);
    //매장이동-출고등록
    StaticQueryService.Shp_MoveDeli SHP_MOVE_DELI = StaticQuery.create(StaticQueryService.Shp_MoveDeli.class);
    //실사재고
    StaticQueryService.Shp_Inventory SHP_INVENTORY = StaticQuery.create(StaticQueryService.Shp_Inventory.class);
    //매장실사재고
    StaticQueryService.NewShp_Inventory NEWSHP_INVENTORY = StaticQuery.create(StaticQueryService.NewShp_Inventory.class);

    /**
     * Holds the sale registration statements, which pair the SHOP_SALE_REGIST_MST and
     * SHOP_SALE_REGIST_DET tables.
     */
    NewShp_Sale_Regist NEWSHP_SALE_REGIST = StaticQuery.create(NewShp_Sale_Regist.class);
    //공통
    Cmn CMN = StaticQuery.create(Cmn.class);

    //WMS실사재고
    Wms_Inventory WMS_INVENTORY = StaticQuery.create(Wms_Inventory.class);
    //고객접수
    Cs_AsRegist CS_AS_REGIST = StaticQuery.create(Cs_AsRegist.class);
    /**
     * Holds only the two transfer updates for the SHOP_ENTER_INSPECTION tables. It is the one
     * group in this file with update methods and nothing else.
     */
    Shop_Enter_Inspection SHOP_ENTER_INSPECTION = StaticQuery.create(Shop_Enter_Inspection.class);

    /**
     * Both updates match rows on CD_BILL plus CD_COMPANY, CD_DEPART and CD_CUSTOMER from
     * whereEqual. None of those three columns is a method parameter, so their values are not
     * supplied through these signatures.
     */
    interface Shop_Enter_Inspection{
        /**
         * Sets DT_BILL on the detail rows of the given CD_BILL. The master update below writes
         * transfer fields and DT_WORK but never DT_BILL, so this is the only method here that
         * changes a bill date.
         */
        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_DET", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTransDetByDtBill(@Set("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Writes the transfer flag, transfer date and text, and DT_WORK in one statement. The row
         * is matched by CD_BILL and the whereEqual columns with no date condition, unlike the sale
         * group's updateTrans, which also filters on DT_BILL.
         */
        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTransMstByDtBill(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                              @Set("DT_WORK") String dtWork, @Where("CD_BILL") String cdBill);
    }

    /**
     * Sale bills are keyed by the pair DT_BILL and CD_BILL. delete, updateTrans, getMaster and
     * getDetail all take both values, so a bill code alone is never the whole key here.
     */
    interface NewShp_Sale_Regist{
        /**
         * The only argument is the OnParamSetter callback, so the columns and values written are
         * decided there rather than in this declaration; the same holds for every insert method in
         * this file.
         */
        @QueryInsert(table = "SHOP_SALE_REGIST_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHOP_SALE_REGIST_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Names both the master and the detail table under one DT_BILL and CD_BILL filter, so a
         * single executer covers the bill in both tables.
         */
        @QueryDelete(table = { "SHOP_SALE_REGIST_MST", "SHOP_SALE_REGIST_DET" })
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Sets YN_TRANS, DT_TRANS and DS_TRANS for the row matching DT_BILL, CD_BILL and the
         * whereEqual columns CD_COMPANY, CD_DEPART and CD_CUSTOMER. The flag is a primitive
         * boolean and cannot be null, whereas the list filters below take a boxed Boolean.
         */
        @QueryUpdate(table = "SHOP_SALE_REGIST_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * The one argument is both the value written to DS_MACHINE and, with equal = false, the
         * filter on that same column. No other condition and no whereEqual are given, so the
         * filter applies to rows of SHOP_SALE_REGIST_MST whose stored DS_MACHINE differs from the
         * argument.
         */
        @QueryUpdate(table = "SHOP_SALE_REGIST_MST")
        UpdateExecuter updateMasterDsMachine(@Set("DS_MACHINE") @Where(equal = false, value = "DS_MACHINE") String dsMachine);

        /**
         * Reads its query text from the getSSsaleList string resource. ynTrans is a boxed Boolean,
         * so callers may pass null as well as true or false; how each value shapes the result is
         * set by that text.
         */
        @QString(R.string.getSSsaleList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        /**
         * getMaster and getDetail share the DT_BILL and CD_BILL key, so passing the same two
         * values fetches a master and its detail rows.
         */
        @QString(R.string.getSSsale)
        SelectExecuter.RetObject getMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString(R.string.getSSsaleDet)
        SelectExecuter.RetArray getDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Binds DT_BILL as its only filter. Its query text comes from the getReceiptLocalList
         * resource.
         */
        @QString(R.string.getReceiptLocalList)
        SelectExecuter.RetArray getLocalSeqMasterList(@Where("DT_BILL") String dtBill);

        /**
         * Takes a date range but no YN_TRANS filter, and it returns a RetObject. getTransList
         * takes the same range plus the flag and returns a RetArray.
         */
        @QString(R.string.getSSsaleTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);
    }

    /**
     * Declares selects only; there is no insert, update or delete in this group. Lookups use the
     * target key DT_TARGET and CD_TARGET, the bill key DT_BILL and CD_BILL, or both.
     */
    interface Wms_Inventory {
        @QString
        SelectExecuter.RetObject getMaster(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("DS_LOCATION") String dsLocation);

        @QString
        SelectExecuter.RetArray getDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * The only method in this group that binds the target pair and the bill pair together in
         * one call.
         */
        @QString
        SelectExecuter.RetArray getWorkDetail(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("DT_BILL") String dtBill,
                                              @Where("CD_BILL") String cdBill);

        /**
         * Takes the same three filters as getMaster, so a master and its target detail lines can
         * be fetched with identical DT_TARGET, CD_TARGET and DS_LOCATION values.
         */
        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("DS_LOCATION") String dsLocation);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetArray getOrderList(@Where("DT_BILL") String dtBill);

        /**
         * Filters by CD_TARGET alone, without the DT_TARGET that getMaster and getTargetDetail
         * require.
         */
        @QString
        SelectExecuter.RetObject getTargetBill(@Where("CD_TARGET") String cdTarget);
    }

    /**
     * Uses the same SHP_INVENTORY_MST, _DET and _ORDER tables as Shp_Inventory below, so both
     * groups read and write the same rows. Its filters differ: the order lookups add YN_RFID,
     * getOrderList adds a date range, getNewLocalSeq exists only here, and updateTrans has no
     * TP_INVENTORY condition.
     */
    interface NewShp_Inventory {
        @QueryInsert(table = "SHP_INVENTORY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_INVENTORY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Order rows sit in their own table and are not covered by delete below, which lists only
         * master and detail. Removing them goes through deleteOrder with DT_ORDER and CD_ORDER.
         */
        @QueryInsert(table = "SHP_INVENTORY_ORDER")
        InsertExecuter insertOrder(InsertExecuter.OnParamSetter onParamSetter);

        @QueryDelete(table = {"SHP_INVENTORY_MST", "SHP_INVENTORY_DET"})
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QueryDelete(table = "SHP_INVENTORY_ORDER")
        DeleteExecuter deleteOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        /**
         * whereEqual matches on CD_SHOP rather than CD_CUSTOMER, as in every Shp_ and
         * NewShp_Inventory group, alongside the DT_BILL and CD_BILL arguments.
         */
        @QueryUpdate(table = "SHP_INVENTORY_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * The only method in this group given an explicit query id; it binds DT_BILL alone.
         */
        @QString(2131756014)
        SelectExecuter.RetObject getNewLocalSeq(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetArray getInspectedMasterList(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetObject getMasterByBill(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Finds a master from its source order. ynRfid is a boxed Boolean, so null is a possible
         * argument besides true and false. getOrderDetail takes the same flag, so a master and its
         * order lines can be fetched with matching filters.
         */
        @QString
        SelectExecuter.RetObject getMasterByOrder(@Where("DT_BILL") String dtBill, @Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder,
                                                  @Where("YN_RFID") Boolean ynRfid);

        @QString
        SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getOrderDetail(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder, @Where("YN_RFID") Boolean ynRfid);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetArray getOrderList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("DS_SEARCH") String dsSearch);

        /**
         * Returns a RetBoolean for the same DT_ORDER and CD_ORDER pair that deleteOrder takes, so
         * an order can be checked with the key that would remove it.
         */
        @QString
        SelectExecuter.RetBoolean isUsingOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * existSavedMaster and existTransedMaster take the same DT_BILL and CD_BILL key. Which
         * rows count as saved or as transferred is defined by their query text, not here.
         */
        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);
    }

    /**
     * Declares nearly the same methods over the same SHP_INVENTORY tables as NewShp_Inventory, so
     * a change to those tables affects both groups.
     */
    interface Shp_Inventory {
        @QueryInsert(table = "SHP_INVENTORY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_INVENTORY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_INVENTORY_ORDER")
        InsertExecuter insertOrder(InsertExecuter.OnParamSetter onParamSetter);

        @QueryDelete(table = {"SHP_INVENTORY_MST", "SHP_INVENTORY_DET"})
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QueryDelete(table = "SHP_INVENTORY_ORDER")
        DeleteExecuter deleteOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        /**
         * TP_INVENTORY is part of the filter, so only rows of the given inventory type are marked.
         * NewShp_Inventory.updateTrans has no type condition and marks every row that matches the
         * bill key.
         */
        @QueryUpdate(table = "SHP_INVENTORY_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("TP_INVENTORY") String tpInventory);

        @QString
        SelectExecuter.RetArray getInspectedMasterList(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetObject getMasterByBill(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Takes no YN_RFID, unlike the NewShp_Inventory version of this lookup.
         */
        @QString
        SelectExecuter.RetObject getMasterByOrder(@Where("DT_BILL") String dtBill, @Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getOrderDetail(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        /**
         * Takes only a search text; the NewShp_Inventory version also bounds the list by DT_FROM
         * and DT_TO.
         */
        @QString
        SelectExecuter.RetArray getOrderList(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetBoolean isUsingOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);
    }

    /**
     * delete, getMasterByBill and both exist checks key shop-to-shop shipments by CD_BILL alone.
     * updateTrans and getWorkDetail also require DT_BILL, so callers need both values for the full
     * save-and-transfer cycle.
     */
    interface Shp_MoveDeli {
        @QueryInsert(table = "SHP_MOVE_DELI_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_MOVE_DELI_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_MOVE_DELI_ORDER")
        InsertExecuter insertOrder(InsertExecuter.OnParamSetter onParamSetter);

        @QueryDelete(table = {"SHP_MOVE_DELI_MST", "SHP_MOVE_DELI_DET"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        /**
         * Clears SHP_MOVE_DELI_ORDER rows by order key; delete above covers only the master and
         * detail tables.
         */
        @QueryDelete(table = "SHP_MOVE_DELI_ORDER")
        DeleteExecuter deleteOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QueryUpdate(table = "SHP_MOVE_DELI_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getInspectedMasterList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetObject getMasterByBill(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getMasterByOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getOrderDetail(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetArray getOrderList(@Where("DS_SEARCH") String dsSearch);

        /**
         * Checks by CD_BILL alone and returns a RetBoolean; Shp_ReturnRegist declares the same
         * check for its own tables.
         */
        @QString
        SelectExecuter.RetBoolean isUsedWaybill(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * Binds six filters: DT_BILL, CD_BILL and TP_BILL for the bill, and DT_TARGET, CD_TARGET
         * and DS_TARGET for the target. It is declared as RetArray, so the result is rows rather
         * than a single flag.
         */
        @QString
        SelectExecuter.RetArray checkOrderProductQty(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("TP_BILL") String tpBill,
                                                     @Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("DS_TARGET") String dsTarget);

        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("CD_BILL") String cdBill);
    }

    /**
     * Return bills split on TP_RETURN on the order side: deleteOrder, getMasterByOrder,
     * getOrderDetail, getOrderList and isUsingOrder all take it, and so does updateTrans. delete
     * by CD_BILL does not.
     */
    interface Shp_ReturnRegist {
        @QueryInsert(table = "SHP_RETURN_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_RETURN_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_RETURN_ORDER")
        InsertExecuter insertOrder(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Removes master and detail rows by bill code only. Rows in SHP_RETURN_ORDER are removed
         * separately through deleteOrder, which also needs the return type.
         */
        @QueryDelete(table = {"SHP_RETURN_MST", "SHP_RETURN_DET"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QueryDelete(table = "SHP_RETURN_ORDER")
        DeleteExecuter deleteOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder, @Where("TP_RETURN") String tpReturn);

        /**
         * Matches on DT_BILL, CD_BILL and TP_RETURN plus the CD_SHOP-based whereEqual set, so only
         * rows of the given return type are marked.
         */
        @QueryUpdate(table = "SHP_RETURN_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("TP_RETURN") String tpReturn);

        @QString
        SelectExecuter.RetArray getInspectedMasterList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetObject getMasterByBill(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getMasterByOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder, @Where("TP_RETURN") String tpReturn);

        @QString
        SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getOrderDetail(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder, @Where("TP_RETURN") String tpReturn);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetArray getOrderList(@Where("DS_SEARCH") String dsSearch, @Where("TP_RETURN") String tpReturn);

        /**
         * Takes no arguments, the only such method in this group.
         */
        @QString
        SelectExecuter.RetArray getReturnTypes();

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetBoolean isUsedWaybill(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetBoolean isUsingOrder(@Where("DT_ORDER") String dtOrder, @Where("CD_ORDER") String cdOrder, @Where("TP_RETURN") String tpReturn);
    }

    /**
     * Incoming moves are keyed by DT_BILL, CD_BILL and CD_WAYBILL in delete, the detail queries
     * and the exist checks. getMaster takes CD_WAYBILL alone, and updateTrans filters on DT_WORK
     * instead of DT_BILL.
     */
    interface Shp_MoveEnter {
        @QueryInsert(table = "SHP_MOVE_ENTER_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_MOVE_ENTER_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Lists the detail table before the master, the reverse of most groups in this file. The
         * same three-part key applies to both tables.
         */
        @QueryDelete(table = {"SHP_MOVE_ENTER_DET", "SHP_MOVE_ENTER_MST"})
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        /**
         * The date condition here is DT_WORK, not the DT_BILL that delete and the selects use, so
         * a caller marking transfer must pass the work date.
         */
        @QueryUpdate(table = "SHP_MOVE_ENTER_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_WORK") String dtWork, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        /**
         * Binds TP_STATUS, the date range and a search text; how each one narrows the masters
         * listed is set by the query text.
         */
        @QString
        SelectExecuter.RetArray getMasterList(@Where("TP_STATUS") String tpStatus, @Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                              @Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetObject getMaster(@Where("CD_WAYBILL") String cdWaybill);

        /**
         * getSavedDetail and getTargetDetail take the identical three-part key. They are separate
         * queries, and what each returns is defined by its own text.
         */
        @QString
        SelectExecuter.RetArray getSavedDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);
    }

    /**
     * Mirrors Shp_MoveEnter method for method on the SHP_ENTER_INSP tables, including the DT_WORK
     * filter in updateTrans and detail-first deletion.
     */
    interface Shp_EnterInsp {
        @QueryInsert(table = "SHP_ENTER_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHP_ENTER_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryDelete(table = {"SHP_ENTER_INSP_DET", "SHP_ENTER_INSP_MST"})
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QueryUpdate(table = "SHP_ENTER_INSP_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_SHOP" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("DT_WORK") String dtWork, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getMasterList(@Where("TP_STATUS") String tpStatus, @Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo,
                                              @Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetObject getMaster(@Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getSavedDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetBoolean existSavedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);

        @QString
        SelectExecuter.RetBoolean existTransedMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_WAYBILL") String cdWaybill);
    }

    /**
     * QC bills span three tables: master, detail and target detail. delete lists all three under
     * one CD_BILL filter, so a bill's target rows are removed along with it.
     */
    interface Qc_QcRegist {
        @QueryInsert(table = "QC_QC_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "QC_QC_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Target rows get their own insert, separate from insertDetail, and are read back through
         * getTargetDetail by CD_BILL.
         */
        @QueryInsert(table = "QC_QC_TARGET_DET")
        InsertExecuter insertTarget(InsertExecuter.OnParamSetter onParamSetter);

        @QueryDelete(table = { "QC_QC_MST", "QC_QC_DET", "QC_QC_TARGET_DET" })
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        /**
         * Matches on CD_BILL and the CD_CUSTOMER-based whereEqual set with no date, while
         * getMaster in this group takes DT_BILL as well.
         */
        @QueryUpdate(table = "QC_QC_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getMasterList(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * cdUids is bound with Where.Type.IN to CD_UID, so the whole list forms one membership
         * condition alongside the DT_BILL and CD_BILL filters. For example, three identifiers give
         * a condition over three values in a single query, not three calls.
         */
        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);
    }

    /**
     * Follows the Qc_QcRegist master/detail pattern without a target table. It adds three lookups
     * filtered by CD_SEASON and CD_BRAND.
     */
    interface Fact_PreQcRegist {
        @QueryInsert(table = "FACT_PRE_QC_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "FACT_PRE_QC_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Removes both tables by CD_BILL only, the same key updateTrans uses, while getMaster
         * still takes DT_BILL.
         */
        @QueryDelete(table = { "FACT_PRE_QC_MST", "FACT_PRE_QC_DET" })
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QueryUpdate(table = "FACT_PRE_QC_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getMasterList(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * getStyleDegreeList, getStyleDegreeColorList and getProductDegreeCodeList take identical
         * CD_SEASON and CD_BRAND filters and differ only in their query text.
         */
        @QString
        SelectExecuter.RetArray getStyleDegreeList(@Where("CD_SEASON") String cdSeason, @Where("CD_BRAND") String cdBrand);

        @QString
        SelectExecuter.RetArray getStyleDegreeColorList(@Where("CD_SEASON") String cdSeason, @Where("CD_BRAND") String cdBrand);

        @QString
        SelectExecuter.RetArray getProductDegreeCodeList(@Where("CD_SEASON") String cdSeason, @Where("CD_BRAND") String cdBrand);

        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);
    }

    /**
     * Has no order or target table and no exist checks. Besides insert, delete and updateTrans, it
     * offers bill lists, a packing lookup and a work check list.
     */
    interface Fact_DeliveryRegist {
        @QueryInsert(table = "FACT_DELIVERY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "FACT_DELIVERY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Master and detail tables are both listed, keyed by CD_BILL.
         */
        @QueryDelete(table = { "FACT_DELIVERY_MST", "FACT_DELIVERY_DET" })
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        /**
         * Like the other factory and QC groups, it matches on CD_BILL and the CD_CUSTOMER-based
         * whereEqual set, with no date condition.
         */
        @QueryUpdate(table = "FACT_DELIVERY_MST", whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER" })
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                   @Where("CD_BILL") String cdBill);

        /**
         * getBillList and getBillListForDirect have identical parameter lists and differ only in
         * their query text. ynRegisted is a boxed Boolean and may be null.
         */
        @QString
        SelectExecuter.RetArray getBillList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("CD_BILL") String cdBill,
                                            @Where("CD_STYLE") String cdStyle, @Where("YN_REGISTED") Boolean ynRegisted);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetObject getPackingBill(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getBillListForDirect(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("CD_BILL") String cdBill,
                                                     @Where("CD_STYLE") String cdStyle, @Where("YN_REGISTED") Boolean ynRegisted);

        @QString
        SelectExecuter.RetArray getWorkCheckList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);
    }

    /**
     * Works on one table, FACT_PREENTER_BILL, with no master/detail split and no transfer update.
     */
    interface Fact_DeliveryInsp {
        @QueryInsert(table = "FACT_PREENTER_BILL")
        InsertExecuter insertBill(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Keyed by DT_BILL and CD_BILL against the single table that insertBill writes.
         */
        @QueryDelete(table = "FACT_PREENTER_BILL")
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Binds DS_BOX alone and reads its text from the getSolidBoxInfo resource.
         */
        @QString(R.string.getSolidBoxInfo)
        SelectExecuter.RetObject getSolidBoxInfo(@Where("DS_BOX") String dsBox);
    }

    /**
     * Bills here also carry CD_SERVERBILL, which both transfer updates write. All of its selects
     * name an explicit string resource.
     */
    interface Fact_SampleFixtures_Delivery {
        @QueryInsert(table = "FACT_SAMPLE_DELIVERY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "FACT_SAMPLE_DELIVERY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * whereEqual lists five columns, adding CD_USER and DS_MACHINE to company, department and
         * customer, so this update, updateTransMaster2 and delete all also depend on those two
         * columns.
         */
        @QueryUpdate(table = "FACT_SAMPLE_DELIVERY_MST", whereEqual = { "CD_COMPANY", "CD_DEPART",
                "CD_CUSTOMER", "CD_USER", "DS_MACHINE" })
        UpdateExecuter updateTransMaster(@Set("CD_SERVERBILL") String cdServerbill, @Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                         @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Works like updateTransMaster, but CD_SERVERBILL appears twice: cdServerbill is the value
         * set, and cdServerbillWhere is the value the row must already hold. For example, with
         * cdServerbill "S2" and cdServerbillWhere "S1", only a matching bill whose stored
         * CD_SERVERBILL is "S1" is updated, and it then holds "S2".
         */
        @QueryUpdate(table = "FACT_SAMPLE_DELIVERY_MST", whereEqual = { "CD_COMPANY", "CD_DEPART",
                "CD_CUSTOMER", "CD_USER", "DS_MACHINE" })
        UpdateExecuter updateTransMaster2(@Set("CD_SERVERBILL") String cdServerbill, @Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans,
                                          @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where("CD_SERVERBILL") String cdServerbillWhere);

        /**
         * The only delete in this file with whereEqual, so removal is scoped by the same five
         * columns as the updates, on top of DT_BILL and CD_BILL, across both tables.
         */
        @QueryDelete(table = {"FACT_SAMPLE_DELIVERY_MST", "FACT_SAMPLE_DELIVERY_DET"},
                whereEqual = { "CD_COMPANY", "CD_DEPART", "CD_CUSTOMER", "CD_USER", "DS_MACHINE" })
        DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString(R.string.getSavedSampleFixturesDeliveryList)
        SelectExecuter.RetArray getSavedList(@Where("DT_BILL") String dtBill);

        @QString(R.string.getSampleFixturesDeliveryTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        /**
         * getDetail and getDetails take the same DT_BILL and CD_BILL key and differ only in their
         * string resource.
         */
        @QString(R.string.getSampleFixturesDeliverydetail)
        SelectExecuter.RetArray getDetail(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString(R.string.getSampleFixturesDeliveryDetails)
        SelectExecuter.RetArray getDetails(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Binds cdUids with Where.Type.IN on CD_UID alongside the bill key, in the same way as the
         * QC groups, with text from the isCheckUids resource.
         */
        @QString(R.string.isCheckUids)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);

        @QString(R.string.getSampleFixturesDeliveryLocalData)
        SelectExecuter.RetArray getLocalData(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        /**
         * Adds CD_STYLE to the usual date range and YN_TRANS filters; no other getTransList in
         * this file takes a style.
         */
        @QString(R.string.getSampleFixturesDeliveryTransList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("CD_STYLE") String cdStyle, @Where("YN_TRANS") Boolean ynTrans);

        /**
         * Takes no arguments, so its result comes from the getSampleFixturesDeliveryTypes query
         * text alone.
         */
        @QString(R.string.getSampleFixturesDeliveryTypes)
        SelectExecuter.RetArray getSampleFixturesTypes();
    }

    /**
     * Declares selects only, filtered by CD_ASCUST, TP_SALE, CD_ITEM, DS_SEARCH and DT_RECV in
     * varying combinations.
     */
    interface Cs_AsRegist {
        @QString
        @Deprecated
        SelectExecuter.RetArray searchHqAsType(@Where("TP_SALE") String tpSale, @Where("CD_ITEM") String cdItem, @Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchHqAsTypeByAsCust(@Where("CD_ASCUST") String cdAscust, @Where("TP_SALE") String tpSale, @Where("CD_ITEM") String cdItem, @Where("DS_SEARCH") String dsSearch, @Where("DT_RECV") String dtRecv);

        @QString
        SelectExecuter.RetArray searchAsCustomer(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchAsCustomerByItem(@Where("CD_ITEM") String cdItem, @Where("DS_SEARCH") String dsSearch);

        /**
         * Takes the same filters as searchHqAsTypeByAsCust except DT_RECV.
         */
        @QString
        SelectExecuter.RetArray getAllAsTypeByAsCust(@Where("CD_ASCUST") String cdAscust, @Where("TP_SALE") String tpSale, @Where("CD_ITEM") String cdItem, @Where("DS_SEARCH") String dsSearch);
    }

    /**
     * Declares shared selects that are not tied to a single transaction table: a lookup by
     * DS_BARCODE and a supplier-filtered style search.
     */
    interface Cmn {
        @QString
        SelectExecuter.RetArray getAllStyleColorSize(@Where("DS_BARCODE") String dsBarcode);

        /**
         * Binds the search text together with CD_SUPPLIER; how the two narrow the styles returned
         * is set by the query text.
         */
        @QString
        SelectExecuter.RetArray searchStyleBySupplier(@Where("DS_SEARCH") String dsSearch, @Where("CD_SUPPLIER") String cdSupplier);
    }
}
