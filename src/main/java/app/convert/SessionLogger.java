/*
 * Gathers the events of one document read into two parallel records: a LogMessage (logData) and a
 * ReadIDSession (session), each created lazily on first use. Most record and set methods run their
 * change between beforeChange and afterChange. These call the overridable transformBeforeChange
 * and transformAfterChange hooks, and afterChange replaces logData with whatever
 * transformAfterChange returns. Exceptions inside those methods are caught and passed to
 * logThrowable, which adds an entry to the exception lists of both records. Conversion is
 * delegated to mapper singletons: DocumentMapper and ResultMapper for library data-group files,
 * RecordMapper for the application's own files, AccessControlMapper for access control. Every
 * method returns this so calls can be chained.
 */
package app.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.document.DataGroup1;
import app.document.DataGroup5;
import app.document.DocumentInfo;

import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.NfcLog;
import nl.galtatia.logging.data.NfcPerformanceMetric;
import nl.galtatia.logging.data.NfcPerformanceMetrics;
import nl.galtatia.logging.data.document.Document;
import nl.galtatia.logging.data.efcom.DataGroup11;
import nl.galtatia.logging.data.efcom.DataGroup12;
import nl.galtatia.logging.data.efcom.DataGroup14;
import nl.galtatia.logging.data.efcom.DataGroup15;
import nl.galtatia.logging.data.efcom.EFCOM;
import nl.galtatia.logging.data.efcom.FaceDataGroup;
import nl.galtatia.logging.data.efcom.MrzDataGroup;
import nl.galtatia.logging.data.efcom.SignatureDataGroup;
import nl.galtatia.logging.data.lds.Dg11Info;
import nl.galtatia.logging.data.lds.Dg12Info;
import nl.galtatia.logging.data.lds.Dg1Info;
import nl.galtatia.logging.data.lds.Dg5Info;
import nl.galtatia.logging.data.lds.EfComInfo;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.lds.SODFile;

public class SessionLogger implements RecordConfigurer {

            /**
             * Created on demand by getOrCreateNfc with a random UUID session id when null.
             * setSession can replace it or set it back to null.
             */
            private ReadIDSession session;
            /**
             * Created on demand by ensureLogData, and reassigned after each change to the value of
             * transformAfterChange.
             */
            private nl.galtatia.logging.data.LogMessage logData;
            /**
             * Its configured level decides isLoggable, which gates logMessage. Failures of the
             * transform hooks are also logged here.
             */
            private Logger logger;
            private final FieldUtil eventMapper;
            private final DocumentMapper dataGroupMapper;
            private RecordMapper recordMapper;
            private AccessControlMapper accessControlMapper;
            private final ResultMapper resultMapper;

            /**
             * Leaves logData null; the first record call creates it.
             */
            protected SessionLogger() {
                this(null);
            }

            public SessionLogger(nl.galtatia.logging.data.LogMessage logData) {
                this(logData, null, FieldUtil.getInstance(), InstanceProvider.getInstance(), DocumentMapper.getInstance(),
                        RecordMapper.getInstance(), AccessControlMapper.getInstance(), ResultMapper.getInstance());
            }

            public SessionLogger(nl.galtatia.logging.data.LogMessage logData, ReadIDSession session) {
                this(logData, session, FieldUtil.getInstance(), InstanceProvider.getInstance(), DocumentMapper.getInstance(),
                        RecordMapper.getInstance(), AccessControlMapper.getInstance(), ResultMapper.getInstance());
            }

            /**
             * Full constructor used by the public ones with the mappers' shared instances. The
             * session goes through setSession rather than a direct field write.
             */
            SessionLogger(nl.galtatia.logging.data.LogMessage logData, ReadIDSession session, FieldUtil eventMapper, InstanceProvider instanceProvider,
                    DocumentMapper dataGroupMapper, RecordMapper recordMapper,
                    AccessControlMapper accessControlMapper, ResultMapper resultMapper) {
                this.logData = logData;
                this.logger = Logger.getLogger(SessionLogger.class.getName());
                this.eventMapper = eventMapper;
                this.dataGroupMapper = dataGroupMapper;
                this.recordMapper = recordMapper;
                this.accessControlMapper = accessControlMapper;
                this.resultMapper = resultMapper;
                setSession(session);
            }

            /**
             * Ensures logData first, then creates the Chip2 once. Later calls return the same
             * chip, so access-control and verification results are written into it.
             */
            private nl.galtatia.logging.data.Chip2 getOrCreateChip() {
                ensureLogData();
                nl.galtatia.logging.data.Chip2 result = logData.getChip();
                if (result == null) {
                    result = new nl.galtatia.logging.data.Chip2();
                    logData.setChip(result);
                }
                return result;
            }

            private NfcLog getOrCreateNfcData() {
                ensureLogData();
                NfcLog result = logData.getNFC();
                if (result == null) {
                    result = new NfcLog();
                    logData.setNFC(result);
                }
                return result;
            }

            /**
             * Expects logData to be non-null; logMessage calls ensureLogData before using it.
             */
            private List<nl.galtatia.logging.data.ExceptionLogItem2> getOrCreateExceptionList() {
                List<nl.galtatia.logging.data.ExceptionLogItem2> result = logData.getExceptionLogItems();
                if (result == null) {
                    result = new ArrayList<>();
                    logData.setExceptionLogItems(result);
                }
                return result;
            }

            /**
             * Writes the same duration to both the log record and the session record.
             */
            public RecordConfigurer recordFindTime(long ms) {
                try {
                    beforeChange();
                    getOrCreateNfcData().setFindTime(ms);
                    getOrCreateNfc().setFindTime(ms);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * A null file returns at once, before any hook runs. An empty mapping result clears
             * the DG12 slot to null. recordEdlFile also calls this from inside its own hooks, so
             * the hooks then run nested.
             */
            public RecordConfigurer recordFile(app.document.DataGroup12 dg, String comment, long started, long ended) {
                if (dg == null) {
                    return this;
                }

                OptionalValue<Dg12Info> params;
                try {
                    beforeChange();
                    params = recordMapper.mapDg12(dg, comment, started, ended);
                    getOrCreateDocument().setEdldg12(params.orElseNull());
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * The first matching instanceof branch wins. Unmatched file types leave the Document
             * empty, but it has already been created by getOrCreateDocument.
             */
            public RecordConfigurer recordEdlFile(app.document.LDSFile file, long started, long ended, byte... rawBytes) {
                if (file == null) {
                    return this;
                }

                try {
                    beforeChange();
                    nl.galtatia.logging.data.document.Document command = getOrCreateDocument();
                    OptionalValue<?> params;
                    if (file instanceof DataGroup1) {
                        params = recordMapper.mapDocument((DataGroup1) file, started, ended);
                        command.setEdldg1((Dg1Info) params.orElseNull());
                    } else if (file instanceof DataGroup5) {
                        params = recordMapper.mapImage((DataGroup5) file, started, ended);
                        command.setEdldg5((Dg5Info) params.orElseNull());
                    } else if (file instanceof app.document.DataGroup11) {
                        params = recordMapper.mapDg11((app.document.DataGroup11) file, started, ended);
                        command.setEdldg11((Dg11Info) params.orElseNull());
                    } else if (file instanceof app.document.DataGroup12) {
                        // This call runs its own before and after hooks, and no comment is passed.
                        recordFile((app.document.DataGroup12) file, null, started, ended);
                    } else if (file instanceof DocumentInfo) {
                        params = recordMapper.mapBasicData((DocumentInfo) file, started, ended);
                        command.setEdlEFCOM((EfComInfo) params.orElseNull());
                    }
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Validates every count, builds one metric object for each record from the same
             * values, and stores both in the slot for the phase. A second call for the same phase
             * replaces the earlier metrics.
             */
            @Override
            public RecordConfigurer configure(ReadStage readerPhase, int numberOfAPDUsExchanged, int received,
                    int sent, int duration, int maxCommandAPDUSize, int maxResponseAPDUSize,
                    String readerStatus) {
                try {
                    beforeChange();
                    // A null phase throws here and is caught below, so nothing is recorded for
                    // that call apart from the logged exception.
                    String phase = Objects.requireNonNull(readerPhase).toString();
                    eventMapper.checkNonNegative(numberOfAPDUsExchanged, "Phase " + phase + ". APDUsExchanged: %s ");
                    eventMapper.checkNonNegative(received, "Phase " + phase + ". Received: %s ");
                    eventMapper.checkNonNegative(sent, "Phase  " + phase + ". Sent: %s ");
                    eventMapper.checkNonNegative(duration, "Phase " + phase + ". Duration: %s ");
                    eventMapper.checkNonNegative(maxCommandAPDUSize, "Phase " + phase + ". maxCommandAPDUSize: %s ");
                    eventMapper.checkNonNegative(maxResponseAPDUSize, "Phase " + phase + ". maxResponseAPDUSize: %s ");

                    NfcPerformanceMetric performance = NfcPerformanceMetric.of(numberOfAPDUsExchanged, received, sent, duration, maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
                    NFCPerformanceMetric performance2 = NFCPerformanceMetric.of(numberOfAPDUsExchanged, received, sent, duration, maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);

                    NfcLog data = getOrCreateNfcData();
                    NFC data2 = getOrCreateNfc();

                    NfcPerformanceMetrics metrics = data.getNfcPerformanceMetrics();
                    // The log record's metrics container is created here. The session's container
                    // is already ensured by getOrCreateNfc, so metrics2 is not null.
                    if (metrics == null) {
                        metrics = new NfcPerformanceMetrics();
                        data.setNfcPerformanceMetrics(metrics);
                    }
                    NFCPerformanceMetrics metrics2 = data2.getNfcPerformanceMetrics();

                    switch (readerPhase) {
                        case ACCESS_CONTROL:
                            metrics2.setAccessControl(performance2);
                            metrics.setAccessControl(performance);
                            break;
                        case DOCUMENT:
                            metrics2.setDocument(performance2);
                            metrics.setDocument(performance);
                            break;
                        case LDS_BUFFERING:
                            metrics2.setLdsBuffering(performance2);
                            metrics.setLdsBuffering(performance);
                            break;
                        case VERIFICATION:
                            metrics2.setVerification(performance2);
                            metrics.setVerification(performance);
                            break;
                        // Caught by the handler below, so an unhandled phase becomes a SEVERE log
                        // entry rather than an exception for the caller.
                        default:
                            throw new IllegalStateException("Unknown Reader phase in logging.");
                    }
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }

                return this;
            }

            /**
             * Returns without running hooks when the level is null or below the logger's level.
             * This method has no try block, so an exception from createLogEntry or
             * createExceptionLogItem reaches the caller.
             */
            public RecordConfigurer logMessage(Level level, String msg, Throwable th) {
                if (!isLoggable(level)) {
                    return this;
                }
                beforeChange();
                OptionalValue<ExceptionLogItem2> optItem = eventMapper.createLogEntry(th, msg, level);
                if (optItem.isPresent()) {
                    // Needed because getOrCreateExceptionList does not create logData itself.
                    ensureLogData();
                    getOrCreateExceptionList().add(optItem.get());
                }

                // The session is not created here, so before a session exists the entry is kept
                // only in logData.
                if (session != null) {
                    OptionalValue<?> optItem2 = eventMapper.createExceptionLogItem(th, msg, level);
                    if (optItem2.isPresent()) {
                        ((List) session.getExceptions()).add(optItem2.get());
                    }
                }

                afterChange();

                return this;
            }

            /**
             * Uses an empty message. The level is checked here and again inside logMessage.
             */
            public RecordConfigurer logThrowable(Level level, Throwable th) {
                if (isLoggable(level)) {
                    logMessage(level, "", th);
                }
                return this;
            }

            /**
             * Replaces the App2 on logData as it stands; unlike the getOrCreate paths, it does not
             * call ensureLogData first.
             */
            public RecordConfigurer setAppInfo(nl.galtatia.logging.data.App2 info) {
                try {
                    beforeChange();
                    logData.setApp(info);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Replaces the whole chip, so later access-control and verification calls write into
             * the status objects of this new chip.
             */
            public RecordConfigurer setChip(nl.galtatia.logging.data.Chip2 chip) {
                try {
                    beforeChange();
                    logData.setChip(chip);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            public RecordConfigurer setDeviceInfo(nl.galtatia.logging.data.DeviceInfo2 deviceInfo) {
                try {
                    beforeChange();
                    logData.setDeviceInfo(deviceInfo);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            public RecordConfigurer setLib(nl.galtatia.logging.data.Library lib) {
                try {
                    beforeChange();
                    logData.setLib(lib);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Replaces the NFC part of logData only; the session's NFC record is unchanged.
             */
            public RecordConfigurer setNfcData(NfcLog data) {
                try {
                    beforeChange();
                    logData.setNFC(data);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * A null status skips mapping and runs only the after-hook. Otherwise the mapper fills
             * the chip's existing access-control status object in place.
             */
            public RecordConfigurer recordAccessControl(AccessControlStatus status, long timestamp) {
                if (status == null) {
                    afterChange();
                    return this;
                }
                try {
                    beforeChange();
                    accessControlMapper.mapAccessControl(status, timestamp, getOrCreateChip().getAccessControlStatus());
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Fills the chip's existing VerificationStatus2 in place. If the chip has none,
             * convertVerificationStatus receives a null target, returns empty, and nothing is
             * recorded.
             */
            public RecordConfigurer recordVerification(VerificationStatus status, long timestamp) {
                if (status == null) {
                    return this;
                }
                try {
                    beforeChange();
                    resultMapper.convertVerificationStatus(status, timestamp, getOrCreateChip().getVerificationStatus());
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Dispatches on the runtime type of dg, and the first match wins. rawBytes reach the
             * mapper only in the DG14, DG15 and SODFile branches. Other types leave an empty
             * Document behind.
             */
            public RecordConfigurer recordDataGroup(org.jmrtd.lds.LDSFile dg, long started, long ended, byte... rawBytes) {
                if (dg == null) {
                    return this;
                }

                OptionalValue<?> params = null;
                try {
                    beforeChange();
                    if (dg instanceof org.jmrtd.lds.icao.DG2File) {
                        params = dataGroupMapper.mapImages((org.jmrtd.lds.icao.DG2File) dg, started, ended);
                        getOrCreateDocument().setDg2((FaceDataGroup) params.orElseNull());
                    } else if (dg instanceof org.jmrtd.lds.icao.DG7File) {
                        params = dataGroupMapper.mapSignature((org.jmrtd.lds.icao.DG7File) dg, started, ended);
                        getOrCreateDocument().setDg7((SignatureDataGroup) params.orElseNull());
                    } else if (dg instanceof org.jmrtd.lds.icao.DG12File) {
                        params = dataGroupMapper.mapDg12((org.jmrtd.lds.icao.DG12File) dg, started, ended);
                        // DataGroup12, DataGroup14 and DataGroup15 here are the imported log types
                        // from the efcom package, not the app.document classes of the same names.
                        getOrCreateDocument().setDg12((DataGroup12) params.orElseNull());
                    } else if (dg instanceof org.jmrtd.lds.icao.DG14File) {
                        params = dataGroupMapper.mapDg14(rawBytes, (org.jmrtd.lds.icao.DG14File) dg, started, ended);
                        getOrCreateDocument().setDg14((DataGroup14) params.orElseNull());
                    } else if (dg instanceof org.jmrtd.lds.icao.DG15File) {
                        params = dataGroupMapper.mapPublicKey(rawBytes, (org.jmrtd.lds.icao.DG15File) dg, started, ended);
                        getOrCreateDocument().setDg15((DataGroup15) params.orElseNull());
                    } else if (dg instanceof org.jmrtd.lds.icao.COMFile) {
                        params = dataGroupMapper.mapFileInfo((org.jmrtd.lds.icao.COMFile) dg, started, ended);
                        getOrCreateDocument().setEFCOM((EFCOM) params.orElseNull());
                    } else if (dg instanceof SODFile) {
                        // SODFile goes through ResultMapper, not dataGroupMapper. The EFSOD is
                        // rebuilt from scratch on each call.
                        OptionalValue<nl.galtatia.logging.data.document.EFSOD> spos = resultMapper.convertSod(rawBytes, (SODFile) dg, started, ended);
                        getOrCreateDocument().setEFSOD(spos.orElseNull());
                    }
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * The DG1 file is passed to the mapper together with the DG11 file. An empty mapping
             * result clears the DG11 slot.
             */
            public RecordConfigurer recordDg11(org.jmrtd.lds.icao.DG11File dg, long started, long ended, org.jmrtd.lds.icao.DG1File data) {
                try {
                    beforeChange();
                    OptionalValue<DataGroup11> result = dataGroupMapper.mapDg11(dg, started, ended, data);
                    getOrCreateDocument().setDg11(result.orElseNull());
                    logData = transformAfterChange(logData);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * transformBeforeChange is called directly here as well as inside beforeChange, so a
             * subclass's before-hook sees two calls per recordDg1.
             */
            public RecordConfigurer recordDg1(org.jmrtd.lds.icao.DG1File data, long start, long end, String text) {
                try {
                    beforeChange();
                    transformBeforeChange(logData);
                    OptionalValue<MrzDataGroup> params = dataGroupMapper.mapMrz(data, text, start, end);
                    getOrCreateDocument().setDg1(params.orElseNull());
                    // As in recordDg11, the after-hook runs twice on success.
                    logData = transformAfterChange(logData);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Creates the chip if needed and sets only its chip-read flag.
             */
            public RecordConfigurer setChipRead(boolean chipRead) {
                try {
                    beforeChange();
                    getOrCreateChip().setChipRead(chipRead);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }

            /**
             * Hook for subclasses. The returned value replaces logData. Returning null makes the
             * next ensureLogData start a new LogMessage with a new identifier.
             */
            protected nl.galtatia.logging.data.LogMessage transformAfterChange(nl.galtatia.logging.data.LogMessage logData) {
                return logData;
            }

            /**
             * Hook failures go to the java.util.logging logger rather than to logMessage, which
             * itself calls afterChange, so a failing hook cannot re-enter through it.
             */
            void afterChange() {
                try {
                    logData = transformAfterChange(logData);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception in calling afterChange implementation in (subclass) " + getClass().getName(), ex);
                }
            }

            /**
             * A null session is allowed; getOrCreateNfc then creates a new one when the next NFC
             * data arrives.
             */
            public void setSession(ReadIDSession session) {
                this.session = session;
            }

            /**
             * Return <code>true</code> if loggable at the given level; <code>false</code> for a null level.
             */
            public boolean isLoggable(Level level) {
                // Otherwise defers to the logger's effective level, so for example FINE is
                // rejected when the logger is at INFO.
                if (level == null) {
                    return false;
                }

                return logger.isLoggable(level);
            }

            /**
             * Writes the same duration to both the log record and the session record.
             */
            public RecordConfigurer recordReadTime(long ms) {
                try {
                    beforeChange();
                    getOrCreateNfcData().setReadTime(ms);
                    getOrCreateNfc().setReadTime(ms);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }

                return this;
            }

            /**
             * Hook for subclasses, called before each change; the returned value is not used.
             */
            protected nl.galtatia.logging.data.LogMessage transformBeforeChange(nl.galtatia.logging.data.LogMessage logData) {
                return logData;
            }

            /**
             * Call this before every change.
             */
            void beforeChange() {
                // Exceptions from the hook are logged and swallowed, so the change that follows
                // still runs.
                try {
                    transformBeforeChange(logData);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception in calling beforeChange implementation in (subclass) " + getClass().getName(), ex);
                }
            }

            /**
             * Returns the same Document on every call, so each record method fills its own slot in
             * one shared object.
             */
            Document getOrCreateDocument() {
                ensureLogData();
                Document result = logData.getDocument();
                if (result == null) {
                    result = new Document();
                    logData.setDocument(result);
                }
                return result;
            }

            /**
             * Creates whatever is missing in order (session, its NFC object, the metrics
             * container), so callers always get an NFC with non-null performance metrics.
             */
            NFC getOrCreateNfc() {
                if (session == null) {
                    session = new ReadIDSession();
                    session.setSessionId(UUID.randomUUID().toString());
                }
                if (session.getNFC() == null) {
                    session.setNFC(new NFC());
                }
                NFC getOrCreateNfc = session.getNFC();
                if (getOrCreateNfc.getNfcPerformanceMetrics() == null) {
                    getOrCreateNfc.setNfcPerformanceMetrics(new NFCPerformanceMetrics());
                }
                return getOrCreateNfc;
            }

            /**
             * A new LogMessage gets a random UUID identifier.
             */
            void ensureLogData() {
                if (logData == null) {
                    logData = new nl.galtatia.logging.data.LogMessage();
                    logData.setIdentifier(UUID.randomUUID());
                }
            }

            /**
             * Returns null if nothing has been recorded yet and no log message was supplied.
             */
            public nl.galtatia.logging.data.LogMessage getLogData() {
                return logData;
            }
            
            /**
             * The time is taken, and both records are created, before the before-hook runs. The
             * log record receives a new array built by concat from the time and the existing
             * timestamps, while the session's timestamp list is appended to in place.
             */
            public RecordConfigurer recordTagFound() {
                try {
                    long tagFoundTime = System.currentTimeMillis();                
                    
                    NfcLog logRec = getOrCreateNfcData();
                    NFC readStats = getOrCreateNfc();
                    
                    beforeChange();
                    logRec.setTagFoundTimestamps(eventMapper.concat(tagFoundTime, logRec.getTagFoundTimestamps()));
                    readStats.getTagFoundTimestamps().add(tagFoundTime);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }            

            /**
             * Mirrors recordTagFound for tag-lost events: the time is captured first, then the log
             * record's array is rebuilt with concat and the session's list is appended to.
             */
            public RecordConfigurer recordTagLost() {
                try {
                    long tagLostTime = System.currentTimeMillis();
                    
                    NfcLog logRec = getOrCreateNfcData();
                    NFC readStats = getOrCreateNfc();

                    beforeChange();
                    logRec.setTagLostTimestamps(eventMapper.concat(tagLostTime, logRec.getTagLostTimestamps()));
                    readStats.getTagLostTimestamps().add(tagLostTime);
                } catch (Exception ex) {
                    logThrowable(Level.SEVERE, ex);
                } finally {
                    afterChange();
                }
                return this;
            }            
        }
