package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.webservice.DefRest;

/**
 * One product line of a work: style, color, size, degree and line seq, the counted quantity, the
 * scanned codes (RFID tags or barcodes) and the work's own INFO.
 */
public class Product<T> {

    /** How a code was read. */
    public enum Type {
        RFID, BARCODE
    }

    /**
     * The key a product is identified by: a single part, or several parts joined without a
     * separator, as the forms join CD_STYLE + CD_COLOR + CD_SIZE. CODE matches any of the
     * product's codes. A field chosen by radio button carries that button's id.
     */
    public enum Field {
        CODE, STYLE, COLOR, SIZE, DEGREE, STYLE_COLOR,
        STYLE_DEGREE(R.id.rb_product_styleDegree),
        STYLE_DEGREE_COLOR(R.id.rb_product_styleDegreeColor),
        PRODUCT_CODE,
        PRODUCT_DEGREE_CODE(R.id.rb_product_productDegreeCode),
        SEQ_PRODUCT_CODE;

        private final int mId;

        Field() {
            this(0);
        }

        Field(int id) {
            mId = id;
        }

        public static Field getById(int id) {
            for (Field field : values()) {
                if (field.mId == id) return field;
            }
            return null;
        }

        /** The key of a JSON row (CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, SEQ, CD_UID). */
        public String get(JsonElement json) {
            return this == CODE ? DefRest.getString(json, "CD_UID") : get(new Product<>(json));
        }

        public String get(Product<?> p) {
            switch (this) {
                case CODE: return p.mCodes.isEmpty() ? null : p.mCodes.get(0);
                case STYLE: return p.style;
                case COLOR: return p.color;
                case SIZE: return p.size;
                case DEGREE: return p.degree;
                case STYLE_COLOR: return p.style + p.color;
                case STYLE_DEGREE: return p.style + p.degree;
                case STYLE_DEGREE_COLOR: return p.style + p.degree + p.color;
                case PRODUCT_CODE: return p.style + p.color + p.size;
                case PRODUCT_DEGREE_CODE: return p.style + p.color + p.size + p.degree;
                default: return p.seq + p.style + p.color + p.size;
            }
        }
    }

    public String style;
    public String color;
    public String size;
    public String degree;
    public String seq;
    public int qty;
    /** When the product was read (ms). */
    public long dm_read;
    public T INFO;
    private final UsList<String> mCodes = new UsList<>();

    public Product() {
    }

    public Product(String style, String color, String size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    public Product(String style, String color, String size, String degree) {
        this(style, color, size);
        this.degree = degree;
    }

    public Product(JsonElement json) {
        this(DefRest.getString(json, "CD_STYLE"), DefRest.getString(json, "CD_COLOR"),
                DefRest.getString(json, "CD_SIZE"), DefRest.getString(json, "DS_DEGREE"));
        seq = DefRest.getString(json, "SEQ");
    }

    public Product(Scs<?> scs) {
        this(scs.CD_STYLE, scs.CD_COLOR, scs.CD_SIZE);
    }

    public Product(Sdcs<?> sdcs) {
        this(sdcs.CD_STYLE, sdcs.CD_COLOR, sdcs.CD_SIZE, sdcs.DS_DEGREE);
    }

    public Product(Sscs<?> sscs) {
        this(sscs.CD_STYLE, sscs.CD_COLOR, sscs.CD_SIZE);
        seq = sscs.SEQ;
    }

    /**
     * A new product (no codes, qty 0) for a code: an RFID tag decoded through the code options,
     * or a barcode looked up through the scanner setting listener. Null when the code is unknown.
     * Raw, so that callers may take or cast it to any Product type.
     */
    @SuppressWarnings("rawtypes")
    public static Product convert(Type type, String code) {
        if (type == Type.BARCODE) {
            JsonObject json = ProjectManager.onScannerSettingListener().onConvertBarcodeToProduct(code);
            return json == null ? null : new Product<>(json);
        }
        String style = RfidCodeUtils.getRfidUidOption("CD_STYLE", code);
        if (style == null) return null;
        return new Product<>(style, RfidCodeUtils.getRfidUidOption("CD_COLOR", code),
                RfidCodeUtils.getRfidUidOption("CD_SIZE", code), RfidCodeUtils.getRfidUidOption("DS_DEGREE", code));
    }

    public static String get(Field field, JsonElement json) {
        return field.get(json);
    }

    public String get(Field field) {
        return field.get(this);
    }

    public UsList<String> getCodes() {
        return mCodes;
    }

    public void addCode(String code) {
        mCodes.add(code);
    }

    public int sizeCodes() {
        return mCodes.size();
    }
}
