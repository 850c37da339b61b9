/*
 * Turns parsed data groups into EDLDocumentContent. Callers supply sources through the chained
 * setters, then build applies each source in a fixed order to an EDLDocumentContentBuilder,
 * skipping any source that was not set. Each step catches and logs its own exceptions, so one
 * malformed data group leaves its fields unset without stopping the others. Order matters where
 * two steps write the same field: the DG11 place of birth is applied after the DG1 one and
 * replaces it.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.document.CategoryEntry;
import app.document.DataGroup1;
import app.document.DataGroup11;
import app.document.DataGroup12;
import app.document.DataGroup5;
import app.document.DocumentInfo;
import app.document.MRZInfo;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;

/**
 * Creates document content based on information from the source data groups. 
 */
public final class EdlContentBuilder {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    /**
     * Reassigned after every with call, so the chain works whether the builder methods change it
     * in place or return a new builder.
     */
    private EDLDocumentContentBuilder builder;
    private DocumentInfo ldsInfoSource;
    private DataGroup1 dg1Source;
    private DataGroup5 dg5Source;
    private org.jmrtd.lds.icao.DG2File dg6Source;
    private DataGroup11 dg11Source;
    private DataGroup12 dg12Source;

    /**
     * Passed to DocumentUtils.extractFaceImages for each face info. It is true unless the
     * three-argument constructor is given false.
     */
    private boolean validateFaceImages;

    public EdlContentBuilder() {
        this(new EDLDocumentContent());
    }

    public EdlContentBuilder(final EDLDocumentContent documentContent) {
        this(documentContent, true);
    }

    /**
     * A null content starts from an empty builder; otherwise the builder is seeded with the given
     * content.
     */
    public EdlContentBuilder(final EDLDocumentContent documentContent, final boolean validateFaceImages) {
        if (documentContent == null) {
            builder = new EDLDocumentContentBuilder();
        } else {
            builder = new EDLDocumentContentBuilder(documentContent);
        }
        this.validateFaceImages = validateFaceImages;
    }

    private void applyLdsInfo() {
        if (ldsInfoSource == null) {
            return;
        }
        builder = builder.withDataGroupNumbers(ldsInfoSource.getDataGroupNumbers())
                .withLDSVersion(ldsInfoSource.getLdsVersion());
    }

    private void applyMrzData() {
        if (dg1Source == null) {
            return;
        }
        try {
            // Fresh formats are created on each call. SimpleDateFormat keeps parse state
            // internally, so one shared instance would not suit concurrent builds.
            SimpleDateFormat mrtdFormat = new SimpleDateFormat("ddMMyyyy");
            SimpleDateFormat canonicalFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat eacFormat = new SimpleDateFormat("dd.MM.yyyy");
            MRZInfo mrzInfo = dg1Source.getMrzInfo();

            String dateOfIssueString = mrzInfo.getDateOfIssue();
            Date dateOfIssue = null;
            try {
                // MRZ dates are read as day, month and four-digit year, so "15032020" parses to 15
                // March 2020. On failure the Date stays null and is handed on as null, while the
                // reordered string is still built from the raw text.
                dateOfIssue = mrtdFormat.parse(dateOfIssueString);
            } catch (ParseException ex) {
                LOGGER.log(Level.WARNING, "Parse error in date of issue", ex);
            }
            String dateOfIssueInterpreted = DocumentUtils.reorderDateFields(dateOfIssueString);

            String dateOfExpiryString = mrzInfo.getDateOfExpiry();
            Date dateOfExpiry = null;
            try {
                dateOfExpiry = mrtdFormat.parse(dateOfExpiryString);
            } catch (ParseException ex) {
                LOGGER.log(Level.WARNING, "Parse error in date of expiry", ex);
            }
            String dateOfExpiryInterpreted = DocumentUtils.reorderDateFields(dateOfExpiryString);

            // Name fields turn filler '<' into spaces and trim the ends, so "VAN<DER<BERG<<"
            // becomes "VAN DER BERG". Interpreted dates use dd.MM.yyyy, so 15 March 2020 shows as
            // 15.03.2020. The DG1 place of birth fills both the main and the alt field.
            builder = builder
                    .withPrimaryIdentifier(mrzInfo.getSurname().replace("<", " ").trim())
                    .withSecondaryIdentifier(mrzInfo.getOtherNames().replace("<", " ").trim())
                    .withNameOfHolder(DocumentUtils.joinName(mrzInfo.getSurname(), mrzInfo.getOtherNames()))
                    .withDateOfBirth(DocumentUtils.formatDate(mrzInfo.getDateOfBirth(), canonicalFormat, ""))
                    .withFullDateOfBirth(mrzInfo.getDateOfBirth())
                    .withInterpretedDateOfBirth(DocumentUtils.formatDate(mrzInfo.getDateOfBirth(), eacFormat, ""))
                    .withDocumentNumber(mrzInfo.getDocumentNumber())
                    .withIssuingCountry(mrzInfo.getIssuingCountry())
                    .withInterpretedIssuingCountry(DocumentUtils.getCountryName(mrzInfo.getIssuingCountry()))
                    .withDateOfIssue(dateOfIssueInterpreted)
                    .withFullDateOfIssue(dateOfIssue)
                    .withInterpretedDateOfIssue(DocumentUtils.formatDate(dateOfIssue, eacFormat, ""))
                    .withDateOfExpiry(dateOfExpiryInterpreted)
                    .withFullDateOfExpiry(dateOfExpiry)
                    .withInterpretedDateOfExpiry(DocumentUtils.formatDate(dateOfExpiry, eacFormat, ""))
                    .withIssuingAuthority(mrzInfo.getIssuingAuthority())
                    .withPlaceOfBirth(mrzInfo.getPlaceOfBirth())
                    .withPlaceOfBirthAlt(mrzInfo.getPlaceOfBirth());

            // Build the categories
            List<CategoryEntry> categories = dg1Source.getRecords();
            // Cleared first, so a repeated build or seeded content does not keep old or duplicate
            // categories.
            builder = builder.clearCategories();
            for (final CategoryEntry entry : categories) {
                String category = entry.getCategory().toString();
                String issueString = entry.getDateOfIssue();
                Date issueDate = null;
                try {
                    // Unlike the header dates, an empty or null category date is not parsed. It
                    // gives a null Date and an empty interpreted string, with no log entry.
                    if (issueString != null && !issueString.isEmpty()) {
                        issueDate = mrtdFormat.parse(issueString);
                    }
                } catch (ParseException ex) {
                    LOGGER.log(Level.WARNING, "Parse error in date of issue", ex);
                }
                String reorderedIssueDate = DocumentUtils.reorderDateFields(issueString);

                String expiryString = entry.getDateOfExpiry();
                Date expiryDate = null;
                try {
                    if (expiryString != null && !expiryString.isEmpty()) {
                        expiryDate = mrtdFormat.parse(expiryString);
                    }
                } catch (ParseException ex) {
                    LOGGER.log(Level.WARNING, "Parse error in date of expiry", ex);
                }
                String reorderedExpiryDate = DocumentUtils.reorderDateFields(expiryString);

                String interpretedIssueDate = issueDate == null ? "" : DocumentUtils.formatDate(issueDate, eacFormat, "");
                String interpretedExpiryDate = expiryDate == null ? "" : DocumentUtils.formatDate(expiryDate, eacFormat, "");

                builder = builder.withCategory(
                                new CategoryInfo(
                                        category,
                                        reorderedIssueDate,
                                        issueDate,
                                        interpretedIssueDate,
                                        reorderedExpiryDate,
                                        expiryDate,
                                        interpretedExpiryDate
                ));
            }
        } catch (Exception ex) {
            // Any other failure ends the DG1 step here; the later steps still run.
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", ex);
        }
    }

    private void applySignatureImage() {
        if (dg5Source == null) {
            return;
        }

        try {
            // The builder's signature images are replaced by the single DG5 image, built from its
            // MIME type and image bytes.
            Image image = new Image(
                    0, 0,
                    dg5Source.getMimeType(),
                    new ByteArrayInputStream(dg5Source.getImageData()));
            builder = builder.clearSignatureImages()
                    .withSignatureImage(image);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", ex);
        }
    }

    private void applyFaceImages() {
        if (dg6Source == null) {
            return;
        }

        try {
            List biometricInfos = dg6Source.getFaceInfos();
            // With no face infos the step returns before clearing, so face images already in the
            // content are kept.
            if (biometricInfos == null || biometricInfos.isEmpty()) {
                LOGGER.info("No face infos in EF.DG6");
                return;
            }
            // More than one face info is only logged; images from all of them are added.
            if (biometricInfos.size() != 1) {
                LOGGER.info("Found " + biometricInfos.size() + " face infos in EF.DG6");
            }
            builder = builder.clearFaceImages();
            for (Object biometricInfo : biometricInfos) {
                // Each entry is cast to FaceInfo. An entry of another type throws, which ends the
                // step with the images added so far left in the builder.
                List<FaceImage> faceImages = DocumentUtils.extractFaceImages((org.jmrtd.lds.iso19794.FaceInfo) biometricInfo, validateFaceImages);
                for (final FaceImage faceImage : faceImages) {
                    builder = builder.withFaceImage(faceImage);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", ex);
        }
    }

    private void applyPersonalData() {
        if (dg11Source == null) {
            return;
        }

        try {
            // Optional data, looked up by field tag
            String personalNumber = dg11Source.getField(128);
            if (personalNumber != null) {
                builder = builder.withPersonalNumber(personalNumber);
            }
            String placeOfBirth = dg11Source.getField(135);
            if (placeOfBirth != null) {
                // This runs after the DG1 step, so it replaces the MRZ place of birth, while the
                // alt field keeps the DG1 value.
                builder = builder.withPlaceOfBirth(placeOfBirth);
            }
            String countryOfBirth = dg11Source.getField(136);
            if (countryOfBirth != null) {
                builder = builder.withCountryOfBirth(countryOfBirth);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", ex);
        }
    }

    private void applyAdditionalData() {
        if (dg12Source == null) {
            return;
        }

        try {
            // The description becomes the SAI string and the method becomes the SAI type.
            builder = builder.withSAIString(dg12Source.getDescription())
                    .withSAIType(dg12Source.getMethod());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", ex);
        }
    }

    /**
     * Setters only store the source and return this for chaining; nothing is read until build.
     */
    public EdlContentBuilder setLdsInfoSource(final DocumentInfo source) {
        this.ldsInfoSource = source;
        return this;
    }

    public EdlContentBuilder setDg11Source(final DataGroup11 source) {
        this.dg11Source = source;
        return this;
    }

    public EdlContentBuilder setDg12Source(final DataGroup12 source) {
        this.dg12Source = source;
        return this;
    }

    public EdlContentBuilder setDg1Source(final DataGroup1 source) {
        this.dg1Source = source;
        return this;
    }

    public EdlContentBuilder setDg5Source(final DataGroup5 source) {
        this.dg5Source = source;
        return this;
    }

    public EdlContentBuilder setDg6Source(final org.jmrtd.lds.icao.DG2File source) {
        this.dg6Source = source;
        return this;
    }

    /**
     * Each call applies every set source again to the same builder, so build can be repeated after
     * sources change.
     */
    public EDLDocumentContent build() {
        applyLdsInfo();
        applyMrzData();
        applySignatureImage();
        applyFaceImages();
        applyPersonalData();
        applyAdditionalData();

        return builder.build();
    }
}
