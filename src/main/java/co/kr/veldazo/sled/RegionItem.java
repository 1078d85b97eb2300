package co.kr.veldazo.sled;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries of RFIDRegionInfo.json: an array whose first object holds the file's "version" and whose
 * other objects each describe a region (regionCode, powerLimit, E710channelStartFreq,
 * channelSpace, channelCnt, channelPLL, hopping, channelIndex).
 */
class RegionItem {
    static String getRegionInfoFileVersion(JSONArray root) {
        JSONObject head = root.optJSONObject(0);
        return head != null && head.has("version") ? head.optString("version") : null;
    }

    static String getRegionInfoItem(JSONArray root, int index) {
        return root.optJSONObject(index) != null ? root.optJSONObject(index).toString() : "";
    }
}
