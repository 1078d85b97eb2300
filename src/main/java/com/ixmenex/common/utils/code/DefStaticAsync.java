/*
 * Builds one style-color-size key per product and asks the server for their stock through UsAsync.
 * Before the request it sets every quantity to 0 and redraws, and after it fills in the returned
 * quantities and redraws again.
 */
package com.ixmenex.common.utils.code;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.List;

/**
 * Background work shared by the framework's screens.
 */
public class DefStaticAsync {

    public interface OnStockQty<T> {
        void set(Product<T> product, int qty);
    }

    /**
     * Asks the server for the stock of every product in the list and hands each product its
     * quantity (0 when the server has none), then redraws the list.
     */
    public static <T> void setStockQty(Context context, UsListView listView, ProductList<T> productList, OnStockQty<T> setQty) {
        List<Scs> scsList = new ArrayList<>();
        // Adds one Scs per product in list order, so a product that appears twice is sent twice.
        for (Product<T> product : productList) scsList.add(new Scs(product.style, product.color, product.size));

        UsAsync.executeRest(context, DefRest.DEF_USUNG_COMMON.common_getStocks(scsList), new UsAsync.OnPrePostExecute<List<Scs<Info_Qty>>>() {
            @Override
            public void onPreExecute() {
                // Zeroing before the call means a product the server leaves out shows 0, not a
                // count left from an earlier search.
                for (Product<T> product : productList) setQty.set(product, 0);
                listView.reDraw();
            }

            @Override
            public void onPostSuccessExecute(List<Scs<Info_Qty>> result) {
                UsToast.show(context, R.string.msg_search_success);
                for (Scs<Info_Qty> scs : result) {
                    // Finds the product by the three codes joined, e.g. style A1, color BK, size
                    // 95 gives A1BK95. A returned row that matches no product is skipped.
                    Product<T> product = productList.find(Product.Field.PRODUCT_CODE, scs.CD_STYLE + scs.CD_COLOR + scs.CD_SIZE);
                    if (product != null) setQty.set(product, scs.INFO.QTY);
                }
                listView.reDraw();
            }
        });
    }
}
