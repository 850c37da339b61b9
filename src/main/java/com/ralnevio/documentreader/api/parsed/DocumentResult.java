/*
 * Holds the parsed results of one document read and offers lookups over them: images by field,
 * source, page and light type; text by field type, lcid and source; and feature results by type.
 * Every lookup and clear() synchronize on one static lock that all instances share, so a lookup
 * never overlaps a clear in any DocumentResult. clone() is shallow, so a copy shares its lists
 * with the original.
 */
package com.ralnevio.documentreader.api.parsed;

import android.graphics.Bitmap;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.elements.ElementLists;
import com.ralnevio.documentreader.api.parsing.AccessControl;
import com.ralnevio.documentreader.api.parsing.ApplicationInfo;
import com.ralnevio.documentreader.api.parsing.Certificate;
import com.ralnevio.documentreader.api.parsing.ChipData;
import com.ralnevio.documentreader.api.parsing.DataFile;
import com.ralnevio.documentreader.api.parsing.SecurityObject;
import com.ralnevio.documentreader.api.parsing.SignerInfo;

import java.util.ArrayList;
import java.util.ListIterator;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess", "SameParameterValue"})
public class DocumentResult implements Cloneable {
    // Static, so one lookup on any instance blocks lookups and clears on every other instance.
    private final static Object lock = new Object();
    @SuppressWarnings("unused") public boolean completed;
    @SuppressWarnings("unused") public ChipData extendedResults;
    @SuppressWarnings("unused") public ElementLists coreSettings;

    @SuppressWarnings("unused") public BarcodeList barcodes;
    @SuppressWarnings("unused") public ImageList images = null;
    @SuppressWarnings("unused") public TextResult textResults = null;
    public DocumentGeometry geometry = null;
    public FeatureList features = null;
    @SuppressWarnings("unused")
    public ArrayList<FdsInfo> fdsInfos = null;
    public ItemList itemList = null;
    public Size sizeInfo = null;
    @SuppressWarnings("unused") public int startPage = 1;
    @SuppressWarnings("unused") public int requestedPage = -1;

    // Defaults: source type -1 (any), page -1 (any) and light type 0 (any).
    public Bitmap getBitmap(int fieldType) {
        return getBitmap(fieldType, -1);
    }

    public Bitmap getBitmap(int fieldType, int sourceType) {
        return getBitmap(fieldType, sourceType, -1);
    }

    public Bitmap getBitmap(int fieldType, int sourceType, int page) {
        return getBitmap(fieldType, sourceType, page, 0);
    }

    // Filters in three passes: field type plus page (any when page is -1), then source type unless
    // it is -1, then light type unless it is 0. The first image left, in list order, is converted.
    // Example: images (field 201, page 0, source 1) and (field 201, page 1, source 2);
    // getBitmap(201, 2) keeps both in the first pass, the source pass keeps the second, and that
    // one is returned.
    public Bitmap getBitmap(int fieldType, int sourceType, int page, int lightType) {
        synchronized (lock){
            if(images != null){
                ArrayList<FieldImage> matchedImages = new ArrayList<>();
                for(FieldImage image : images.images){
                    if(image.fieldType == fieldType){
                        if(page == -1 || image.page == page) matchedImages.add(image);
                    }
                }
                if(sourceType != -1)
                {
                    for(ListIterator<FieldImage> iterator = matchedImages.listIterator(); iterator.hasNext();){
                        if(iterator.next().sourceType != sourceType) iterator.remove();
                    }
                }
                if(lightType != 0)
                {
                    for(ListIterator<FieldImage> iterator = matchedImages.listIterator(); iterator.hasNext();){
                        if(iterator.next().lightType != lightType) iterator.remove();
                    }
                }
                if(matchedImages.size() > 0){
                    // toBitmap can itself return null when the image has no data or cannot be
                    // decoded.
                    return matchedImages.get(0).toBitmap();
                }
            }
            return null;
        }
     }

    // Uses lcid 0, any source (-1) and the processed value instead of the original.
    public String getText(int fieldType) {
        return getText(fieldType, 0, -1, false);
    }

    // Needs textResults to be non-null, which getText checks. A field with the exact lcid wins;
    // otherwise the first field of that type is used. Example: fields (type 5, lcid 0) and (type
    // 5, lcid 1049); lcid 1049 gives the second, and lcid 7 gives the first.
    private TextField findField(int fieldType, int lcid){
        ArrayList<TextField> candidates = new ArrayList<>();
        for (TextField value : textResults.fields) {
            if (value.fieldType == fieldType) {
                candidates.add(value);
            }
        }

        if(candidates.size() > 0) {
            for(TextField value : candidates){
                if(value.lcid == lcid) return value;
            }
            return candidates.get(0);
        }

        return null;
    }

    private TextValue findSection(TextField field, int sourceType){
        // Without a source type, source types 3, 18 and 17 are tried in turn
        if(sourceType == -1){
            TextValue value = findSection(field, 3);
            if(value != null) return value;
            value = findSection(field, 18);
            if(value != null) return value;
            value = findSection(field, 17);
            if(value != null) return value;
        }
        else {
            // With an explicit source type there is no fallback: the first value with exactly that
            // source is returned, or null.
            TextValue candidate = null;
            for (TextValue value : field.values){
                if(value.sourceType == sourceType){
                    candidate = value;
                    break;
                }
            }

            return candidate;
        }
        // Reached only when sourceType is -1 and none of sources 3, 18 or 17 exists; values from
        // any other source are never returned in that case.
        return null;
    }

    // original selects originalValue, which keeps the raw text, over value, in which TextValue has
    // turned carets into newlines. Returns null when textResults is null, no field matches, or no
    // section matches.
    public String getText(int fieldType, int lcid, int sourceType, boolean original) {
        synchronized (lock){
            if(textResults != null){
                TextField field = findField(fieldType, lcid);
                if(field != null){
                    TextValue value = findSection(field, sourceType);
                    return value != null ? original ? value.originalValue : value.value : null;
                }
            }
            return null;
        }
    }

    // featureType -1 combines all features of the given type.
    public int getFeatureResult(int type){
        return getFeatureResult(type, -1);
    }

    // Starts at 2. With featureType -1, a result of 0 returns at once and a 1 lowers the result to
    // 1; other values are ignored, so 0 beats 1 and 1 beats 2. Examples: results [1, 2] give 1,
    // [1, 0] give 0, and no matching type gives 2. With a specific featureType, the first feature
    // matching both type and featureType decides, else 2.
    public int getFeatureResult(int type, int featureType){
        synchronized (lock){
            int result = 2;
            if(features != null) {
                for (Feature feature1 : features.features) {
                    if (feature1.type == type) {
                        if (featureType == -1) {
                            if (feature1.result == 0)
                                return feature1.result;
                            result = feature1.result == 1 ? feature1.result : result;
                        } else if (feature1.featureType == featureType)
                            return feature1.result;
                    }
                }
            }
            return result;
        }
    }

    // Empties collections in place instead of dropping the references, so anyone holding the same
    // lists, a shallow clone included, sees them empty. barcodes, geometry, fdsInfos, sizeInfo and
    // coreSettings are left as they are.
    public void clear(){
        synchronized (lock){
        if(images != null && images.images != null) images.images.clear();
        if(textResults != null && textResults.fields != null) textResults.fields.clear();
        if(features != null && features.features != null) features.features.clear();
        if(itemList != null && itemList.items != null) itemList.items.clear();

        // Each nested list is emptied before the list that holds it, while its owners can still be
        // reached through the loop.
        if(extendedResults != null) {
            if (extendedResults.accessControls != null) {
                for (AccessControl ctrl : extendedResults.accessControls) {
                    if (ctrl.notifications != null) ctrl.notifications.clear();
                }
                extendedResults.accessControls.clear();
            }
            if (extendedResults.applications != null) {
                for (ApplicationInfo app : extendedResults.applications) {
                    if (app.files != null) {
                        for (DataFile df : app.files) {
                            if(df.notifications != null) df.notifications.clear();
                            if(df.docFieldsText != null) df.docFieldsText.clear();
                            if(df.docFieldsGraphics != null) df.docFieldsGraphics.clear();
                            if(df.docFieldsOriginals != null) df.docFieldsOriginals.clear();
                        }
                        app.files.clear();
                    }
                }
                extendedResults.applications.clear();
            }

            if (extendedResults.securityObjects != null) {
                for (SecurityObject obj : extendedResults.securityObjects) {
                    if(obj.notifications != null) obj.notifications.clear();
                    if(obj.signerInfos != null) {
                        for (SignerInfo info : obj.signerInfos) {
                            if (info.issuer != null && info.issuer.attributes != null) {
                                info.issuer.attributes.clear();
                            }
                            if (info.signedAttributes != null) info.signedAttributes.clear();
                            if (info.certificateChain != null) {
                                for (Certificate cert : info.certificateChain) {
                                    if(cert.extensions != null) cert.extensions.clear();
                                    if(cert.issuer != null && cert.issuer.attributes != null) cert.issuer.attributes.clear();
                                    if(cert.notifications != null) cert.notifications.clear();
                                    if(cert.subject != null && cert.subject.attributes != null) cert.subject.attributes.clear();
                                }
                                info.certificateChain.clear();
                            }

                            if(info.notifications != null) info.notifications.clear();
                        }
                        obj.signerInfos.clear();
                    }
                }
                extendedResults.securityObjects.clear();
            }
        }
        }
    }

    // Object.clone copies only the references, so a clone and its source share lists and objects,
    // and clear() on one empties both. Because the class implements Cloneable, super.clone
    // succeeds and the catch returns null only if that exception is thrown.
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            TraceLogger.logError(e);
            return null;
        }
    }
}
