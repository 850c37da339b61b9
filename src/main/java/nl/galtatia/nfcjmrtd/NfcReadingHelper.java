/*
 * Starts NFC reader mode for an activity. When an ISO-DEP tag appears, it hands the tag to a
 * single-threaded background reading task along with the access key, configuration, callback and
 * session. Along the way it records device, library, configuration and tag details twice: once
 * into the session model and once into the remote session logger. readDocument is the entry point
 * and returns a Cancellable. Before a tag is seen, cancelling stops reader mode; once a task has
 * started, cancelling is forwarded to that task. State shared across calls includes the executor,
 * the decoder registration flag, and the key hash and start time held on ReadingTask.
 */
package nl.galtatia.nfcjmrtd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import app.convert.SessionLogger;
import app.verification.BlindedCAParameters;
import app.verification.CryptoChannel;
import app.api.model.DhKeyData;
import app.api.model.RequestSettings;
import app.api.codec.BinaryDataSource;
import app.api.codec.SecureChannelCodec;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.logging.data.Chip2;
import nl.galtatia.logging.data.DeviceInfo2;
import nl.galtatia.logging.data.Library;
import nl.galtatia.logging.data.MRTDConfiguration2;
import nl.galtatia.logging.data.NfcLog;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.util.Cancellable;
import nl.galtatia.nfcjmrtd.image.ImageDecoder;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;

/**
 * Helper class for reading documents using an {@link android.app.Activity}.
 */
public class NfcReadingHelper {

    /**
     * Shared by name across the process. startReadingTask switches its level between OFF and ALL
     * from the debug flag, so the most recently started reading decides logging for everyone.
     */
    private static final Logger logger = Logger.getLogger("nl.galtatia");
    /**
     * Read and written only under decoderLock, so the image decoder is added to Image at most once
     * per process, even if several readings start at the same time.
     */
    private static boolean decodersRegistered = false;
    private static final Object decoderLock = new Object();
    // Single-threaded, so only one reading task runs at a time.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns null for null and String.valueOf otherwise, so absent values stay absent in the
     * logged configuration instead of becoming the text "null".
     */
    static String toStringOrNull(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    /**
     * Reader-mode callback and cancel handle for one readDocument call. Both entry points are
     * synchronized on this object, so a cancel cannot slip in between a tag being accepted and
     * delegate being assigned.
     */
    private static class ReaderModeSession implements NfcAdapter.ReaderCallback, Cancellable {
        /**
         * Set once a tag arrives. From then on, turning reader mode off is left to the completion
         * runnable rather than to cancel.
         */
        boolean tagDiscovered = false;
        final NfcAdapter nfcAdapter;
        /**
         * Weak so that a pending reader-mode session does not keep a finished activity in memory;
         * once the activity is collected, arriving tags are ignored.
         */
        final WeakReference<Activity> activityRef;
        final ReadingConfig config;
        final AccessKeySpec spec;
        final ReadingCallback callback;
        final ReadIDSession session;
        /**
         * Reading task returned by startReadingTask. It stays null until a tag is found, and also
         * when the license check or the IsoDep check refuses to start a task.
         */
        Cancellable delegate;

        private ReaderModeSession(NfcAdapter nfcAdapter,
                                  Activity activity,
                                  ReadingConfig config,
                                  AccessKeySpec spec,
                                  ReadingCallback callback,
                                  ReadIDSession session) {
            this.nfcAdapter = nfcAdapter;
            this.activityRef = new WeakReference<>(activity);
            this.config = config;
            this.spec = spec;
            this.callback = callback;
            this.session = session;
        }

        /**
         * Called by the platform off the UI thread when a tag is polled. Starts the reading task
         * with a completion runnable that turns reader mode off again, but only while the activity
         * is neither destroyed nor finishing. Any RuntimeException from that call is logged and
         * dropped.
         */
        @Override
        public synchronized void onTagDiscovered(Tag tag) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            logger.info("DEBUG: onTagDiscovered is called on thread = " + Thread.currentThread());
            tagDiscovered = true;

            delegate = startReadingTask(activity, config, spec, tag, callback, session, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activity.isDestroyed() && !activity.isFinishing()) {
                            // Activity still alive.
                            nfcAdapter.disableReaderMode(activity);
                        }
                    } catch (RuntimeException re) {
                        Log.w("MRTD", "Error while disabling reader mode", re);
                    }
                }
            });
        }

        /**
         * Before a tag is found, cancelling turns reader mode off directly. Afterwards it only
         * cancels the running task, whose completion runnable then disables reader mode.
         */
        @Override
        public synchronized void cancel() {
            Activity activity = activityRef.get();
            if (!tagDiscovered && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                nfcAdapter.disableReaderMode(activity);
            }

            if (delegate != null) {
                delegate.cancel();
            }
        }
    }

    /**
     * Removes duplicates through a HashSet and sorts ascending; for example [3, 1, 3] becomes [1,
     * 3]. Null or empty input gives null rather than an empty list.
     */
    static List<Short> distinctSortedShorts(List<Short> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }

        List<Short> result = new ArrayList<>(new HashSet<>(values));
        Collections.sort(result);
        return result;
    }

    /**
     * Widens each short to an int in the same order. Null or empty input gives null, matching
     * distinctSortedShorts, so an empty FID list is logged as absent.
     */
    static int[] toIntArray(List<Short> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }

        int[] result = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * Copies every reading option into the log-side configuration, stamped with the current time.
     * It mirrors applyConfiguration field by field but converts allowed FIDs to an int array and
     * the document type to a string. Both methods must be changed together when an option is
     * added.
     */
    static MRTDConfiguration2 fillLogData(ReadingConfig config, MRTDConfiguration2 logData) {
        logData.setTimestamp(System.currentTimeMillis());
        logData.setAAEnabled(config.isAaEnabled());
        logData.setAllowedFIDs(toIntArray(distinctSortedShorts(config.getAllowedFids())));
        logData.setBACByDefaultEnabled(config.isBacByDefaultEnabled());
        logData.setCSCAKeyStoreType(config.getKeyStore() != null ? config.getKeyStore().getType() : null);
        logData.setDebugModeEnabled(config.isDebugModeEnabled());
        logData.setDocumentType(toStringOrNull(config.getDocumentType()));
        logData.setDSCSEnabled(config.isDscsEnabled());
        logData.setEACCAEnabled(config.isEacCaEnabled());
        logData.setExtendedLengthAPDUEnabled(config.isExtendedLengthApduEnabled());
        logData.setExtendedLengthMaxBufferBlockSize(config.getMaxBufferBlockSize());
        logData.setNFCMinimalIsoDepTimeout(config.getNfcMinimalIsoDepTimeout());
        logData.setNFCReaderModePresenceCheckDelay(config.getNfcPresenceCheckDelay());
        logData.setPACEEnabled(config.isPaceEnabled());

        // Client/server settings exist only when the config also implements RequestSettings;
        // otherwise those fields are left as they were on the passed object.
        if (config instanceof RequestSettings) {
            RequestSettings rs = (RequestSettings) config;
            logData.setClientServerBaseUrl(toStringOrNull(rs.getBaseUrl()));
            logData.setClientServerHttpRetries(rs.getRetries());
            // The timeout is narrowed to int by a cast, here and likewise in applyConfiguration.
            logData.setClientServerHttpWaitPeriod((int) rs.getTimeout());
        }

        return logData;
    }

    /**
     * Same copy as fillLogData but into the session model, keeping allowed FIDs as a sorted
     * distinct list of shorts and the document type in its own type.
     */
    static MRTDConfiguration applyConfiguration(ReadingConfig config, MRTDConfiguration configuration) {
        configuration.setTimestamp(System.currentTimeMillis());
        configuration.setAAEnabled(config.isAaEnabled());
        configuration.setAllowedFIDs(distinctSortedShorts(config.getAllowedFids()));
        configuration.setBACByDefaultEnabled(config.isBacByDefaultEnabled());
        configuration.setCSCAKeyStoreType(config.getKeyStore() != null ? config.getKeyStore().getType() : null);
        configuration.setDebugModeEnabled(config.isDebugModeEnabled());
        configuration.setDocumentType(config.getDocumentType());
        configuration.setDSCSEnabled(config.isDscsEnabled());
        configuration.setEACCAEnabled(config.isEacCaEnabled());
        configuration.setExtendedLengthAPDUEnabled(config.isExtendedLengthApduEnabled());
        configuration.setExtendedLengthMaxBufferBlockSize(config.getMaxBufferBlockSize());
        configuration.setNFCMinimalIsoDepTimeout(config.getNfcMinimalIsoDepTimeout());
        configuration.setNFCReaderModePresenceCheckDelay(config.getNfcPresenceCheckDelay());
        configuration.setPACEEnabled(config.isPaceEnabled());

        if (config instanceof RequestSettings) {
            RequestSettings rs = (RequestSettings) config;
            configuration.setClientServerBaseUrl(toStringOrNull(rs.getBaseUrl()));
            configuration.setClientServerHttpRetries(rs.getRetries());
            configuration.setClientServerHttpWaitPeriod((int) rs.getTimeout());
        }

        return configuration;
    }

    /**
     * Only an AccessKeySpec is accepted; any other KeySpec, including null, throws
     * IllegalArgumentException before reader mode is touched. The returned handle must be kept in
     * order to cancel the reading.
     */
    public static Cancellable readDocument(
            final Activity activity,
            final ReadingConfig config,
            final KeySpec keySpec,
            final ReadingCallback callback,
            final ReadIDSession session) {

        if (keySpec instanceof AccessKeySpec) {
            AccessKeySpec spec = (AccessKeySpec) keySpec;
            return enableReaderMode(activity, config, spec, callback, session);
        } else {
            throw new IllegalArgumentException("Was expecting access key spec");
        }
    }

    private static Cancellable enableReaderMode(final Activity activity,
                                                final ReadingConfig config,
                                                final AccessKeySpec spec,
                                                final ReadingCallback callback,
                                                final ReadIDSession session) {
        Context applicationContext = activity.getApplicationContext();
        // Called here with a null IsoDep only to create and timestamp the device info entries.
        // startReadingTask fills in the IsoDep capabilities later, once a tag is present.
        recordIsoDepInfo(applicationContext, null, session);
        recordLibInfo(applicationContext, config, session);
        registerDecoders();

        // Restart the timing when another access key is used.
        if (ReadingTask.lastKeySpecHash != spec.hashCode()) {
            // The comparison uses the key's hash code, so a repeated call with an equal key, such
            // as a retry after the card was moved away, keeps the original start time.
            ReadingTask.lastKeySpecHash = spec.hashCode();
            ReadingTask.sessionStartMillis = System.currentTimeMillis();
        }

        // The session, library and timing data above are already recorded when this throws, so a
        // device without NFC still leaves a logged session.
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext);
        if (nfcAdapter == null) {
            logger.severe("ERROR: enableReaderMode called but no NFC nfcAdapter present");
            throw new UnsupportedOperationException("no NFC nfcAdapter present");
        }

        logger.info("DEBUG: enableReaderMode is called on thread = " + Thread.currentThread());

        Bundle options = new Bundle();
        // Passed straight through from the config as the platform's reader presence check delay.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, config.getNfcPresenceCheckDelay());

        // Polls for NFC-A and NFC-B tags and skips the NDEF check, because the reading task talks
        // to the chip over ISO-DEP. The no-sound flag is added only when the config asks for
        // silence.
        int mode = config.isPlatformSoundDisabled()
                ? NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS
                : NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

        logger.fine("DEBUG: enabling reader mode with flags: " + Integer.toHexString(mode));

        // The session doubles as the returned Cancellable, tying the reader-mode callback and
        // cancellation to one object.
        ReaderModeSession readerModeSession = new ReaderModeSession(nfcAdapter, activity, config, spec, callback, session);
        nfcAdapter.enableReaderMode(activity, readerModeSession, mode, options);
        return readerModeSession;
    }

    /**
     * Alternative to reader mode that routes NFC intents to this activity while it is in the
     * foreground. It does nothing for a missing, destroyed or finishing activity, or when the
     * device has no NFC adapter.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public static void enableForeground(final Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), 0);
            // With both filters and tech lists null, the platform dispatches every tag to the
            // activity as ACTION_TAG_DISCOVERED, which is what isTagDiscoveredIntent checks for.
            String[][] techLists = null;
            IntentFilter[] intentFilters = null;
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
        }
    }

    /**
     * Undoes enableForeground and is skipped in the same cases, so it must be called while the
     * activity is still active.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void disableForeground(final Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Matches only ACTION_TAG_DISCOVERED; tech-discovered intents, NDEF-discovered intents and
     * null all give false.
     */
    public static boolean isTagDiscoveredIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        return NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    /**
     * Static and synchronized, so tag arrivals from several sessions are prepared one at a time.
     * Returns null without starting anything when the license has expired or the tag lacks IsoDep
     * support. In those cases the completed runnable never reaches a task.
     */
    private static synchronized Cancellable startReadingTask(
            Context context,
            ReadingConfig config,
            AccessKeySpec spec,
            Tag tag,
            ReadingCallback callback,
            ReadIDSession session,
            Runnable completed) {

        // These levels apply to the named loggers for the whole process, not just this reading.
        final Logger jmrtdLogger = Logger.getLogger("org.jmrtd");
        if (!config.isDebugModeEnabled()) {
            jmrtdLogger.setLevel(Level.OFF);
            logger.setLevel(Level.OFF);
        } else {
            jmrtdLogger.setLevel(Level.ALL);
            logger.setLevel(Level.ALL);
            logger.info("Debugging mode is on");
        }

        // Tag technologies are recorded before the license and IsoDep checks, so even a refused
        // tag shows up in the session and the log.
        recordTagTechnologies(context, tag, session);

        byte[] challenge = null;
        NFCSession nfcSession = session.getNFCSession();

        if (isLicenseExpired()) {
            showLicenseExpiredDialog(context);
            return null;
        }

        // Prepare active authentication
        if (config.isAaEnabled()) {
            // With active authentication on, the challenge comes from the session when it can
            // supply bytes; otherwise it is 8 bytes from SecureRandom. With active authentication
            // off, the challenge stays null.
            if (nfcSession instanceof BinaryDataSource) {
                challenge = ((BinaryDataSource) nfcSession).getBytes();
                logger.log(Level.FINE, "Using server-generated AA challenge");
            } else {
                SecureRandom rnd = new SecureRandom();
                challenge = new byte[8];
                rnd.nextBytes(challenge);
                logger.log(Level.FINE, "Using locally generated AA challenge");
            }
        }

        // Prepare EAC chip authentication with parameters from the session
        if (config.isEacCaEnabled() && (nfcSession instanceof SecureChannelCodec) && config.getApduLogger() == null) {
            final SecureChannelCodec codec = (SecureChannelCodec) nfcSession;
            // Installed only when the session can act as a SecureChannelCodec and no APDU logger
            // is set yet. That way it is written into the shared config at most once and never
            // replaces a logger the caller supplied.
            config.setApduLogger(new CryptoChannel() {
                // Turns a request into chip authentication parameters by decoding it with the
                // session codec. A null decode result or any Throwable gives null, which the log
                // messages treat as skipping EAC-CA.
                @Override
                public BlindedCAParameters encrypt(byte[] request) {
                    try {
                        DhKeyData keyData = codec.decode(request);
                        if (keyData == null) {
                            logger.warning("Received empty response for BlindedCAParameters. Not performing EAC-CA");
                            return null;
                        }

                        logger.fine("Received valid response for BlindedCAParameters. Performing EAC-CA");

                        return new BlindedCAParameters(
                                keyData.getNumber(),
                                keyData.getAlgorithm(),
                                keyData.getEncoded(),
                                keyData.getChallenge());
                    } catch (Throwable th) {
                        logger.log(Level.SEVERE, "Unexpected exception during request for blinded EAC-CA parameters", th);
                        return null;
                    }
                }

                // Hands the APDU bytes to the codec's encode; failures are logged and swallowed so
                // the reading can continue.
                @Override
                public void decrypt(byte[] apdu) {
                    try {
                        codec.encode(apdu);
                    } catch (Throwable th) {
                        logger.log(Level.SEVERE, "Unexpected exception during request for blinded EAC-CA parameters", th);
                    }
                }
            });
        }

        // Without ISO-DEP the document protocol cannot run, so no task is started and null is
        // returned.
        final IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            logger.warning("Tag does not support IsoDep, not starting reading task");
            return null;
        }

        // Exceptions from the callback are logged and ignored, so a faulty listener cannot stop
        // the reading.
        try {
            callback.onTagFound(session, tag);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception during onTagFound", e);
        }

        // Only ever raises the timeout. For example, a configured minimum of 1500 against a
        // current 618 gives 1500, while a current value above the minimum is kept.
        int timeout = isoDep.getTimeout();
        isoDep.setTimeout(Math.max(config.getNfcMinimalIsoDepTimeout(), timeout));
        // Second call, this time with a real IsoDep, adding extended-length APDU support and
        // maximum transceive length to the device info.
        recordIsoDepInfo(context, isoDep, session);

        // Runs on the shared single-thread executor, so a task for a new tag waits until the
        // previous one finishes.
        ReadingTask task = new ReadingTask(context, session, config, spec, callback, challenge, completed);
        task.executeOnExecutor(executor, isoDep);
        return task;
    }

    /**
     * Posts to the main looper because this is reached from the reader-mode callback thread and
     * dialogs must be built on the UI thread. The context must be able to show a dialog, which
     * holds for the activity passed from onTagDiscovered.
     */
    private static void showLicenseExpiredDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SpannableString message = new SpannableString("Your ReadID license has expired. Please contact licensing@vendor.example to extend your license.");
                // Turns the email address in the message into a link.
                Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("ReadID");
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);

                AlertDialog dialog = builder.show();
                // The message view exists only after show, and it needs LinkMovementMethod for
                // taps on the link to be handled.
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * A null expiry means no limit. Otherwise the date is parsed as yyyy-MM-dd, which yields
     * midnight at the start of that day in the default time zone. The license counts as expired
     * once the current time is strictly past that moment. An unparseable value counts as not
     * expired.
     */
    private static boolean isLicenseExpired() {
        final String licExp = Constants.LICENSE_EXPIRY_DATE;
        if (licExp == null) {
            return false;
        }

        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date exp = df.parse(Constants.LICENSE_EXPIRY_DATE);
            return System.currentTimeMillis() > exp.getTime();
        } catch (ParseException pe) {
            // Unparseable date: treat the license as not expired.
        }

        return false;
    }

    /**
     * A tag with no technologies records nothing. Each technology class name is reduced to the
     * part after its last dot and looked up in two chip type enums, one for the session model and
     * one for the log. Names an enum does not know become Unknown or UNKNOWN respectively.
     */
    private static void recordTagTechnologies(Context context,
                                              Tag tag,
                                              ReadIDSession session) {
        long now = System.currentTimeMillis();

        String[] rawTagTechnologies = tag.getTechList();
        if (rawTagTechnologies != null && rawTagTechnologies.length > 0) {
            // Sorts the tag's own array in place, so the technology list is stored in alphabetical
            // order.
            Arrays.sort(rawTagTechnologies);

            Set<ChipType> types = new TreeSet<>();
            Set<nl.galtatia.logging.data.ChipType> types2 = new TreeSet<>();

            for (final String tech : rawTagTechnologies) {
                if (tech == null || tech.isEmpty()) {
                    continue;
                }

                try {
                    // For example, android.nfc.tech.IsoDep gives IsoDep. A name without a dot is
                    // used whole, because lastIndexOf returns -1 and the substring starts at 0.
                    ChipType type = ChipType.valueOf(tech.substring(tech.lastIndexOf(".") + 1));
                    types.add(type);
                } catch (IllegalArgumentException iae) {
                    types.add(ChipType.Unknown);
                }

                try {
                    nl.galtatia.logging.data.ChipType type2 = nl.galtatia.logging.data.ChipType.valueOf(tech.substring(tech.lastIndexOf(".") + 1));
                    types2.add(type2);
                } catch (IllegalArgumentException iae) {
                    types2.add(nl.galtatia.logging.data.ChipType.UNKNOWN);
                }
            }

            List<String> techs = new ArrayList<>();
            Collections.addAll(techs, rawTagTechnologies);

            NFC nfc = session.getNFC();
            if (nfc == null) {
                nfc = new NFC();
                session.setNFC(nfc);
            }

            nfc.setTimestamp(now);
            nfc.setTagTechnology(techs);
            // The Type A and Type B flags come from the parsed set, so they are false when no
            // technology name matched NfcA or NfcB.
            nfc.setNFCTypeA(types.contains(ChipType.NfcA));
            nfc.setNFCTypeB(types.contains(ChipType.NfcB));

            Chip chip = session.getChip();
            if (chip == null) {
                chip = new Chip();
                session.setChip(chip);
            }

            chip.setTimestamp(now);
            chip.setChipTypes(types);

            // The remote logger copy is updated separately: an existing NfcLog or Chip2 is reused
            // and overwritten, then set back on the logger.
            SessionLogger sessionLogger = RemoteLogger.getInstance(context, session);
            NfcLog nfcLog = sessionLogger.getLogData().getNFC();
            if (nfcLog == null) {
                nfcLog = new NfcLog();
            }
            nfcLog.setTimestamp(now);
            nfcLog.setTagTechnology(techs.toArray(new String[0]));
            nfcLog.setNFCTypeA(types.contains(ChipType.NfcA));
            nfcLog.setNFCTypeB(types.contains(ChipType.NfcB));
            sessionLogger.setNfcData(nfcLog);

            Chip2 chip2 = sessionLogger.getLogData().getChip();
            if (chip2 == null) {
                chip2 = new Chip2();
            }
            chip2.setTimestamp(now);
            chip2.setChipTypes(types2.toArray(new nl.galtatia.logging.data.ChipType[0]));
            sessionLogger.setChip(chip2);
        }
    }

    /**
     * Keeps the logged and session device info in step. With a null IsoDep only the timestamps
     * change, and earlier capability values are kept.
     */
    private static void recordIsoDepInfo(Context context,
                                         IsoDep isoDep,
                                         ReadIDSession session) {
        long now = System.currentTimeMillis();
        SessionLogger sessionLogger = RemoteLogger.getInstance(context, session);
        DeviceInfo2 di = sessionLogger.getLogData().getDeviceInfo();
        if (di == null) {
            di = new DeviceInfo2();
        }
        di.setTimestamp(now);
        if (isoDep != null) {
            di.setExtendedLengthApduSupported(isoDep.isExtendedLengthApduSupported());
            di.setMaxTransceiveLength(isoDep.getMaxTransceiveLength());
        }
        sessionLogger.setDeviceInfo(di);

        DeviceInfo info = session.getDeviceInfo();
        if (info == null) {
            info = new DeviceInfo();
            session.setDeviceInfo(info);
        }
        info.setTimestamp(now);

        if (isoDep != null) {
            info.setExtendedLengthApduSupported(isoDep.isExtendedLengthApduSupported());
            info.setMaxTransceiveLength(isoDep.getMaxTransceiveLength());
        }
    }

    /**
     * Records the library versions and a snapshot of the reading configuration, built anew on
     * every call so that config changes show up in the next reading.
     */
    private static void recordLibInfo(Context context,
                                      ReadingConfig config,
                                      ReadIDSession session) {
        long now = System.currentTimeMillis();

        Lib lib = session.getLib();
        if (lib == null) {
            lib = new Lib();
            session.setLib(lib);
        }
        lib.setTimestamp(now);
        lib.setCoreVersion(getCoreVersion());
        lib.setNFCVersion(getNfcVersion());

        MRTDConfiguration mrtdConfig = new MRTDConfiguration();
        applyConfiguration(config, mrtdConfig);

        lib.setMRTDConfiguration(mrtdConfig);

        SessionLogger sessionLogger = RemoteLogger.getInstance(context, session);
        Library lib2 = sessionLogger.getLogData().getLib();
        if (lib2 == null) {
            lib2 = new Library();
        }
        lib2.setTimestamp(now);
        lib2.setCoreVersion(getCoreVersion());
        lib2.setNFCVersion(getNfcVersion());
        MRTDConfiguration2 mrtdConfig2 = new MRTDConfiguration2();
        fillLogData(config, mrtdConfig2);
        lib2.setMRTDConfiguration(mrtdConfig2);
        sessionLogger.setLib(lib2);
    }

    /**
     * The check and the set both happen inside the lock, so two threads cannot both add the
     * decoder.
     */
    private static void registerDecoders() {
        synchronized (decoderLock) {
            if (!decodersRegistered) {
                Image.addDecoder(new ImageDecoder());
                decodersRegistered = true;
            }
        }
    }

    /**
     * Get the readid core version number.
     *
     * @return the version string
     */
    public static String getCoreVersion() {
        return "1.37.1";
    }

    /**
     * Get the readid android nfc version number.
     *
     * @return the version string
     */
    public static String getNfcVersion() {
        return "1.37.1";
    }

    /**
     * Creates an {@link KeySpec} representing the MRZ data of MRTDs.
     *
     * @param docNumber  the document number
     * @param dob        the date of birth
     * @param expiryDate the date of expiry
     *
     * @return an {@link KeySpec} instance
     */
    @SuppressWarnings("UnusedDeclaration")
    public static KeySpec newMrzKeySpec(String docNumber, String dob, String expiryDate) {
        return new BACKey(docNumber, dob, expiryDate);
    }
}
