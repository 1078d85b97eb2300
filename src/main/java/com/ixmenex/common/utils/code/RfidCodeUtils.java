package com.ixmenex.common.utils.code;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the fields of a 32-char RFID tag code through master.db's code tables, and back.
 * A field's tag value is the code's substring given by its code option, turned into a code by
 * the mapping table when a mapping names it (otherwise the value is the code), then by the
 * project's onRfidCodeParse. CD_STYLE, when no option names it, joins the fields that have a
 * style place, in that order. reverse does the same steps backwards.
 */
public class RfidCodeUtils {

    private static Map<String, CodeOption> sOptions;
    private static final List<CodeOption> sStyleParts = new ArrayList<>();
    // column -> tag value -> code
    private static final Map<String, Map<String, String>> sMappings = new HashMap<>();
    // code type -> codes
    private static final Map<String, List<CDS>> sCodeMst = new HashMap<>();

    /**
     * Loads the code options, mappings and code master from master.db.
     *
     * @return false when there are no code options (nothing downloaded yet)
     */
    public static synchronized boolean initialize() {
        Map<String, CodeOption> options = new HashMap<>();
        sStyleParts.clear();
        sMappings.clear();
        sCodeMst.clear();
        try {
            for (JsonElement row : DefStaticQueryService.CMN.getCodeOptions().execute()) {
                CodeOption option = new CodeOption(row.getAsJsonObject());
                options.put(option.column(), option);
                if (option.mStyle > 0) sStyleParts.add(option);
            }
            sStyleParts.sort((a, b) -> a.mStyle - b.mStyle);
            for (JsonElement row : DefStaticQueryService.CMN.getMappingCodes().execute()) {
                JsonObject o = row.getAsJsonObject();
                sMappings.computeIfAbsent(o.get("DS_COLUMN").getAsString(), k -> new HashMap<>())
                        .put(o.get("CD_RFID").getAsString(), o.get("CD_CODE").getAsString());
            }
            for (JsonElement row : DefStaticQueryService.CMN.getCodeMst().execute()) {
                JsonObject o = row.getAsJsonObject();
                sCodeMst.computeIfAbsent(o.get("CD_CODETYPE").getAsString(), k -> new ArrayList<>())
                        .add(new CDS(o.get("CD_CODE").getAsString(), o.get("DS_CODE").getAsString()));
            }
        } catch (NoSuchTableException ex) {
            // master.db not downloaded yet
            options.clear();
        }
        sOptions = options.isEmpty() ? null : options;
        return sOptions != null;
    }

    /**
     * The code of one field of a tag code; null when the tag is too short or the field unknown.
     * Loads the tables on first use.
     */
    public static synchronized String getRfidUidOption(String column, String rfidCode) {
        if (rfidCode == null || (sOptions == null && !initialize())) return null;
        CodeOption option = sOptions.get(column);
        if (option == null) {
            if (!"CD_STYLE".equals(column) || sStyleParts.isEmpty()) return null;
            StringBuilder style = new StringBuilder();
            for (CodeOption part : sStyleParts) {
                String code = parse(part, rfidCode);
                if (code == null) return null;
                style.append(code);
            }
            return style.toString();
        }
        return parse(option, rfidCode);
    }

    private static String parse(CodeOption option, String rfidCode) {
        if (rfidCode.length() < option.mStart + option.mLength) return null;
        String value = rfidCode.substring(option.mStart, option.mStart + option.mLength).toUpperCase();
        Map<String, String> mapping = sMappings.get(option.column());
        if (mapping != null && mapping.containsKey(value)) value = mapping.get(value);
        return ProjectManager.onScannerSettingListener().onRfidCodeParse(option, value);
    }

    /**
     * The tag value of one field for a code, as it stands in the tag code.
     *
     * @throws DefConst.MappingListNotFoundException when the tables are not loaded, the field has no
     *         option, or the code gives no tag value of the field's length
     */
    public static synchronized String reverse(String column, String code) throws DefConst.MappingListNotFoundException {
        CodeOption option = (sOptions == null && !initialize()) ? null : sOptions.get(column);
        if (option == null) throw new DefConst.MappingListNotFoundException(column);
        String value = ProjectManager.onScannerSettingListener().onRfidCodeReverse(option, code);
        Map<String, String> mapping = sMappings.get(column);
        if (mapping != null) {
            for (Map.Entry<String, String> kv : mapping.entrySet()) {
                if (kv.getValue().equals(value)) {
                    value = kv.getKey();
                    break;
                }
            }
        }
        if (value.length() != option.mLength) throw new DefConst.MappingListNotFoundException(column + ":" + code);
        return value;
    }

    /**
     * Whether the code master of this type holds the value, compared as code or as display.
     */
    public static synchronized boolean containsCodeMst(String codeType, CDS.Type type, String value) {
        if (sOptions == null) initialize();
        List<CDS> codes = sCodeMst.get(codeType);
        if (codes == null || value == null) return false;
        for (CDS cds : codes) {
            if (value.equals(type.of(cds))) return true;
        }
        return false;
    }
}
