/*
 * Defines the events a reading reports back for one session, from finding a tag through progress,
 * access control, authentication and verification to the final document data or an error.
 * NfcReadingHelper itself calls onTagFound once a tag with ISO-DEP support is found and before the
 * reading task starts. Every event carries the session it belongs to, so one callback object can
 * serve several readings.
 */
package nl.galtatia.nfcjmrtd;

import android.nfc.Tag;

import app.verification.ReadState;

import java.security.spec.KeySpec;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Callback to report reading progress.
 */
public interface ReadingCallback {
    @SuppressWarnings("UnusedDeclaration")
    void onReadingStarted(ReadIDSession session);

    /**
     * Called on the reader-mode callback thread, not the UI thread. An exception thrown here is
     * logged by the helper, and reading goes on.
     */
    void onTagFound(ReadIDSession session, Tag tag);

    void onProgress(ReadIDSession session, int percent);

    void onProgressUpdate(ReadIDSession session,
                          int progress,
                          int iterations,
                          int step,
                          int stepCount,
                          int subStep);

    void onAccessKeyUsed(ReadIDSession session, KeySpec keySpec);

    void onAccessControlResult(ReadIDSession session,
                               KeySpec keySpec,
                               AccessControlStatus status,
                               ReadState readState);

    void onResponse(ReadIDSession session,
                    int iteration,
                    byte[] response,
                    ReadState readState);

    void onDocumentRead(ReadIDSession session,
                        Map<Integer, Integer> paceMode,
                        int frontStatus,
                        byte[] frontImage,
                        Object frontImageObject,
                        byte[] faceImage,
                        Object faceImageObject,
                        AccessControlStatus accessControlState,
                        VerificationStatus verificationState);

    void onDocumentTypeDetected(ReadIDSession session, DocumentType documentType);

    void onAuthenticationDone(ReadIDSession session,
                              byte[] response,
                              Map<Integer, byte[]> dataGroups,
                              ReadState readState);

    void onVerificationDone(ReadIDSession session,
                            byte[] data,
                            Map<Integer, byte[]> dataGroups,
                            ReadState readState);

    void onError(ReadIDSession session, ReadState readState);
}
