/*
 * Passes NFC document-reading events from the reading library to the NfcFragmentBase given at
 * construction, and logs each event. Transfer progress goes to setProgress. Each finished data
 * group is stored, or marked as interrupted when it has no bytes. A fatal state either interrupts
 * the read or, if not fatal, lets it go on to authentication checks or to storing the SOD. The
 * only shared state is the two LDS timestamps: onDocumentRead sets the first, onAuthenticationDone
 * sets the second, and onVerificationDone reads both to decide whether an empty result means the
 * read was cut off.
 */
package com.fenrotec.VerifyID.nfc;

import android.nfc.Tag;

import com.fenrotec.VerifyID.NfcFragmentBase;

import app.util.Logger;

import app.verification.ReadState;

import java.security.spec.KeySpec;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.nfcjmrtd.ReadingCallback;

public class MrtdProgressCallback implements ReadingCallback {
	
	private NfcFragmentBase verifier;
	public Logger log = Logger.getInstance();
	
	/**
	 * Milliseconds from System.currentTimeMillis. Zero means not yet recorded, and in that case
	 * the interruption check in onVerificationDone is skipped.
	 */
	long ldsStartTime = 0;
	long ldsFinishTime = 0;
	
	public MrtdProgressCallback(NfcFragmentBase verifier) {
		this.verifier = verifier;
	}

	// Verification started
	@Override
	public void onReadingStarted(ReadIDSession readIDSession) {
		log.logDebug("MRTDProgressCallback", "onVerificationStart");				
	}

	// Reading of a data group started
	@Override
	public void onProgress(ReadIDSession readIDSession, int dgNumber) {
		log.logDebug("MRTDProgressCallback", "onDGStart: DG" + dgNumber);
	}

	// Progress while reading a data group
	@Override
	public void onProgressUpdate(ReadIDSession readIDSession,   int dgNumber, int freq, int maxTran, int transferredSum, int totalLen) {
		log.logDebug("MRTDProgressCallback", "onDGProgress");
		// Argument order is total length first, then bytes transferred so far.
		verifier.setProgress(totalLen, transferredSum);
	}

	@Override
	public void onResponse(ReadIDSession readIDSession, int dgNumber, byte[] data, ReadState state) {
		// DG has finished processing
		log.logDebug("MRTDProgressCallback", "onDGFinished: DG" + dgNumber);

		// A group that arrives with no bytes is not stored and instead counts as an interrupted
		// read of that group number.
		if (data == null) {
			log.logDebug("MRTDProgressCallback", "dgBytes: is null");
			verifier.setInterrupted(true, "DG " + dgNumber + " interrupted");
		} else {
			log.logDebug("MRTDProgressCallback", "Size (bytes): " + data.length);
			verifier.storeDataGroup(dgNumber, data);
		}
	}

	@Override
	public void onTagFound(ReadIDSession readIDSession, Tag tag) {		
		log.logDebug("MRTDProgressCallback", "onTagFound");
		verifier.onTagFound();
		verifier.buildHelpIntent();
	}

	// Verification finished
	@Override
	public void onError(ReadIDSession readIDSession, ReadState state) {
		
		log.logDebug("MRTDProgressCallback", "onVerificationFinished");
		
		// Matches on the state's string form, so only a state named exactly FAILED_FATAL takes the
		// failure path. Every other state, including non-fatal failures, goes on to
		// verifyAuthentication with the session.
		if (state.toString().equals("FAILED_FATAL")) {
			verifier.setInterrupted(true, "Verification Failed");
		} else {
			verifier.verifyAuthentication(readIDSession);
		}
	}

	// Access control started
	@Override
	public void onAccessKeyUsed(ReadIDSession readIDSession, KeySpec keySpec) {
		log.logDebug("MRTDProgressCallback", "onAccessControlStart");		
	}

	// Access control finished
	@Override
	public void onAccessControlResult(ReadIDSession readIDSession, KeySpec keySpec, AccessControlStatus aCS, ReadState response) {
		log.logDebug("MRTDProgressCallback", "onAccessControlFinished");
		// Only the ReadState is forwarded. The key spec and the access control status are not
		// used.
		verifier.onReaderStatus(response);
	}

	// LDS reading started
	@Override
	public void onDocumentRead(ReadIDSession readIDSession,  Map<Integer, Integer> map, int i, byte[] bytes,  Object o, byte[] bytes1,  Object o1, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus) {
		log.logDebug("MRTDProgressCallback", "onLDSStart");		
		// The start and finish times are compared in onVerificationDone to spot an LDS phase that ended almost at
		// once.
		ldsStartTime = System.currentTimeMillis();
	}

	// Document reading started
	@Override
	public void onDocumentTypeDetected(ReadIDSession readIDSession,  DocumentType documentType) {
		log.logDebug("MRTDProgressCallback", "onDocumentStart");				
	}

	// LDS reading finished
	@Override
	public void onAuthenticationDone(ReadIDSession readIDSession,  byte[] sodBytes, Map<Integer, byte[]> map, ReadState readState) {
		log.logDebug("MRTDProgressCallback", "onLDSFinished");

		// Recorded before the state check, so the timing comparison also works when the LDS phase
		// failed.
		ldsFinishTime = System.currentTimeMillis();
		
		if (readState.toString().equals("FAILED_FATAL")) {
			verifier.setInterrupted(true, "LDS Failed");
		} else {
			verifier.storeSod(sodBytes);
		}
	}

	// Document reading finished
	@Override
	public void onVerificationDone(ReadIDSession readIDSession, byte[] bytes, Map<Integer, byte[]> map, ReadState readState) {
		log.logDebug("MRTDProgressCallback", "onDocumentFinished");
		// Interrupted only when no bytes came back and both times are set and less than 100 ms
		// apart. For example, start 1000 and finish 1050 gives 50, which flags the read; finish
		// 1200 gives 200, which does not; a timestamp still at 0 skips the check.
		if (bytes == null && (ldsStartTime != 0 && ldsFinishTime != 0 && (ldsFinishTime - ldsStartTime) < 100)) {
			log.logDebug("MRTDProgressCallback", "onDocumentFinished bytes is null");
			// If bytes are null by now, then it was interrupted before reading anything
			verifier.setInterrupted(true, "onDocumentFinished read interrupted");
		}
		// Runs in every case, after any interruption flag has been set, so the fragment sees the
		// interrupted state when it handles completion.
		verifier.onDocumentFinished(readIDSession, readState);
	}
}
