/*
 * Reads and parses the elementary files of a travel-document chip for two document types,
 * ICAO_MRTD and EU_EDL. Every switch on the document type throws IllegalArgumentException for any
 * other type, except the one in isBasicFile. createService builds the card service that the
 * reading methods take, and readFileBytes pulls one whole file into memory. readCom, readSod,
 * readCardAccess, readCardSecurity and readCvca wrap those bytes with a parsed object in a
 * ValueHolder, and the parsed part is null when parsing fails. Data-group numbers come from the
 * parsed index object via getDataGroupNumbers or from the SOD via sodDataGroupNumbers, are
 * narrowed by the filter methods and are parsed with parseFile; several reads first consult a
 * ReadState and stop when it is terminal.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.document.DataGroup1;
import app.document.DataGroup11;
import app.document.DataGroup12;
import app.document.DataGroup5;
import app.document.DocumentInfo;
import app.document.LDSFile;
import app.mrz.MrzChipService;
import nl.galtatia.mrtd.model.DocumentType;

/**
 * Helper functions for reading and parsing the files of a document chip.
 */
public final class PassportDataReader {
    /**
     * Shared logger for read and parse warnings; parse failures are logged here rather than
     * thrown, so the log is the only trace of why a parsed value came back null.
     */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    /**
     * Allow-list used by filterAllowedFileIds for ICAO_MRTD; for example a request of [1, 3, 14]
     * is narrowed to [3].
     */
    private static final Collection<Integer> basicFileIds =
            Collections.unmodifiableList(Arrays.asList(3, 4));

    /**
     * Allow-list used by filterIcaoFileIds for ICAO_MRTD; 3 and 4 are not in it, so that method
     * drops them for this type.
     */
    private static final Collection<Integer> icaoFileIds =
            Collections.unmodifiableList(Arrays.asList(
                    1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));

    /**
     * Empty allow-list used by filterAllowedFileIds for EU_EDL, so that method always returns an
     * empty list for that type.
     */
    private static final Collection<Integer> noFileIds =
            Collections.unmodifiableList(Collections.<Integer>emptyList());

    /**
     * Allow-list used by filterIcaoFileIds for EU_EDL, covering every number from 1 through 16.
     */
    private static final Collection<Integer> edlFileIds =
            Collections.unmodifiableList(Arrays.asList(
                    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));

    /**
     * Membership set that isBasicFile checks for ICAO_MRTD.
     */
    private static final Collection<Integer> icaoCommonFileIds =
            Collections.unmodifiableList(Arrays.asList(2, 3, 4));

    /**
     * Membership set that isBasicFile checks for EU_EDL; only 6 counts.
     */
    private static final Collection<Integer> edlCommonFileIds =
            Collections.unmodifiableList(Arrays.asList(6));

    /**
     * Reads file 286 for ICAO_MRTD or file 30 for EU_EDL and parses it as a jmrtd COMFile or a
     * DocumentInfo respectively. Read errors propagate, but a parse exception is only logged, so
     * the raw bytes are still returned beside a null parsed value. getDataGroupNumbers later
     * expects the parsed object in the class that matches the same type.
     */
    public static ValueHolder<Object> readCom(DocumentType type, org.jmrtd.AbstractMRTDCardService service) throws IOException, net.sf.scuba.smartcards.CardServiceException {
        Object file = null;
        byte[] fileBytes;
        switch (type) {
            case ICAO_MRTD :
                fileBytes = readFileBytes(service, (short) 286);
                try {
                    file = new org.jmrtd.lds.icao.COMFile(new ByteArrayInputStream(fileBytes));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse COM file", e);
                }
                break;
            case EU_EDL :
                fileBytes = readFileBytes(service, (short) 30);
                try {
                    file = new DocumentInfo(new ByteArrayInputStream(fileBytes));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse COM file", e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return new ValueHolder<>(fileBytes, file);
    }

    /**
     * Returns null without touching the card when the ReadState is already terminal; otherwise
     * reads file 284 in full and returns its bytes with the parsed CardAccessFile, which is null
     * if parsing threw.
     */
    public static ValueHolder<org.jmrtd.lds.CardAccessFile> readCardAccess(
            org.jmrtd.AbstractMRTDCardService service,
            ReadState intCheck) throws IOException, net.sf.scuba.smartcards.CardServiceException {
        if (intCheck.isTerminal()) {
            LOGGER.info("Not reading EF.CardAccess, interrupted.");
            return null;
        }
        org.jmrtd.lds.CardAccessFile file = null;
        byte[] fileBytes = readFileBytes(service, (short) 284);
        try {
            file = new org.jmrtd.lds.CardAccessFile(new ByteArrayInputStream(fileBytes));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not parse CardAccess file", e);
        }
        return new ValueHolder<>(fileBytes, file);
    }

    /**
     * Unlike the other file readers this one never throws. The file id comes from
     * PaceInfoLookup.findFieldSize over the given security infos, any failure in that lookup or in
     * reading returns null after a warning, and a parse failure returns the bytes with a null
     * CVCAFile.
     */
    public static ValueHolder<org.jmrtd.lds.CVCAFile> readCvca(
            org.jmrtd.AbstractMRTDCardService service,
            Collection<org.jmrtd.lds.SecurityInfo> infos) {
        byte[] fileBytes;
        org.jmrtd.lds.CVCAFile file = null;
        try {
            fileBytes = readFileBytes(service, PaceInfoLookup.findFieldSize(infos));
            try {
                file = new org.jmrtd.lds.CVCAFile(new ByteArrayInputStream(fileBytes));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Could not parse CVCA file", e);
            }
            return new ValueHolder<>(fileBytes, file);
        } catch (IOException | net.sf.scuba.smartcards.CardServiceException e) {
            LOGGER.log(Level.WARNING, "Could not read EF.CVCA", e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not read EF.CVCA", e);
        }
        return null;
    }


    /**
     * Maps an EU_EDL data-group number to a parser: 1, 5, 11 and 12 use this package's DataGroup
     * classes, while 6, 13 and 14 use the jmrtd DG2File, DG15File and DG14File parsers. Any other
     * number returns the same byte array unparsed, so callers must check the result's class;
     * parser exceptions propagate.
     */
    public static Object parseEdlFile(
            int dgNumber,
            byte[] fileBytes) throws IOException {
        Object file;
        // One stream over the bytes is handed to whichever constructor the switch picks; the
        // raw-bytes case leaves it unused.
        final ByteArrayInputStream stream = new ByteArrayInputStream(fileBytes);
        switch (dgNumber) {
            case 1 : file = new DataGroup1(stream); break;
            case 5 : file = new DataGroup5(stream); break;
            case 6 : file = new org.jmrtd.lds.icao.DG2File(stream); break;  // reuse code from jmrtd
            case 11 : file = new DataGroup11(stream); break;
            case 12 : file = new DataGroup12(stream); break;
            case 13 : file = new org.jmrtd.lds.icao.DG15File(stream); break;  // reuse code from jmrtd
            case 14 : file = new org.jmrtd.lds.icao.DG14File(stream); break;  // reuse code from jmrtd
            default : file = fileBytes; break;  // no EDL-specific dg parser available
        }
        return file;
    }

    /**
     * Dispatches on document type; the same dgNumber selects a different parser per type, e.g. 6
     * gives a DG2File for EU_EDL but raw bytes for ICAO_MRTD.
     */
    public static Object parseFile(
            DocumentType type,
            int dgNumber,
            byte[] fileBytes) throws IOException {
        Object file;
        switch (type) {
            case ICAO_MRTD :
                file = parseIcaoFile(dgNumber, fileBytes);
                break;
            case EU_EDL :
                file = parseEdlFile(dgNumber, fileBytes);
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return file;
    }


    /**
     * Lists the data groups named by the parsed object from readCom. A null object, which readCom
     * leaves after a parse failure, yields an empty immutable list; otherwise the object is cast
     * to the class for the type, so a COMFile passed with EU_EDL throws ClassCastException.
     */
    public static List<Integer> getDataGroupNumbers(DocumentType type, Object comFile) {
        if (comFile == null) {
            return Collections.emptyList();
        }
        List<Integer> dataGroupNumbers = null;
        switch (type) {
            case ICAO_MRTD:
                org.jmrtd.lds.icao.COMFile icaoFile = (org.jmrtd.lds.icao.COMFile) comFile;
                // Tags that cannot be mapped are already dropped here; the numbers are then copied
                // into a fresh list and sorted ascending.
                List<Integer> baseDgNumbers = tagsToDataGroupNumbers(icaoFile.getTagList());
                dataGroupNumbers = new ArrayList<>();
                dataGroupNumbers.addAll(baseDgNumbers);
                Collections.sort(dataGroupNumbers);
                break;
            case EU_EDL:
                DocumentInfo edlFile = (DocumentInfo) comFile;
                // The EU_EDL list is returned as DocumentInfo gives it, without copying or
                // sorting.
                dataGroupNumbers = edlFile.getDataGroupNumbers();
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return dataGroupNumbers;
    }

    /**
     * Intersects the type's fixed allow-list with the request, keeping the allow-list's order: for
     * ICAO_MRTD a request of [4, 1, 3] yields [3, 4] and a null request yields [3, 4], while
     * EU_EDL always yields an empty list. Each call returns a new mutable list.
     */
    public static List<Integer> filterAllowedFileIds(
            DocumentType type,
            List<Integer> fileIds) {
        List<Integer> allowedFileIds;
        switch (type) {
            case ICAO_MRTD:
                allowedFileIds = new ArrayList<>(basicFileIds);
                if (fileIds != null) {
                    allowedFileIds.retainAll(fileIds);
                }
                break;
            case EU_EDL:
                allowedFileIds = new ArrayList<>(noFileIds);
                if (fileIds != null) {
                    allowedFileIds.retainAll(fileIds);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return allowedFileIds;
    }

    /**
     * Keeps the ids whose getFileShortId value appears in shortFileIds, preserving input order and
     * duplicates. A null shortFileIds returns the input list itself rather than a copy, while an
     * empty one removes everything.
     */
    public static List<Integer> filterByShortTags(
            DocumentType type,
            List<Integer> fileIds,
            List<Short> shortFileIds) {
        if (shortFileIds == null) {
            /* Not filtering. */
            return fileIds;
        }
        List<Integer> filteredIds = new ArrayList<>(fileIds.size());
        for (int fid : fileIds) {
            short sfid = getFileShortId(type, fid);
            // The short is boxed to Short, so it matches Short elements of the list by value.
            if (shortFileIds.contains(sfid)) {
                filteredIds.add(fid);
            }
        }
        return filteredIds;
    }

    /**
     * Takes the data-group numbers from the keys of the SOD's hash map and returns them sorted in
     * a new mutable list; hashes for 1, 14 and 2 give [1, 2, 14], and a null SOD gives an empty
     * list.
     */
    public static List<Integer> sodDataGroupNumbers(org.jmrtd.lds.SODFile sod) {
        List<Integer> files = new ArrayList<>();
        if (sod == null) {
            return files;
        }
        Map<Integer, ?> resultMap = sod.getDataGroupHashes();
        files.addAll(resultMap.keySet());
        Collections.sort(files);
        return files;
    }

    /**
     * Converts each tag through jmrtd's tag lookup, keeping tag order. A tag for which the lookup
     * throws NumberFormatException is logged in hex and skipped, so the result can be shorter than
     * the input; a null array gives an empty immutable list.
     */
    public static List<Integer> tagsToDataGroupNumbers(final int[] tagList) {
        if (tagList == null) {
            return Collections.emptyList();
        }
        List<Integer> dataGroupList = new ArrayList<>(tagList.length);
        for (int tag: tagList) {
            try {
                dataGroupList.add(Integer.valueOf(org.jmrtd.lds.LDSFileUtil.lookupDataGroupNumberByTag(tag)));
            } catch (NumberFormatException e) {
                LOGGER.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), e);
            }
        }
        return dataGroupList;
    }

    /**
     * Turns a map of open file streams into a map of their lengths, ordered by key through the
     * TreeMap. A null stream counts as 0, so {14: length 200, 1: null} becomes {1: 0, 14: 200},
     * ready for sumValues.
     */
    public static Map<Integer, Integer> toIntValues(Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> original) {
        Map<Integer,Integer> m = new TreeMap<>();
        for (Map.Entry<Integer, net.sf.scuba.smartcards.CardFileInputStream> entry : original.entrySet()) {
            int key = entry.getKey();
            net.sf.scuba.smartcards.CardFileInputStream value = entry.getValue();
            m.put(key, value == null ? 0 : value.getLength());
        }
        return m;
    }

    /**
     * Opens the file only when the ReadState is not terminal and returns null otherwise; no other
     * condition is checked here, and card errors from getInputStream propagate.
     */
    public static net.sf.scuba.smartcards.CardFileInputStream selectFileIfAllowed(
            org.jmrtd.AbstractMRTDCardService service,
            short fid,
            ReadState intCheck) throws net.sf.scuba.smartcards.CardServiceException {
        if (intCheck.isTerminal()) {
            return null;
        }
        return service.getInputStream(fid);
    }

    /**
     * Checks both arguments before reading the type from config, then builds a jmrtd
     * PassportService for ICAO_MRTD or an MrzChipService for EU_EDL with the same transceive
     * length, block size, full-read and lenient settings.
     */
    public static org.jmrtd.AbstractMRTDCardService createService(net.sf.scuba.smartcards.CardService channel, ReaderConfig config) {
        if (channel == null) {
            throw new IllegalArgumentException("Cannot read from null");
        }
        if (config == null) {
            throw new IllegalArgumentException("Cannot use null configuration");
        }
        org.jmrtd.AbstractMRTDCardService service = null;
        DocumentType type = config.getDocumentType();
        try {
            switch (type) {
                case ICAO_MRTD:
                    service = new org.jmrtd.PassportService(
                            channel,
                            config.getMaxTransceiveLength(),
                            config.getMaxBlockSize(),
                            config.isFullReadEnabled(),
                            config.isLenientVerification());
                    break;
                case EU_EDL:
                    service = new MrzChipService(
                            channel,
                            config.getMaxTransceiveLength(),
                            config.getMaxBlockSize(),
                            config.isFullReadEnabled(),
                            config.isLenientVerification());
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported document type " + type);
            }
        } catch (net.sf.scuba.smartcards.CardServiceException e) {
            LOGGER.log(Level.WARNING, "Cannot create service", e);
            throw new IllegalArgumentException("Cannot create service");
        }
        return service;
    }

    /**
     * Translates a data-group number into the id that filterByShortTags compares against: jmrtd's
     * lookupFIDByDataGroupNumber for ICAO_MRTD and LDSFile.dataGroupNumberToShort for EU_EDL.
     */
    public static short getFileShortId(DocumentType type, int fileId) {
        short result = 0;
        switch (type) {
            case ICAO_MRTD:
                result = org.jmrtd.lds.LDSFileUtil.lookupFIDByDataGroupNumber(fileId);
                break;
            case EU_EDL:
                result = LDSFile.dataGroupNumberToShort(fileId);
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return result;
    }

    /**
     * Reads till end of stream in buffered fashion, stopping early when interrupted.
     *
     * @param inputStream the input stream to read from
     * @return the bytes read
     * @throws IOException on error
     */
    public static byte[] readStreamChunked(
            final InputStream inputStream,
            int chunkSize,
            ReadState intCheck) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[chunkSize];
            while (true) {
                // Asks for up to chunkSize bytes per call; fewer may arrive before end of stream.
                int readAmount = inputStream.read(buffer, 0, chunkSize);
                if (readAmount == -1) {
                    baos.flush();
                    break;
                }
                // The check runs after a successful read but before the write, so on interruption
                // the chunk just read is dropped and the bytes gathered so far are returned
                // without error.
                if (intCheck.isTerminal()) {
                    break;
                }
                baos.write(buffer, 0, readAmount);
            }
            return baos.toByteArray();
        } finally {
            // Only the byte buffer is closed here; inputStream stays open and belongs to the
            // caller.
            baos.close();
        }
    }

    /**
     * Reads to end of stream in 16384-byte chunks, with the same interruption behaviour as
     * readStreamChunked.
     */
    public static byte[] readStream(
            final InputStream inputStream,
            ReadState intCheck) throws IOException {
        return readStreamChunked(inputStream, 16384, intCheck);
    }

    /**
     * Reads one whole card file by id into memory; card and I/O errors propagate to the caller
     * after both streams are closed.
     */
    public static byte[] readFileBytes(
            final org.jmrtd.AbstractMRTDCardService service,
            short sfid) throws IOException, net.sf.scuba.smartcards.CardServiceException {
        InputStream inputStream = null;
        net.sf.scuba.smartcards.CardFileInputStream file = null;
        try {
            file = service.getInputStream(sfid);
            // The buffer is sized from file.getLength() before reading, and readFully throws EOFException
            // if the stream ends early, so a short file fails rather than returning trailing
            // zeros.
            byte[] data = new byte[file.getLength()];
            inputStream = new DataInputStream(file);
            ((DataInputStream) inputStream).readFully(data);
            return data;
        } finally {
            // The null checks cover getInputStream throwing before either stream exists; the
            // wrapper is closed before the card stream it wraps.
            if (inputStream != null) {
                inputStream.close();
            }
            if (file != null) {
                file.close();
            }
        }
    }

    /**
     * Adds up the map's values, with null counted as 0; an empty map gives 0, and {1: 0, 14: 200}
     * gives 200.
     */
    public static int sumValues(Map<Integer, Integer> map) {
        int s = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            Integer val = entry.getValue();
            s += val == null ? 0 : val;
        }
        return s;
    }

    /**
     * Reads file 285 for ICAO_MRTD or file 29 for EU_EDL and parses either with jmrtd's SODFile.
     * As in readCom, read errors propagate and a parse failure leaves a null SODFile beside the
     * returned bytes.
     */
    public static ValueHolder<org.jmrtd.lds.SODFile> readSod(
            DocumentType type,
            org.jmrtd.AbstractMRTDCardService service) throws IOException, net.sf.scuba.smartcards.CardServiceException {
        org.jmrtd.lds.SODFile file = null;
        byte[] fileBytes = null;
        switch (type) {
            case ICAO_MRTD:
                fileBytes = readFileBytes(service, (short) 285);
                try {
                    file = new org.jmrtd.lds.SODFile(new ByteArrayInputStream(fileBytes));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
                }
                break;
            case EU_EDL:
                fileBytes = readFileBytes(service, (short) 29);
                try {
                    file = new org.jmrtd.lds.SODFile(new ByteArrayInputStream(fileBytes));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return new ValueHolder<>(fileBytes, file);
    }

    /**
     * Logs the attempt and returns null if the ReadState is terminal. Otherwise it reads file 285
     * in full and parses it as a CardSecurityFile, logging a parse failure and returning null as
     * the parsed value.
     */
    public static ValueHolder<org.jmrtd.lds.CardSecurityFile> readCardSecurity(
            org.jmrtd.AbstractMRTDCardService service,
            ReadState intCheck) throws IOException, net.sf.scuba.smartcards.CardServiceException {
        LOGGER.info("Inspecting card security file");
        if (intCheck.isTerminal()) {
            LOGGER.info("Not reading EF.CardSecurity, interrupted.");
            return null;
        }
        org.jmrtd.lds.CardSecurityFile file = null;
        byte[] fileBytes = readFileBytes(service, (short) 285);
        try {
            file = new org.jmrtd.lds.CardSecurityFile(new ByteArrayInputStream(fileBytes));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not parse CardSecurity file", e);
        }
        return new ValueHolder<>(fileBytes, file);
    }

    /**
     * Parses an ICAO_MRTD data group with the matching jmrtd class for 1, 2, 3, 4, 7, 11, 12, 14
     * and 15. Any other number, such as 5, returns the byte array unchanged, null bytes return
     * null before any parser runs, and parser exceptions propagate.
     */
    public static Object parseIcaoFile(
            int dgNumber,
            byte[] fileBytes) throws IOException {
        if (fileBytes == null) {
            return null;
        }
        Object file;
        final ByteArrayInputStream stream = new ByteArrayInputStream(fileBytes);
        switch (dgNumber) {
            case 1: file = new org.jmrtd.lds.icao.DG1File(stream); break;
            case 2: file = new org.jmrtd.lds.icao.DG2File(stream); break;
            case 3: file = new org.jmrtd.lds.icao.DG3File(stream); break;
            case 4: file = new org.jmrtd.lds.icao.DG4File(stream); break;
            case 7: file = new org.jmrtd.lds.icao.DG7File(stream); break;
            case 11: file = new org.jmrtd.lds.icao.DG11File(stream); break;
            case 12: file = new org.jmrtd.lds.icao.DG12File(stream); break;
            case 14: file = new org.jmrtd.lds.icao.DG14File(stream); break;
            case 15: file = new org.jmrtd.lds.icao.DG15File(stream); break;
            default: file = fileBytes; break;
        }
        return file;
    }

    /**
     * Intersects the type's allow-list with the request, keeping the allow-list's order; a null
     * request returns the whole list. For ICAO_MRTD a request of [3, 15, 1] gives [1, 15] because
     * 3 is not in icaoFileIds, while EU_EDL keeps any number from 1 to 16.
     */
    public static List<Integer> filterIcaoFileIds(
            DocumentType type,
            List<Integer> fidList) {
        List<Integer> allowedFidList = null;
        switch (type) {
            case ICAO_MRTD:
                allowedFidList = new ArrayList<>(icaoFileIds);
                if (fidList != null) {
                    allowedFidList.retainAll(fidList);
                }
                break;
            case EU_EDL:
                allowedFidList = new ArrayList<>(edlFileIds);
                if (fidList != null) {
                    allowedFidList.retainAll(fidList);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + type);
        }
        return allowedFidList;
    }

    /**
     * Tells whether a number is in the common set for the type, {2, 3, 4} for ICAO_MRTD or {6} for
     * EU_EDL; unlike the other type switches here, any other type returns false instead of
     * throwing.
     */
    public static boolean isBasicFile(
            DocumentType type,
            int fid) {
        Collection<Integer> commonFileIds;
        switch (type) {
            case ICAO_MRTD:
                commonFileIds = PassportDataReader.icaoCommonFileIds;
                break;
            case EU_EDL:
                commonFileIds = PassportDataReader.edlCommonFileIds;
                break;
            default:
                commonFileIds = Collections.unmodifiableList(Collections.<Integer>emptyList());
                break;
        }
        return commonFileIds.contains(fid);
    }
}
