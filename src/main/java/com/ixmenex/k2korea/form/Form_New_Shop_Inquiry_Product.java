/*
 * Shows product details for a scanned code, which can come from the hardware scanner, the camera,
 * a typed entry or a search dialog, and every route ends in onScannerBarcode. A product-spec
 * barcode is looked up in the local static query service first. When the network is connected,
 * searchProduct then asks the shop service for the selling point, current price and image URL. Any
 * other code is sent as an RFID code to the shop service, and one call returns every field. Either
 * path can end by starting setUrlImage to download the product picture. The clear button wipes
 * every field and the picture, and no form state is saved.
 */
package com.ixmenex.k2korea.form;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@LayoutById(R.layout.form_newshp_inquiry_product)
public class Form_New_Shop_Inquiry_Product extends AbstAnnotationSubMenuFragment implements MenuActivity.OnCameraBarcodeScanListener {

	@ViewById(R.id.et_barcode     ) UsEditText mEtBarcode;
	@ViewById(R.id.btn_barcode    ) UsImageButton mBtnBarcode;
	@ViewById(R.id.et_productCode ) UsEditText mEtProductCode;
	@ViewById(R.id.et_productName ) UsEditText mEtProductName;
	@ViewById(R.id.et_colorSize   ) UsEditText mEtColorSize;
	@ViewById(R.id.et_unTag       ) UsEditText mEtUnTag;
	@ViewById(R.id.et_unCurrent   ) UsEditText mEtUnCurrent;
	@ViewById(R.id.et_sellingPoint) UsEditText mEtSellingPoint;
	@ViewById(R.id.et_message     ) UsEditText mEtMessage;
	@ViewById(R.id.urlImage 	  )	ImageView mUrlImage;
	
	
	/**
	 * Clear reuses onCustomerDepartChanged and close returns to the initial fragment. Enter in the
	 * barcode field, a pick from the barcode search dialog and the camera button all feed the same
	 * lookup in onScannerBarcode.
	 */
	@Override
	protected void onAfterViews(View v) {
		
		setBottomButton(R.string.btn_clear, (view) -> onCustomerDepartChanged() );
		setBottomButton(R.string.btn_close, (view) -> root.replaceInitFragment());
		
		mEtBarcode.setOnKeyEnterDownListener( str -> onScannerBarcode(str) );
		mEtBarcode.setOnButtonClickListener ((view) -> 
			UsStaticDlg.searchBarcode (root, Product.Field.PRODUCT_CODE, str -> onScannerBarcode(str) )
		);
		mBtnBarcode.setOnClickListener( (view) -> root.requestBarcodeCameraScan() );
		
    }
	
	/**
	 * Configures the scanner helper with this fragment, the menu type's option and the project's
	 * default filter. It then turns on continuous reading and the only-new-tag setting, and
	 * returns true whatever the base call did.
	 */
	@Override
	public boolean initializeScanner(boolean isFirst) {
		super.initializeScanner(isFirst);
		ScannerHelper.Initialize
		(
			this, 
			getManutype().getOption(), 
			ProjectManager.onScannerSettingListener().getDefaultFilter()
		);
		ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
	}
	
	/**
	 * Also serves as the clear button's handler, and it empties the picture along with every text
	 * field.
	 */
	@Override
	protected void onCustomerDepartChanged() {
		this.mEtBarcode.setText("");
		this.mEtProductCode.setText("");
		this.mEtProductName.setText("");
		this.mEtColorSize.setText("");
		this.mEtMessage.setText("");
		this.mEtSellingPoint.setText("");
		this.mEtUnTag.setText("");
		this.mEtUnCurrent.setText("");
		this.mUrlImage.setImageBitmap(null);
	}
	
	/**
	 * Depends on mEtProductCode and mEtColorSize having been filled by the product-barcode path of
	 * onScannerBarcode. It only adds the selling point, the current price and the picture.
	 */
	private void searchProduct () {
		UsAsync.execute (root, new UsAsync.OnExecuteCallback<Info_Url>() {
			@Override
			protected void onPreExecute() {
				// Removes the previous product's picture before the request so an old image never
				// sits beside new data.
				mUrlImage.setImageBitmap(null);
			}
			@Override
			public Info_Url doInBackground () throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				// The field holds "colour/size" as written by onScannerBarcode. The limit -1 keeps
				// a trailing empty part, so "BK/" gives ["BK", ""].
				String [] colorSize = mEtColorSize.getText().split("/", -1);
				Scs<Info_Url> net = new Scs<Info_Url>();
				net.CD_STYLE = mEtProductCode.getText();
				net.CD_COLOR = colorSize [0];
				net.CD_SIZE  = colorSize [1];
				Response<Info_Url> response = Rest.USUNG_SHOP.shp_searchProduct(net).execute();
				// An unsuccessful response becomes null, so onPostExecute leaves every field
				// unchanged.
				return response.isSuccessful() ? response.body() : null;
			}
			@Override
			protected void onPostExecute (Info_Url result) {
				if (result != null) {
					mEtSellingPoint.setText(result.DS_SELLING);
					try {
						// UN_SALE arrives as text. A number is shown with grouping, so "129000"
						// becomes "129,000", and anything that does not parse is shown as
						// received.
						int un_sale = Integer.parseInt(result.UN_SALE);
						mEtUnCurrent.setText (String.format("%,d",un_sale));
					} catch (Exception e) { mEtUnCurrent.setText (result.UN_SALE); }
					// The image download is chained only when a URL is present, so a missing URL
					// leaves the picture blank.
					if (!StringUtils.isEmpty(result.DS_URL)) setUrlImage (result.DS_URL);
				}
			}
		});
	}
	
	/**
	 * Downloads and decodes the image from the given URL. Any exception shows a toast and returns
	 * null, and a null result leaves the ImageView as it was.
	 */
	private void setUrlImage (final String ds_url) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Bitmap>(){
			@Override
			public Bitmap doInBackground () throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				Bitmap imgs = null;
				try {
					URL url = new URL(ds_url);
					try (InputStream is = url.openStream()) {
						// BitmapFactory returns null for data it cannot decode, which also ends
						// with no picture being set.
						imgs = BitmapFactory.decodeStream(is);
					}
				} catch (Exception e) { UsToast.show(root, "이미지를 내려받는데 실패하였습니다."); }
				return imgs;
			}
			@Override
			protected void onPostExecute (Bitmap result) {
				if (result != null) {
					mUrlImage.setImageBitmap(result);
				}
			}
		});
	}
	
	/**
	 * Nothing is written and false is returned, and restoreState does nothing, so the scanned
	 * details are not carried over a save and restore.
	 */
	@Override
	protected boolean saveState(JsonObject outState) {
		return false;
	}

	@Override
	protected void restoreState(JsonObject savedState) { }

	/**
	 * Camera scans take exactly the same path as hardware-scanner codes.
	 */
	@Override
	public void onCameraBarcodeScan(String barcode) { onScannerBarcode(barcode); }

	@Override
	public void onScannerBarcode(String barcode) {
		// Codes matching the product barcode spec are looked up locally. Everything else is
		// treated as an RFID code by the else branch.
		if ( DefBarcodeSpec.PRODUCT.is(barcode)) {
			UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>(){
				@Override
				protected void onPreExecute () { mEtBarcode.setText(""); }
				@Override
				public JsonObject doInBackground () throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
					return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
				}
				@Override
				protected void onPostExecute (JsonObject result) {
					// A beep means a product was found. The fail sound plays on null and the
					// fields stay as they were.
					ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
					if (result == null) return;
					mEtProductCode.setText (Rest.getString(result, "CD_STYLE"));
					mEtProductName.setText (Rest.getString(result, "DS_STYLE"));
					// Colour and size are joined with "/" so that searchProduct can split them
					// back into the two request fields.
					mEtColorSize  .setText (Rest.getString(result, "CD_COLOR")+ "/" + Rest.getString(result, "CD_SIZE"));
					mEtUnTag	  .setText (String.format("%,d", Rest.getInt(result, "UN_TAG")));
					// Without a connection only the locally known code, name, colour/size and tag
					// price are shown.
					if ( DefCommon.isNetworkConnected(root) ) searchProduct ();
				}
			});
		} else {
			// One shop-service call returns everything. The callback's fields carry those values
			// from doInBackground to onPostExecute, where the views are written.
			UsAsync.execute( root, new UsAsync.OnExecuteCallback<Boolean>(){
				String cd_style, ds_style, color, size, un_sale, ds_selling, ds_url;
				int un_tag;
				@Override
				protected void onPreExecute () { mEtBarcode.setText(""); }
				@Override
				public Boolean doInBackground () throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
					Response<Scs<Info_Url>> response = Rest.USUNG_SHOP.shp_inventoryInquiry_searchProductByRfidCode(barcode).execute();
					// On failure the error body is shown and null is returned, which leads to the
					// fail sound and no field changes.
					if ( response.isSuccessful() ) {
						Scs<Info_Url> result = response.body();
						cd_style   = result.CD_STYLE;
						ds_style   = result.INFO.DS_STYLE;
						color 	   = result.CD_COLOR;
						size  	   = result.CD_SIZE;
						un_tag     = result.INFO.UN_TAG;
						un_sale    = result.INFO.UN_SALE;
						ds_selling = result.INFO.DS_SELLING;
						ds_url 	   = result.INFO.DS_URL;
					} else {
							UsToast.showErrorBody(root, response);
						return null;
					}
					return true;
				}
				@Override
				protected void onPostExecute (Boolean result) {
					ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
					// Unlike the barcode path, this fills the selling point and price directly and
					// needs no second request.
					if (result != null && result) {
						mEtProductCode.setText ( cd_style );
						mEtProductName.setText ( ds_style );
						mEtColorSize  .setText ( color+ "/" +size);
						mEtUnTag	  .setText ( String.format("%,d", un_tag ) );
						mEtSellingPoint  .setText ( ds_selling );
						try {
							int n_un_sale = Integer.parseInt (un_sale);
							mEtUnCurrent.setText (String.format ("%,d", n_un_sale));
						} catch (Exception e) { mEtUnCurrent.setText (un_sale); }
						// The picture is replaced only when a URL came back. An empty URL leaves
						// any earlier picture in place, because this path never clears it.
						if (!StringUtils.isEmpty (ds_url)) setUrlImage (ds_url);
					}
				}
			});
		}
	}
}
