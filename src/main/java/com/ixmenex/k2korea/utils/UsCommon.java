/*
 * Adds barcode, RFID degree and stock helpers on top of DefCommon. is88Barcode validates an EAN-13
 * check digit. updateDegree moves scanned UIDs of a ProductList from degree-less products into
 * degree-specific products, using rows from a checkIsExistAtTarget query. getStock zeroes every
 * product's quantity, posts the style/color/size list to the stock endpoint in a background task,
 * then writes the returned quantities back and redraws the list.
 */
package com.ixmenex.k2korea.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_DsProduct;
import com.ixmenex.k2korea.webservice.model.Info_Qt_Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class UsCommon extends DefCommon {
	// Checks the EAN-13 check digit
	public static boolean is88Barcode(String code) {
		// Any length other than 13 fails at once, and a null code throws. Weights alternate 1,3
		// over the first 12 digits. For example, 4006381333931 gives a weighted sum of 89, then 10
		// - 9 = 1, which matches the last digit.
		if (code.length() != 13) return false;
		char[] codeArr = code.substring(0, 12).toCharArray();
		int[] intArr = new int[]{1, 3};
		int total = 0;
		for (int i = 0; i < codeArr.length; i++) {
			total = total + (Character.getNumericValue(codeArr[i]) * intArr[i % intArr.length]);
		}
		// When the sum is a multiple of 10, this gives 10, which the next line folds to a check
		// digit of 0.
		int target = 10 - (total % 10);
		target = target == 10 ? 0 : target;
		// If the last character is not a digit, parseInt throws NumberFormatException rather than
		// returning false.
		return target == Integer.parseInt(code.substring(12));
	}

	/**
	 * For each returned row, the UID leaves its degree-less product, which is dropped once its
	 * codes are empty. It then joins the product matching the row's degree code; an RFID product
	 * carrying DS_DEGREE is created when none exists. The code set and qty change together, so the
	 * total quantity is unchanged.
	 */
	public static <T extends Info_DsProduct> void updateDegree(final ProductList<T> productList) {
		for (JsonElement dto : productList.queryToSearched(DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget,
				item -> item.degree == null)) {
			String uid = Rest.getString(dto, "CD_UID");
			Product<T> product = productList.find(Product.Field.CODE, uid);
			// A UID that is not found, or that already belongs to a product with a degree, is left
			// where it is.
			if (product != null && product.degree == null) {
				product.getCodes().remove(uid);
				product.qty--;
				if (product.getCodes().size() == 0) productList.remove(product);

				product = productList.find(Product.Field.PRODUCT_DEGREE_CODE, Product.Field.PRODUCT_DEGREE_CODE.get(dto));
				if (product == null) {
					product = productList.convert(Product.Type.RFID, uid);
					product.degree = Rest.getString(dto, "DS_DEGREE");
					productList.add(product);
				}

				// Fills DS_SIZE only when it is missing, so a size already on the target product
				// is kept.
				if (product.INFO.DS_SIZE == null && Rest.isNotNull(dto, "DS_SIZE"))
					product.INFO.DS_SIZE = Rest.getString(dto, "DS_SIZE");

				product.addCode(uid);
				product.qty++;
			}
		}
	}

	/**
	 * On an empty list this shows the no-work dialog and returns without any request.
	 */
	public static void getStock(final Context context, final UsListView listView, final ProductList<Info_Qt_Stock> productList) {
		if (productList.size() == 0) {
			UsDlgSimple.build(context).setMsg(R.string.msg_no_work).show();
			return;
		}

		UsAsync.execute(context, new UsAsync.OnExecuteCallback<List<Scs<Info_Qty>>>() {
			@Override
			protected void onPreExecute() {
				// Quantities are reset to 0 before the request. Items missing from the reply, and
				// every item after a failed reply, therefore show 0.
				for (Product<Info_Qt_Stock> i : productList) {
					if (i.INFO == null) i.INFO = new Info_Qt_Stock();
					i.INFO.QTY = 0;
				}
				listView.reDraw();
			}

			@Override
			public List<Scs<Info_Qty>> doInBackground() throws IOException, UsRetrofit.ResponseException {
				List<Scs> scsList = new ArrayList<>();
				for (Product i : productList) {
					Scs s = new Scs();
					s.CD_STYLE = i.style;
					s.CD_COLOR = i.color;
					s.CD_SIZE = i.size;
					scsList.add(s);
				}

				// Sends one Scs per product, in list order, as a synchronous call inside the
				// background step.
				Response<List<Scs<Info_Qty>>> res = Rest.USUNG_EX.common_getStocks(scsList).execute();
				if (res.isSuccessful()) {
					return res.body();
				} else {
					// On an HTTP error the error body text is shown in a dialog and null is
					// returned, so onPostExecute skips both the toast and the redraw.
					UsDlgSimple.build(context).setMsg(res.errorBody().string()).show();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Scs<Info_Qty>> result) {
				if (result != null) {
					UsToast.show(context, R.string.msg_search_success);
					for (Scs<Info_Qty> i : result) {
						// Rows are matched by joining style, color and size: AB1 + BK + 095 looks
						// up AB1BK095. Rows with no matching product are skipped.
						Product<Info_Qt_Stock> p = productList.find(Product.Field.PRODUCT_CODE, i.CD_STYLE + i.CD_COLOR + i.CD_SIZE);
						if (p != null) p.INFO.QTY = i.INFO.QTY;
					}
					listView.reDraw();
				}
			}
		});
	}
}
