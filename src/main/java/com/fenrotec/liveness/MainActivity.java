/*
 * Bridges a calling screen to the capture activity. onCreate reads the caller's extras, builds a
 * CaptureConfig and a capture intent in Verify or Enrol mode, and starts it for a result.
 * onActivityResult turns the returned code and data into a reply intent carrying TOKEN, username,
 * FAILREASON and LogMessage, then finishes. The fields token and username are filled in onCreate
 * and read back when the result arrives. logBuilder gathers a short trail across both methods and
 * is returned as LogMessage.
 */
package com.fenrotec.liveness;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.capture.CaptureConfig;
import app.capture.CaptureMode;
import app.capture.ServiceIntentBuilder;

public class MainActivity extends AppCompatActivity {

    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Holds whichever token onCreate chose, verify or enrol, and is echoed back to the caller on
     * failure.
     */
    String token;
    String username;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logBuilder.append("jalleLor returns ");
        logBuilder.append(resultCode);

        String failMsg = null;

        // With result code 0 no result is set, but the activity still finishes, so the caller gets
        // the default cancelled result with no data.
        if (resultCode != 0) {
            Log.i("WRLiveness", "onActivityResult " + resultCode);
            Log.i("WRLiveness", "RESULT_SUCCESS: 1000");
            Log.i("WRLiveness", "RESULT_FAILURE: 1001");
            Log.i("WRLiveness", "RESULT_ERROR: 9000");

            Intent returnIntent = new Intent();

            if (resultCode == 1000) {
                Log.i("WRLiveness", "onActivityResult SUCCESS");
                // On success the token comes from the returned data's encrypted_token extra rather
                // than from the input token, and no FAILREASON is added.
                returnIntent.putExtra("TOKEN", data.getStringExtra("encrypted_token"));
                returnIntent.putExtra("username", username);
            } else {
                Log.i("WRLiveness", "onActivityResult FAILED");
                if (data != null) {
                    // Any failure code that comes with data gets at least the bare prefix as its
                    // reason. Without data, failMsg stays null.
                    failMsg = "Message: ";
                    if (resultCode == 1001) {
                        failMsg = "Message: " + data.getStringExtra("reason");
                        Log.i("WRLiveness", failMsg);
                        logBuilder.append(failMsg);
                    } else if (resultCode == 9000) {
                        // Code 9000 carries the cause as a serialized Exception under the key
                        // exception, and its localized message becomes the reason.
                        Exception e = (Exception) data.getSerializableExtra("exception");
                        failMsg = "Message: " + e.getLocalizedMessage();
                        Log.i("WRLiveness", failMsg);
                        logBuilder.append(failMsg);
                    } 
                }
                // On failure the caller gets back the same token it sent in.
                returnIntent.putExtra("TOKEN", token);
                returnIntent.putExtra("username", username);
                returnIntent.putExtra("FAILREASON", failMsg);
            }
            returnIntent.putExtra("LogMessage", logBuilder.toString());
            // The capture result code is passed through unchanged, so the caller sees 1000, 1001,
            // 9000 or any other value as it was.
            setResult(resultCode, returnIntent);

        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logBuilder.append("onCreate,");

        Intent callingIntent = getIntent();
        final String enrolToken = callingIntent.getStringExtra("ENROLTOKEN");
        final String verifyToken = callingIntent.getStringExtra("VERIFYTOKEN");
        final String baseurl = callingIntent.getStringExtra("BASEURL");
        username = callingIntent.getStringExtra("USERNAME");
        final String apiKey = callingIntent.getStringExtra("APIKEY");
        final boolean shareScreen = callingIntent.getBooleanExtra("SHARESCREEN", false);
        final String customCert = callingIntent.getStringExtra("CUSTOMCERT");


        boolean hasCustomCert = false;

        // An empty string counts as no custom certificate.
        if(customCert != null && !customCert.equals(""))
        {
            hasCustomCert = true;
        }

        final CaptureConfig config = new CaptureConfig();

        config.setSkipIntro(true);
        config.setShowLogo(true);
        config.setShowFaceGuide(true);
        config.setServerUrl(baseurl);
        config.setShowCloseButton(true);
        config.setShowTimer(shareScreen);
        config.setRegularFont("gdstransportnormal.ttf");
        config.setBoldFont("gdstransportbold.ttf");
        // The tutorial is shown only when no custom certificate is given.
        config.setShowTutorial(!hasCustomCert);
        config.setShowHelpScreen(true);

        if(hasCustomCert) {
            // CUSTOMCERT is treated as the name of a raw resource. getIdentifier returns 0 when no
            // resource has that name.
            config.setCertificates(
                    new int[]{
                            this.getResources().getIdentifier(customCert, "raw",  this.getPackageName())
                    }
            );
        }

        final ServiceIntentBuilder builder = new ServiceIntentBuilder(getApplicationContext());

        builder.withServiceProvider(apiKey);
        // A non-empty verify token takes priority. Otherwise Enrol mode is used with the enrol
        // token, even if that token is null or empty.
        if (verifyToken != null && !verifyToken.equals("")) {
            builder.withMode(CaptureMode.Verify);
            builder.withEncryptedToken(verifyToken);
            token = verifyToken;
        } else {
            builder.withMode(CaptureMode.Enrol);
            builder.withEncryptedToken(enrolToken);
            token = enrolToken;
        }

        builder.withConfig(config);
        final Intent captureIntent = builder.getIntent();

        logBuilder.append("Starting jalleLor,");
        // Request code 0. onActivityResult does not check the request code.
        startActivityForResult(captureIntent, 0);

    }

}
