/*
 * Reads an identity document over an NFC IsoDep link as an Android AsyncTask and reports progress
 * and results to a ReadingCallback. onPreExecute creates the content builder that matches the
 * configured document type. doInBackground then calls readPassport, which builds the reader
 * settings and hands control to PassportReader with this task as its ReaderCallback. The reader
 * then calls back through onDocumentType, onAccessResult, onDataGroup, onDocumentRead,
 * onDataGroups, onVerification and onDocumentComplete. Each callback updates the session, the
 * optional NFCSession, the per-group timing maps and the remote logger. Each one catches any
 * Throwable from the ReadingCallback it forwards to, so a failing listener cannot end the read.
 */
package nl.galtatia.nfcjmrtd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import androidx.annotation.Keep;

import app.convert.ReadStage;
import app.convert.SessionLogger;
import app.document.DataGroup1;
import app.document.DataGroup11;
import app.document.DataGroup12;
import app.document.DataGroup5;
import app.document.DocumentInfo;
import app.document.LDSFile;
import app.verification.ChipAccessOptions;
import app.verification.ChipAccessOptionsBuilder;
import app.verification.EdlContentBuilder;
import app.verification.DocumentContentInterpreter;
import app.verification.DocumentUtils;
import app.verification.DocumentVerifier;
import app.verification.ErrorLogger;
import app.verification.JmrtdSecurityProvider;
import app.verification.PassportReader;
import app.verification.ReadResult;
import app.verification.ReadState;
import app.verification.ReaderCallback;
import app.verification.ReaderConfig;
import app.verification.ReaderConfigBuilder;
import app.verification.ValueHolder;
import app.verification.VerifierFactory;

import java.lang.ref.WeakReference;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.util.Cancellable;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;

@SuppressLint("DefaultLocale")
class ReadingTask extends AsyncTask implements ReaderCallback, Cancellable {

    /**
     * All local diagnostics from this task, including the ErrorLogger built in the constructor, go
     * to this named logger.
     */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.nfcjmrtd");
    /**
     * These static counters are shared by every ReadingTask. updateChipStatus resets sessionCount
     * and sessionStartMillis to zero after a successful read. It uses sessionStartMillis as the
     * base for the recorded find time.
     */
    static int sessionCount = 0;
    static int lastKeySpecHash = 0;
    static long sessionStartMillis = 0L;

    @Keep
    private static net.sf.scuba.smartcards.APDUListener apduListener = null;

    /**
     * Built once in the constructor from the configured key store, then wrapped by each
     * PassportReader that readPassport creates.
     */
    private DocumentVerifier cardReader;
    private ReadingCallback callback;
    private Runnable onFinished;
    private ReadingConfig config;

    private final ReadIDSession session;
    /**
     * Taken from the session at construction and may be null, so every use below is guarded by a
     * null check.
     */
    private final NFCSession nfcSession;
    /**
     * Set in onDocumentRead. onDataGroups and onDocumentComplete later pass it to the callback, so
     * it is null if those run first.
     */
    private byte[] sodData;
    /**
     * A weak reference, so a running task does not keep the Context alive. get() may return null,
     * and that value is passed on to RemoteLogger.getInstance.
     */
    private WeakReference<Context> contextRef;
    private ErrorLogger errorHandler;
    private PassportReader documentReader;
    /**
     * Set by onDocumentType. onDataGroup switches on it, so a data group that arrives before the
     * type is known would throw a NullPointerException.
     */
    private DocumentType documentType;
    private byte[] terminalData;
    private AccessKeySpec accessKey;
    private long documentStartMillis;
    /**
     * Set at the end of onAccessResult. onDocumentRead uses it as the start time when it logs the
     * COM and SOD files.
     */
    private long accessControlEndMillis;
    /**
     * All three maps are keyed by data-group number and cleared in onDocumentType. As TreeMaps,
     * they let logDataGroups walk the groups in ascending order, for example DG1, DG2, DG11.
     */
    private final Map<Integer, Long> dgStartMillis = new TreeMap<>();
    private final Map<Integer, Long> dgEndMillis = new TreeMap<>();
    private final Map<Integer, Object> dgObjects = new TreeMap<>();
    /**
     * Only one of these two builders is created, in onPreExecute, to match the configured document
     * type. The other stays null.
     */
    private EdlContentBuilder edlContentBuilder = null;
    private DocumentContentInterpreter icaoContentBuilder = null;

    ReadingTask(Context context, final ReadIDSession session, ReadingConfig config, AccessKeySpec accessKey,
                ReadingCallback callback, byte[] terminalData, Runnable onFinished) {

        // Adds the JMRTD provider to java.security.Security for the process, separately from the
        // temporary install just below.
        Security.addProvider(new JmrtdSecurityProvider());
        contextRef = new WeakReference<>(context);
        // Sends reader and verifier exceptions both to the remote session logger and to the local
        // logger.
        errorHandler = new ErrorLogger() {
            @Override
            public void logError(Level level, Throwable t) {
                RemoteLogger.getInstance(contextRef.get(), session).logThrowable(level, t);
                LOGGER.log(level, "Exception in reader or verifier", t);
            }
        };
        this.session = session;
        nfcSession = session.getNFCSession();
        this.config = config;

        // Installs the JMRTD providers only while the verifier is built. The finally block puts
        // back the saved provider set even when verifier creation throws.
        Provider[] savedJmrtdProviders = JmrtdSecurityProvider.installAndGetProviders();
        try {
            VerifierFactory verifierFactory = new VerifierFactory();
            cardReader = verifierFactory.createVerifierFromKeyStore(config.getKeyStore(), errorHandler);
        } finally {
            JmrtdSecurityProvider.replaceGlobalProviders(savedJmrtdProviders);
        }
        this.terminalData = terminalData;
        this.accessKey = accessKey;
        this.callback = callback;
        this.onFinished = onFinished;
    }

    /**
     * Casts the decoded group to the type expected for its ICAO number. A mismatched object throws
     * ClassCastException, which leaves onDataGroup after its finally block has still run the
     * callback. DG14 and DG15 are accepted without changing the builder and without a warning.
     */
    private void setIcaoDataGroup(int number, Object dg) {
        switch (number) {
            case 1:
                DG1File dg1 = (DG1File) dg;
                icaoContentBuilder.setDg1File(dg1);
                break;

            case 2:
                DG2File dg2 = (DG2File) dg;
                icaoContentBuilder.setDg2File(dg2);
                break;

            case 7:
                org.jmrtd.lds.icao.DG7File dg7 = (org.jmrtd.lds.icao.DG7File) dg;
                icaoContentBuilder.setDg7File(dg7);
                break;

            case 11:
                org.jmrtd.lds.icao.DG11File dg11 = (org.jmrtd.lds.icao.DG11File) dg;
                icaoContentBuilder.setDg11File(dg11);
                break;

            case 12:
                org.jmrtd.lds.icao.DG12File dg12 = (org.jmrtd.lds.icao.DG12File) dg;
                icaoContentBuilder.setDg12File(dg12);
                break;

            case 14:
                break;

            case 15:
                break;

            default:
                LOGGER.warning(String.format("Not interpreting DG%d: %s", number, dg != null ? dg.toString() : null));
                break;
        }

        // Rebuilds the content after every group, including unknown ones, so the session always
        // reflects all groups read so far.
        session.setDocumentContent(icaoContentBuilder.build());
    }

    /**
     * onFinished runs before the chip status and the logger are updated.
     */
    private void notifyFinished(final ReadState state) {
        onFinished.run();
        updateChipStatus(state);
    }

    /**
     * Logs each decoded group with its start and end times. The raw bytes come from the given map,
     * keyed by the same group number.
     */
    private void logDataGroups(Map<Integer, byte[]> dataGroups) {
        SessionLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        for (int dg : dgObjects.keySet()) {
            Object obj = dgObjects.get(dg);

            Long start = dgStartMillis.get(dg);
            Long end = dgEndMillis.get(dg);
            // If either timestamp is missing, both are logged as 0 rather than as a half-known
            // interval.
            if (start == null || end == null) {
                start = (long) 0;
                end = (long) 0;
            }
            // The specific types are tested before the generic org.jmrtd.lds.DataGroup branch.
            // DG1File and DG11File also extend DataGroup in JMRTD, so a different order would send
            // them to recordDataGroup instead.
            if (obj instanceof DG1File) {
                String mrz = session.getOCRSession() != null ? session.getOCRSession().getMRZ() : null;
                logger.recordDg1((DG1File) obj, start, end, mrz);
            } else if (obj instanceof org.jmrtd.lds.icao.DG11File) {
                // Passes the DG1 entry along with DG11. It is null when DG1 was not read in this
                // document.
                logger.recordDg11((org.jmrtd.lds.icao.DG11File) obj, start, end, (DG1File) dgObjects.get(1));
            } else if (obj instanceof DataGroup12) {
                String mrz = session.getOCRSession() != null ? session.getOCRSession().getMRZ() : null;
                logger.recordFile((DataGroup12) obj, mrz, start, end);
            } else if (obj instanceof org.jmrtd.lds.DataGroup) {
                byte[] data = dataGroups.get(dg);
                logger.recordDataGroup((org.jmrtd.lds.DataGroup) obj, start, end, data);
            } else if (obj instanceof LDSFile) {
                byte[] data = dataGroups.get(dg);
                logger.recordEdlFile((LDSFile) obj, start, end, data);
            } else {
                LOGGER.log(Level.WARNING, "Could not log DG" + dg);
            }
        }
    }

    /**
     * Maps eDL group numbers to builder sources. DG6 is cast to JMRTD's DG2File. Any other number
     * is only logged, but the content is still rebuilt afterwards.
     */
    private void setEdlDataGroup(int number, Object dg) {
        switch (number) {
            case 1:
                DataGroup1 dataGroup1 = (DataGroup1) dg;
                edlContentBuilder.setDg1Source(dataGroup1);
                break;

            case 5:
                DataGroup5 dataGroup5 = (DataGroup5) dg;
                edlContentBuilder.setDg5Source(dataGroup5);
                break;

            case 6:
                DG2File dataGroup6 = (DG2File) dg;
                edlContentBuilder.setDg6Source(dataGroup6);
                break;

            case 11:
                DataGroup11 dataGroup11 = (DataGroup11) dg;
                edlContentBuilder.setDg11Source(dataGroup11);
                break;

            case 12:
                DataGroup12 dataGroup12 = (DataGroup12) dg;
                edlContentBuilder.setDg12Source(dataGroup12);
                break;

            default:
                LOGGER.warning(String.format("Not interpreting DG%d: %s", number, dg != null ? dg.toString() : null));
                break;
        }

        session.setDocumentContent(edlContentBuilder.build());
    }

    private void updateChipStatus(ReadState state) {
        // Only READING counts as success. For example, FAILED_FATAL marks the chip as unread,
        // skips the read time and keeps the static counters.
        boolean success = state == ReadState.READING;
        SessionLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        logger.setChipRead(success);
        logger.recordFindTime(documentStartMillis - sessionStartMillis);
        if (success) {
            logger.recordReadTime(System.currentTimeMillis() - documentStartMillis);
            sessionCount = 0;
            sessionStartMillis = 0L;
        }
        // Creates the session's Chip on first use, then stamps it with the current time and the
        // result.
        Chip chipStatus = session.getChip();
        if (chipStatus == null) {
            chipStatus = new Chip();
            session.setChip(chipStatus);
        }
        chipStatus.setTimestamp(System.currentTimeMillis());
        chipStatus.setChipRead(success);
    }

    /**
     * Uses only params[0]. An empty array throws, which the catch below turns into FAILED_FATAL.
     */
    protected Void readPassport(IsoDep... params) {
        Provider[] savedJmrtdProviders = null;
        try {
            IsoDep isoDep = params[0];
            // The saved providers stay null if installation throws, so the finally block restores
            // them only when they were actually replaced.
            savedJmrtdProviders = JmrtdSecurityProvider.installAndGetProviders();

            // Raises the priority of the worker thread for the duration of the NFC exchange.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            net.sf.scuba.smartcards.CardService cardService = net.sf.scuba.smartcards.CardService.getInstance(isoDep);

            // Without a card service the read cannot start, so the task finishes at once with
            // FAILED_FATAL.
            if (cardService == null) {
                LOGGER.severe("Could not build service from IsoDep");
                notifyFinished(ReadState.FAILED_FATAL);
            } else {
                ReaderConfigBuilder builder = new ReaderConfigBuilder();
                builder.withDocumentType(config.getDocumentType());
                builder.withTerminalAuthEnabled(config.isPaceEnabled());
                builder.withBacEnabled(config.isBacByDefaultEnabled());
                builder.withFileList(config.getAllowedFids());
                builder.withReadAllGroups(config.isAaEnabled());
                builder.withSeed(terminalData);
                builder.withPaceEnabled(config.isEacCaEnabled());
                builder.withIgnoreErrors(false);
                builder.withFullReadEnabled(false);

                // Extended-length APDUs allow 65,536 bytes (0x10000) per transceive, otherwise 256 bytes.
                builder.withMaxTransceiveLength(config.isExtendedLengthApduEnabled()
                        ? PassportService.EXTENDED_MAX_TRANCEIVE_LENGTH
                        : PassportService.NORMAL_MAX_TRANCEIVE_LENGTH);
                // Without extended-length APDUs the block size is fixed at 224. With them it comes
                // from getMaxBufferBlockSize.
                builder.withMaxBlockSize(config.isExtendedLengthApduEnabled()
                        ? config.getMaxBufferBlockSize()
                        : 224);

                ReaderConfig readerConfig = builder.build();

                ChipAccessOptionsBuilder chipAccessOptionsBuilder = new ChipAccessOptionsBuilder();
                chipAccessOptionsBuilder.withBac(config.isDscsEnabled());
                chipAccessOptionsBuilder.withEacTa(config.isAaEnabled());
                chipAccessOptionsBuilder.withPace(config.isEacCaEnabled());
                ChipAccessOptions chipAccessOptions = chipAccessOptionsBuilder.build();

                // Kept in a field so that cancel can stop it. readDocument runs on this worker
                // thread and calls back into this task.
                documentReader = new PassportReader(cardReader, errorHandler);
                documentReader.readDocument(cardService, accessKey, readerConfig, chipAccessOptions, apduListener, this,
                        config.getApduLogger());
            }
        } catch (Exception t) {
            // Any Exception raised while setting up or reading is logged both locally and remotely
            // as SEVERE, then ends the task as FAILED_FATAL.
            LOGGER.log(Level.WARNING, "Exception in reading task", t);
            RemoteLogger.getInstance(contextRef.get(), session).logThrowable(Level.SEVERE, t);
            notifyFinished(ReadState.FAILED_FATAL);
        } finally {
            if (savedJmrtdProviders != null) {
                JmrtdSecurityProvider.replaceGlobalProviders(savedJmrtdProviders);
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        try {
            // Forwards the start of the read. Errors from the callback are logged and otherwise
            // ignored.
            callback.onReadingStarted(session);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onVerificationStart callback", error);
        }
    }

    @Override
    public void onFileRead(int dataGroup) {
        // Records when this group's read started. logDataGroups pairs it with the end time that
        // onDataGroup records.
        dgStartMillis.put(dataGroup, System.currentTimeMillis());

        try {
            callback.onProgress(session, dataGroup);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onDGStart callback", error);
        }
    }

    @Override
    public void onChipInfo(int current, int total, int fileId, int fileCurrent, int fileTotal) {
        try {
            callback.onProgressUpdate(session, current, total, fileId, fileCurrent, fileTotal);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception in onDGProgress callback", t);
        }
    }

    @Override
    public void onDataGroup(int dataGroup,
                            Object dg,
                            byte[] encoded,
                            ReadResult result) {
        ReadState state = result.getState();
        try {
            // The end time and the decoded object are stored before any interpretation, so the
            // group is still logged later even if its interpretation throws.
            dgEndMillis.put(dataGroup, System.currentTimeMillis());
            dgObjects.put(dataGroup, dg);
            if (nfcSession != null) {
                // For a failed group, the failure is reported to the NFC session before the group
                // is marked finished with its encoded bytes.
                if (state != ReadState.READING) {
                    nfcSession.onDGFailed(dataGroup);
                }
                nfcSession.onDGFinished(dataGroup, encoded);
            }

            // Only ICAO_MRTD and EU_EDL are interpreted. Any other type leaves the content
            // unchanged.
            switch (documentType) {
                case ICAO_MRTD:
                    setIcaoDataGroup(dataGroup, dg);
                    break;

                case EU_EDL:
                    setEdlDataGroup(dataGroup, dg);
            }

            ConsolidatedIdentityData consolidatedPersonalData = session.getConsolidatedIdentityData();
            // Creates the consolidated data on first use, so contributeTo always receives a
            // non-null target.
            if (consolidatedPersonalData == null) {
                consolidatedPersonalData = new ConsolidatedIdentityData();
                session.setConsolidatedIdentityData(consolidatedPersonalData);
            }
            ConsolidatedDocumentContentContributor.contributeTo(consolidatedPersonalData, session);
        } finally {
            // The response callback always runs, even if interpretation threw. A null session type
            // is treated as STANDARD, and LIGHT sessions receive no encoded bytes.
            try {
                SessionType sessionType = session.getSessionType();
                switch (sessionType == null ? SessionType.STANDARD : sessionType) {
                    case LIGHT:
                        callback.onResponse(session, dataGroup, null, state);
                        break;

                    default:
                        callback.onResponse(session, dataGroup, encoded, state);
                        break;
                }
            } catch (Throwable error) {
                LOGGER.log(Level.SEVERE, "Exception in onDGFinished callback", error);
            }
        }
    }

    @Override
    public void onDocumentRead(List<Integer> dgNumbers,
                               Map<Integer, Integer> dgLengths,
                               int length,
                               byte[] comEncoded, Object com,
                               byte[] sodEncoded, Object sod,
                               AccessControlStatus accessControlStatus,
                               VerificationStatus verificationStatus,
                               ReadResult result) {
        // LIGHT sessions get the lengths and statuses but not the COM and SOD files. The logging
        // below still uses the full files.
        try {
            SessionType sessionType = session.getSessionType();
            switch (sessionType == null ? SessionType.STANDARD : sessionType) {
                case LIGHT:
                    callback.onDocumentRead(
                            session,
                            dgLengths,
                            length,
                            null, // COM
                            null,
                            null, // SOD
                            null,
                            accessControlStatus,
                            verificationStatus);
                    break;

                default:
                    callback.onDocumentRead(
                            session,
                            dgLengths,
                            length,
                            comEncoded, com,
                            sodEncoded, sod,
                            accessControlStatus,
                            verificationStatus);
                    break;
            }
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onLDSStart callback", error);
        }

        SessionLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        if (nfcSession != null) {
            // A BAC finding is reported as ICAO or eDL by document type. For example, an EU_EDL
            // with BAC present gives false and then true.
            boolean isIcaoMrtdPresent = documentType == DocumentType.ICAO_MRTD && accessControlStatus.isBACPresent();
            boolean isEdlPresent = documentType == DocumentType.EU_EDL && accessControlStatus.isBACPresent();

            nfcSession.onFeaturesDiscovered(
                    verificationStatus.isAAPresent(),
                    isIcaoMrtdPresent,
                    isEdlPresent,
                    verificationStatus.isEACCAPresent(),
                    accessControlStatus.isPACEPresent());
            nfcSession.setVerificationStatus(verificationStatus);
        }
        // The COM file is routed by its runtime type: JMRTD's COMFile goes to the ICAO builder,
        // DocumentInfo to the eDL builder. Each is logged with the interval from the end of access
        // control to now.
        if (com instanceof org.jmrtd.lds.icao.COMFile) {
            org.jmrtd.lds.icao.COMFile comFile = (org.jmrtd.lds.icao.COMFile) com;
            logger.recordDataGroup(comFile, accessControlEndMillis, System.currentTimeMillis());
            icaoContentBuilder.setComFile(comFile);
            LOGGER.info("Handle COM for ICAO case");
        } else if (com instanceof DocumentInfo) {
            DocumentInfo comFile = (DocumentInfo) com;
            logger.recordEdlFile(comFile, accessControlEndMillis, System.currentTimeMillis());
            edlContentBuilder.setLdsInfoSource(comFile);
            LOGGER.info("Handle COM for eDL case");
        }

        logger.recordDataGroup((org.jmrtd.lds.SODFile) sod, accessControlEndMillis, System.currentTimeMillis(), sodEncoded);
        // Stored for the later onDataGroups and onDocumentComplete callbacks.
        sodData = sodEncoded;
        if (nfcSession != null) {
            nfcSession.onSODFinished(sodEncoded, comEncoded);
        }
    }

    /**
     * Hands the raw data groups to the callback once authentication is done. LIGHT sessions
     * receive null for both the SOD and the groups.
     */
    @Override
    public void onDataGroups(Map<Integer, ValueHolder<Object>> dataGroups, ReadResult result) {
        final Map rawDataGroups = DocumentUtils.extractDataGroupValues(dataGroups);
        try {
            SessionType sessionType = session.getSessionType();
            switch (sessionType == null ? SessionType.STANDARD : sessionType) {
                case LIGHT:
                    callback.onAuthenticationDone(session, (byte[]) null, null, result.getState());
                    break;

                default:
                    callback.onAuthenticationDone(session, sodData, rawDataGroups, result.getState());
                    break;
            }

            // Records the statistics for the buffering stage. The long counters are cast to int,
            // which wraps values above Integer.MAX_VALUE.
            RemoteLogger.getInstance(contextRef.get(), session).configure(
                    ReadStage.LDS_BUFFERING,
                    result.getApduCount(),
                    (int) result.getReceivedBytes(),
                    (int) result.getSentBytes(),
                    (int) result.getDuration(),
                    result.getMaxCommandLength(),
                    result.getMaxResponseLength(),
                    result.getState().toString()
            );
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onLDSFinished callback", error);
        }

        // Runs outside the try block, so the groups are logged even if the callback threw.
        logDataGroups(rawDataGroups);
    }

    @Override
    public void onAccessKey(AccessControlType type, KeySpec keySpec) {
        try {
            callback.onAccessKeyUsed(session, keySpec);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onAccessControlStart callback", error);
        }
    }

    /**
     * Logs and records the access-control outcome. For any state other than READING, the NFC
     * session is told that BAC failed before the status is stored.
     */
    @Override
    public void onAccessResult(AccessControlType type,
                               KeySpec keySpec,
                               AccessControlStatus status,
                               ReadResult result) {
        ReadState state = result.getState();

        RemoteLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        logger.recordAccessControl(status, System.currentTimeMillis());
        logger.configure(ReadStage.ACCESS_CONTROL,
                result.getApduCount(),
                (int) result.getReceivedBytes(),
                (int) result.getSentBytes(),
                (int) result.getDuration(),
                result.getMaxCommandLength(),
                result.getMaxResponseLength(),
                state.toString());
        if (state != ReadState.READING && nfcSession != null) {
            nfcSession.onBACFailed();
        }
        if (nfcSession != null) {
            nfcSession.setAccessControlStatus(status);
        }
        try {
            callback.onAccessControlResult(session, keySpec, status, state);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onAccessControlFinished callback", error);
        }

        // Taken after the callback returns. It marks the start of the COM and SOD intervals that
        // onDocumentRead logs.
        accessControlEndMillis = System.currentTimeMillis();
    }

    /**
     * Starts a new document. It sets the type that onDataGroup needs and clears the per-group maps
     * and the start time, so data from an earlier document on the same task is not mixed in.
     */
    @Override
    public void onDocumentType(DocumentType documentType) {
        this.documentType = documentType;
        if (nfcSession != null) {
            nfcSession.onDocumentStart(documentType);
        }
        documentStartMillis = System.currentTimeMillis();
        dgStartMillis.clear();
        dgEndMillis.clear();
        dgObjects.clear();

        try {
            RemoteLogger.getInstance(contextRef.get(), session).recordTagFound();
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in  ReadID Analytics logging in onDocumentStart callback", error);
        }

        try {
            callback.onDocumentTypeDetected(session, documentType);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onDocumentStart callback", error);
        }
    }

    /**
     * notifyFinished runs before the final callback, so onFinished and the chip status are updated
     * first. A FAILED_FATAL state is also recorded as a lost tag.
     */
    @Override
    public void onDocumentComplete(DocumentType documentType,
                                   Map<Integer, ValueHolder<Object>> dataGroups,
                                   AccessControlStatus accessControlStatus,
                                   VerificationStatus verificationStatus,
                                   ReadResult result) {
        final Map rawDataGroups = DocumentUtils.extractDataGroupValues(dataGroups);
        ReadState state = result.getState();
        notifyFinished(state);
        try {
            callback.onVerificationDone(session, sodData, rawDataGroups, state);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception in onDocumentFinished callback", t);
        }

        SessionLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        logger.configure(ReadStage.DOCUMENT,
                result.getApduCount(),
                (int) result.getReceivedBytes(),
                (int) result.getSentBytes(),
                (int) result.getDuration(),
                result.getMaxCommandLength(),
                result.getMaxResponseLength(),
                state.toString()
        );

        if (ReadState.FAILED_FATAL.equals(state)) {
            logger.recordTagLost();
        }
    }

    /**
     * LIGHT sessions do not store the verification status here. onDocumentRead still stores it
     * whenever an NFC session exists.
     */
    @Override
    public void onVerification(VerificationStatus verificationStatus, ReadResult result) {
        if (nfcSession != null) {
            SessionType sessionType = session.getSessionType();
            if (sessionType != SessionType.LIGHT) {
                nfcSession.setVerificationStatus(verificationStatus);
            }
        }
        try {
            // The verification state is always forwarded through onError, whatever that state is.
            callback.onError(session, result.getState());
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Exception in onVerificationFinished callback", error);
        }

        RemoteLogger logger = RemoteLogger.getInstance(contextRef.get(), session);
        logger.recordVerification(verificationStatus, System.currentTimeMillis());
        logger.configure(ReadStage.VERIFICATION,
                result.getApduCount(),
                (int) result.getReceivedBytes(),
                (int) result.getSentBytes(),
                (int) result.getDuration(),
                result.getMaxCommandLength(),
                result.getMaxResponseLength(),
                result.getState().toString()
        );
    }

    @Override
    public void cancel() {
        // Stops the reader first, then cancels the AsyncTask with interruption allowed.
        if (documentReader != null) {
            documentReader.stop();
        }
        super.cancel(true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The raw AsyncTask hands the IsoDep over in an Object[], so the elements are copied into
        // an IsoDep[].
        return readPassport(Arrays.copyOf(objects, objects.length, IsoDep[].class));
    }

    @Override
    protected void onPreExecute() {
        DocumentType docType = config.getDocumentType();
        LOGGER.info("DocumentType = " + docType);
        if (docType == null) {
            throw new IllegalStateException("Document type is null");
        }
        switch (docType) {
            case ICAO_MRTD:
                icaoContentBuilder = new DocumentContentInterpreter();
                break;

            case EU_EDL:
                edlContentBuilder = new EdlContentBuilder();
                break;

            default:
                throw new IllegalStateException("Unsupported document type: " + docType);
        }
    }
}
