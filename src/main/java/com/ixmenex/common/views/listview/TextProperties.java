package com.ixmenex.common.views.listview;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.database.Direction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Column properties that change how a cell's text is shown: a replace listener and an affix taken
 * from another column of the same row.
 */
public class TextProperties extends Properties {

    /** The shown text for a cell's text. */
    public interface OnReplaceListener {
        String replace(String value);

        /** yyyyMMdd as yyyy-MM-dd (E). */
        class YYYY_MM_DD_E implements OnReplaceListener {
            @Override
            public String replace(String value) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd (E)", Locale.KOREA).format(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).parse(value));
                } catch (ParseException | NullPointerException e) {
                    return value;
                }
            }
        }

        /** A local sequence number without its leading zeros. */
        class LocalSeq implements OnReplaceListener {
            @Override
            public String replace(String value) {
                return value != null && value.matches("\\d+") ? String.valueOf(Long.parseLong(value)) : value;
            }
        }

        /** A YN_RFID flag as the work kind: RFID or barcode. */
        class YN_RFID implements OnReplaceListener {
            private final Context mContext;

            public YN_RFID(Context context) {
                mContext = context;
            }

            @Override
            public String replace(String value) {
                return mContext.getString("Y".equals(value) || "true".equals(value) ? R.string.common_rfid : R.string.view_barcode);
            }
        }

        /** A Korean phone number with its dashes, e.g. 0212345678 as 02-1234-5678. */
        class Telephone implements OnReplaceListener {
            @Override
            public String replace(String value) {
                return value == null ? null : value.replaceAll("^(02|0\\d{2}|1\\d{3})(\\d{3,4})?(\\d{4})$", "$1-$2-$3").replace("--", "-");
            }
        }
    }

    private OnReplaceListener mReplaceListener;
    private Direction mAffixDirection;
    private AbstHeader mAffixHeader;
    private String mAffixSeparator;

    public static TextProperties build() {
        return new TextProperties();
    }

    public static TextProperties build(int titleRes, int width) {
        return build().setTitleRes(titleRes).setWidth(width);
    }

    public TextProperties setReplace(OnReplaceListener listener) {
        mReplaceListener = listener;
        return this;
    }

    /** Puts the text of another column of the row before (FRONT), after (BEHIND) or on both sides, joined by separator. */
    public TextProperties setAffixHeader(Direction direction, AbstHeader header, String separator) {
        mAffixDirection = direction;
        mAffixHeader = header;
        mAffixSeparator = separator;
        return this;
    }

    @Override
    public TextProperties setTitleRes(int titleRes) {
        super.setTitleRes(titleRes);
        return this;
    }

    @Override
    public TextProperties setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    @Override
    public TextProperties setGravity(int gravity) {
        super.setGravity(gravity);
        return this;
    }

    @Override
    String display(Row row, AbstHeader header) {
        String text = super.display(row, header);
        if (mReplaceListener != null) text = mReplaceListener.replace(text);
        if (mAffixHeader != null) {
            String affix = row.cell(mAffixHeader).getText();
            if (affix == null) affix = "";
            if (text == null) text = "";
            if (mAffixDirection != Direction.BEHIND) text = affix + mAffixSeparator + text;
            if (mAffixDirection != Direction.FRONT) text = text + mAffixSeparator + affix;
        }
        return text;
    }
}
