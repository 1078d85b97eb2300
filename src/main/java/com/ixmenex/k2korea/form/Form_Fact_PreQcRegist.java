/*
 * Registers a batch of RFID-tagged products against a chosen set of target products and keeps the
 * results as local bills that can later be sent to or deleted from a REST service. The user first
 * fixes the target products, either by picking them in a search dialog or by scanning product or
 * UID barcodes. Each later RFID read is turned into a product in mProductList and drawn in one of
 * two list views. Products that miss every target are drawn with an error background and can
 * trigger a fail sound. The shared state is mTargetField, which sets the fields that must match,
 * and mTargetProductList; clearTarget resets both, and the first accepted RFID read locks them
 * through lockWorkingState. onSave runs a chain of validations, then replaces the bill's rows in
 * the local tables created by onCreateTable, and the trans-popup methods move those bills to and
 * from the server.
 */
package com.ixmenex.k2korea.form;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistForm_By_LocalSeq;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_DsProduct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Screen class bound to its layout by annotation; bill numbering, list views, the product list and
 * the save and delete flow come from AbstRegistForm_By_LocalSeq, and this class fills in the
 * queries, validation and transmission hooks.
 */
@LayoutById(R.layout.mst_fact_pre_qc_regist)
public class Form_Fact_PreQcRegist extends AbstRegistForm_By_LocalSeq<Info_DsProduct> implements OnlineCheckable {
    /**
     * The checked radio id is mapped to a Product.Field by clearTarget, and changing it throws
     * away the current targets.
     */
    @ViewById(R.id.rg_product) UsRadioGroup mRgProduct;
    /**
     * Shows a summary of the chosen targets, and its side button opens the target-selection
     * dialog; the button's enabled state also gates barcode scanning.
     */
    @ViewById(R.id.et_product) UsEditText mEtProduct;
    /**
     * The checked id selects which adapter mListView shows: rb_display_style or rb_display_rfid.
     */
    @ViewById(R.id.rg_tp_view) UsRadioGroup mRgTpView;
    /**
     * Read only in onConvertRfid, so it controls the extra fail sound and not the row colouring.
     */
    @ViewById(R.id.cb_errorSound) CheckBox mCbErrorSound;

    /**
     * Decides how strictly a scanned product must match a target. STYLE_DEGREE compares style and
     * degree, STYLE_DEGREE_COLOR also compares color, and PRODUCT_DEGREE_CODE also compares color
     * and size. It is set from the radio in clearTarget or from a saved master's TP_PRODUCT.
     */
    Product.Field mTargetField;
    /**
     * Products that scanned tags are checked against. While it is empty, RFID reads and saving are
     * refused. Its first element supplies the summary text and the single master row written on
     * save.
     */
    UsList<Product<Info_DsProduct>> mTargetProductList = new UsList<>();

    /**
     * Wires every listener and both list adapters before the first scan. The RFID convert hook
     * fills a product's degree from DS_DEGREE when it is still null, because a null degree never
     * matches a target and fails save validation. New products get an empty Info_DsProduct so that
     * displayProduct can read INFO.DS_SIZE.
     */
    @Override protected void onAfterViews(View view) {
        super.onAfterViews(view);

        // View 설정 변경 리스너 초기화
        mRgTpView.setOnCheckedChangeListener((buttonView, checkedId) -> mListView.changeAdapter(checkedId));

        // 제품 정보 초기화시
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_DsProduct());

        // 상품 리스트 RFID 조회시
        mProductList.setOnConvertListener(new OnConvertListener<Info_DsProduct>() {
            // 특정 RFID 조회시
            @Override public Product<Info_DsProduct> onConvertRfid(String uid, final Product<Info_DsProduct> product) {
                // 선택한 상품과 맞지 않는 제품일 경우 알림음 재생
                if (mCbErrorSound.isChecked() && isNotTargetProduct(product))
                    SoundHelper.playAddition(SoundHelper.Type.FAIL, 1f);

                // The product is returned unchanged. The only effect is the fail sound, played on
                // every RFID conversion of a non-target product while the checkbox is ticked.
                return product;
            }

            // 특정 RFID 조회 종료시
            @Override public void onAfterConvertRfidByJsonObject(String uid, JsonObject data, Product<Info_DsProduct> product) {
                // degree 정보가 초기화되지 않았고 data의 DS_DEGREE 값이 있을 경우 degree 정보 갱신
                if (product.degree == null && Rest.isNotNull(data, "DS_DEGREE"))
                    product.degree = Rest.getString(data, "DS_DEGREE");
            }

            // Barcode 조회시
            @Override public Product<Info_DsProduct> onConvertBarcode(String code, JsonObject data, Product<Info_DsProduct> product) {
                // Barcode conversion passes the product through untouched; barcodes on this screen
                // are handled in onScannerBarcode instead.
                return product;
            }
        });

        // 작업 상품 선택 라디오그룹 변경 리스너 등록
        mRgProduct.setOnCheckedChangeListener((group, checkedId) -> clearTarget());

        // 선택 상품 버튼 리스너
        mEtProduct.setOnButtonClickListener(v -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            // These fields are kept on the anonymous listener so that initSpinner, the add and
            // delete buttons and getProductsByParameters share the same views while the dialog is
            // open.
            UsSpinner spnBrand, spnSeason;
            UsEditText et;
            // One-shot cache of the last query result. onPostExecute fills it and clicks search
            // again, and the second pass draws from it and then clears it, so every search goes
            // back to the database.
            List sdcsList;

            // Prepares a search spinner whose first entry means "all", and defers loading its
            // codes until the first touch so that opening the dialog runs no code-master query.
            private void initSpinner(UsSpinner spinner, final String codeType) {
                // The "all" entry has a null code, which getProductsByParameters turns into the
                // "%" wildcard.
                spinner.add(new CDS(null, getActivity().getString(R.string.common_all)));
                spinner.set(0);                                 // 첫번째 줄 선택.
                spinner.setDisplayType(1);
                spinner.useSideButton(false);                   // 사이드 버튼 미사용
                spinner.setSpinnerIconStyle(1); // 아이콘 스타일 설정

                // 초기화 리스너 등록
                spinner.setOnInitializeTouchListener((context, spinnerView) -> {
                    // On first touch, the code master rows of the given type become CDS entries,
                    // with CD_CODE as the code and DS_CODE as the text.
                    CDSList cdsList = new CDSList();
                    for (JsonElement json : DefStaticQueryService.CMN.getCodeMstByType(codeType).execute())
                        cdsList.add(new CDS(json, "CD_CODE", "DS_CODE"));

                    // 년도인 경우
                    if (codeType.equals("YE")) {
                    } else {
                        // 시즌인 경우 시즌 스피너에 추가
                        if (codeType.equals("SN")) {
                            spnSeason.addAll(cdsList);
                            // Removing the touch listener after filling keeps later touches from
                            // loading and appending the same codes again.
                            spnSeason.setOnInitializeTouchListener(null);
                        } else {
                            // 기타 브랜드일 경우 브랜드 스피너에 추가
                            spnBrand.addAll(cdsList);
                            // Any type other than "YE" or "SN" lands in the brand spinner; this
                            // method is called with "BR" and "SN".
                            spnBrand.setOnInitializeTouchListener(null);
                        }
                    }

                    // The touch listener returns true after handling the first touch.
                    return true;
                });
            }

            // Builds the dialog body top to bottom in addView order: brand, season, style field,
            // the source result list and a button row. The dialog's own list lv holds the chosen
            // targets, and its rows are tagged with Product objects that become mTargetProductList
            // on confirm.
            @Override public void onLayoutInflated(UsDlgListView dlg, UsListView lv) {
                // 상단 검색 조건 영역
                this.spnBrand = dlg.addView(UsSpinner.class);
                spnBrand.setTitle(R.string.common_brand);
                initSpinner(spnBrand, "BR");

                this.spnSeason = dlg.addView(UsSpinner.class);
                spnSeason.setTitle(R.string.header_season);
                initSpinner(spnSeason, "SN");

                this.et = dlg.addView(UsEditText.class);
                et.setTitle(R.string.common_style);
                et.setTitleWeight(0.3f);
                et.useSideButton(true);
                // Style text is upper-cased because the cached results are filtered by exact
                // equality with CD_STYLE.
                et.setAllCaps(true);

                lv.setAdapter(adapter -> adapter.addHeader(DefHeader.Check).addHeader(DefHeader.CD_PROD));

                // 리스트뷰 상단 옮기기 버튼 영역
                // 원본 리스트뷰
                final UsListView sourceLv = dlg.addView(UsListView.class);
                // Zero height with weight 1 lets the source list take the space left over by the
                // other rows.
                sourceLv.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1)));

                LinearLayout ll = dlg.addView(LinearLayout.class);

                // 복사
                UsButton btnAdd = new UsButton(root);
                btnAdd.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
                // Copies the checked source rows into the target list. Toasts instead when nothing
                // is checked.
                btnAdd.setOnClickListener(v1 -> {
                    RowList list = sourceLv.getCheckedRow();
                    if (list.size() == 0) {
                        UsToast.show(root, R.string.msg_no_selected);
                    } else {
                        // A row is skipped when a target row already carries a tag equal to its
                        // tag, so adding the same product twice leaves one row.
                        for (Row row : list)
                            if (lv.rows().row(row2 -> row2.getTag().equals(row.getTag())) == null)
                                lv.newRow(row);

                        // Both lists are unchecked after every move, so the next add or delete
                        // starts from an empty selection.
                        sourceLv.setCheckedAll(false);
                        lv.setCheckedAll(false);
                    }
                });
                btnAdd.setText(R.string.cmn_add);

                // 삭제
                UsButton btnDelete = new UsButton(root);
                btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
                // Removes the checked rows from the target list. The source list is left as it is,
                // so removed products can be added again.
                btnDelete.setOnClickListener(v1 -> {
                    RowList list = lv.getCheckedRow();
                    if (list.size() == 0) {
                        UsToast.show(root, R.string.msg_no_selected);
                    } else {
                        for (Row row : list)
                            lv.removeRow(row);

                        sourceLv.setCheckedAll(false);
                        lv.setCheckedAll(false);
                    }
                });
                btnDelete.setText(R.string.cmn_delete);

                ll.addView(btnAdd);
                ll.addView(btnDelete);

                // The style field's side button runs the search into the source list;
                // getProductsByParameters also clicks it programmatically for its second pass.
                et.setOnButtonClickListener(v1 -> getProductsByParameters(sourceLv));

                // 원본 리스트뷰 어댑터 초기화
                sourceLv.setAdapter(adapter -> adapter.addHeader(DefHeader.Check).addHeader(DefHeader.CD_PROD));

                // 이전에 선택한 정보가 있을 경우
                if (mTargetProductList.size() != 0) {
                    // Reopening the dialog shows the current targets, labelled in the current
                    // field's display format.
                    for (Product<Info_DsProduct> product : mTargetProductList) {
                        Row row = lv.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(mTargetField, product));
                        // Tagging with the existing Product objects means a confirm without
                        // changes rebuilds mTargetProductList from the same instances.
                        row.setTag(product);
                    }

                    lv.notifyDataSetChanged();
                }
            }

            // 확인 버튼 클릭시
            @Override public void onPositiveBtnClick(UsListView lv) {
                // 선택한 정보가 없을 경우
                if (lv.getCheckedRow() == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                } else {
                    // 기존 목표 제품 초기화
                    mTargetProductList.clear();

                    // 선택된 제품만 다시 추가
                    for (Row row : lv.rows())
                        mTargetProductList.add((Product<Info_DsProduct>) row.getTag());

                    // 스타일, 컬러, 사이즈 순 정렬
                    Collections.sort(mTargetProductList, (o1, o2) -> {
                        // Sorts targets by style, then color, then size, using String.compareTo.
                        // For example, A-RED-M, A-BLU-S and A-BLU-L become A-BLU-L, A-BLU-S,
                        // A-RED-M. The first element after sorting drives the summary text and the
                        // master row.
                        if (!o1.style.equals(o2.style)) return o1.style.compareTo(o2.style);
                        if (!o1.color.equals(o2.color)) return o1.color.compareTo(o2.color);

                        return o1.size.compareTo(o2.size);
                    });
                }

                // 아무런 제품도 선택 안했을 경우 이름 초기화
                if (mTargetProductList.size() == 0) {
                    // With no targets the summary is blanked, because notifyTargetProductText
                    // reads element 0 and needs a non-empty list.
                    mEtProduct.setText("");
                }
                // 선택한 제품 개수 텍스트 표시
                else {
                    // Every row left in the dialog's target list becomes a target, and the summary
                    // is refreshed from the sorted first element.
                    notifyTargetProductText();
                }

                // 스캐너 초기화
                ScannerHelper.Clear();
            }

            // Two-pass search. With an empty cache it queries in the background, and onPostExecute
            // fills sdcsList and clicks the search button. That re-enters this method, which draws
            // the cached rows and empties the cache.
            private void getProductsByParameters(final UsListView lv) {
                // The source list is emptied before either pass, so results never pile up across
                // searches.
                lv.clear();

                // 조회 조건 받아오기
                final String season = spnSeason.getSelectedCDS().getCode() == null ? "%" : spnSeason.getSelectedCDS().getCode();
                // A null code comes from the "all" entry and becomes the SQL wildcard "%".
                final String brand = spnBrand.getSelectedCDS().getCode() == null ? "%" : spnBrand.getSelectedCDS().getCode();

                // 검색 결과 이미 했지만 리스트에 다시 보여주는 경우
                if (sdcsList != null && sdcsList.size() != 0) {
                    for (Object object : sdcsList) {
                        Sdcs sdcs = (Sdcs) object;
                        // With style text, only exact CD_STYLE matches are drawn; with "ABC"
                        // typed, "ABC1" is skipped. Empty text draws every cached row.
                        if (!et.getText().isEmpty() && !sdcs.CD_STYLE.equals(et.getText())) continue;

                        Row row = lv.newRow();
                        Product<Info_DsProduct> product = new Product<>(sdcs);
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(mTargetField, product));
                        row.setTag(product);
                    }

                    lv.notifyDataSetChanged();
                    // Emptying the cache here forces the next search to query again.
                    sdcsList.clear();
                    return;
                }

                // 조회
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                    // Runs the query for the current target field using the season and brand
                    // values captured before the task started.
                    @Override public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                        // 시즌, 브랜드 모두 전체일 경우
                        if (StringUtils.equals(season, "%") && StringUtils.equals(brand, "%")) {
                            // When both conditions are "all", the search is refused with a message
                            // and fail sound. Returning null leaves the list empty, and the second
                            // pass is never triggered.
                            UsToast.show(root, getString(R.string.msg_plz_input_custom_at_least, getString(R.string.common_condition), 1));
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            return null;
                        }

                        // The query is chosen by mTargetField, so the listed rows are grouped at
                        // the same level the targets will be matched at.
                        switch (mTargetField) {
                            case STYLE_DEGREE: return StaticQueryService.FACT_PRE_QC_REGIST.getStyleDegreeList(season, brand).execute();
                            case STYLE_DEGREE_COLOR: return StaticQueryService.FACT_PRE_QC_REGIST.getStyleDegreeColorList(season, brand).execute();
                            case PRODUCT_DEGREE_CODE: return StaticQueryService.FACT_PRE_QC_REGIST.getProductDegreeCodeList(season, brand).execute();
                        }

                        // Target fields other than the three handled above return no rows.
                        return null;
                    }

                    @Override protected void onPostExecute(JsonArray array) {
                        // The cache is replaced even for an empty result. Without rows there is no
                        // second click, so nothing is drawn.
                        sdcsList = new ArrayList<>();
                        if (array != null && array.size() > 0) {
                            for (JsonElement element : array)
                                sdcsList.add(new Sdcs(element));

                            // Starts the second pass, which draws the cached rows filtered by the
                            // style text.
                            et.performButtonClick();
                        }
                    }
                });
            }
        }).setTitle(R.string.dlg_title_select_product).show());

        // 스타일 탭 어댑터 초기화
        mListView.setAdapter(R.id.rb_display_style, new UsListView.OnProductAdapterInitialize<Info_DsProduct>(mProductList, mCountView) {
            // Style view: one row per product, with produced quantity and a footer.
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START))
                        .addHeader(DefHeader.QTY, R.string.common_qt_produce)
                        .setOnRowLongClickListener(row -> {
                            // A long press opens the modify-or-delete dialog for that row's
                            // product tag.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);

                            return true;
                        })
                        .isHaveFooter(true);
            }

            // Each call finds the product's row or creates it, then refreshes the quantity and
            // colour. The label is style-color-size, then "(DS_SIZE)" and "(degree)" when present.
            // For style S1, color BK, size 095, DS_SIZE L and degree "7", the label is
            // "S1-BK-095(L)(007)".
            @Override public void displayProduct(UsListAdapter adapter, Product<Info_DsProduct> product) {
                // 아직 표시되지 않은 데이터일 경우 새 Row 생성
                Row row = adapter.row(product);
                // The label is built only when the row is first created; later calls just update
                // quantity and colour.
                if (row == null) {
                    // 스타일 형식으로 설정
                    String style = product.style + "-" + product.color + "-" + product.size + (product.INFO.DS_SIZE != null ? "(" + product.INFO.DS_SIZE + ")" : "") +
                            (product.degree != null ? "(" + StringUtils.leftPad(String.valueOf(Integer.parseInt(product.degree)), 3, "0") + ")" : "");
                    // parseInt then leftPad normalises the degree to three digits, so "07" shows
                    // as "007"; the degree must be numeric text here.
                    row = adapter.newRow();
                    row.cell(DefHeader.CD_PROD).setText(style);
                    row.setTag(product);
                }

                // Row의 제품 수량을 전부 다시 표시
                row.cell(DefHeader.QTY).setIntText(product.sizeCodes());

                // 목표 제품 정보에 부합하지 않을 경우
                if (isNotTargetProduct(product))
                    row.setErrorBackgroundColor();
                else
                    row.setNormalBackgroundColor();
            }
        });

        // RFID 태그 어탭터 초기화
        mListView.addAdapter(R.id.rb_display_rfid, new UsListView.OnProductAdapterInitialize<Info_DsProduct>(mProductList, mCountView) {
            // RFID view: one row per tag UID, with the UID column rewritten by
            // OnRfidUidReplaceListener.
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index, Properties.build().setWidth(35))
                       .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(190))
                       .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));
            }

            // Adds a row for each of the product's codes that has no row yet, keyed by the code
            // itself.
            @Override public void displayProduct(UsListAdapter adapter, Product<Info_DsProduct> product) {
                // 코드 표시
                for (String code : product.getCodes()) {
                    // Codes already listed are skipped, so their background is not recomputed on
                    // later calls.
                    if (adapter.row(code) == null) {
                        Row row = adapter.newRow();
                        // This view labels every product in PRODUCT_DEGREE_CODE format, whatever
                        // target field is selected.
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                        row.cell(DefHeader.CD_RFIDUID).setText(code);
                        row.setTag(code);
                        if (isNotTargetProduct(product))
                            row.setErrorBackgroundColor();
                        else
                            row.setNormalBackgroundColor();
                    }
                }
            }
        });

        // 선택된 작업 상품 변경 이벤트 호출
        mRgProduct.performCurrentCheckedChange();
        // Runs after the forced radio change above, so mTargetField already matches the checked
        // radio when clear calls clearTarget again.
        clear();
    }

    /**
     * After the bill search view is shown, checks in the background whether the RFIDCODE table
     * exists and has data.
     */
    @Override protected void onStartView() {
        super.onStartView();

        // 전표 조회 화면 표시
        searchBill(null, () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return ProjectManager.dbHelper().isTableAndDataExist("RFIDCODE");
            }

            @Override protected void onPostExecute(Boolean results) {
                // Only an explicit false shows the download prompt; a null result shows nothing.
                if (results != null && !results) {
                    UsDlgSimple.build(root)
                               .setMsg(R.string.msg_plz_download_with_select_style_becuase_style_info_is_empty)
                               .show();
                }
            }
        }));
    }

    /**
     * Adds one target without checking for duplicates and refreshes the summary text in the same
     * format as notifyTargetProductText.
     */
    private void setStyleDegree(Product<Info_DsProduct> product) {
        ScannerHelper.Clear();

        mTargetProductList.add(product);
        // The summary uses the last three characters of the degree. Style S1 with degree "0012"
        // gives "S1-012"; with three targets, the message also carries the count of the other 2.
        String s = product.style + "-" + StringUtils.right(product.degree, 3);
        mEtProduct.setText(mTargetProductList.size() > 1 ? getString(R.string.msg_single_and_others, s, mTargetProductList.size() - 1)
                : s);
    }

    /**
     * Needs a non-empty target list, since it reads element 0; the callers shown either add an
     * element first or check the size first.
     */
    final void notifyTargetProductText() {
        Product<Info_DsProduct> product = mTargetProductList.get(0);
        String s = product.style + "-" + StringUtils.right(product.degree, 3);
        mEtProduct.setText(mTargetProductList.size() > 1 ? getString(R.string.msg_single_and_others, s, mTargetProductList.size() - 1)
                : s);
    }

    // 전표 리스트 조회
    @Override protected SelectExecuter.RetArray getMasterList(UsDlgListView dlgListView, UsDateView dv, Boolean sent) {
        // Bills are listed by the date view's date alone; the dialog and sent arguments are not
        // used.
        return StaticQueryService.FACT_PRE_QC_REGIST.getMasterList(dv.getDateText());
    }

    // 단일 전표 조회
    @Override protected SelectExecuter.RetObject getMaster(String billNum) {
        // A single master is looked up by the bill date view's date together with the bill number.
        return StaticQueryService.FACT_PRE_QC_REGIST.getMaster(mDvBill.getDateText(), billNum);
    }

    // 상세 전표 조회
    @Override protected SelectExecuter.RetArray getDetail(String billNum) {
        // Detail rows are fetched by bill number only.
        return StaticQueryService.FACT_PRE_QC_REGIST.getDetail(billNum);
    }

    /**
     * Restores a saved bill: date, bill code, then, when a master exists, the target field, the
     * targets and the scanned products.
     */
    @Override protected void onSearchBillMasterExist(JsonObject master, boolean hasMaster, JsonArray detailArray, TpWork tpWork, JsonArray tpWorkArray) {
        mDvBill.setDate(DefRest.getString(master, "DT_BILL"));
        mEtBill.setCDS(DefRest.getString(master, "CD_BILL"), DefRest.getString(master, "DS_BILL"));

        // 상세 데이터 조회시
        if (hasMaster) {
            // Enum.valueOf throws for a TP_PRODUCT value that names no Product.Field constant.
            mTargetField = Product.Field.valueOf(Rest.getString(master, "TP_PRODUCT"));
            // The radio is checked before the details are loaded, so any clearTarget run by its
            // change listener happens before the target list is rebuilt.
            switch (mTargetField) {
                case STYLE_DEGREE: mRgProduct.check(R.id.rb_product_styleDegree); break;
                case STYLE_DEGREE_COLOR: mRgProduct.check(R.id.rb_product_styleDegreeColor); break;
                case PRODUCT_DEGREE_CODE: mRgProduct.check(R.id.rb_product_productDegreeCode); break;
            }

            // 데이터 조회
            for (JsonElement element : detailArray) {
                // Each detail row becomes an RFID product in mProductList under
                // PRODUCT_DEGREE_CODE.
                Product<Info_DsProduct> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, element);
                // A product joins the targets only when no existing target has the same value for
                // mTargetField.
                if (mTargetProductList.find(product2 -> Objects.equals(mTargetField.get(product2), mTargetField.get(element))) == null) {
                    mTargetProductList.add(product);
                }
            }

            notifyTargetProductText();
        }
    }

    @Override protected void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        // TP column: an empty value is kept, STYLE_DEGREE, STYLE_DEGREE_COLOR and
        // PRODUCT_DEGREE_CODE become localized labels, and any other field name is shown as is.
        adapter.addHeader(Header.TP, TextProperties.build()
                                                   .setWidth(80)
                                                   .setTitleRes(R.string.common_tp_work)
                                                   .setReplace(value -> {
                                                       if (StringUtils.isEmpty(value)) return value;

                                                       Product.Field field = Product.Field.valueOf(value);
                                                       switch (field) {
                                                           case STYLE_DEGREE: return context.getString(R.string.common_cd_product);
                                                           case STYLE_DEGREE_COLOR: return context.getString(R.string.common_color);
                                                           case PRODUCT_DEGREE_CODE: return context.getString(R.string.common_size_loc);
                                                       }

                                                       return value;
                                                   }))
               .addHeader(Header.CD_PROD, Properties.build().setWidth(200));
    }

    @Override protected void onBillPopupDisplay(Context context, Row row, JsonElement element) {
        // Rows without TP_PRODUCT are left blank.
        if (!Rest.isNotNull(element, "TP_PRODUCT")) return;

        Product.Field field = Product.Field.valueOf(Rest.getString(element, "TP_PRODUCT"));
        row.cell(Header.TP).setText(field.name());

        Product<Info_DsProduct> product = new Product<>(element);
        // The product column uses the same display format as the field stored in the row.
        row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, product));
    }

    // 전표 삭제
    @Override protected boolean onDelete() {
        // Deletes the current bill's local rows by bill code and reports success.
        StaticQueryService.FACT_PRE_QC_REGIST.delete(mEtBill.getCDS().getCode()).execute();
        return true;
    }

    /**
     * True when no target matches. A match needs the same style and an equal non-null degree.
     * Color must also match for STYLE_DEGREE_COLOR and PRODUCT_DEGREE_CODE, and size only for
     * PRODUCT_DEGREE_CODE. Example: with STYLE_DEGREE_COLOR and target S1/007/BK/095, scanned
     * S1/007/BK/100 matches, but S1/007/WH/095 does not. A null degree or an empty target list
     * always gives true.
     */
    private boolean isNotTargetProduct(final Product product) {
        return mTargetProductList.find(mTargetProduct -> Objects.equals(product.style, mTargetProduct.style) &&
                (product.degree != null && Objects.equals(product.degree, mTargetProduct.degree)) &&
                (!(mTargetField == Product.Field.STYLE_DEGREE_COLOR || mTargetField == Product.Field.PRODUCT_DEGREE_CODE) || Objects.equals(product.color, mTargetProduct.color)) &&
                (mTargetField != Product.Field.PRODUCT_DEGREE_CODE || Objects.equals(product.size, mTargetProduct.size))) == null;
    }

    // 전표 저장
    @Override protected boolean onSave() {
        // Save pipeline: require targets, refresh degrees, validate each product, validate
        // parsing, reject used UIDs, require that UIDs exist, then rewrite the bill. Any failed
        // step returns false before the local tables are touched.
        final String dt_bill = mDvBill.getDateText();
        final String cd_bill = mEtBill.getCDS().getCode();

        Integer resId = null;
        // Nothing can be saved before at least one target is chosen.
        if (mTargetProductList.size() == 0)
            resId = R.string.msg_input_product_info;

        if (resId != null) {
            UsToast.show(root, resId);
            return false;
        }

        // 제품 수정 필요한 값 최신화
        UsCommon.updateDegree(mProductList);

        // degree 값이 없거나 목표 제품이 아닐 경우
        if (!mProductList.validate(root, mCountView, Product.Field.PRODUCT_DEGREE_CODE, (context, product) -> {
            // Degrees are refreshed by UsCommon.updateDegree first, so this per-product check sees
            // current values. It returns a message to reject a product or null to accept it.
            if (product.degree == null)
                return context.getString(R.string.msg_cant_found_degree_info);
            if (isNotTargetProduct(product))
                return context.getString(R.string.msg_there_is_no_specified_product);

            return null;
        })) {
            return false;
        }

        // A second validation pass, run through validateParsing, is done before any query-based
        // checks.
        if (!mProductList.validateParsing(root, mCountView)) {
            return false;
        }

        // 기준일 이후에만 이미 사용된 UID 검사
        final long current = System.currentTimeMillis();
        // The used-UID check runs only when the device clock is past a fixed cutoff date.
        final long limit = DefCommon.parseDate(CDS.Type.CODE, "20180831").getTime();
        if (current > limit) {
            // Queries which scanned UIDs are already recorded for other work, lists them with
            // their bill date and number, and removes them from the scan.
            if (!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
                @Override public void onInitialize(UsListAdapter adapter) {
                    adapter.addHeader(DefHeader.DT_BILL)
                            .addHeader(DefHeader.CD_BILL, TextProperties.build()
                                    .setTitleRes(R.string.common_work_num)
                                    .setReplace(new TextProperties.OnReplaceListener.LocalSeq()));
                }

                @Override public void onNewDisplay(Row row, JsonElement object) {
                    row.cell(DefHeader.DT_BILL).setText(object, "DT_BILL");
                    row.cell(DefHeader.CD_BILL).setText(object, "CD_BILL");
                }

                @Override public SelectExecuter.RetArray onExecute(List<String> uids) {
                    // 이미 사용된 UID 조회
                    return StaticQueryService.FACT_PRE_QC_REGIST.checkIsUsedUids(dt_bill, cd_bill, uids);
                }
            }, usedProducts -> {
                // 과거에 사용된 제품들 리스트에서 삭제
                for (JsonElement usedProduct : usedProducts) {
                    String code = DefRest.getString(usedProduct, "CD_UID");
                    // The product holding the used UID is found by code.
                    Product product = mProductList.find(Product.Field.CODE, code);

                    // 해당 코드의 상품이 1개일 경우 product 객체 채로 삭제
                    if (product.getCodes().size() == 1)
                        mProductList.remove(product);
                        // 2개 이상의 상품일 경우 개수와 코드만 삭제
                    else {
                        // A product keeps its other tags. Codes [A, B, C] with qty 3 and A used
                        // become [B, C] with qty 2; a product with one code is removed entirely.
                        product.getCodes().remove(code);
                        --product.qty;
                    }
                }

                // 최신 상태값으로 다시 표시
                mListView.reDraw();
            })) {
                // Save stops when the used-UID check fails.
                return false;
            }
        }

        if (!mProductList.validateContainsUidsAtQuery(root, R.string.msg_not_in_db, mCountView,
                DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget)) {
            // Reached when checkIsExistAtTarget cannot find some scanned UID; save stops before
            // any local rows are written.
            return false;
        }

        // 전부 통과한 경우
        StaticQueryService.FACT_PRE_QC_REGIST.delete(cd_bill).execute();

        // The bill's rows are deleted before the inserts, so saving the same bill again replaces
        // its rows instead of colliding on the primary key. The master gets one row built from the
        // first target only.
        StaticQueryService.FACT_PRE_QC_REGIST.insertMaster(params -> {
            Product<Info_DsProduct> product = mTargetProductList.get(0);
            params.newRow().add("DT_BILL", dt_bill)
                           .add("CD_BILL", cd_bill)
                           .add("TP_PRODUCT", mTargetField.name())
                           .add("CD_STYLE", product.style)
                           .add("DS_DEGREE", product.degree)
                           .add("CD_COLOR", product.color)
                           .add("CD_SIZE", product.size)
                          .insert();
        }).execute();

        // One detail row per tag code: two products holding 3 and 2 codes produce 5 rows, each
        // carrying its product's style, color, size and degree.
        StaticQueryService.FACT_PRE_QC_REGIST.insertDetail(params -> {
            for (Product<Info_DsProduct> product : mProductList) {
                for (String code : product.getCodes()) {
                    params.newRow().add("DT_BILL", dt_bill)
                                   .add("CD_BILL", cd_bill)
                                   .add("CD_STYLE", product.style)
                                   .add("CD_COLOR", product.color)
                                   .add("CD_SIZE", product.size)
                                   .add("DS_DEGREE", product.degree)
                                   .add("CD_UID", code)
                                  .insert();
                }
            }
        }).execute();

        return true;
    }

    /**
     * Called after every accepted RFID read; disabling the radio and the dialog button keeps the
     * targets fixed while tags exist.
     */
    @Override protected void lockWorkingState() {
        super.lockWorkingState();

        // 작업 상품 선택 UI 비활성화
        mRgProduct.setEnabled(false);
        mEtProduct.setButtonEnabled(false);
    }

    /**
     * Resets the form, re-enables target selection and drops the targets.
     */
    @Override protected void clear() {
        super.clear();
        mRgProduct.setEnabled(true);
        mEtProduct.setButtonEnabled(true);
        clearTarget();

        // When the scanner is in RFID mode it is stopped before being switched back to barcode
        // mode.
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.Stop();
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    /**
     * Clears the summary and targets and derives mTargetField from the checked radio id.
     */
    private void clearTarget() {
        mEtProduct.setText("");
        mTargetProductList.clear();
        mTargetField = Product.Field.getById(mRgProduct.getCheckedId());
    }

    // region [Scanner MODE]
    @Override public void onScannerBarcode(final String barcode) {
        // 규격 생성
        final BarcodeSpec spec = BarcodeSpec.parse(barcode, BarcodeSpec.PRODUCT, BarcodeSpec.UID);

        // Barcodes add targets. They are refused once target editing is locked, or when the
        // barcode parses as neither a product code nor a UID.
        Integer resId = null;
        if (!mEtProduct.isButtonEnabled())
            resId = R.string.msg_cant_modify_product_info;
        else if (spec == null)
            resId = R.string.msg_plz_scan_product_or_uid_barcode;

        if (resId != null) {
            UsToast.show(root, resId);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }

        // The background query is chosen by the parsed spec; the user then picks one row from the
        // result.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
            @Override public JsonArray doInBackground() {
                if (spec == BarcodeSpec.PRODUCT)
                    return DefStaticQueryService.FACT_DELIVERY_INSP.getProductByProductCode(barcode)
                                                                   .execute();
                else if (spec == BarcodeSpec.UID)
                    return DefStaticQueryService.FACT_DELIVERY_INSP.getProductByUidCode(barcode)
                                                                   .execute();

                return null;
            }

            @Override protected void onPostExecute(JsonArray array) {
                if (array != null) {
                    UsStaticDlg.selectProduct(root, Product.Field.PRODUCT_DEGREE_CODE, array, data -> {
                        Product<Info_DsProduct> product = new Product<>(data);
                        // The chosen product is added unless a target with the same style, degree,
                        // color and size already exists; the summary is refreshed either way.
                        if (!mTargetProductList.contains(temp -> Objects.equals(temp.style, product.style)
                                                              && Objects.equals(temp.degree, product.degree)
                                                              && Objects.equals(temp.color, product.color)
                                                              && Objects.equals(temp.size, product.size))) {
                            mTargetProductList.add(product);
                        }
                        notifyTargetProductText();
                    });
                }
            }
        });
    }

    /**
     * Each RFID read is refused while no target exists; on refusal the scanner is stopped so
     * reading does not continue.
     */
    @Override public boolean onScannerRfidcode(String rfidCode) {
        Integer resId = null;
        if (mTargetProductList.size() == 0)
            resId = R.string.msg_input_product_info;

        if (resId != null) {
            UsToast.show(root, resId);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }

        // 해당 코드 상품 정보 조회해서 확인
        Product<Info_DsProduct> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, rfidCode);
        // A null from mProductList.add rejects the read without locking the form.
        if (product == null) return false;

        mListView.displayObject(product);
        // The first accepted tag locks target selection until clear runs.
        lockWorkingState();
        return product != null;
    }
    // endregion

    @Override public int getWorkNameRes() {
        return Sub.FACT_PRE_QC_REGIST.getTitleRes();
    }

    @Override public void onCreateTable(SQLiteDatabase db) {
        // Master table: one row per bill, keyed by company, depart, customer, user, machine, date
        // and bill number. YN_TRANS defaults to 'N', so a new bill counts as not sent.
        db.execSQL("CREATE TABLE  IF NOT EXISTS FACT_PRE_QC_MST (" +
                "  CD_COMPANY \t\tTEXT NOT NULL," +
                "  CD_DEPART \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  CD_USER         TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +
                "  DT_BILL \t\tTEXT NOT NULL," +
                "  CD_BILL \t\tTEXT NOT NULL," +
                "  TP_PRODUCT \t\tTEXT NOT NULL," +
                "  CD_STYLE \t\tTEXT NOT NULL," +
                "  DS_DEGREE \t\tTEXT NOT NULL," +
                "  CD_COLOR \t\tTEXT NOT NULL," +
                "  CD_SIZE \t\tTEXT NOT NULL," +
                "  DT_TRANS \t\tTEXT," +
                "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N'," +
                "  DS_TRANS        TEXT,  " + // 전송 사유
                "  CONSTRAINT FACT_PRE_QC_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )\t" +
                ")");

        // Detail table: the key adds CD_UID, so a bill holds one row per tag.
        db.execSQL("CREATE TABLE  IF NOT EXISTS FACT_PRE_QC_DET (" +
                "  CD_COMPANY  \tTEXT NOT NULL," +
                "  CD_DEPART  \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER  \tTEXT NOT NULL," +
                "  CD_USER         TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +
                "  DT_BILL  \t\tTEXT NOT NULL," +
                "  CD_BILL  \t\tTEXT NOT NULL," +
                "  CD_UID\t \t\tTEXT NOT NULL," +
                "  CD_STYLE \t\tTEXT NOT NULL," +
                "  DS_DEGREE \t\tTEXT NOT NULL," +
                "  CD_COLOR \t\tTEXT NOT NULL," +
                "  CD_SIZE \t\tTEXT NOT NULL,  " +
                "  CONSTRAINT FACT_PRE_QC_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_UID )\t" +
                ")\t");
    }

    // region [ REST API ]

    @Override public JsonObject getTransStatus(String dtFrom, String dtTo) {
        // Transmission status for the date range comes from the local query.
        return StaticQueryService.FACT_PRE_QC_REGIST.getTransStatus(dtFrom, dtTo).execute();
    }

    /**
     * With showOnline, lists the server's bills for the range, all marked "Y"; otherwise lists
     * local bills from getTransList.
     */
    @Override public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dtFrom, String dtTo, Boolean showOnline) throws IOException {
        if (showOnline) {
            Response<List<Bill<Info_DsStyleQty>>> response = Rest.USUNG_FACT.preQc_getBillList(dtFrom, dtTo).execute();
            // A non-success HTTP response makes the redraw report false.
            if (!response.isSuccessful()) return false;

            for (Bill<Info_DsStyleQty> productBill : response.body()) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(productBill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(productBill.CD_BILL);
                row.cell(DefHeader.QT).setIntText(productBill.INFO.QTY);
                row.cell(DefHeader.CD_PROD).setText(productBill.INFO.DS_STYLE);
                row.cell(DefHeader.DT_TRANS).setText(productBill.DT_TRANS);
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        }
        // 로컬 전표 리스트 표시
        else {
            // Local rows take YN_TRANS, DT_TRANS and DS_TRANS from the query, unlike online rows,
            // whose DS_TRANS is left blank.
            JsonArray array = StaticQueryService.FACT_PRE_QC_REGIST
                    .getTransList(dtFrom, dtTo, showOnline)
                    .execute();
            for (JsonElement json : array) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(json, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(json, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(json, "CD_BILL");
                row.cell(DefHeader.QT).setText(json, "QTY");
                row.cell(DefHeader.CD_PROD).setText(json, "DS_STYLE");
                row.cell(DefHeader.DT_TRANS).setText(json, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(json, "DS_TRANS");
            }
        }

        return true;
    }

    /**
     * Online mode hides the group button and turns the action into cancel-transmission; false and
     * null both show it and use delete.
     */
    @Override public void onTransTypeChanged(Context context, Boolean showOnline, UsButton rgRfidGroup, UsButton actionButton) {
        // 미전송 버튼 일때만 리스트 선택기능 표시
        if (showOnline != null && showOnline) {
            rgRfidGroup.setVisibility(View.GONE);
            actionButton.setText(R.string.btn_trans_cancel);
        } else {
            rgRfidGroup.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.btn_delete);
        }
    }

    @Override public int getDeleteSuccessTextRes(Boolean showOnline) {
        // Null counts as local mode here, as it does in onTransTypeChanged.
        return (showOnline != null && showOnline) ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    @Override public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // Column order matches the cells filled by onTransPopupRequestReDraw.
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                .addHeader(DefHeader.CD_BILL, TextProperties.build()
                        .setTitleRes(R.string.common_work_num)
                        .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.QT, R.string.common_qt_produce)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    /**
     * For each checked bill, reloads its UIDs from the local detail table and rebuilds products
     * from them. Each product's codes are packed into one Sdcs, and all bills go out in a single
     * request. Returns true only when every bill is applied; otherwise it shows a result dialog
     * and returns false.
     */
    @Override public boolean onTransSendButtonClicked(final Context context, final RowList checkedRows) throws IOException {
        // 전송을 위해 데이터 검색 및 변환
        List<Bill<Info_Products<Sdcs<Info_Codes>>>> productBills = new ArrayList<>();
        for (Row row : checkedRows) {
            String dtBill = row.cell(DefHeader.DT_BILL).getText();
            String cdBill = row.cell(DefHeader.CD_BILL).getText();

            Bill<Info_Products<Sdcs<Info_Codes>>> productBill = new Bill<>(new Info_Products<>());
            productBill.DT_BILL = dtBill;
            productBill.CD_BILL = cdBill;

            // 전표에 해당하는 상세 제품 리스트 조회
            ProductList<Info_DsProduct> productList = new ProductList<>();
            // Detail rows are looked up by bill code, and each UID is resolved again through the
            // RFID lookup.
            for (JsonElement element : StaticQueryService.FACT_PRE_QC_REGIST.getDetail(cdBill).execute())
                productList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, DefRest.getString(element, "CD_UID"));

            // After the RFID lookup, each product carries its grouped codes, and each product
            // becomes one Sdcs entry holding those codes.
            for (Product<Info_DsProduct> product : productList) {
                Sdcs<Info_Codes> sdcs = new Sdcs<>(new Info_Codes());
                sdcs.CD_STYLE = product.get(Product.Field.STYLE);
                sdcs.CD_COLOR = product.get(Product.Field.COLOR);
                sdcs.CD_SIZE = product.get(Product.Field.SIZE);
                sdcs.DS_DEGREE = product.get(Product.Field.DEGREE);
                sdcs.INFO.CODES.addAll(product.getCodes());
                productBill.INFO.PRODUCTS.add(sdcs);
            }

            productBills.add(productBill);
        }

        // Every checked bill is posted in one call.
        Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> response = Rest.USUNG_FACT.preQc_postTrans(productBills).execute();
        if (!response.isSuccessful()) {
            // On HTTP failure the error body is shown and no local row is updated.
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }

        // 결과 리스트 반환 결과 검사
        boolean hasError = false;
        for (final Bill<Info_TransProducts<Uid<Info_Remark>>> resultBill : response.body()) {
            // 성공
            if (resultBill.INFO.YN_APPLY) {
                // Applied bills are marked sent locally with the server's transmission date and
                // remark.
                StaticQueryService.FACT_PRE_QC_REGIST
                        // 성공한 아이템 표시 처리
                        .updateTrans(true, resultBill.DT_TRANS, resultBill.INFO.DS_REMARK, resultBill.CD_BILL)
                        .execute();
            }
            // 실패
            else {
                hasError = true;
                // Rejected bills are marked not sent, with an empty date and the server's remark.
                StaticQueryService.FACT_PRE_QC_REGIST
                        // 실패한 아이템 원래 데이터로 변경 처리(혹시나 이전에 보낸 적이 있음)
                        .updateTrans(false, "", resultBill.INFO.DS_REMARK, resultBill.CD_BILL)
                        .execute();
            }
        }

        // 에러는 없음!
        if (!hasError) {
            // With no rejected bill, no dialog is shown.
            return true;
        }

        // 에러가 하나라도 있으면 알림창
        UsDlgListView.build(context, (dlgListView, lv) -> {
            // Result dialog: the upper list shows one row per bill, and selecting a row fills the
            // lower list with that bill's UIDs and remarks.
            final UsListView rv = dlgListView.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
            rv.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1)));
            rv.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                            .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener())));
            lv.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                                            .addHeader(DefHeader.CD_BILL, TextProperties.build()
                                                                                        .setTitleRes(R.string.common_work_num)
                                                                                        .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                                            .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                            .setOnRowSelctedChangeListener((preRow, row) -> {
                                                // The lower list is rebuilt on each selection from
                                                // the selected row's tag.
                                                rv.clear();

                                                for (Uid uid : (List<Uid>) row.getTag()) {
                                                    Row r = rv.newRow();
                                                    r.cell(DefHeader.DS_REMARK).setText(((Info_Remark) uid.INFO).DS_REMARK);
                                                    r.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                                                }

                                                rv.notifyDataSetChanged();
                                            }).isSelectRow(true));

            for (final Bill<Info_TransProducts<Uid<Info_Remark>>> resultBill : response.body()) {
                Row row = lv.newRow();
                row.cell(DefHeader.DT_BILL).setText(resultBill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(resultBill.CD_BILL);
                row.cell(DefHeader.DS_TRANS).setText(resultBill.INFO.DS_REMARK);
                // The tag holds the bill's returned products as a list of Uid entries, which the
                // selection listener casts back.
                row.setTag(resultBill.INFO.PRODUCTS);

                if (resultBill.INFO.YN_APPLY)
                    row.setSuccessBackgroundColor();
                else
                    row.setErrorBackgroundColor();
            }

            lv.notifyDataSetChanged();
        }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();

        // False is returned when at least one bill was rejected.
        return false;
    }

    /**
     * Checked bills marked "Y" are sent to the server for deletion; any others are deleted locally
     * at once.
     */
    @Override public boolean onTransDeleteButtonClicked(Context context, final RowList checkedRows) throws IOException {
        List<Bill> bills = new ArrayList<>();

        for (Row row : checkedRows) {
            // 로컬에 저장만 된놈은 삭제처리
            String ynTrans = row.cell(DefHeader.YN_TRANS).getText();
            // Only an exact "Y" counts as sent.
            if (Objects.equals(ynTrans, "Y"))
                bills.add(new Bill<>(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
            else
                StaticQueryService.FACT_PRE_QC_REGIST.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        }

        // 삭제할 bill이 없는경우
        if (bills.size() == 0) {
            // With no sent bills, local deletion was all that was needed.
            return true;
        }

        // All sent bills are posted in one request.
        Response<List<Bill<Info_Apply>>> response = Rest.USUNG_FACT.preQc_postDeleteBillList(bills).execute();
        if (!response.isSuccessful()) {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }

        // 전송하고 받은 리스트 체크, 결과 보여주기
        boolean hasDeleteFailed = false;
        for (Bill<Info_Apply> resultBill : response.body()) {
            // A bill deleted on the server is reset locally to not sent, with the returned
            // message, so it can be sent again.
            if (resultBill.INFO.YN_APPLY) {
                // 삭제 성공
                StaticQueryService.FACT_PRE_QC_REGIST.updateTrans(false, "", resultBill.INFO.DS_MSG, resultBill.CD_BILL).execute();
            } else {
                hasDeleteFailed = true;
            }
        }

        if (hasDeleteFailed) {
            // When any deletion failed, every returned bill is listed, coloured by its result.
            UsDlgListView.build(context, (dlgListView, lv) -> {
                        lv.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                                .addHeader(DefHeader.CD_BILL, TextProperties.build()
                                        .setTitleRes(R.string.common_work_num)
                                        .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));

                        for (Bill<Info_Apply> resultBill : response.body()) {
                            Row row = lv.newRow();
                            row.cell(DefHeader.DT_BILL).setText(resultBill.DT_BILL);
                            row.cell(DefHeader.CD_BILL).setText(resultBill.CD_BILL);
                            row.cell(DefHeader.DS_REMARK).setText(resultBill.INFO.DS_MSG);

                            if (resultBill.INFO.YN_APPLY)
                                row.setSuccessBackgroundColor();
                            else
                                row.setErrorBackgroundColor();
                        }
                    })
                    .setTitle(R.string.dlg_title_delete_result)
                    .removeNegativeButton()
                    .show();
            // Reports false so the caller can treat the run as not fully successful.
            return false;
        }
        return true;
    }

    // 로컬 데이터 삭제
    @Override public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String deleteFrom, Boolean showOnline) {
        // Null matches every bill through LIKE '%'; true selects 'Y' and false selects 'N'.
        String ynTrans = showOnline == null ? "%" : (showOnline ? "Y" : "N");
        // Details are deleted first because their subquery reads FACT_PRE_QC_MST. Dates are
        // compared as text, so deleteFrom must use DT_BILL's text format for <= to order
        // correctly.
        db.execSQL("DELETE FROM FACT_PRE_QC_DET " +
                "       WHERE CD_BILL IN ( " +
                "                         SELECT CD_BILL" +
                "                            FROM FACT_PRE_QC_MST" +
                "                          WHERE YN_TRANS LIKE '" + ynTrans + "'" +
                "                             AND DT_BILL <= '" + deleteFrom + "'" +
                "                          ) " +
                "          AND DT_BILL <= '" + deleteFrom + "' ");

        // Masters are removed with the same transmission and date filter.
        db.execSQL("DELETE FROM FACT_PRE_QC_MST " +
                "       WHERE YN_TRANS LIKE '" + ynTrans + "'" +
                "           AND DT_BILL <= '" + deleteFrom + "' ");

        // Records the deletion cutoff and the affected tables in the delete log.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES ('" + deleteFrom + "', 'FACT_PRE_QC_MST | FACT_PRE_QC_DET', CURRENT_TIMESTAMP)");
    }

    @Override public String getBusinessName() {
        // Fixed business name returned to callers of this form.
        return "K2_FACT_PRE_QC";
    }
    // endregion

    //region [ 작업 이어서 하기 구현부 ]
    @Override protected void restoreState(JsonObject jsonObject) {
    }

    @Override protected boolean saveState(JsonObject jsonObject) {
        // Nothing is written into jsonObject, and false is returned.
        return false;
    }
    //endregion
}
