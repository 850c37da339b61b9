/*
 * Gathers parsed COM, SOD and data-group files through the fluent setters, then `build()`
 * interprets each one in a fixed order into a single `ICAODocumentContentBuilder` and returns the
 * resulting `ICAODocumentContent`. Each interpret step returns at once when its file is absent,
 * and it catches and logs its own exceptions, so a broken data group does not stop the later ones.
 * Order matters: DG1 writes the MRZ-derived names first, and DG11 can then replace the holder name
 * and identifiers. The builder field carries all state between steps and is reassigned after every
 * with-call.
 */
package app.verification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.Image;

/**
 * Interpreter for the document contents. Converts the contents of specific data-groups into the
 * ICAO content Java data representation.
 */
public final class DocumentContentInterpreter {
  private static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");

  private org.jmrtd.lds.icao.COMFile comFile;
  private org.jmrtd.lds.icao.DG1File dg1File;
  private org.jmrtd.lds.icao.DG2File dg2File;
  private org.jmrtd.lds.SODFile ldsFile;
  private org.jmrtd.lds.icao.DG7File dg7File;
  private org.jmrtd.lds.icao.DG11File dg11File;
  private org.jmrtd.lds.icao.DG12File dg12File;

  /**
   * Pattern for parsing the DG11 full date of birth and the DG12 date of issue, so for example
   * "19800131" parses as 31 January 1980.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
  /**
   * Always replaced by the value each with-call or clear-call returns, so later steps continue
   * from the builder that earlier steps produced.
   */
  private ICAODocumentContentBuilder builder;
  /**
   * Read only by the DG2 step, which passes it to `DocumentUtils.extractFaceImages` for each face
   * info.
   */
  private boolean decodeImages;

  /**
   * Initializes the Interpreter.
   */
  public DocumentContentInterpreter() {
    // Passes a new empty content rather than null, so the builder is seeded through the copying
    // branch of the three-argument constructor.
    this(new ICAODocumentContent());
  }

  /**
   * Initializes the Interpreter with initial content.
   *
   * @param documentContent initial content
   */
  public DocumentContentInterpreter(final ICAODocumentContent documentContent) {
    // Images are decoded unless the caller uses the three-argument constructor to turn decoding
    // off.
    this(documentContent, true);
  }

  /**
   * Initializes the Interpreter with initial content.
   *
   * @param documentContent initial content
   * @param shouldDecodeImages indicates whether images should be decoded
   */
  public DocumentContentInterpreter(final ICAODocumentContent documentContent,
      final boolean shouldDecodeImages) {
    // A null content starts an empty builder. Otherwise the builder copies the given content, so
    // fields that no present data group touches keep their earlier values.
    if (documentContent == null) {
      this.builder = new ICAODocumentContentBuilder();
    } else {
      this.builder = new ICAODocumentContentBuilder(documentContent);
    }
    this.decodeImages = shouldDecodeImages;
  }

  /**
   * Process the name of the holder.
   *
   * @param mrzPrimary the primary part of the MRZ
   * @param mrzSecondary the secondary part of the MRZ
   * @param fullName the full name of the holder
   */
  private void setHolderNames(final String mrzPrimary,
      final String mrzSecondary,
      final String fullName) {
    // A name without '<' is taken as already readable. It becomes the holder name as is, and the
    // identifiers set from DG1 stay unchanged.
    if (!fullName.contains("<")) {
      this.builder = this.builder.withNameOfHolder(fullName);
      return;
    }
    // When there is no DG1, the primary is treated as an empty string before conversion; in that
    // case `mrzSecondary` is also null, so the identifier split below always runs.
    String mrz = mrzPrimary == null ? "" : mrzPrimary;
    mrz = DocumentUtils.toMrzFormat(mrz);
    this.builder = this.builder.withNameOfHolder(DocumentUtils.mrzToName(fullName));
    // Identifiers are split from the DG11 name when no MRZ secondary is given, or when the MRZ
    // secondary does not end in '<' and the DG11 name starts with the MRZ-formatted primary.
    if (mrzSecondary == null
        || (!mrzSecondary.endsWith("<")
        && fullName.startsWith(mrz))) {
      // The primary is everything before the first "<<". The secondary is converted from the rest
      // of `fullName`, starting at the converted primary's length; with a 5-character primary and
      // "SMITH<<JOHN", that rest is "<<JOHN".
      String primary = DocumentUtils.mrzToName(fullName.split("<<")[0]);
      String secondary = DocumentUtils.mrzToName(fullName.substring(primary.length()));
      this.builder = this.builder
              .withPrimaryIdentifier(primary)
              .withSecondaryIdentifier(secondary);
    }
  }

  /**
   * Parses the contents of the COM file.
   */
  private void interpretCom() {
    // Returns only when both files are missing, because every value below falls back from one file
    // to the other.
    if (this.comFile == null && this.ldsFile == null) {
      return;
    }
    List<Integer> comDgNumbers = PassportDataReader.getDataGroupNumbers(DocumentType.ICAO_MRTD,
        this.comFile);

    List<Integer> ldsDgNumbers = PassportDataReader.sodDataGroupNumbers(this.ldsFile);
    // The SOD list of data groups wins, and the COM list is used only when the SOD gives null or
    // an empty list.
    if (ldsDgNumbers == null || ldsDgNumbers.isEmpty()) {
      this.builder = this.builder.withDataGroupNumbers(comDgNumbers);
    } else {
      this.builder = this.builder.withDataGroupNumbers(ldsDgNumbers);
    }

    String ldsVersionFromCom = this.comFile != null ? this.comFile.getLDSVersion() : null;
    String ldsVersion = this.ldsFile != null ? this.ldsFile.getLDSVersion() : null;
    // The LDS version and the Unicode version both prefer the SOD value and fall back to COM when
    // that value is null or empty. Either can end up null when neither file supplies it.
    if (ldsVersion == null || ldsVersion.isEmpty()) {
      ldsVersion = ldsVersionFromCom;
    }
    this.builder = this.builder.withLDSVersion(ldsVersion);

    String unicodeVersionFromCom = this.comFile != null ? this.comFile.getUnicodeVersion() : null;
    String unicodeVersion = this.ldsFile != null ? this.ldsFile.getUnicodeVersion() : null;
    if (unicodeVersion == null || unicodeVersion.isEmpty()) {
      unicodeVersion = unicodeVersionFromCom;
    }
    this.builder = this.builder.withUnicodeVersion(unicodeVersion);
  }

  /**
   * Parses the contents of data-group 1 holding the MRZ.
   */
  private void interpretDg1() {
    if (this.dg1File == null) {
      return;
    }
    try {
      org.jmrtd.lds.icao.MRZInfo mrz = this.dg1File.getMRZInfo();

      // The MRZ birth date is converted with the current date as the reference date and formatted
      // as dd.MM.yyyy.
      String dateOfBirthDdMmYyyy = DocumentUtils
          .convertMrzDate(mrz.getDateOfBirth(), new Date(), "dd.MM.yyyy");

      String primary = DocumentUtils.mrzToName(mrz.getPrimaryIdentifier());
      String secondary = DocumentUtils.mrzToName(mrz.getSecondaryIdentifier());

      // The MRZ names are stored both as MRZ identifiers and as plain identifiers, and the holder
      // name is formatted from them; the later DG11 step may overwrite the plain ones. The expiry
      // date is formatted with the interpreted birth date passed in as well.
      this.builder = this.builder
          .withMRZPrimaryIdentifier(primary)
          .withMRZSecondaryIdentifier(secondary)
          .withPrimaryIdentifier(primary)
          .withSecondaryIdentifier(secondary)
          .withNameOfHolder(DocumentUtils.formatFullName(mrz.getPrimaryIdentifier(), mrz.getSecondaryIdentifier()))
          .withDateOfBirth(mrz.getDateOfBirth())
          .withInterpretedDateOfBirth(dateOfBirthDdMmYyyy)
          .withInterpretedNationality(DocumentUtils.getNationalityOrName(mrz.getNationality()))
          .withGender(DocumentUtils.toIcaoGender(mrz.getGender()))
          .withDocumentCode(mrz.getDocumentCode())
          .withPersonalNumber(mrz.getPersonalNumber())
          .withDocumentNumber(mrz.getDocumentNumber())
          .withIssuingCountry(mrz.getIssuingState())
          .withInterpretedIssuingCountry(DocumentUtils.getCountryName(mrz.getIssuingState()))
          .withDateOfExpiry(mrz.getDateOfExpiry())
          .withInterpretedDateOfExpiry(DocumentUtils.formatBirthDate(
              mrz.getDateOfExpiry(),
              new Date(),
              dateOfBirthDdMmYyyy,
              "dd.MM.yyyy"))
          .withNationality(mrz.getNationality())
          .withInterpretedNationality(DocumentUtils.getNationalityOrName(mrz.getNationality()))
          .withMRZString(mrz.toString().replaceAll("\n", ""));
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e);
    }
  }

  /**
   * Parses the contents of data-group 2 holding the holders face image.
   */
  private void interpretDg2() {
    if (this.dg2File == null) {
      return;
    }
    try {
      List<?> faceInfos = this.dg2File.getFaceInfos();
      // Returns before clearing, so when the list is missing or empty, any face images from the
      // initial content are kept.
      if (faceInfos == null || faceInfos.isEmpty()) {
        LOG.info("No face infos in EF.DG2");
        return;
      }
      // More than one face info is only logged; every entry is still processed below.
      if (faceInfos.size() != 1) {
        LOG.info("Found " + faceInfos.size() + " face infos in EF.DG2");
      }
      // Cleared first so that images from the initial content are replaced, not appended to.
      this.builder = this.builder.clearFaceImages();
      for (Object fi : faceInfos) {
        for (FaceImage faceImage
            : DocumentUtils.extractFaceImages((org.jmrtd.lds.iso19794.FaceInfo) fi, decodeImages)) {
          this.builder = this.builder.withFaceImage(faceImage);
        }
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", e);
    }
  }

  /**
   * Parses the contents of data-group 7 holding the holders signature image(s).
   */
  private void interpretDg7() {
    if (this.dg7File == null) {
      return;
    }
    try {
      List<org.jmrtd.lds.DisplayedImageInfo> signatureInfos = this.dg7File.getImages();
      // As with DG2, an empty image list leaves earlier signature images in place.
      if (signatureInfos == null || signatureInfos.isEmpty()) {
        LOG.info("No images in EF.DG7");
        return;
      }
      // Existing signature images are replaced by the ones read from DG7.
      this.builder = this.builder.clearSignatureImages();
      for (org.jmrtd.lds.DisplayedImageInfo si : signatureInfos) {
        // Each displayed image is read through its `AbstractImageInfo` view for width, height,
        // MIME type and the image stream.
        org.jmrtd.lds.AbstractImageInfo image = si;
        this.builder = this.builder.withSignatureImage(new Image(
            image.getWidth(),
            image.getHeight(),
            image.getMimeType(),
            image.getImageInputStream() ));
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", e);
    }
  }

  /**
   * Parses the contents of data-group 11.
   */
  private void interpretDg11() {
    if (this.dg11File == null) {
      return;
    }
    try {
      String personalNumber = this.dg11File.getCustodyInformation();
      if (personalNumber != null) {
        this.builder = this.builder.withCustodianInformation(personalNumber);
      }
      String fullName = this.dg11File.getNameOfHolder();
      if (fullName != null) {
        // Without DG1 there is no MRZ to compare against, so any identifiers come only from the
        // DG11 name.
        if (this.dg1File == null) {
          setHolderNames(null, null, fullName);
        } else {
          String primary = this.dg1File.getMRZInfo().getPrimaryIdentifier();
          String secondary = this.dg1File.getMRZInfo().getSecondaryIdentifier();
          String mrzPrimary = primary;
          // The MRZ form is rebuilt as primary<<secondary: "SMITH" and "JOHN" give "SMITH<<JOHN",
          // and a null secondary leaves just "SMITH".
          String mrzSecondary = primary + (secondary != null ? "<<" + secondary : "");
          setHolderNames(mrzPrimary, mrzSecondary, fullName);
        }
      }
      String fullDateOfBirth = this.dg11File.getFullDateOfBirth();
      if (fullDateOfBirth != null && !fullDateOfBirth.isEmpty()) {
        // A bad date is caught here, so the other DG11 fields are still read.
        try {
          Date dateOfBirth = this.dateFormat.parse(fullDateOfBirth);
          if (dateOfBirth != null) {
            this.builder = this.builder.withFullDateOfBirth(dateOfBirth);
          }
        } catch (Exception e) {
          LOG.log(Level.WARNING, "Unable to parse full date of birth " + fullDateOfBirth, e);
        }
      }
      List<String> otherNames = this.dg11File.getOtherNames();
      // Null or empty lists are skipped, which keeps any values from the initial content.
      if (otherNames != null && !otherNames.isEmpty()) {
        this.builder = this.builder.withOtherNames(otherNames);
      }
      List<String> permanentAddress = this.dg11File.getPermanentAddress();
      if (permanentAddress != null && !permanentAddress.isEmpty()) {
        this.builder = this.builder.withPermanentAddress(permanentAddress);
      }
      List<String> placeOfBirth = this.dg11File.getPlaceOfBirth();
      if (placeOfBirth != null && !placeOfBirth.isEmpty()) {
        this.builder = this.builder.withPlaceOfBirth(placeOfBirth);
      }
      String profession = this.dg11File.getProfession();
      if (profession != null) {
        this.builder = this.builder.withProfession(profession);
      }
      String telephone = this.dg11File.getTelephone();
      if (telephone != null) {
        this.builder = this.builder.withTelephone(telephone);
      }
      String title = this.dg11File.getTitle();
      if (title != null) {
        this.builder = this.builder.withTitle(title);
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e);
    }
  }

  /**
   * Parses the contents of data-group 12.
   */
  private void interpretDg12() {
    if (this.dg12File == null) {
      return;
    }
    try {
      String fullDateOfIssue = this.dg12File.getDateOfIssue();
      // Only null is checked here; an empty or malformed string fails in `parse` and is logged by
      // the inner catch.
      if (fullDateOfIssue != null) {
        try {
          Date dateOfIssue = this.dateFormat.parse(fullDateOfIssue);
          if (dateOfIssue != null) {
            // The parsed date is passed to `formatDate` with a dd.MM.yyyy pattern before it is
            // stored as text.
            String formattedDate = DocumentUtils.formatDate(
                dateOfIssue,
                new SimpleDateFormat("dd.MM.yyyy"),
                null);
            this.builder = this.builder.withDateOfIssue(formattedDate);
          }
        } catch (Exception e) {
          LOG.log(Level.WARNING, "Unable to parse full date of issue " + fullDateOfIssue, e);
        }
      }
      String issuingAuthority = this.dg12File.getIssuingAuthority();
      if (issuingAuthority != null) {
        this.builder = this.builder.withIssuingAuthority(issuingAuthority);
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e);
    }
  }

  /**
   * Sets (inject) the COM file.
   *
   * @param comFile the COM file.
   * @return this
   */
  public DocumentContentInterpreter setComFile(final org.jmrtd.lds.icao.COMFile comFile) {
    // Only stores the reference; no parsing happens until `build()`.
    this.comFile = comFile;
    return this;
  }

  public DocumentContentInterpreter setDg11File(final org.jmrtd.lds.icao.DG11File dg11File) {
    this.dg11File = dg11File;
    return this;
  }

  public DocumentContentInterpreter setDg12File(final org.jmrtd.lds.icao.DG12File dg12File) {
    this.dg12File = dg12File;
    return this;
  }

  /**
   * Sets (injects) the data-group 1.
   *
   * @param dg1File the data-group 1
   * @return this
   */
  public DocumentContentInterpreter setDg1File(final org.jmrtd.lds.icao.DG1File dg1File) {
    this.dg1File = dg1File;
    return this;
  }

  /**
   * Sets (injects) the data-group 2.
   *
   * @param dg2File the data-group 2
   * @return this
   */
  public DocumentContentInterpreter setDg2File(final org.jmrtd.lds.icao.DG2File dg2File) {
    this.dg2File = dg2File;
    return this;
  }

  /**
   * Sets (injects) the data-group 7.
   *
   * @param dg7File the data-group 7
   * @return this
   */
  public DocumentContentInterpreter setDg7File(final org.jmrtd.lds.icao.DG7File dg7File) {
    this.dg7File = dg7File;
    return this;
  }

  /**
   * Builds and returns the {@link ICAODocumentContent}.
   *
   * @return the {@link ICAODocumentContent}
   */
  public ICAODocumentContent build() {
    // COM and SOD come first. DG1 runs before DG11, so a DG11 holder name overrides the one built
    // from the MRZ; DG11 also reads `dg1File` directly for that comparison.
    interpretCom();
    interpretDg1();
    interpretDg2();
    interpretDg7();
    interpretDg11();
    interpretDg12();
    return this.builder.build();
  }
}
