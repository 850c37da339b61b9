/*
 * Drives a document scan with the DocumentReader library and turns its result into an MrzData
 * handed to a ResultCallback. initializeSdk loads the licence resource and sets the scanner's
 * display options, either directly or through initializeAsync's background task. start then stores
 * the scan options in fields, sets the process scenario and opens the scanner. The scanner answers
 * through completionListener, which builds MrzData with extractMrzData. From the scenario, MRZ
 * presence, document class, authenticity and MRZ validity, it then chooses onResult or onError
 * with a negative code. release closes the scanner on the shared reader.
 */
package app.scan.capture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.TextField;
import com.ralnevio.documentreader.api.parsed.TextResult;
import com.ralnevio.documentreader.api.parsed.TextValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentCapture {
    /**
     * These options are copied in by start and read later, when the scanner answers, by
     * completionListener and encodeBitmap. A second start before the first scan answers therefore
     * changes how the first result is judged.
     */
    private boolean mrzOnly;
    private boolean allowInvalid;
    private boolean checkCountry;
    private int scenario;
    private int imageQuality;

    private ResultCallback callback;

    /**
     * Static, so getFieldValue lookups from every instance are serialised on this one object.
     */
    private static final Object lock = new Object();

    /**
     * Acts on the reader singleton, not on this instance, so it closes whatever scanner is open.
     */
    public static void release() {
        DocumentReader.getInstance().closeScanner();
    }

    /**
     * configureScenario must run before showScanner so that the process parameters are in place
     * when scanning begins; reader is passed through to showScanner unchanged.
     */
    public void start(int scenario, boolean mrzOnly, int reader, boolean allowInvalid, boolean checkCountry, int imageQuality, ResultCallback callback) {
        this.scenario = scenario;
        this.mrzOnly = mrzOnly;
        this.allowInvalid = allowInvalid;
        this.checkCountry = checkCountry;
        this.imageQuality = imageQuality;
        this.callback = callback;
        this.configureScenario();
        DocumentReader.getInstance().showScanner(reader, this.completionListener);
    }

    // action: 1 = complete, 2 = cancel, 3 = error, 0 = processing
    private DocumentReader.ResultCompletion completionListener = (action, results, error) -> {
        // Each action 1, 2 or 3 leads to a callback; action 0 is only logged and produces no
        // callback.
        Log.i("WRDocumentCapture", "onCompleteCallback: action = " + action);
        // Any exception here is caught below and reported as onError(0), the same code as cancel.
        // An example is a null results object or a null documentType on action 1.
        try {
            if (action == 1) {
                Log.i("WRDocumentCapture", "onCompleted: action = COMPLETE");
                // A missing fdsInfos is only logged; processing continues with the text fields.
                if (results.fdsInfos == null) {
                    Log.w("WRDocumentCapture", "documentType is null ");
                }
                MrzData mrzData = this.extractMrzData(results);

                // Without an MRZ, scenarios 0 and 1 end here with -10 and -11. Every other
                // scenario falls through to the non-MRZ branch further down; for example, scenario
                // 2 with mrzOnly false returns the non-MRZ data.
                if (mrzData.mrz == null) {
                    Log.i("WRDocumentCapture", "MRZ not found");
                    if (mrzOnly) {
                        Log.i("WRDocumentCapture", "MRZ only scenario but MRZ not found, continue");
                    }

                    if (scenario == 0 || scenario == 1) {
                        Log.i("WRDocumentCapture", "asking for passport or mrz side of id card");
                        if (scenario == 0) {
                            Log.i("WRDocumentCapture", "finish -10");
                            this.callback.onError(-10);
                        } else {
                            Log.i("WRDocumentCapture", "finish -11");
                            this.callback.onError(-11);
                        }
                        return;
                    }
                } else {
                    Log.i("WRDocumentCapture", "MRZ found");
                    // Scenario 2 with an MRZ found is rejected with -12 unless mrzOnly is set.
                    if (scenario == 2) {
                        if (!mrzOnly) {
                            Log.i("WRDocumentCapture", "asking for non-mrz side of id card");
                            Log.i("WRDocumentCapture", "finish -12");
                            this.callback.onError(-12);
                            return;
                        }
                    }
                }

                if (mrzData.mrz != null) {
                    // documentClass is the validity read for field type 2; class 2 stops here with
                    // -13 unless allowInvalid is set.
                    if ((mrzData.documentClass == 2) && !allowInvalid) {
                        Log.i("WRDocumentCapture", "finish with invalid document");
                        this.callback.onError(-13);
                        return;
                    }

                    // For example, a documentType of "P" with an 89-character MRZ gives true,
                    // while the same type with a 73-character MRZ gives false. In that case
                    // matchingMRZonDocument is false and the scan ends with -10.
                    boolean isPassport = mrzData.documentType.indexOf('P') == 0 && mrzData.mrz.length() == 89;
                    Log.i("WRDocumentCapture", "isPassport :" + isPassport);

                    // Needs a type that does not start with 'P' and an MRZ of 92 or 73 characters.
                    // A "P" type with a 92-character MRZ therefore matches neither test.
                    boolean isTravellCard = mrzData.documentType.indexOf('P') != 0 && (mrzData.mrz.length() == 92 || mrzData.mrz.length() == 73);
                    Log.i("WRDocumentCapture", "isTravellCard :" + isTravellCard);

                    // Scenario 0 must be a passport and scenario 1 must pass needsLocate,
                    // otherwise -14. Scenario 4 must be CR issued by GBR (-15) and scenario 3 IR
                    // issued by GBR (-16). Scenario 2 gets no country check.
                    if (checkCountry) {
                        if ((scenario == 0 && !isPassport) ||
                                (scenario == 1 && !needsLocate(mrzData.documentType, mrzData.issuingState))) {
                            this.callback.onError(-14);
                            return;
                        } else if (scenario == 4 && !isCrGbr(mrzData.documentType, mrzData.issuingState)) {
                            Log.i("WRDocumentCapture", "finish -15");
                            this.callback.onError(-15); //-15, cr only
                            return;
                        } else if (scenario == 3 && !isIrGbr(mrzData.documentType, mrzData.issuingState) ) {
                            Log.i("WRDocumentCapture", "finish -16");
                            this.callback.onError(-16);//-16, ir only
                            return;
                        }
                    }

                    boolean matchingMRZonDocument = isPassport || isTravellCard;

                    // A class 2 document only reaches this line when allowInvalid is set, because
                    // of the -13 check above. For example, class 1, authenticity 4 and mrzValidity
                    // 1 fails on authenticity and ends with -10.
                    boolean validityChecks = (mrzData.documentClass == 1 || (mrzData.documentClass == 2 && allowInvalid)) && (mrzData.authenticity == 1 || mrzData.authenticity == 2 || mrzData.authenticity == 8) && mrzData.mrzValidity == 1 && matchingMRZonDocument;
                    if (validityChecks) {
                        Log.i("WRDocumentCapture", "Pass validityChecks");
                        this.callback.onResult(mrzData);
                        Log.i("WRDocumentCapture", "finish with mrz");
                    } else {
                        Log.i("WRDocumentCapture", "validityChecks failed");
                        this.callback.onError(-10);
                    }

                } else {
                    // Reached only when the MRZ is missing and the scenario is not 0 or 1.
                    if (!mrzOnly) {
                        this.callback.onResult(mrzData);
                        Log.i("WRDocumentCapture", "finish non-mrz");
                        return;
                    }
                    Log.i("WRDocumentCapture", "finish -10");
                    this.callback.onError(-10);
                }
            } else if (action == 2 || action == 3) {
                Log.i("WRDocumentCapture", "onCompleted: action = CANCEL or ERROR");
                this.callback.onError(0);
            } else if (action == 0) {
                Log.i("WRDocumentCapture", "onCompleted: action = PROCESS");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.callback.onError(0);
        }
    };

    /**
     * Returns the first field of the given type whose lcid is 0, or null when none matches.
     */
    private TextField findField(int fieldType, TextResult text) {
        for (TextField field : text.fields) {
            if (field.fieldType == fieldType && field.lcid == 0) {
                return field;
            }
        }
        return null;
    }

    // sourceType -1 tries the source types 3, 18 and 17 in that order
    private TextValue findSubfield(TextField field, int sourceType) {
        if (sourceType == -1) {
            TextValue tv = findSubfield(field, 3);
            if (tv != null) {
                return tv;
            }
            tv = findSubfield(field, 18);
            if (tv != null) {
                return tv;
            }
            tv = findSubfield(field, 17);
            if (tv != null) {
                return tv;
            }
        } else {
            for (TextValue tv : field.values) {
                if (tv.sourceType == sourceType) {
                    return tv;
                }
            }
        }
        return null;
    }

    /**
     * True when the type starts with a, c or i in any case and is not CR or IR from GBR. For
     * example, "ID" with "FRA" gives true, "CR" with "GBR" gives false and "P" with "GBR" gives
     * false.
     */
    private boolean needsLocate(String documentType, String countryCode) {
        return !(isCrGbr(documentType, countryCode) || isIrGbr(documentType, countryCode)) &&
                //document type starts with A, C or I
                (
                        documentType.toLowerCase().startsWith("a") ||
                                documentType.toLowerCase().startsWith("c") ||
                                documentType.toLowerCase().startsWith("i")
                );
    }

    /**
     * Whole-string match in any case: "CR" with "gbr" gives true, "CRX" with "GBR" gives false.
     */
    private boolean isCrGbr(String documentType, String countryCode) {
        return documentType.toLowerCase().equals("cr") && countryCode.toLowerCase().equals("gbr");
    }

    private boolean isIrGbr(String documentType, String countryCode) {
        return documentType.toLowerCase().equals("ir") && countryCode.toLowerCase().equals("gbr");
    }

    /**
     * Returns the validity of the first value from source 3, then 18, then 17 of the lcid-0 field.
     * It returns 0 when there are no text results, no field or no value, and 0 never passes the
     * checks that need 1.
     */
    public int getFieldValue(int fieldType, DocumentResult result) {
        synchronized (lock) {
            if (result.textResults != null) {
                TextField tf = this.findField(fieldType, result.textResults);
                if (tf != null) {
                    TextValue tv = this.findSubfield(tf, -1);
                    if (tv != null) {
                        return tv.validity;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Text comes from getText, while mrzValidity, documentClass and authenticity are the validity
     * numbers from getFieldValue for field types 0, 2 and 3. The portrait is encoded only when
     * mrzOnly is false; otherwise it is an empty string.
     */
    private MrzData extractMrzData(DocumentResult results) {
        MrzData mrzData = new MrzData();
        mrzData.documentType = results.getText(0);
        mrzData.mrzValidity = getFieldValue(0, results);
        mrzData.issuingState = results.getText(1);
        mrzData.documentNumber = results.getText(2);
        mrzData.documentClass = getFieldValue(2, results);
        mrzData.dateOfExpiry = results.getText(3);
        mrzData.authenticity = getFieldValue(3, results);
        mrzData.dateOfBirth = results.getText(5);
        getFieldValue(5, results);
        mrzData.primaryIdentifier = results.getText(8);
        mrzData.secondaryIdentifier = results.getText(9);
        // When surname and given names are both blank, fall back to field 25 (both in one).
        if (isBlank(mrzData.primaryIdentifier) && isBlank(mrzData.secondaryIdentifier))  {
            mrzData.primaryIdentifier = results.getText(25);
        }
        mrzData.documentCode = results.getText(12);
        mrzData.nationality = results.getText(26);

        mrzData.mrz = results.getText(51);
        getFieldValue(51, results);

        results.getText(32);
        results.getText(33);
        results.getText(34);

        if ( !mrzOnly ) {
            mrzData.portraitImage = encodeBitmap(results.getBitmap(207));
            encodeBitmap(results.getBitmap(207));
            encodeBitmap(results.getBitmap(201));
        } else {
            mrzData.portraitImage = "";
        }

        return mrzData;
    }

    /**
     * Compresses to JPEG at imageQuality and Base64-encodes with NO_WRAP, so the string has no
     * line breaks. It returns an empty string for a null bitmap, a failed compress or an
     * exception; a quality outside 0 to 100 makes compress throw, which lands in that catch.
     */
    private String encodeBitmap(Bitmap bitmap) {
        String image = "";
        if (bitmap != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, outStream)) {
                    byte[] outBytes = outStream.toByteArray();
                    byte[] encodeBytes = Base64.encode(outBytes, Base64.NO_WRAP);
                    image = new String(encodeBytes);
                }
            } catch (Exception ex) {
                Log.e("WRDocumentCapture", "Error compressing image.", ex);
            }
        }
        return image;
    }

    /**
     * Null and whitespace-only input count as blank: "  " gives true, " x " gives false.
     */
    private boolean isBlank(String input) {
        if (input != null) {
            try {
                return input.trim().isEmpty();
            } catch (Exception ignored) { }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scenarios 0, 1, 3 and 4 pick "Mrz" or "MrzAndLocate" by mrzOnly and set dateFormat to
     * "yyMMdd". Scenario 2 always picks "MrzOrLocate" and leaves dateFormat as it was. Any other
     * value changes nothing, so the previous scan's parameters stay.
     */
    private void configureScenario() {
        switch (scenario) {
            case 0:
                if (mrzOnly) {
                    DocumentReader.getInstance().getProcessParams().scenario = "Mrz";
                } else {
                    DocumentReader.getInstance().getProcessParams().scenario = "MrzAndLocate";
                }
                DocumentReader.getInstance().getProcessParams().dateFormat = "yyMMdd";
                break;
            case 1:
                if (mrzOnly) {
                    DocumentReader.getInstance().getProcessParams().scenario = "Mrz";
                } else {
                    DocumentReader.getInstance().getProcessParams().scenario = "MrzAndLocate";
                }
                DocumentReader.getInstance().getProcessParams().dateFormat = "yyMMdd";
                break;
            case 2:
                DocumentReader.getInstance().getProcessParams().scenario = "MrzOrLocate";
                break;
            case 3:
            case 4:
                if (mrzOnly) {
                    DocumentReader.getInstance().getProcessParams().scenario = "Mrz";
                } else {
                    DocumentReader.getInstance().getProcessParams().scenario = "MrzAndLocate";
                }
                DocumentReader.getInstance().getProcessParams().dateFormat = "yyMMdd";
                break;
        }
    }

    /**
     * onError gets 0 for cancel, reader error or an exception, and -10 to -16 for a rejected scan.
     */
    public interface ResultCallback {
        void onResult(MrzData mrzData);

        void onError(int errorCode);
    }

    /**
     * Receives the success flag and message from the reader's initialize answer, after the scanner
     * options have been set.
     */
    public interface LicenseCallback {
        void onInitialized(boolean success, String message);
    }

    /**
     * The throwaway instance exists only because CaptureTask is an inner class and needs an outer
     * instance to be created.
     */
    public static void initializeAsync(Context context, LicenseCallback callback) {
        DocumentCapture capture = new DocumentCapture();
        capture.new CaptureTask(context, callback).execute();
    }

    /**
     * Runs initializeSdk off the main thread. onPostExecute only logs, so the licence outcome
     * arrives only through the LicenseCallback.
     */
    protected class CaptureTask extends AsyncTask<Void, Void, Void> {

        LicenseCallback callback;
        Context context;

        public CaptureTask(Context context, LicenseCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            initializeSdk(this.context, this.callback);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("WRDocumentCapture", "onPostExecute: BioPage initialized, broadcasting");
        }
    }


    /**
     * In the initialize answer, the scanner's status and result status are shown and the assist
     * animation is turned off. Orientation is set to 2, and the skip-page and change-frame buttons
     * are hidden, all before the callback is told.
     */
    public static void initializeSdk(Context context, LicenseCallback callback) {

        byte[] buffer = null;
        // Reads the whole resource into a buffer sized by available(). Without the licence
        // resource the buffer stays null and the reader answers with its own not-initialised result.
        try (InputStream inputStream = context.getResources().openRawResource(RawResourceIds.regula)) {
            int size = inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
        } catch (IOException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        DocumentReader.getInstance().initialize(context, buffer, (success, error) -> {
            DocumentReader.getInstance().getScenario().setShowStatus(true);
            DocumentReader.getInstance().getScenario().setShowResultStatus(true);
            DocumentReader.getInstance().getScenario().setShowAssistAnimation(false);
            DocumentReader.getInstance().getConfig().setOrientation(2);
            DocumentReader.getInstance().getConfig().setShowSkipPageButton(false);
            DocumentReader.getInstance().getConfig().setShowChangeFrameButton(false);
            callback.onInitialized(success, error);
        });

        Log.i("BioPage", "post license initialize:" + LicenseState.activated);
    }
}
