/*
 * Robolectric tests for the document reader with no native core present. Initialisation and
 * scanning fail through their callbacks, and the parsing helpers run directly on JSON built the
 * way the core answers. The check and field helpers build the nested objects so each test shows
 * only its values. DocumentReader is reached through its shared instance, so what initialize
 * leaves behind carries into showScanner in the same test.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralnevio.documentreader.api.elements.ElementList;
import com.ralnevio.documentreader.api.elements.ImageElement;
import com.ralnevio.documentreader.api.elements.MultiImageElement;
import com.ralnevio.documentreader.api.elements.RectElement;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.Region;
import com.ralnevio.documentreader.api.parsed.ResultParser;
import com.ralnevio.documentreader.api.parsed.TextResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderTest {

    /**
     * The native core is absent, so initialisation ends in the SDK's own failure, and the scanner
     * then refuses without starting any screen.
     */
    @Test
    public void withoutTheCoreInitialiseFailsAndTheScannerRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> init = new ArrayList<>();
        // The three bytes are arbitrary; the failure asserted below comes from creating the native
        // wrapper.
        DocumentReader.getInstance().initialize(app, new byte[]{1, 2, 3}, (success, error) -> {
            init.add(success);
            init.add(error);
        });
        // Checked right after initialize returns, so the callback must have run synchronously, and
        // exactly once.
        assertEquals(2, init.size());
        assertEquals(false, init.get(0));
        assertEquals("Cannot create native wrapper", init.get(1));

        final List<Object> scan = new ArrayList<>();
        DocumentReader.getInstance().showScanner(0, (action, results, error) -> {
            scan.add(action);
            scan.add(error);
        });
        // Action 3 is the same value parseResults reports for a missing answer below.
        assertEquals(3, scan.get(0));
        assertEquals("DocumentReader not init", scan.get(1));
        // No intent was queued, so the refusal happens before any screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A verified-fields answer as the core sends it becomes text fields: the MRZ value is
     * preferred over the visual one, and carets become line breaks.
     */
    @Test
    public void coreAnswerParsesIntoTextFields() throws Exception {
        // Two MRZ lines joined by '^', which the parser turns into a line break.
        String mrz = "P<GBRSMITH<<JOHN<<<<<<<<<<<<<<<<<<<<<<<<<<<<^1234567897GBR8001014M3001012<<<<<<<<<<<<<<02";
        // Two results in the order type 61 then 15; only the second carries ListVerifiedFields.
        JSONObject answer = new JSONObject().put("ProcessingFinished", 1).put("ContainerList", new JSONObject()
                .put("List", new JSONArray()
                        .put(new JSONObject().put("result_type", 61).put("light", 6).put("page_idx", 0))
                        .put(new JSONObject().put("result_type", 15).put("light", 6).put("page_idx", 0)
                                .put("ListVerifiedFields", new JSONObject().put("pFieldMaps", new JSONArray()
                                        .put(field(0, "P", "ID"))
                                        .put(field(51, mrz, null)))))));

        // Reordering moves the type 15 result to index 0, as the next assertion checks, so the
        // verified fields are read from items.getJSONObject(0).
        JSONArray items = ResultParser.reorderResults(answer.getJSONObject("ContainerList").getJSONArray("List"));
        assertEquals(15, ResultParser.parseResultItem(items.getJSONObject(0)).value);
        DocumentResult result = new DocumentResult();
        result.textResults = TextResult.fromJson(ResultParser.buildResultObject(
                ResultParser.buildVerifiedFields(items.getJSONObject(0))));

        // Field 0 has both values, MRZ "P" and visual "ID", and "P" comes back.
        assertEquals("P", result.getText(0));
        assertEquals(mrz.replace("^", "\n"), result.getText(51));
        assertEquals(1, result.textResults.fields.get(0).values.get(0).validity);
        assertFalse(result.getText(51).contains("^"));
    }

    /** A core call that gives no answer ends as a failure, not as a finished read. */
    @Test
    public void aMissingCoreAnswerIsReportedAsAFailure() {
        // A null answer gives a map holding the action code and an error text rather than
        // throwing.
        Map<String, Object> parsed = DocumentReader.getInstance().parseResults(null);
        assertEquals(3, parsed.get("action"));
        assertEquals("No result", parsed.get("error"));
    }

    /** Authenticity checks keep each element with its area and images as the core gives them. */
    @Test
    public void authenticityElementsKeepTheirAreasAndImages() throws Exception {
        JSONObject area = new JSONObject().put("left", 1).put("top", 2).put("right", 30).put("bottom", 40);
        JSONObject image = new JSONObject().put("image", "AA==").put("format", "jpg");
        JSONObject images = new JSONObject().put("Images", new JSONArray().put(image));
        // One check per element kind: types 1, 4 and 128 hold a rect element, an image element and
        // a multi-image element, as the casts below show, each placing the same area under its own
        // key.
        JSONObject root = new JSONObject().put("AuthenticityCheckList", new JSONObject().put("List", new JSONArray()
                .put(check(1, new JSONObject().put("ElementResult", 1).put("ElementType", 1).put("ElementRect", area)))
                .put(check(4, new JSONObject().put("ElementType", 1).put("ElementResult", 1).put("PercentValue", 90)
                        .put("LightIndex", 6).put("Area", area)))
                .put(check(128, new JSONObject().put("ElementResult", 1).put("Reserved1", 0).put("Reserved2", 0)
                        .put("Reserved3", 0).put("LightIndex", 6).put("Result", 1).put("Area", area)
                        .put("ResultImages", images).put("SourceImage", images)))));

        // The result list keeps the input order, so index i matches the i-th check.
        List<ElementList> checks = ResultParser.getAuthenticityChecks(root);
        Region rect = ((RectElement) checks.get(0).elements.get(0)).rect;
        Region imageArea = ((ImageElement) checks.get(1).elements.get(0)).Area;
        assertEquals(1, checks.get(2).elements.size());
        MultiImageElement multi = (MultiImageElement) checks.get(2).elements.get(0);
        Region multiArea = multi.area;
        // Each image entry is a pair: first holds the format, second the image data.
        assertEquals("AA==", multi.resultImages.get(0).second);
        assertEquals("jpg", multi.sourceImages.get(0).first);
        // All three regions read left 1, top 2, right 30, bottom 40, whether the area came from
        // ElementRect or Area.
        for (Region r : new Region[]{rect, imageArea, multiArea}) {
            assertEquals(1, r.left);
            assertEquals(2, r.top);
            assertEquals(30, r.right);
            assertEquals(40, r.bottom);
        }
    }

    /**
     * Wraps one element in a check with the given Type and Result 1.
     */
    private static JSONObject check(int type, JSONObject element) throws Exception {
        return new JSONObject().put("Type", type).put("Result", 1).put("List", new JSONArray().put(element));
    }

    /**
     * Builds one verified field with a fixed ten-entry Matrix; with visual null the Field_Visual
     * key is left out, so only the MRZ value exists.
     */
    private static JSONObject field(int type, String mrz, String visual) throws Exception {
        JSONObject field = new JSONObject().put("wFieldType", type).put("wLCID", 0).put("Field_MRZ", mrz)
                .put("Matrix", new JSONArray("[1,0,1,0,0,1,0,0,0,0]"));
        return visual != null ? field.put("Field_Visual", visual) : field;
    }
}
