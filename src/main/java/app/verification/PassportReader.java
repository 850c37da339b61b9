/*
 * Reads an electronic travel document chip through a card service, running access control, file
 * reads, authentication and document verification, and reports each stage to a ReaderCallback.
 * readDocument is the only public entry point. It opens access through performAccessControl, which
 * tries PACE and then BAC when needed, reads EF.COM and EF.SOd, and reads DG14 early for its
 * security infos. It may then run terminal or chip authentication, inspects and buffers the data
 * groups, and ends with active and chip authentication plus verification. One mutable ReadState
 * field, changed under this object's lock by stop() and the failure helpers, lets each step see an
 * interruption or a fatal failure and return early. A stack of TransferStats, fed by one shared
 * APDU listener, collects per-phase transfer summaries: each phase pushes an entry and pops it
 * when it ends.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;


import app.mrz.MrzAccessKeySpec;

import net.sf.scuba.smartcards.ResponseAPDU;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Reads and verifies travel documents.
 *
 * The reader keeps track of the state the read is in. This makes it possible
 * to interrupt reading at any time.
 */
public class PassportReader {

    /**
     * The logger is looked up by a fixed name, not by this class, so output goes to that shared
     * logger and its configured handlers.
     */
    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * Assigned at the start of each readDocument call; readDataGroup, readStream and
     * performAccessControl call it without a null check, so they must only run inside a read.
     */
    private ReaderCallback callback;
    /**
     * A new service is created for each read; handleFailure calls isConnectionLost on it, so
     * failure handling depends on a read having set this field.
     */
    private org.jmrtd.AbstractMRTDCardService passportService;
    /**
     * Created lazily once by getCardListener and reused for every later read, so each new service
     * gets the same listener instance.
     */
    private net.sf.scuba.smartcards.APDUListener cardListener;
    private ErrorLogger errorHandler;
    /**
     * Holds a private copy of the caller's collection, or null; terminal authentication in
     * readDocument only runs when this is non-null and non-empty.
     */
    private List<KeyStore> trustStores;
    /**
     * Starts as INIT, becomes READING when a read starts and returns to INIT in readDocument's
     * final finally. stop() and the failure helpers change it under this object's lock, and most
     * steps check isTerminal() before touching the card.
     */
    private ReadState state = ReadState.INIT;
    /**
     * Only used to fill an 8-byte Active Authentication challenge when the config supplies no
     * seed.
     */
    private Random random;
    /**
     * The caller's verifier as wrapped by VerifierFactory; it checks PACE-CAM results in
     * performAccessControl and runs the final verifyDocument call.
     */
    private DocumentVerifier cardAccessor;
    private ActiveAuthVerifier activeAuthVerifier;
    /**
     * One TransferStats per open phase. Phases nest: the whole-read entry sits at the bottom while
     * a data group entry sits on top. The listener records each APDU into every entry, so an
     * exchange counts toward all phases open at that moment.
     */
    private Stack<TransferStats> callbackStack;

    /**
     * Creates a passport reader using the default SecureRandom RNG.
     *
     * @param verifier the document verifier
     * @param errorLogger The callback for reporting unexpected errors to
     */
    public PassportReader(DocumentVerifier verifier, ErrorLogger errorLogger) {
        // Passing null trust stores means terminal authentication never runs for this reader; the
        // null RNG becomes a SecureRandom in the full constructor.
        this(verifier, null, null, errorLogger);
    }

    /**
     * Creates a passport reader.
     *
     * @param verifier the document verifier
     * @param trustStoreCollection the trust stores that will be used for
           terminal authentication, may be {@code null}
     * @param rnd the random to use, if {@code null} a default SecureRandom is used
     * @param errorLogger The callback for reporting unexpected errors to
     */
    public PassportReader(DocumentVerifier verifier, Collection<KeyStore> trustStoreCollection, Random rnd, ErrorLogger errorLogger) {
        // A null error logger is replaced by a NullErrorLogger so later logError calls need no
        // null check.
        this.errorHandler = errorLogger == null ? new NullErrorLogger() : errorLogger;
        // Copied into a new ArrayList so later changes to the caller's collection do not alter
        // which stores are searched for CVCA credentials.
        this.trustStores = trustStoreCollection == null ? null : new ArrayList<>(trustStoreCollection);
        this.random = rnd == null ? new SecureRandom() : rnd;
        // Both verifier objects are built once here and reused across reads.
        this.cardAccessor = VerifierFactory.wrap(verifier);
        this.activeAuthVerifier = new ActiveAuthVerifier();
        this.callbackStack = new Stack<>();
    }

    /**
     * Helper method to read from a {@link net.sf.scuba.smartcards.CardFileInputStream} and
     * parse the data.
     * This method prevents same data groups from being read multiple times.
     * It also handles various exceptions during reading and reports those back
     * to the reader callback.
     *
     * @param type document type
     * @param tag the tag for the file that should be read
     * @param padding overall length reported to the progress callback
     * @param bufferSize allocated buffer size
     * @param stream the stream to read
     * @param readGroups all previously read data groups
     * @return object representation of the tag if available
     */
    private ValueHolder<Object> readDataGroup(DocumentType type, int tag, int padding, int bufferSize, net.sf.scuba.smartcards.CardFileInputStream stream, Map<Integer, ValueHolder<Object>> readGroups) {
        // Declared outside the try so the finally block can pass whatever was obtained, including
        // nulls after a failure, to onDataGroup.
        byte[] inputData = null;
        Object interpreted = null;

        try {
            // Pushed before any card access so this file's APDUs are counted; the matching pop is
            // in the finally, which also runs on the cached-return path.
            callbackStack.push(new TransferStats());
            callback.onFileRead(tag);
            // A tag already present in readGroups is served from the cache without card access.
            // DG14, which readDocument reads up front and stores in the same map, is therefore not
            // read twice. The finally still reports it and closes the stream.
            if (readGroups.containsKey(tag)) {
                ValueHolder<Object> holder = readGroups.get(tag);
                inputData = holder.getBytes();
                interpreted = holder.getValue();
                return holder;
            } else {
                // The stream is null when inspectDataGroups did not select this tag; the exception
                // thrown here is caught below and ends as a holder with null bytes and value.
                if (stream == null) {
                    throw new IllegalArgumentException("Inputstream was null, datagroup " + tag + " could not be read");
                }
                int streamLength = stream.getLength();
                // Files that PassportDataReader marks as basic go through the chunked path that
                // reports progress; others are read in one call. Progress starts at 0, and padding
                // is the overall total from readDocument.
                inputData = readStream(tag, stream, PassportDataReader.isBasicFile(type, tag), bufferSize, streamLength, 0, padding);
                interpreted = PassportDataReader.parseFile(type, tag, inputData);
                ValueHolder<Object> holder = new ValueHolder<>(inputData, interpreted);
                readGroups.put(tag, holder);
                return holder;
            }
        } catch (Exception ex) {
            handleFailure(ex);
            LOG.log(Level.WARNING, "Unexpected exception", ex);
            errorHandler.logError(Level.WARNING, ex);
            return new ValueHolder<>(inputData, interpreted);
        } finally {
            // The summary is tagged with the current state, and onDataGroup fires on every path,
            // with nulls on failure. A recoverable failure is then cleared so the next group is
            // still read, while a fatal state stays. A failure to close the stream is only logged.
            TransferStats transferStats = callbackStack.pop();
            transferStats.setInterruptCheck(state);
            ReadResult timings  = transferStats.toSummary();
            callback.onDataGroup(tag, interpreted, inputData, timings);
            clearRecoverableFailure();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    LOG.log(Level.FINEST, "Closing stream failed", ex);
                }
            }
        }
    }

    /**
     * Method to inspect which data groups are present on the chip.
     * The actual data groups are only selected when allowed.
     *
     * @param type document type
     * @param service passport service: the service that has an established connection
     * @param fileIds list containing the fileIds to inspect on the chip
     * @return map with strict ordering containing the inspected datagroups
     */
    private Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> inspectDataGroups(DocumentType type, org.jmrtd.AbstractMRTDCardService service, List<Integer> fileIds) {
        // A TreeMap keeps the inspected groups in ascending tag order whatever order fileIds
        // arrive in.
        Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> inspectedDataGroups = new TreeMap<>();
        for (Integer fileId : fileIds) {
            int tag = fileId;
            try {
                // The current state is passed along; a null stream means the file was not selected
                // and is left out, so an absent key later means no stream for that tag.
                net.sf.scuba.smartcards.CardFileInputStream stream = PassportDataReader.selectFileIfAllowed(service, PassportDataReader.getFileShortId(type, tag), state);
                if (stream != null) {
                    inspectedDataGroups.put(tag, stream);
                }
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Exception while inspecting EF.DG" + tag, ex);
                errorHandler.logError(Level.WARNING, ex);
                if (service.isConnectionLost(ex)) {
                    state = ReadState.FAILED_FATAL;
                }
            }
        }
        return inspectedDataGroups;
    }

    /**
     * Returns null when the read is already terminal, when EF.CardAccess cannot be read, parsed or
     * cast, or when no entry matches the preferences; any null makes performAccessControl skip
     * PACE. Failures are only logged at FINE and leave the state alone.
     */
    private PACEInfo findPaceInfo(org.jmrtd.AbstractMRTDCardService service, ReaderConfig.AuthenticationPreference protocolPreference, ReaderConfig.KeyAgreementPreference keyAgreementPreference) {
        if (state.isTerminal()) {
            LOG.info("Not checking for PACE support, interrupted.");
            return null;
        }

        try {
            ValueHolder<?> securityHolder = PassportDataReader.readCardAccess(service, state);
            org.jmrtd.lds.CardAccessFile securityInfo = (org.jmrtd.lds.CardAccessFile) securityHolder.getValue();
            return PaceInfoLookup.selectPreferredPace(securityInfo.getSecurityInfos(), protocolPreference, keyAgreementPreference);
        } catch (Exception ex) {
            LOG.log(Level.FINE, "Failed checking PACE support, probaby there is no EF.CardAccess file", ex);
            return null;
        }
    }

    /**
     * Returns null in every failure case, but only the missing-public-key and protocol-exception
     * cases record a chip authentication status here; readDocument records PRESENT_FAILED for any
     * null result.
     */
    private EACCAResult performChipAuthentication(org.jmrtd.AbstractMRTDCardService service, ReaderConfig config, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, VerificationResults statusBuilder) {
        if (state.isTerminal()) {
            LOG.info("Not trying Chip Authentication, interrupted");
            return null;
        }

        if (securityInfos == null) {
            LOG.warning("Not executing Chip Authentication, unable to get security infos");
            return null;
        }

        org.jmrtd.lds.ChipAuthenticationInfo chipAuthenticationInfo = PaceInfoLookup.selectPreferredChipAuth(securityInfos, config.getEncryptionPreference(), config.getKeyAgreementPreference());
        if (chipAuthenticationInfo == null) {
            LOG.warning("Not executing Chip Authentication, no chip authentication info found");
            return null;
        }
        // The key id links the chosen chip authentication info to its matching public key info
        // within the same security infos.
        BigInteger keyId = chipAuthenticationInfo.getKeyId();
        org.jmrtd.lds.ChipAuthenticationPublicKeyInfo pubKeyInfo = PaceInfoLookup.findChipAuthPublicKeyInfo(keyId, securityInfos);

        if (pubKeyInfo == null) {
            LOG.warning("Could not get chip authentication public key info corresponding to keyId " + keyId);
            statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, (CAResult) null);
            return null;
        }

        String keyAgreementAlgorithm = chipAuthenticationInfo.getObjectIdentifier();
        String cipherAlgorithm = pubKeyInfo.getObjectIdentifier();
        PublicKey publicKey = pubKeyInfo.getSubjectPublicKey();
        try {
            // The OID of the chip authentication info is used as the key agreement algorithm and
            // the OID of the public key info as the cipher algorithm.
            return service.doEACCA(keyId, keyAgreementAlgorithm, cipherAlgorithm, publicKey);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Exception during chip authentication, continuing", ex);
            handleFailure(ex);
            errorHandler.logError(Level.WARNING, ex);
            statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, (CAResult) null);
            return null;
        }
    }

    /**
     * Returns null when interrupted without recording any verdict; performAccessControl then turns
     * that into a failure.
     */
    private PACEResult performPace(org.jmrtd.AbstractMRTDCardService service, PACEInfo paceInfo, AccessKeySpec accessKey, AccessControlStatusBuilder statusBuilder) {
        if (state.isTerminal()) {
            LOG.info("Not performing PACE, interrupted");
            return null;
        }

        try {
            PACEResult result = service.doPACE(accessKey, paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()));
            // The PACE result is kept in the status builder, where terminal authentication later
            // reads it through getPaceResult.
            statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, accessKey, paceInfo, result);
            return result;
        } catch (Exception pe) {
            // handleFailure runs first so the branch below can tell a lost connection or stop,
            // which makes the state terminal, from a refused key. A refused key leaves the read
            // recoverable so BAC can still be tried.
            handleFailure(pe);
            if (state.isTerminal()) {
                LOG.log(Level.WARNING, "PACE failed with unexpected exception", pe);
                errorHandler.logError(Level.WARNING, pe);
                statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKey, paceInfo, null);
                state = ReadState.FAILED_FATAL;
            } else {
                LOG.log(Level.INFO, "PACE failed with access denied exception", pe);
                errorHandler.logError(Level.FINE, pe);
                statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, accessKey, paceInfo, null);
                synchronized (this) {
                    state = ReadState.markRecoverable(state);
                }
            }
            return null;
        }
    }

    /**
     * The recoverable-failure clear at the start lets the read continue after a recoverable
     * failure in an earlier step. streamLength is the summed total from readDocument and is passed
     * through as the progress padding for every file.
     */
    private void bufferDataGroups(ReaderConfig config, List<Integer> fileIds, int streamLength, Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> inspectedDataGroups, Map<Integer, ValueHolder<Object>> buffer) {
        clearRecoverableFailure();
        for (Integer fileId : fileIds) {
            int tag = fileId;
            /* Now we have the locations of all EFs, read and parse them all. */
            net.sf.scuba.smartcards.CardFileInputStream stream = inspectedDataGroups.get(Integer.valueOf(tag));
            // Each tag is passed on even with no inspected stream; readDataGroup then serves it
            // from the cache or reports a failure for it.
            readDataGroup(config.getDocumentType(), tag, streamLength, config.getReadBufferSize(), stream, buffer);
        }
    }

    /**
     * Example of the guard below: readAllGroups false, PACE enabled, ignoreErrors false passes it;
     * Active Authentication then takes the not-requested branch while EAC-CA goes ahead.
     */
    private void performActiveAndChipAuthentication(ReaderConfig config, Map<Integer, ValueHolder<Object>> dataGroupStatus, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, VerificationResults statusBuilder, CryptoChannel channel, ErrorLogger errorHandler) {
        if (state.isTerminal()) {
            PassportReader.LOG.info("Not executing AA or EAC-CA, interrupted");
            return;
        }
        // Returns without recording any AA or CA status when not all groups are read and PACE is
        // disabled or errors are ignored.
        if (!config.isReadAllGroups() && (!config.isPaceEnabled() || (config.isPaceEnabled() && config.isIgnoreErrors()))) {
            return;
        }

        // The local variable named state below holds the AA configuration and shadows the
        // read-state field inside this block.
        if (config.isReadAllGroups() && statusBuilder.isActiveAuthPresent()) {
            DocumentType type = config.getDocumentType();
            Map dataGroupValues = DocumentUtils.extractDataGroupValues(dataGroupStatus);
            AAConfig state = activeAuthVerifier.createConfig(type, dataGroupValues, securityInfos);
            if (state == null) {
                PassportReader.LOG.info("Not executing AA, could not determined AA configuration");
                statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, (ActiveAuthenticationResult) null);
            } else if (config.isAllowPartialRead() && config.isPaceEnabled() && statusBuilder.isChipAuthPresent() && activeAuthVerifier.isKeySupported(state)) {
                PassportReader.LOG.info("Not executing AA, requires extended length");
                statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, (ActiveAuthenticationResult) null);
            } else {
                // A seed from the config gives a repeatable challenge; otherwise 8 fresh bytes
                // come from the reader's RNG.
                byte[] challenge = config.getSeed();
                if (challenge == null) {
                    challenge = new byte[8];
                    random.nextBytes(challenge);
                }
                performActiveAuthentication(type, passportService, state, challenge, statusBuilder, errorHandler);
            }
        } else {
            PassportReader.LOG.info("Not executing AA, not requested");
            statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, (ActiveAuthenticationResult) null);
        }

        // EAC-CA here runs only with PACE enabled and ignoreErrors false; readDocument runs chip
        // authentication only with PACE enabled and ignoreErrors true, so at most one of the two
        // paths runs per read.
        if (!config.isPaceEnabled() || (config.isPaceEnabled() && config.isIgnoreErrors())) {
            PassportReader.LOG.info("Not performing EAC-CA, not requested");
            return;
        }

        if (!statusBuilder.isChipAuthPresent()) {
            PassportReader.LOG.info("Not performing EAC-CA, not present");
            return;
        }

        // The protocol object uses the passportService field, not a parameter, so it talks to the
        // current read's service.
        ChipAuthenticator eacCaProtocol = new ChipAuthenticator(passportService, new org.jmrtd.protocol.EACCAAPDUSender(passportService), passportService.getWrapper());
        PrivateKey terminalKey = null;
        BlindedCAParameters blindedParams;
        // Without a channel, blinded parameters and the terminal private key are generated locally
        // from the security infos. With a channel, the raw DG14 bytes, null if DG14 was not read,
        // go to channel.encrypt and terminalKey stays null.
        if (channel == null) {
            try {
                ChipAuthenticator.KeyAgreementResult cakp = ChipAuthenticator.keyAgreementFor(securityInfos, config.getEncryptionPreference(), config.getKeyAgreementPreference());
                blindedParams = cakp.getBlindedParameters();
                terminalKey = cakp.getPrivateKey();
            } catch (Exception ex) {
                handleFailure(ex);
                PassportReader.LOG.log(Level.INFO, "EAC-CA has failed, could not generate parameters.", ex);
                errorHandler.logError(Level.WARNING, ex);
                statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, (CAResult) null);
                return;
            }
        } else {
            try {
                ValueHolder<Object> entry14 = dataGroupStatus.get(14);
                byte[] dg14EncodedBytes = entry14 == null ? null : entry14.getBytes();
                blindedParams = channel.encrypt(dg14EncodedBytes);
            } catch (Throwable ex) {
                handleFailure(new Exception(ex));
                PassportReader.LOG.log(Level.INFO, "EAC-CA has failed, exception in callback.", ex);
                errorHandler.logError(Level.WARNING, ex);
                statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, (CAResult) null);
                return;
            }
        }

        // No parameters means the protocol is not run; chip authentication is recorded only as
        // detected.
        if (blindedParams == null) {
            statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, (CAResult) null);
            return;
        }

        try {
            ResponseAPDU sent = eacCaProtocol.sendChipAuthentication(blindedParams);
            // A sent command is stored as not checked: the response is kept in the CAResult for
            // verifyDocument to judge later, not judged here.
            statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(blindedParams.getKeyId(), blindedParams.getEphemeralPublicKey(), terminalKey, blindedParams.getOid(), sent));
        } catch (Exception eacCaFailed) {
            handleFailure(eacCaFailed);
            PassportReader.LOG.log(Level.INFO, "EAC-CA has failed during protocol", eacCaFailed);
            errorHandler.logError(Level.WARNING, eacCaFailed);
            // Even on failure the CAResult keeps the key id, ephemeral key and OID, with a null
            // response.
            statusBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(blindedParams.getKeyId(), blindedParams.getEphemeralPublicKey(), terminalKey, blindedParams.getOid(), null));
        }
    }

    /**
     * Every failure first marks the state recoverable and is escalated to FAILED_FATAL only when
     * the service reports a lost connection. Callers then test isTerminal() to choose their
     * verdict. The lock keeps this update from interleaving with stop().
     */
    private void handleFailure(Exception ex) {
        synchronized (this) {
            state = ReadState.markRecoverable(state);
            if (passportService.isConnectionLost(ex)) {
                state = ReadState.FAILED_FATAL;
            }
        }
    }

    /**
     * The null checks record PRESENT_FAILED without calling handleFailure, so they never change
     * the read state.
     */
    private void performActiveAuthentication(DocumentType type, org.jmrtd.AbstractMRTDCardService engine, AAConfig config, byte[] challenge, VerificationResults statusBuilder, ErrorLogger logger) {
        LOG.info("Execute AA, challenge = " + net.sf.scuba.util.Hex.bytesToHexString(challenge));
        if (config == null) {
            statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, (ActiveAuthenticationResult) null);
            LOG.warning("Cannot execute AA with empty configuration");
            return;
        }
        if (engine == null) {
            statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, (ActiveAuthenticationResult) null);
            LOG.warning("Cannot execute AA with empty service");
            return;
        }
        try {
            // The AA config supplies the public key, digest and signature algorithms; only the
            // chip's response bytes are kept from the result.
            byte[] signedRandom = engine.doAA(config.getPublicKey(),
                    config.getDigestAlgorithm(),
                    config.getSignatureAlgorithm(),
                    challenge).getResponse();
            ActiveAuthenticationResult res = new ActiveAuthenticationResult(config, challenge, signedRandom);
            // Stored as not checked; verifyDocument later receives this result through
            // getActiveAuthResult and judges the signature.
            statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, res);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unexpected exception", ex);
            logger.logError(Level.WARNING, ex);
            // On failure the result still records the config and challenge, with a null response,
            // so the attempt stays visible to verification.
            ActiveAuthenticationResult res = new ActiveAuthenticationResult(config, challenge, null);
            statusBuilder.withActiveAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, res);
            handleFailure(ex);
        }
    }

    /**
     * Passes in the current service and the reader's trust stores, so terminal authentication
     * always uses this read's fields.
     */
    private void performTerminalAuthentication(AccessKeySpec accessKey, EACCAResult caResult, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, AccessControlStatusBuilder statusBuilder) {
        runTerminalAuthentication(passportService, caResult, securityInfos, accessKey, trustStores, statusBuilder);
    }

    /**
     * The key type is checked before the interruption test, so an unsupported key throws even on
     * an interrupted read. The exception leaves performAccessControl and reaches readDocument's
     * outer catch, which marks the read fatal.
     */
    private void performBac(org.jmrtd.AbstractMRTDCardService service, AccessKeySpec accessKey, AccessControlStatusBuilder statusBuilder) {
        if (!(accessKey instanceof org.jmrtd.BACKeySpec) && !(accessKey instanceof MrzAccessKeySpec)) {
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        }
        if (state.isTerminal()) {
            LOG.info("Not performing BAC or BAP, interrupted");
            return;
        }
        try {
            BACResult  bacResult = service.doBAC(accessKey);
            statusBuilder.withBac(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, accessKey, bacResult);
        } catch (Exception ex) {
            handleFailure(ex);
            AccessControlStatus.ReasonCode reasonCode;
            AccessControlStatus.Verdict verdict;
            if (state.isTerminal()) {
                reasonCode = AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE;
                verdict = AccessControlStatus.Verdict.PRESENT_FAILED;
                LOG.log(Level.WARNING, "BAC failed with unexpected exception", ex);
                errorHandler.logError(Level.WARNING, ex);
            } else {
                reasonCode = AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS;
                verdict = AccessControlStatus.Verdict.PRESENT_FAILED;
                LOG.log(Level.INFO, "BAC failed with BAC denied exception", ex);
                errorHandler.logError(Level.FINE, ex);
            }
            statusBuilder.withBac(verdict, reasonCode, accessKey, null);
            // Both failure branches end in FAILED_FATAL and differ only in reason code and log
            // level. clearRecoverableFailure in performAccessControl resets only
            // FAILED_CAN_CONTINUE, so it leaves this state as it is.
            state = ReadState.FAILED_FATAL;
        }
    }

    /**
     * PACE is attempted only when EF.CardAccess yields a PACEInfo and the config's terminal
     * authentication flag is set; otherwise PACE stays at its detected status or is absent.
     */
    private void performAccessControl(org.jmrtd.AbstractMRTDCardService service, AccessKeySpec accessKey, ReaderConfig config, AccessControlStatusBuilder statusBuilder, VerificationResults verificationBuilder) throws net.sf.scuba.smartcards.CardServiceException {
        if (!service.isOpen()) {
            service.open();
        }

        ReaderConfig.AuthenticationPreference pacePreference = config.getProtocolPreference();
        ReaderConfig.KeyAgreementPreference pacePublicKeyPreference = config.getFallbackKeyAgreement();
        PACEInfo paceInfo = null;
        synchronized (this) {
            paceInfo = findPaceInfo(service, pacePreference, pacePublicKeyPreference);
        }
        if (paceInfo != null) {
            // Presence is recorded first as not performed, so a later failure or success
            // overwrites this status.
            statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, accessKey, paceInfo, null);
        }
        if (statusBuilder.isPacePresent() && config.isTerminalAuthEnabled()) {
            callbackStack.push(new TransferStats());
            callback.onAccessKey(AccessControlType.PACE, accessKey);
            try {
                PACEResult paceResult = performPace(service, paceInfo, accessKey, statusBuilder);
                // When performPace returned null without recording a failure, for example because
                // it returned early on an interrupted read, the status is forced to PRESENT_FAILED
                // so it never stays at not performed after an attempt.
                if (!AccessControlStatus.Verdict.PRESENT_FAILED.equals(statusBuilder.getPaceVerdict()) && paceResult == null) {
                    statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKey, paceInfo, null);
                } else if (paceResult != null) {
                    // For Chip Authentication Mapping, EF.CardSecurity is read and checked
                    // together with the CAM result. Any failure there is only logged and changes
                    // neither the state nor the PACE status.
                    if (PACEInfo.MappingType.CAM.equals(paceResult.getMappingType())) {
                        try {
                            ValueHolder<org.jmrtd.lds.CardSecurityFile> cardSecurityHolder = PassportDataReader.readCardSecurity(service, state);
                            org.jmrtd.lds.CardSecurityFile cardSecurity = cardSecurityHolder.getValue();
                            org.jmrtd.protocol.PACECAMResult paceResultCam = (org.jmrtd.protocol.PACECAMResult) paceResult;
                            cardAccessor.verifyAccessProtocol(cardSecurity, paceResultCam, verificationBuilder);
                        } catch (Exception ex) {
                            LOG.log(Level.WARNING, "Failed to verify PACE-CAM, ignoring for now", ex);
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.log(Level.INFO, "PACE failed", ex);
                statusBuilder.withPace(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKey, paceInfo, null);
                handleFailure(ex);
            } finally {
                // The PACE outcome and its transfer summary are reported even when an exception
                // escaped, and the pop keeps the stack balanced.
                TransferStats transferStats = callbackStack.pop();
                transferStats.setInterruptCheck(state);
                ReadResult transferSummary = transferStats.toSummary();
                callback.onAccessResult(AccessControlType.PACE, accessKey, statusBuilder.build(), transferSummary);
            }
        }

        // The interruption check sits inside the try; returning here skips BAC entirely, and
        // readDocument then stops at its own terminal check.
        try {
            if (state.isTerminal()) {
                LOG.info("Not selecting ICAO applet, interrupted");
                return;
            }
            // The flag tells the service whether PACE succeeded before the applet is selected; a
            // selection failure is fatal but is not rethrown.
            service.sendSelectApplet(statusBuilder.isPaceSucceeded());
        } catch (net.sf.scuba.smartcards.CardServiceException ex) {
            state = ReadState.FAILED_FATAL;
            LOG.log(Level.WARNING, "Could not select ICAO applet", ex);
        }

        // BAC is considered only when PACE did not both run and succeed, and isBacRequired agrees;
        // isBacRequired may also record a BAC status on the way.
        if (!(statusBuilder.isPacePresent() && statusBuilder.isPaceSucceeded()) && isBacRequired(service, accessKey, config, statusBuilder)) {
            callbackStack.push(new TransferStats());
            callback.onAccessKey(AccessControlType.BAC, accessKey);
            try {
                performBac(service, accessKey, statusBuilder);
            } finally {
                // Clears a recoverable mark left by isBacRequired's probe before reporting; the
                // fatal state from a failed BAC stays.
                clearRecoverableFailure();
                TransferStats transferStats = callbackStack.pop();
                transferStats.setInterruptCheck(state);
                ReadResult transferSummary = transferStats.toSummary();
                callback.onAccessResult(AccessControlType.BAC, accessKey, statusBuilder.build(), transferSummary);
            }
        }
    }

    /**
     * A failure to read EF.CVCA is only logged; the method then goes on with the fixed fallback
     * reference below.
     */
    private void runTerminalAuthentication(org.jmrtd.AbstractMRTDCardService service, EACCAResult caResult, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, AccessKeySpec accessKey, List<KeyStore> trustStores, AccessControlStatusBuilder statusBuilder) {
        if (state.isTerminal()) {
            LOG.info("Not performing Terminal Authentication, interrupted");
            return;
        }
        org.jmrtd.lds.CVCAFile cvcaFile = null;
        try {
            ValueHolder<?> cvcaHolder = PassportDataReader.readCvca(service, securityInfos);
            cvcaFile = (org.jmrtd.lds.CVCAFile) cvcaHolder.getValue();
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "EAC-TA failed with exception", ex);
            errorHandler.logError(Level.WARNING, ex);
        }

        try {
            List<org.jmrtd.cert.CVCPrincipal> authorityReferences = new ArrayList<>();
            if (cvcaFile != null) {
                org.jmrtd.cert.CVCPrincipal cvcaReference = cvcaFile.getCAReference();
                if (cvcaReference != null) {
                    authorityReferences.add(cvcaReference);
                }
                org.jmrtd.cert.CVCPrincipal oldCvcaReference = cvcaFile.getAltCAReference();
                if (oldCvcaReference != null) {
                    authorityReferences.add(oldCvcaReference);
                }
            }
            if (authorityReferences.isEmpty()) {
                LOG.warning("Performing EAC-TA without having seen EF.CVCA");
                // With no reference from EF.CVCA, a fixed principal is used so terminal
                // authentication is still attempted.
                org.jmrtd.cert.CVCPrincipal cvcaReference = new org.jmrtd.cert.CVCPrincipal("UTTEST00001");
                authorityReferences.add(cvcaReference);
            }
            // References are tried in order, current before alternative. A reference with no
            // credential in the trust stores is skipped, and the first doEACTA that returns ends
            // the loop. An exception from doEACTA leaves the whole loop through the outer catch,
            // so no later reference is tried and no EAC-TA status is recorded.
            for (org.jmrtd.cert.CVCPrincipal cvcaReference : authorityReferences) {
                SigningCredential credential = CvcaCredentialLoader.findCvcaCredentialsInStores(cvcaReference, trustStores);
                if (credential == null) continue;
                PrivateKey privateKey = credential.getPrivateKey();
                Certificate[] authorityChain = credential.getCertificateChain();
                // Each chain certificate is cast to CardVerifiableCertificate; a certificate of
                // another type throws ClassCastException, which the outer catch logs.
                List<org.jmrtd.cert.CardVerifiableCertificate> caReference = new ArrayList<>(authorityChain.length);
                for (Certificate certificate : authorityChain) {
                    org.jmrtd.cert.CardVerifiableCertificate currentReference = (org.jmrtd.cert.CardVerifiableCertificate) certificate;
                    caReference.add(currentReference);
                }
                EACTAResult eacTaResult;
                AccessControlStatus.ReasonCode code;
                AccessControlStatus.Verdict verdict;
                // BAC takes precedence over PACE. With neither succeeded, no attempt is made and
                // no EAC-TA status is recorded. On the BAC path accessKey is cast to org.jmrtd.BACKeySpec
                // for the document number.
                if (statusBuilder.isBacSucceeded()) {
                    String documentNumber = ((org.jmrtd.BACKeySpec) accessKey).getDocumentNumber();
                    eacTaResult = service.doEACTA(cvcaReference, caReference, privateKey, null, caResult, documentNumber);
                    code = AccessControlStatus.ReasonCode.SUCCEEDED;
                    verdict = AccessControlStatus.Verdict.PRESENT_SUCCEEDED;
                } else if (statusBuilder.isPaceSucceeded()) {
                    eacTaResult = service.doEACTA(cvcaReference, caReference, privateKey, null, caResult, statusBuilder.getPaceResult());
                    code = AccessControlStatus.ReasonCode.SUCCEEDED;
                    verdict = AccessControlStatus.Verdict.PRESENT_SUCCEEDED;
                } else {
                    continue;
                }
                statusBuilder.withEacTa(verdict, code, eacTaResult);
                break;
            }
        } catch (Exception err) {
            LOG.log(Level.WARNING, "Exception", err);
            errorHandler.logError(Level.WARNING, err);
        }
    }

    /**
     * Decides whether BAC must run. Checks go in order: disabled chip authentication or successful
     * PACE, then the key check, then the config flag, then a probe. Every false result except the
     * one for org.jmrtd.PACEKeySpec keys also records a BAC status.
     */
    private boolean isBacRequired(org.jmrtd.AbstractMRTDCardService service, AccessKeySpec accessKey, ReaderConfig config, AccessControlStatusBuilder statusBuilder) {
        if (!config.isChipAuthEnabled() || statusBuilder.isPaceSucceeded()) {
            statusBuilder.withBac(AccessControlStatus.Verdict.UNKNOWN, AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL, accessKey, null);
            return false;
        }

        // Example: a PACEKeySpec with key reference 1 goes on to the config flag and the probe,
        // while any other reference returns false at once with no BAC status.
        if (accessKey instanceof org.jmrtd.PACEKeySpec && ((org.jmrtd.PACEKeySpec) accessKey).getKeyReference() != 1) {
            return false;
        }

        if (config.isBacEnabled()) {
            return true;
        }

        /* Check if we have access by reading EF.COM */
        try {
            // Reading a single byte is enough for the probe; success means the file is readable
            // without BAC, so BAC is recorded as not present.
            service.getInputStream((short) 286).read();
            statusBuilder.withBac(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKey, null);
            return false;
        } catch (Exception e) {
            LOG.log(Level.FINE, "Attempt to read EF.COM before BAC failed with (expected) exception", e);
            // A lost connection here marks the read fatal, yet true is still returned; performBac
            // then sees the terminal state and returns without running.
            handleFailure(e);
            statusBuilder.withBac(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, accessKey, null);
            return true;
        }
    }

    /**
     * Reads from inputstream and returns an byte array.
     *
     * @param dataGroup the data group number
     * @param in the inputstream
     * @param sfi whether to read in chunks while reporting progress
     * @param bufferSize allocated buffer size
     * @param streamLength the overall (file) length of the stream
     * @param progress the already read bytes
     * @param padding overall length reported to the progress callback
     * @return a byte array
     */
    private byte[] readStream(int dataGroup, InputStream in, boolean sfi, int bufferSize, int streamLength, int progress, int padding) throws IOException {
        // With sfi false the whole read goes to PassportDataReader with the current state, and
        // bufferSize, streamLength, progress and padding are not used; readDocument's DG14 read
        // takes this path.
        if (sfi == false) {
            return PassportDataReader.readStream(in, state);
        } else {
            byte[] buffer = new byte[bufferSize];
            ByteArrayOutputStream out = new ByteArrayOutputStream(streamLength);
            try {
                if (state.isTerminal()) {
                    return out.toByteArray();
                }
                int bytesRead = 0;
                int overallRead = 0;
                // Example: streamLength 1000 and bufferSize 224, with each read filling the
                // buffer, give progress callbacks at 224, 448, 672, 896 and 1000.
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                    progress += bytesRead;
                    overallRead += bytesRead;
                    callback.onChipInfo(dataGroup, overallRead, streamLength, progress, padding);
                }
                return out.toByteArray();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Created once under the lock, so concurrent callers get one instance.
     */
    private net.sf.scuba.smartcards.APDUListener getCardListener() {
        synchronized (this) {
            if (cardListener != null) {
                return cardListener;
            }
            cardListener = new net.sf.scuba.smartcards.APDUListener() {

                @Override
                public void exchangedAPDU(net.sf.scuba.smartcards.APDUEvent apduEvent) {
                    // Each APDU is recorded into every TransferStats currently on the stack, so
                    // the summary of an outer phase includes all nested phases.
                    for (TransferStats transferStats : callbackStack) {
                        transferStats.record(apduEvent);
                    }
                }
            };
            return cardListener;
        }
    }

    /**
     * The new state comes from ReadState.validateState given the current one, under the same lock
     * as handleFailure and clearRecoverableFailure, so those updates do not overwrite each other.
     */
    public synchronized void stop() {
        state = ReadState.validateState(state);
    }

    /**
     * Takes a recoverable failure back to READING, under the lock of stop() so that a stop is not
     * overwritten.
     */
    private synchronized void clearRecoverableFailure() {
        if (state == ReadState.FAILED_CAN_CONTINUE) {
            state = ReadState.READING;
        }
    }

    /**
     * Read the document using the supplied configuration and access key.
     *
     * @param isoDep the card service that should be used to read the document
     * @param accessKey the access key to use
     * @param config configuration holder object to quickly fetch the variables
     * @param chipAccessOptions options passed on to document verification
     * @param progressListener APDU listener added to the passport service
     * @param cb the callback that receives the read objects and statuses
     * @param terminalConnection the encryption/signing connector
     */
    public void readDocument(net.sf.scuba.smartcards.CardService isoDep, AccessKeySpec accessKey, ReaderConfig config, ChipAccessOptions chipAccessOptions, net.sf.scuba.smartcards.APDUListener progressListener, ReaderCallback cb, CryptoChannel terminalConnection) {

        // A reader runs one read at a time. The state must be INIT, and the outer finally sets it
        // back to INIT, so the same reader can start a new read after one ends by success, failure
        // or stop.
        if (state != ReadState.INIT) {
            String message = "Cannot start a new read while state is " + state;
            throw new IllegalStateException(message);
        }

        if (config == null || chipAccessOptions == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        }

        if (cb == null) {
            throw new IllegalArgumentException("Cannot read when callback not set");
        }

        /* Allow Bouncy Castle to parse ASN.1 integers leniently */
        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

        // The callback is stored in a field so the private helpers can report to it during this
        // read.
        state = ReadState.READING;
        this.callback = cb;
        // A fresh service is built from the card service and config on every read, and both
        // listeners are added to it.
        passportService = PassportDataReader.createService(isoDep, config);

        passportService.addAPDUListener(progressListener);

        // On later reads getCardListener returns the listener built on the first read.
        cardListener = getCardListener();
        passportService.addAPDUListener(cardListener);

        DocumentType type = config.getDocumentType();
        // dg serves both as the readDataGroup cache and as the map handed to onDataGroups and
        // onDocumentComplete; it is keyed by tag in ascending order.
        Map<Integer, ValueHolder<Object>> dg = new TreeMap<>();
        AccessControlStatusBuilder accessControlBuilder = new AccessControlStatusBuilder();
        VerificationResults verificationBuilder = new VerificationResults();

        try {
            /* We are starting the read process, so set callback sentinel */
            callbackStack.push(new TransferStats());
            // The TransferStats pushed just above stays at the bottom of the stack for the whole
            // read and is popped in the outer finally, so its summary covers every APDU of the
            // read.
            cb.onDocumentType(type);
            /*
             * Establish access to the chip: PACE if available, after which
             * BAC/BAP is performed when required.
             */

            performAccessControl(passportService, accessKey, config, accessControlBuilder, verificationBuilder);

            /* If somehow the user interrupted or we have to return with an unrecoverable exception. */
            if (state.isTerminal()) {
                // Returning here still runs the outer finally, which reports onDocumentComplete
                // and resets the state to INIT.
                return;
            }

            ValueHolder<Object> comHolder = null;
            try {
                // A null parsed value is turned into an exception so it is logged and counted as a
                // failure in the same way as a read error; the read then goes on without EF.COM.
                comHolder = PassportDataReader.readCom(type, passportService);
                if (comHolder.getValue() == null) {
                    throw new NullPointerException("Interpreted object was null");
                }
            } catch (Exception ex) {
                handleFailure(ex);
                LOG.log(Level.WARNING, "Unexpected exception reading EF.COM", ex);
                errorHandler.logError(Level.WARNING, ex);
            }

            ValueHolder<org.jmrtd.lds.SODFile> sodHolder = null;
            try {
                sodHolder = PassportDataReader.readSod(type, passportService);
                if (sodHolder.getValue() == null) {
                    throw new NullPointerException("Interpreted object was null");
                }
            } catch (Exception ex) {
                handleFailure(ex);
                LOG.log(Level.WARNING, "Unexpected exception reading EF.SOd", ex);
                errorHandler.logError(Level.WARNING, ex);
            }

            // With no usable EF.SOd, hash, signature and certificate chain results are all marked
            // failed now, and fileIdsFromSod stays empty; the file list below is derived from it.
            List<Integer> fileIdsFromSod = new ArrayList<>();
            if (sodHolder == null || sodHolder.getValue() == null) {
                LOG.warning("Could not interpret EF.SOd");
                verificationBuilder.withHashResults(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, (Map) null);
                verificationBuilder.withDocSignature(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE);
                verificationBuilder.withCertificateChain(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, (List) null);
            } else {
                fileIdsFromSod.addAll(PassportDataReader.sodDataGroupNumbers(sodHolder.getValue()));
            }

            if (state.isTerminal()) {
                return;
            }

            List<Integer> fileIdsFromCom = new ArrayList<>(16);
            if (comHolder == null || comHolder.getValue() == null) {
                LOG.info("Could not interpret EF.COM");
            } else {
                fileIdsFromCom.addAll(PassportDataReader.getDataGroupNumbers(type, comHolder.getValue()));
            }

            // List equality depends on order. Example: EF.COM reporting [1, 2, 14] and EF.SOd
            // reporting [1, 2, 14, 15] only log a warning; the EF.SOd list is the one used below.
            if (!fileIdsFromSod.equals(fileIdsFromCom)) {
                LOG.warning("Datagroup list reported in document index is different from datagroup list reported in security object, document index is reporting "
                        + fileIdsFromCom + ", security object is reporting " + fileIdsFromSod);
            }

            // The EF.SOd list is filtered by the config's file list and then split: the ICAO ids
            // are read in this pass, and the additional ids join them only after terminal
            // authentication.
            List<Integer> fileIds = PassportDataReader.filterByShortTags(type, fileIdsFromSod, config.getFileList());
            List<Integer> icaoFileIds = PassportDataReader.filterIcaoFileIds(type, fileIds);
            List<Integer> additionalFileIds = PassportDataReader.filterAllowedFileIds(type, fileIds);
            List<org.jmrtd.lds.SecurityInfo> secInfos = new ArrayList<>();

            // DG14 is stored first with a null value so its raw bytes stay in dg even when parsing
            // fails; readDataGroup later serves this entry instead of reading DG14 again. An
            // IOException from readStream reaches the outer catch and ends the read as fatal.
            if (icaoFileIds.contains(14)) {
                /* DG14 is read up front, its security infos are needed for chip authentication */
                net.sf.scuba.smartcards.CardFileInputStream stream = PassportDataReader.selectFileIfAllowed(passportService, PassportDataReader.getFileShortId(type, 14), state);
                byte[] inputData = stream == null ? null : readStream(14, stream, false, stream.getLength(), stream.getLength(), 0, stream.getLength());
                if (stream != null) {
                    dg.put(14, new ValueHolder<>(inputData, null));
                }
                if (inputData != null) {
                    try {
                        if (terminalConnection != null) {
                            // The channel's decrypt result is not used; the parse below works on
                            // the unchanged bytes, and an error thrown by the channel is logged
                            // without stopping it.
                            terminalConnection.decrypt(inputData);
                        }
                    } catch (Throwable ex) {
                        LOG.log(Level.WARNING, "Unexpected exception in EAC-CA callback", ex);
                        errorHandler.logError(Level.WARNING, ex);
                    }
                    try {
                        InputStream inputStream = new ByteArrayInputStream(inputData);
                        org.jmrtd.lds.icao.DG14File dg14File = new org.jmrtd.lds.icao.DG14File(inputStream);
                        dg.put(14, new ValueHolder<>(inputData, dg14File));
                        // secInfos are filled only from DG14 and stay empty without it; the same
                        // list is used for access control checks, chip authentication, terminal
                        // authentication and AA.
                        secInfos.addAll(dg14File.getSecurityInfos());
                    } catch (Exception ex) {
                        handleFailure(ex);
                        LOG.log(Level.WARNING, "Unexpected exception reading EF.DG14", ex);
                        errorHandler.logError(Level.WARNING, ex);
                    }
                }
            }

            if (state.isTerminal()) {
                return;
            }
            // This runs before the isEacTaPresent check below, with the EF.SOd list and the DG14
            // security infos.
            activeAuthVerifier.verifyAccessControl(type, fileIdsFromSod, secInfos, accessControlBuilder);

            boolean performChipAuth = config.isPaceEnabled();
            EACCAResult caResult = null;
            // This early chip authentication runs only with PACE enabled and ignoreErrors set; a
            // null result from any cause is recorded as PRESENT_FAILED, and a result is wrapped as
            // not checked.
            if (performChipAuth && config.isIgnoreErrors()) {
                caResult = performChipAuthentication(passportService, config, secInfos, verificationBuilder);
                if (caResult == null) {
                    verificationBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, (CAResult) null);
                } else {
                    verificationBuilder.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(caResult, null, null));
                }
            }

            // Terminal authentication needs an ICAO_MRTD document with EAC-TA present, non-empty
            // trust stores and the passive authentication flag. Only then are the additional ids
            // added, so they are inspected and read after a terminal authentication attempt,
            // whatever its outcome.
            boolean firstRun = DocumentType.ICAO_MRTD.equals(type) && accessControlBuilder.isEacTaPresent();
            if (firstRun && trustStores != null && !trustStores.isEmpty() && config.isPassiveAuthEnabled()) {
                performTerminalAuthentication(accessKey, caResult, secInfos, accessControlBuilder);
                icaoFileIds.addAll(additionalFileIds);
            }

            /* Find which of the files are present on the chip */
            callbackStack.push(new TransferStats());
            // The inspection phase has its own TransferStats, pushed above and popped after
            // verifyChipAuth; the per-tag values are summed into maxPadding, the overall total
            // given to progress callbacks.
            Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> inspectedDataGroups = inspectDataGroups(type, passportService, icaoFileIds);
            Map<Integer, Integer> datagroups = PassportDataReader.toIntValues(inspectedDataGroups);
            int maxPadding = PassportDataReader.sumValues(datagroups);

            // A missing holder becomes null bytes and a null value in the callbacks and in
            // verification.
            byte[] comEncoded = comHolder == null ? null : comHolder.getBytes();
            Object comValue = comHolder == null ? null : comHolder.getValue();
            byte[] sodEncoded = sodHolder == null ? null : sodHolder.getBytes();
            org.jmrtd.lds.SODFile sodValue = sodHolder == null ? null : sodHolder.getValue();

            // Chip authentication presence is judged from the EF.SOd list, the tags actually
            // selected on the chip and the DG14 security infos.
            activeAuthVerifier.verifyChipAuth(type, fileIdsFromSod, inspectedDataGroups.keySet(), secInfos, verificationBuilder);

            TransferStats transferStats = callbackStack.pop();
            transferStats.setInterruptCheck(state);
            ReadResult datagroupInspection = transferStats.toSummary();

            /* We are starting the download, so set callback sentinel */
            callbackStack.push(new TransferStats());
            // Listeners receive the access control and verification statuses as built so far,
            // before any data group is buffered.
            cb.onDocumentRead(fileIdsFromSod, datagroups, maxPadding, comEncoded, comValue, sodEncoded, sodValue, accessControlBuilder.build(), verificationBuilder.buildStatus(), datagroupInspection);

            try {
                bufferDataGroups(config, icaoFileIds, maxPadding, inspectedDataGroups, dg);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Unexpected exception during buffering", ex);
                errorHandler.logError(Level.WARNING, ex);
                state = ReadState.FAILED_FATAL;
            } finally {
                clearRecoverableFailure();
                transferStats = callbackStack.pop();
                transferStats.setInterruptCheck(state);
                datagroupInspection = transferStats.toSummary();
                cb.onDataGroups(dg, datagroupInspection);
            }

            /* Only after all data is downloaded we do AA/CA */
            callbackStack.push(new TransferStats());
            // Starts the authentication and verification phase; its TransferStats is popped in the
            // finally below.
            cb.onStart();
            try {
                performActiveAndChipAuthentication(config, dg, secInfos, verificationBuilder, terminalConnection, errorHandler);

                ActiveAuthenticationResult aaResult = verificationBuilder.getActiveAuthResult();
                CAResult caResultNew = verificationBuilder.getChipAuthResult();
                DocumentVerifier verifier = cardAccessor;
                Map hashFileValues = DocumentUtils.extractDataGroupValues(dg);
                // Active and chip authentication results come from
                // performActiveAndChipAuthentication, or the early chip authentication result
                // recorded in readDocument; verifyDocument judges them together with EF.COM, the
                // data groups and EF.SOd.
                VerificationStatus verification = verifier.verifyDocument(type, chipAccessOptions, comValue, hashFileValues, sodValue, aaResult, caResultNew);

                /* The status returned by the verifier replaces the one built so far */
                verificationBuilder = new VerificationResults(verification);
            } catch (Exception ex) {
                // After an exception verificationBuilder still holds the statuses built before
                // verification, and onVerification reports those.
                LOG.log(Level.WARNING, "Unexpected exception during verification", ex);
                errorHandler.logError(Level.WARNING, ex);
                state = ReadState.FAILED_FATAL;
            } finally {
                clearRecoverableFailure();
                TransferStats stats = callbackStack.pop();
                stats.setInterruptCheck(state);
                ReadResult timings = stats.toSummary();
                cb.onVerification(verificationBuilder.buildStatus(), timings);
            }

        } catch (Exception ex) {
            state = ReadState.FAILED_FATAL;
            LOG.log(Level.WARNING, "Unexpected exception", ex);
            errorHandler.logError(Level.WARNING, ex);
        } finally {
            // Runs on every exit from the main try, including the early returns; the sentinel from
            // the start of the read is popped, onDocumentComplete gets dg and the final statuses,
            // and the state goes back to INIT for the next read.
            AccessControlStatus accessStatus = accessControlBuilder.build();
            VerificationStatus verificationStatus = verificationBuilder.buildStatus();
            TransferStats transferStats = callbackStack.pop();
            transferStats.setInterruptCheck(state);
            ReadResult final_timings = transferStats.toSummary();
            cb.onDocumentComplete(type, dg, accessStatus, verificationStatus, final_timings);
            state = ReadState.INIT;
        }
    }
}
