/*
 * Static helpers that turn one recognition-result JSON object, which carries `page_idx` and
 * `result_type`, into typed objects or normalized JSON. Most getters check for a key, copy the
 * root's `page_idx` into the nested object, pass it to that type's `fromJson`, and log any
 * exception and return null. `buildVerifiedFields` builds one entry per verified field, with a
 * value, validity and cross-source comparisons for each source, and scores it through
 * `computeFieldValidity` and `combineValidity`. `applyExtendedInfo` then adds page, original text
 * and rectangle to matching entries of that shape, and `buildResultObject` wraps the array with an
 * overall status from `computeStatus` and `mergeStatus`. No state is shared, but the getters write
 * into the JSON objects they are given.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.enums.DocumentFieldNames;
import com.ralnevio.documentreader.api.enums.LanguageNames;
import com.ralnevio.documentreader.api.elements.Element;
import com.ralnevio.documentreader.api.elements.ElementList;
import com.ralnevio.documentreader.api.elements.ImageElement;
import com.ralnevio.documentreader.api.elements.MultiImageElement;
import com.ralnevio.documentreader.api.elements.RectElement;
import com.ralnevio.documentreader.api.parsing.ChipData;

/**
 * Holds only static methods and no fields, so calls need no order beyond the data dependencies
 * between the JSON builders.
 */
public final class ResultParser {
    /**
     * Folds one status into a running status in which 0 always wins and 1 replaces 2, so starting
     * from 2 the result is 2 only if every status is 2. For example, merge(2, 1) is 1, merge(1, 2)
     * stays 1, and merge(1, 0) is 0.
     */
    private static int mergeStatus(int statusA, int statusB) {
        return (statusA == 0 || statusB == 0) ? 0 : (statusA == 1 || statusA == 2) && statusB == 1 ? statusB : statusA;
    }

    /**
     * Maps 61, 62 and 85 to the MRZ, barcode and document position keys. The nested object is
     * passed on with the root's page index stamped into it.
     */
    public static DocumentGeometry getPositionInfo(JSONObject root, int type) {
        String key = "";
        switch (type) {
            case 61:
                key = "MrzPosition";
                break;
            case 62:
                key = "BarcodePosition";
                break;
            case 85:
                key = "DocumentPosition";
                break;
        }
        if (!root.has(key)) {
            return null;
        }
        try {
            JSONObject result = root.optJSONObject(key);
            // Writes into the root's own child object, so the caller's JSON gains `page_idx` as
            // well. If the key holds something other than an object, `result` is null and the
            // resulting exception is caught below.
            result.put("page_idx", root.optInt("page_idx"));
            return DocumentGeometry.fromJson(result);
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Builds one ElementList per authenticity check, in input order, and parses each check's items
     * with the element type chosen by the check's Type.
     */
    public static List<ElementList> getAuthenticityChecks(JSONObject root) {
        if (!root.has("AuthenticityCheckList")) {
            return null;
        }
        List<ElementList> result = new ArrayList<>();
        try {
            JSONArray checks = root.getJSONObject("AuthenticityCheckList").getJSONArray("List");
            for (int i = 0; i < checks.length(); i++) {
                Element element;
                ElementList list = new ElementList();
                int checkType = checks.getJSONObject(i).getInt("Type");
                checks.getJSONObject(i).getInt("Result");
                list.elements = new ArrayList<>();
                root.optInt("page_idx");
                JSONArray originalItems = checks.getJSONObject(i).getJSONArray("List");
                for (int k = 0; k < originalItems.length(); k++) {
                    // Types 4 and 32768 both parse as ImageElement. Any other type gives a null
                    // element, so its list is still added to the result but stays empty.
                    switch (checkType) {
                        case 1:
                            element = RectElement.fromJson(originalItems.getJSONObject(k));
                            break;
                        case 4:
                            element = ImageElement.fromJson(originalItems.getJSONObject(k));
                            break;
                        case 128:
                            element = MultiImageElement.fromJson(originalItems.getJSONObject(k));
                            break;
                        case 32768:
                            element = ImageElement.fromJson(originalItems.getJSONObject(k));
                            break;
                        default:
                            element = null;
                            break;
                    }
                    if (element != null) {
                        list.elements.add(element);
                    }
                }
                result.add(list);
            }
            return result;
        } catch (JSONException e) {
            TraceLogger.logError(e);
            return null;
        }
    }

    /**
     * Enriches, in place, entries shaped like `buildVerifiedFields` output and returns the same
     * array. An entry gets the visual text and rectangle only if it matches the extended field's
     * type and LCID and its `sourceType` equals the one passed in.
     */
    public static JSONArray applyExtendedInfo(JSONArray values, int sourceType, JSONObject value) {
        if (values == null) {
            return null;
        }
        try {
            if (value.has("DocVisualExtendedInfo")) {
                JSONObject extended = value.getJSONObject("DocVisualExtendedInfo");
                if (extended.has("pArrayFields")) {
                    int page_idx = value.optInt("page_idx");
                    JSONArray pArrayFields = extended.getJSONArray("pArrayFields");
                    for (int i = 0; i < pArrayFields.length(); i++) {
                        JSONObject pArrayField = pArrayFields.getJSONObject(i);
                        if (pArrayField != null) {
                            int fieldType = pArrayField.getInt("wFieldType");
                            int lcid = pArrayField.getInt("wLCID");
                            // Walks every values field for each extended field, so the cost is the
                            // number of extended fields times the total number of source values.
                            for (int k = 0; k < values.length(); k++) {
                                JSONObject valuesField = values.getJSONObject(k);
                                if (valuesField != null) {
                                    int fieldTypeE = valuesField.optInt("fieldType", 0);
                                    int lcidE = valuesField.optInt("lcid", 0);
                                    // Uses `getJSONArray`, so a values field without a `values`
                                    // array throws. The catch below then returns the array with
                                    // only the updates made before that point.
                                    JSONArray jsonArray = valuesField.getJSONArray("values");
                                    if (jsonArray != null) {
                                        for (int m = 0; m < jsonArray.length(); m++) {
                                            JSONObject lcidJsonObject = jsonArray.getJSONObject(m);
                                            if (!(lcidJsonObject == null || fieldType != fieldTypeE || lcid != lcidE || lcidJsonObject.optInt("sourceType") != sourceType)) {
                                                lcidJsonObject.put("page_idx", page_idx);
                                                // In org.json, putting null removes the key, so a
                                                // missing `Buf_Text` or `FieldRect` clears any
                                                // earlier `originalValue` or `boundRect` instead of
                                                // storing null.
                                                lcidJsonObject.put("originalValue", pArrayField.opt("Buf_Text"));
                                                lcidJsonObject.put("boundRect", pArrayField.opt("FieldRect"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            TraceLogger.logError(e);
        }
        return values;
    }

    /**
     * Produces `{"status": s, "fields": fields}`, where `s` is the merged status of all field
     * entries. A null input gives null.
     */
    public static JSONObject buildResultObject(JSONArray fields) {
        if (fields == null) {
            return null;
        }
        try {
            int stat = computeStatus(fields);
            JSONObject result = new JSONObject();
            result.put("status", stat);
            result.put("fields", fields);
            return result;
        } catch (JSONException e) {
            TraceLogger.logError(e);
            return null;
        }
    }

    /**
     * Uses the same pattern as the position lookup: the barcode object gets the root's page index
     * and is parsed as a BarcodeList.
     */
    public static BarcodeList getBarcodeInfo(JSONObject root) {
        if (!root.has("DocBarCodeInfo")) {
            return null;
        }
        try {
            JSONObject result = root.optJSONObject("DocBarCodeInfo");
            result.put("page_idx", root.optInt("page_idx"));
            return BarcodeList.fromJson(result);
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Folds one validity code into a running value that starts at 2. Once the result is 0 it stays
     * 0, because no branch applies when validity is 0.
     */
    private static int combineValidity(int validity, int obj) {
        // Traces from 2: obj 0 stays 2, obj 1 or 3 gives 1, and obj 2, obj 4 or any other code
        // gives 0.
        if (validity == 2 && obj == 0) {
            return 2;
        }
        if (validity != 0 && (obj == 1 || obj == 3)) {
            return 1;
        }
        // From 1, only 2 or 4 drop the value to 0. Obj 0 or an unlisted code such as 5 keeps 1,
        // while the same 5 starting from 2 gives 0.
        if (validity == 1 && !(obj == 4 || obj == 2)) {
            return validity;
        }
        return 0;
    }

    /**
     * Returns a new array with the type 15 result first, followed by the other valid results in
     * input order. For example, types [1, 15, 3] come out as [15, 1, 3].
     */
    public static JSONArray reorderResults(JSONArray jsonArray) {
        JSONArray result = new JSONArray();
        try {
            JSONObject measurement = new JSONObject();
            // Index 0 is reserved for the result of type 15 and filled after the loop.
            result.put(0, 0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // Objects without integer `result_type`, `light` and `page_idx` make
                    // `parseResultItem` return null and are dropped from the output.
                    Item item = parseResultItem(jsonObject);
                    if (item != null) {
                        if (item.value == 15) {
                            // If several type 15 results appear, only the last one is kept. If
                            // none appears, index 0 ends up as an empty JSONObject.
                            measurement = jsonObject;
                        } else {
                            result.put(jsonObject);
                        }
                    }
                }
            }
            result.put(0, measurement);
        } catch (JSONException e) {
            // When an exception interrupts the loop, the final put at index 0 is skipped, so slot
            // 0 still holds the integer placeholder 0.
            TraceLogger.logError(e);
        }
        return result;
    }

    /**
     * Starts at 2 and merges each entry's status. A null or empty array therefore yields 2.
     */
    private static int computeStatus(JSONArray jsonArray) {
        int result = 2;
        if (!(jsonArray == null)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!(jsonObject == null)) {
                        // `optInt` returns 0 for a missing or non-numeric status, so one entry
                        // without a status forces the overall result to 0.
                        int status = jsonObject.optInt("status");
                        result = mergeStatus(result, status);
                        // Returning early is safe because `mergeStatus` never leaves 0. For
                        // example, statuses [2, 1, 2] give 2, then 1, then 1.
                        if (result == 0) {
                            return result;
                        }
                    }
                }
            } catch (JSONException exc) {
                TraceLogger.logError(exc);
            }
        }
        return result;
    }

    /**
     * Combines, for each value that has both `validity` and `comparison`, its own validity and
     * then every comparison code. Values lacking either key are ignored, so a field with none
     * keeps 2.
     */
    private static int computeFieldValidity(JSONObject jsonObject) {
        int result = 2;
        try {
            JSONArray array = jsonObject.getJSONArray("values");
            for (int i = 0; i < array.length(); i++) {
                JSONObject arrayObject = array.getJSONObject(i);
                if (arrayObject != null && arrayObject.has("validity") && arrayObject.has("comparison")) {
                    int validity = arrayObject.optInt("validity");
                    JSONObject comparison = arrayObject.optJSONObject("comparison");
                    result = combineValidity(result, validity);
                    if (result == 0) {
                        return result;
                    }
                    if (comparison != null) {
                        Iterator<?> keys = comparison.keys();
                        while (keys.hasNext()) {
                            // Comparison entries that are not numbers read as 0, which keeps a
                            // running 2 or 1 unchanged.
                            result = combineValidity(result, comparison.optInt((String) keys.next()));
                            if (result == 0) {
                                // Leaves only the key loop. The outer loop goes on, but the result
                                // cannot rise again from 0.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException exc) {
            TraceLogger.logError(exc);
        }
        return result;
    }

    /**
     * Turns each `pFieldMaps` entry into `{fieldType, fieldName, lcid, lcidName, values, status}`.
     * Each value holds one source's text, its own validity and its comparison codes against the
     * other sources, all read from the entry's Matrix array.
     */
    public static JSONArray buildVerifiedFields(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!jsonObject.has("ListVerifiedFields")) {
                return null;
            }
            JSONObject fieldsObj = jsonObject.getJSONObject("ListVerifiedFields");
            if (!fieldsObj.has("pFieldMaps")) {
                return null;
            }
            JSONArray result = new JSONArray();
            JSONArray fields = fieldsObj.getJSONArray("pFieldMaps");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                if (field != null) {
                    JSONObject res = new JSONObject();
                    int fieldType = field.optInt("wFieldType");
                    res.put("fieldType", fieldType);
                    // Field and language names are resolved through the DocumentReader singleton's
                    // context, so that instance must already exist when this runs.
                    res.put("fieldName", DocumentFieldNames.getFieldName(DocumentReader.getInstance().getContext(), fieldType));
                    res.put("lcid", field.optInt("wLCID"));
                    res.put("lcidName", LanguageNames.getLanguageName(DocumentReader.getInstance().getContext(), field.optInt("wLCID")));
                    JSONArray values = new JSONArray();
                    // Matrix is required even when no source is present. Slots 0 to 3 hold the
                    // MRZ, RFID, visual and barcode validities, and slots 4 to 9 each hold one
                    // pairwise comparison that both sources of the pair reuse.
                    JSONArray validities = field.getJSONArray("Matrix");
                    // MRZ (source 3) uses slot 0, and compares with visual through slot 5, barcode
                    // through 6 and RFID through 4.
                    if (field.has("Field_MRZ")) {
                        JSONObject mrz = new JSONObject();
                        mrz.put("sourceType", 3);
                        String valueMrz = field.getString("Field_MRZ");
                        if (valueMrz == null || valueMrz.isEmpty()) {
                            valueMrz = "";
                        }
                        mrz.put("value", valueMrz);
                        mrz.put("validity", validities.get(0));
                        JSONObject comparison = new JSONObject();
                        comparison.put(String.valueOf(17), validities.get(5));
                        comparison.put(String.valueOf(18), validities.get(6));
                        comparison.put(String.valueOf(102), validities.get(4));
                        mrz.put("comparison", comparison);
                        values.put(mrz);
                    }
                    // Visual (source 17) uses slot 2, and compares with MRZ through 5, barcode
                    // through 8 and RFID through 7.
                    if (field.has("Field_Visual")) {
                        JSONObject vis = new JSONObject();
                        vis.put("sourceType", 17);
                        String textVis = field.getString("Field_Visual");
                        if (textVis == null || textVis.isEmpty()) {
                            textVis = "";
                        }
                        vis.put("value", textVis);
                        vis.put("validity", validities.get(2));
                        JSONObject comparison = new JSONObject();
                        comparison.put(String.valueOf(3), validities.get(5));
                        comparison.put(String.valueOf(18), validities.get(8));
                        comparison.put(String.valueOf(102), validities.get(7));
                        vis.put("comparison", comparison);
                        values.put(vis);
                    }
                    // Barcode (source 18) uses slot 3, and compares with MRZ through 6, visual
                    // through 8 and RFID through 9.
                    if (field.has("Field_Barcode")) {
                        JSONObject bar = new JSONObject();
                        bar.put("sourceType", 18);
                        String textBar = field.getString("Field_Barcode");
                        if (textBar == null || textBar.isEmpty()) {
                            textBar = "";
                        }
                        bar.put("value", textBar);
                        bar.put("validity", validities.get(3));
                        JSONObject comparison = new JSONObject();
                        comparison.put(String.valueOf(3), validities.get(6));
                        comparison.put(String.valueOf(17), validities.get(8));
                        comparison.put(String.valueOf(102), validities.get(9));
                        bar.put("comparison", comparison);
                        values.put(bar);
                    }
                    // RFID (source 102) uses slot 1, and compares with MRZ through 4, visual
                    // through 7 and barcode through 9. A Matrix with fewer than ten slots throws
                    // here or in the barcode branch.
                    if (field.has("Field_RFID")) {
                        JSONObject rfid = new JSONObject();
                        rfid.put("sourceType", 102);
                        String textRfid = field.getString("Field_RFID");
                        if (textRfid == null || textRfid.isEmpty()) {
                            textRfid = "";
                        }
                        rfid.put("value", textRfid);
                        rfid.put("validity", validities.get(1));
                        JSONObject comparison = new JSONObject();
                        comparison.put(String.valueOf(3), validities.get(4));
                        comparison.put(String.valueOf(17), validities.get(7));
                        comparison.put(String.valueOf(18), validities.get(9));
                        rfid.put("comparison", comparison);
                        values.put(rfid);
                    }
                    res.put("values", values);
                    // Every value built above has both `validity` and `comparison`, so each
                    // present source counts toward the field status.
                    res.put("status", computeFieldValidity(res));
                    result.put(res);
                }
            }
            return result;
        } catch (Exception e) {
            TraceLogger.logError(e);
            return null;
        }
    }

    /**
     * Parses the `OneCandidate` object as FdsInfo, stamping the root's page index into it first.
     */
    public static FdsInfo getOneCandidate(JSONObject jsonObject) {
        if (!jsonObject.has("OneCandidate")) {
            return null;
        }
        try {
            JSONObject result = jsonObject.optJSONObject("OneCandidate");
            result.put("page_idx", jsonObject.optInt("page_idx"));
            return FdsInfo.fromJson(result);
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Descends three required levels to the RFID session data. Unlike the other getters, it has no
     * `has` check, so an absent key is also logged as an error before null is returned.
     */
    public static ChipData getRfidSessionData(JSONObject jsonObject) {
        try {
            return ChipData.fromJson(jsonObject.getJSONObject("TDocBinaryInfo")
                    .getJSONObject("RFID_BINARY_DATA").getJSONObject("RFID_Session_Data"));
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Parses each graphics field as a FieldImage after tagging it with the root's page index and
     * result type as its `sourceType`. FieldImage entries that parse to null are skipped.
     */
    public static List<FieldImage> getGraphicsInfo(JSONObject jsonObject) {
        if (!jsonObject.has("DocGraphicsInfo")) {
            return null;
        }
        List<FieldImage> result = new ArrayList<>();
        try {
            JSONArray fieldImages = jsonObject.getJSONObject("DocGraphicsInfo").getJSONArray("pArrayFields");
            for (int i = 0; i < fieldImages.length(); i++) {
                JSONObject image = fieldImages.getJSONObject(i);
                if (image != null) {
                    image.put("page_idx", jsonObject.optInt("page_idx"));
                    // Uses `getInt`, so a root without an integer `result_type` throws and the
                    // whole list becomes null.
                    image.put("sourceType", jsonObject.getInt("result_type"));
                    FieldImage fieldImage = FieldImage.fromJson(image);
                    if (fieldImage != null) {
                        result.add(fieldImage);
                    }
                }
            }
            return result;
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Passes the quality-check object straight to `FeatureList.fromJson` without adding a page
     * index.
     */
    public static FeatureList getImageQualityChecks(JSONObject root) {
        if (!root.has("ImageQualityCheckList")) {
            return null;
        }
        try {
            return FeatureList.fromJson(root.optJSONObject("ImageQualityCheckList"));
        } catch (Exception exc) {
            TraceLogger.logError(exc);
            return null;
        }
    }

    /**
     * Returns an Item whose value is the result type, but only when `result_type`, `light` and
     * `page_idx` are all present and readable as integers. Otherwise it logs the exception and
     * returns null.
     */
    public static Item parseResultItem(JSONObject jsonObject) {
        try {
            int result_type = jsonObject.getInt("result_type");
            jsonObject.getInt("light");
            jsonObject.getInt("page_idx");
            Item item = new Item();
            jsonObject.toString();
            item.value = result_type;
            return item;
        } catch (Exception e) {
            TraceLogger.logError(e);
            return null;
        }
    }
}
