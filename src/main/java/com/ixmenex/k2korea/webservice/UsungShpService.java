/*
 * Groups the Retrofit endpoints under the shp prefix: sale transfer listing, checking, posting and
 * deleting; inventory bill listing, posting and deleting; invadjust bill handling; and product
 * lookup by barcode or by an Scs body. The GET methods take their range or keys as path segments.
 * Every POST sends its payload as a body serialized by the Retrofit converter. Each method returns
 * a Call that does nothing until it is executed.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Ssdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.k2korea.webservice.model.Info_Url;
import com.ixmenex.k2korea.webservice.model.SaleBill;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UsungShpService {

    @GET("shp/sale/GetTransList/{DT_FROM}/{DT_TO}")
    Call<List<SaleBill>> shp_sale_getTransList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("shp/sale/transCheck")
    Call<List<Bill<Info_Apply>>> shp_sale_transCheck(@Body List<Bill<String>> bills);

    @POST("shp/sale/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> shp_sale_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills);

    @POST("shp/sale/deleteBillList")
    Call<List<Bill<Info_Apply>>> shp_sale_postDeleteBillList(@Body List<Bill<String>> bills);

    @GET("shp/inventory/InventoryBills/{DT_FROM}/{DT_TO}")
    Call<List<Inventory_Bill>> shp_InventoryBills(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("shp/inventory/deleteBillList")
    Call<List<Bill<Info_Apply>>> shp_inventory_postDeleteBillList(@Body List<Bill<Info_Apply>> bills);

    @POST("shp/inventory/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> shp_inventory_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills);

    @POST("shp/inventory/CheckTrans")
    Call<List<Bill>> shp_inventory_postCheckTrans(@Body List<Bill> bills);

    @GET("shp/invadjust/InvadjustBills/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_Qty>>> shp_invadjust_invadjustBills(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("shp/invadjust/deleteBillList")
    Call<String> shp_invadjust_postDeleteBill(@Body Bill bill);

    @POST("shp/invadjust/trans")
    Call<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> shp_invadjust_postTrans(@Body Bill<List<Ssdcs<List<Uid<Info_Qty>>>>> Bill);

    @GET("shp/invadjust/getBill/{DT_BILL}/{CD_BILL}")
    Call<Bill<List<Ssdcs<List<Uid<Info_Qty>>>>>> shp_invadjust_getBill(@Path("DT_BILL") String DT_BILL, @Path("CD_BILL") String CD_BILL);

    @GET("shp/inventoryInquiry/SearchProductByRfidCode/{DS_BARCODE}")
    Call<Scs<Info_Url>> shp_inventoryInquiry_searchProductByRfidCode(@Path("DS_BARCODE") String DS_BARCODE);

    @GET("shp/inventoryInquiry/AllStyleColorSize/{DS_BARCODE}")
    Call<List<Scs<Info_Url>>> shp_inventoryInquiry_allStyleColorSize(@Path("DS_BARCODE") String DS_BARCODE);

    @POST("shp/inventoryInquiry/SearchProduct")
    Call<Info_Url> shp_searchProduct(@Body Scs scs);

}
