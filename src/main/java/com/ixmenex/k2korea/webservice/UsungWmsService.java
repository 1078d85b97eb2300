/*
 * Declares the Retrofit endpoints under the wms prefix, grouped into enter, inventory,
 * multi-barcode delivery, delivery, return, entreturn, otherdeli, onlineDelivery, onlineEnter and
 * reservation flows. The enter, delivery, return, entreturn, otherdeli and onlineDelivery flows
 * share one pattern. A SearchBillList call lists Insp_Bill summaries with Cmn_Info_Insp_Qty, and a
 * SearchBill call returns one bill with nested items. A Trans POST replies with a Cmn_Insp_Bill of
 * Info_TransProducts, and a DELETE removes a bill by its path keys. In the onlineEnter flow, the
 * search, trans, inspected-list and delete calls wrap their replies in Apply.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Info_WmsOrder;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.k2korea.webservice.model.Info_Delivery_CodesQty;
import com.ixmenex.k2korea.webservice.model.TargetInspectUidList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 창고
 */

public interface UsungWmsService {

    /**
     * Needs both the CD_PREENTBILL and CD_SUPPLIER segments; the reply nests Sdcs groups down to
     * Uid entries with Cmn_Info_Insp_Qty, the same shape the return and entreturn SearchBill calls
     * return.
     */
    @GET("wms/enter/SearchBill/{CD_PREENTBILL}/{CD_SUPPLIER}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_enter_searchBill(@Path("CD_PREENTBILL") String CD_PREENTBILL, @Path("CD_SUPPLIER") String CD_SUPPLIER);

    @GET("wms/enter/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_enter_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    @DELETE("wms/enter/delete/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteEnterBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

    @POST("wms/enter/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_enter_trans(@Body Cmn_Insp_Bill<List<Info_WmsOrder<List<String>>>> insp_bill);

    @GET("wms/inventory/InventoryBills/{DT_FROM}/{DT_TO}")
    Call<List<Inventory_Bill>> wms_InventoryBills(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("wms/inventory/deleteBillList")
    Call<List<Bill<Info_Apply>>> wms_inventory_postDeleteBillList(@Body List<Bill> bills);

    @POST("wms/inventory/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> wms_inventory_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills);

    @GET("wms/deliveryMulti/searchBill/{DT_DELIVERY}/{DS_BARCODE}")
    Call<Bill<List<Scs<Info_Delivery_CodesQty>>>> wms_barcodeDeli_searchBill(@Path("DT_DELIVERY") String DT_DELIVERY, @Path("DS_BARCODE") String DS_BARCODE);

    @POST("wms/deliveryMulti/Trans/{DT_BILL}")
    Call<UsList<Bill<Info_Apply>>> wms_barcodeDeli_trans(@Path("DT_BILL") String DT_BILL, @Body List<Cmn_Insp_Bill<String>> CmnInsp_Bills);

    @GET("wms/delivery/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_delivery_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    @GET("wms/delivery/searchBill/{DT_DELIVERY}/{DS_BOX}")
    Call<Insp_Bill<List<Scs<Info_Delivery_CodesQty>>>> searchBill(@Path("DT_DELIVERY") String DT_DELIVERY, @Path("DS_BOX") String DS_BOX);

    @DELETE("wms/delivery/delete/{DT_BILL}/{CD_BILL}")
    Call<String> deleteDeliveryBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    @POST("wms/delivery/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_delivery_trans(@Body Cmn_Insp_Bill<List<String>> insp_bill);

    @GET("wms/delivery/boxes/{CD_BILL}")
    Call<Bill<String>> getBoxInfo(@Path("CD_BILL") String CD_BILL);

    @GET("wms/return/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_return_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    @GET("wms/return/SearchBill/{CD_RETURNBILL}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_return_searchBill(@Path("CD_RETURNBILL") String CD_RETURNBILL);

    @DELETE("wms/return/delete/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteReturnBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

    @POST("wms/return/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_return_trans(@Body Cmn_Insp_Bill<List<String>> cmnInspBill);

    @GET("wms/entreturn/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_entReturn_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    @GET("wms/entreturn/SearchBill/{CD_RETURNBILL}/{CD_SUPPLIER}")
    Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> wms_entReturn_searchBill(@Path("CD_RETURNBILL") String CD_RETURNBILL, @Path("CD_SUPPLIER") String CD_SUPPLIER);

    @DELETE("wms/entreturn/delete/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}")
    Call<String> deleteEntReturnBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL, @Path("CD_CUSTOMER") String CD_CUSTOMER);

    @POST("wms/entreturn/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_entReturn_trans(@Body Cmn_Insp_Bill<List<Info_WmsOrder<List<String>>>> cmnInspBill);

    @GET("wms/otherdeli/SearchBillList/{DT_BILL}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_otherDeli_searchBillList(@Path("DT_BILL") String DT_BILL);

    @GET("wms/otherdeli/SearchBill/{CD_BILL}")
    Call<Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>>> wms_otherDeli_searchBill(@Path("CD_BILL") String CD_BILL);

    @DELETE("wms/otherdeli/delete/{DT_BILL}/{CD_BILL}")
    Call<String> deleteOtherDeliBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    @POST("wms/otherdeli/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_otherDeli_trans(@Body Insp_Bill<List<Sscs<List<String>>>> insp_bill);

    @GET("wms/onlineDelivery/searchBill/{DS_BOX}")
    Call<Insp_Bill<UsList<Sdcs<Info_ListQty>>>> wms_onlineDelivery_searchBill(@Path("DS_BOX") String DS_BOX);

    @DELETE("wms/onlineDelivery/delete/{DT_BILL}/{CD_BILL}")
    Call<String> wms_onlineDelivery_deleteBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    @GET("wms/onlineDelivery/SearchBillList/{DT_RFIDRET}")
    Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> wms_onlineDelivery_searchBillList(@Path("DT_RFIDRET") String DT_RFIDRET);

    @POST("wms/onlineDelivery/Trans")
    Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> wms_onlineDelivery_trans(@Body Cmn_Insp_Bill<List<String>> insp_bill);

    @GET("wms/onlineEnter/getUID")
    Call<UsList<String>> wms_onlineEnter_getUID();

    @GET("wms/onlineEnter/{DS_BOX}")
    Call<Apply<Bill<UsList<Sdcs<TargetInspectUidList>>>>> wms_onlineEnter_searchBill(@Path("DS_BOX") String BS_BOX);

    @POST("wms/onlineEnter/trans")
    Call<Apply<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>>> wms_onlineEnter_trans(@Body UsList<Bill<UsList<String>>> bills);

    @GET("wms/onlineEnter/inspected/{DT_RFIDENT}")
    Call<Apply<UsList<Bill<Info_QtyTarget>>>> wms_onlineEnter_inspectedBillList(@Path("DT_RFIDENT") String DT_RFIDENT);

    @DELETE("wms/onlineEnter/delete/{DT_RFIDENT}/{DS_BOX}/{DT_RFIDDEL}")
    Call<Apply<String>> deleteOnlineEnterBill(@Path("DT_RFIDENT") String DT_RFIDENT, @Path("DS_BOX") String DS_BOX, @Path("DT_RFIDDEL") String DT_RFIDDEL);

    @GET("wms/reservation/GetBillList/{DT_RESERVATION}")
    Call<UsList<Bill<Info_QtyTarget>>> wms_reservation_getBillList(@Path("DT_RESERVATION") String DT_RESERVATION);

    @GET("wms/reservation/GetBill/{DT_RESERVATION}/{CD_RESERVATIONBILL}")
    Call<UsList<Bill<Sdcs<Info_QtyTarget>>>> wms_reservation_getBill(@Path("DT_RESERVATION") String DT_RESERVATION, @Path("CD_RESERVATIONBILL") String CD_RESERVATIONBILL);

    @POST("wms/reservation/PostBill")
    Call<Bill<Info_Apply>> wms_reservation_postBill(@Body Bill<UsList<String>> bill);

    @POST("wms/reservation/PostConfirm/{DT_RESERVATION}/{CD_RESERVATIONBILL}/{DT_ENTER}")
    Call<Bill<Info_Apply>> wms_reservation_postConfirm(@Path("DT_RESERVATION") String DT_RESERVATION, @Path("CD_RESERVATIONBILL") String CD_RESERVATIONBILL, @Path("DT_ENTER") String DT_ENTER);

    @POST("wms/reservation/PostConfirmCancel/{DT_RESERVATION}/{CD_RESERVATIONBILL}")
    Call<Bill<Info_Apply>> wms_reservation_postConfirmCancel(@Path("DT_RESERVATION") String DT_RESERVATION, @Path("CD_RESERVATIONBILL") String CD_RESERVATIONBILL);

}
