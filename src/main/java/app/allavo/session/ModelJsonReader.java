package app.allavo.session;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.api.model.RequestSettings;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ConsolidatedValue;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentContentBuilder;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.VIZSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.Util;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private methods that convert model JSON objects to JavaBeans.
 *
 */
class ModelJsonReader {

	/** Logger. **/
	private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

	/** Types of images. **/
	protected enum ImageType {
		/** Image of the front of the document as displayed to the user. **/
		VIZ_FRONT,
		/** Image of the back of the document as displayed to the user. **/
		VIZ_BACK,
		/** Image of the MRZ of the document. **/
		MRZ
	}

	/**
	 * Returns the String value of a JSON property, or null if the JSON property
	 * is null.
	 * @param json the JSON object.
	 * @param name the name.
	 * @return the String.
	 */
	static String getStringOrNull(final JSONObject json, final String name) {
		// isNull is true both for a missing key and for JSON null. Other values are coerced by
		// optString, so a number 42 comes back as "42".
		return json.isNull(name) ? null : json.optString(name);
	}

	/**
	 * If {@code path} is relative, combines it with {@code baseUrl}. If {@code path} is an absolute
	 * URL, the URL in {@code path} is returned.
	 * @param baseUrl base URL.
	 * @param path the path that may be absolute or relative.
	 * @return the absolute path.
	 */
	static URL resolveUrl(final URL baseUrl, final String path) {
		try {
			if (path != null) {
				// Any path beginning with "http", "https" included, is treated as absolute and
				// baseUrl is ignored.
				if (path.startsWith("http")) {
					return new URL(path);
				} else if (path.startsWith("/")) {
					/* Drop the leading slash before appending the path to baseUrl. */
					return new URL(baseUrl + path.substring(1));
				} else {
					return new URL(baseUrl + path);
				}
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			// A malformed result is printed and mapped to null, the same as a null path, so
			// callers cannot tell the two cases apart.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts a {@link JSONArray} containing String values to a list of Strings.
	 * @param array the array, may be {@code null}.
	 * @return a {@link List} of Strings, or {@code null} if the input was {@code null}.
	 */
	private static List<String> toStringList(final JSONArray array) {
		// Null input gives null output, but an empty array gives an empty list, so callers can
		// tell absence from emptiness.
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			String s = array.optString(i, null);
			// Only non-null results of optString are kept, so the list may be shorter than the
			// array.
			if (s != null) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * Returns the parsed version of the {@code json}.
	 * @param json the JSONObject containing a ConsolidatedIdentityData object.
	 * @return the parsed ConsolidatedIdentityData object.
	 */
	static ConsolidatedIdentityData parseConsolidatedIdentityData(final JSONObject json) {
		// Each field is contributed only when its value, source type and source name are all
		// present. Missing or unparsable fields leave that part of result untouched, so an empty
		// object yields an empty ConsolidatedIdentityData.
		final ConsolidatedIdentityData result = new ConsolidatedIdentityData();

		@SuppressWarnings("StringConstantDuplication")
		final ConsolidatedValue<String> documentCodeValue = parseConsolidatedStringValue(json,
				"documentCode",
				"documentCodeSource",
				"documentCodeSourceName");
		if (documentCodeValue != null) {
			result.contributeToDocumentCode(documentCodeValue);
		}

		final ConsolidatedValue<String> documentNumberValue = parseConsolidatedStringValue(json,
				"documentNumber",
				"documentNumberSource",
				"documentNumberSourceName");
		if (documentNumberValue != null) {
			result.contributeToDocumentNumber(documentNumberValue);
		}
		final ConsolidatedValue<String> dateOfExpiryValue = parseConsolidatedStringValue(json,
				"dateOfExpiry",
				"dateOfExpirySource",
				"dateOfExpirySourceName");
		if (dateOfExpiryValue != null) {
			result.contributeToDateOfExpiry(dateOfExpiryValue);
		}
		final ConsolidatedValue<String> issuingCountryValue = parseConsolidatedStringValue(json,
				"issuingCountry",
				"issuingCountrySource",
				"issuingCountrySourceName");
		if (issuingCountryValue != null) {
			result.contributeToIssuingCountry(issuingCountryValue);
		}
		final ConsolidatedValue<String> primaryIdentifierValue = parseConsolidatedStringValue(json,
				"primaryIdentifier",
				"primaryIdentifierSource",
				"primaryIdentifierSourceName");
		if (primaryIdentifierValue != null) {
			result.contributeToPrimaryIdentifier(primaryIdentifierValue);
		}
		final ConsolidatedValue<String> secondaryIdentifierValue = parseConsolidatedStringValue(json,
				"secondaryIdentifier",
				"secondaryIdentifierSource",
				"secondaryIdentifierSourceName");
		if (secondaryIdentifierValue != null) {
			result.contributeToSecondaryIdentifier(secondaryIdentifierValue);
		}
		final ConsolidatedValue<String> nameOfHolderValue = parseConsolidatedStringValue(json,
				"nameOfHolder",
				"nameOfHolderSource",
				"nameOfHolderSourceName");
		if (nameOfHolderValue != null) {
			result.contributeToNameOfHolder(nameOfHolderValue);
		}
		final ConsolidatedValue<String> personalNumberValue = parseConsolidatedStringValue(json,
				"personalNumber",
				"personalNumberSource",
				"personalNumberSourceName");
		if (personalNumberValue != null) {
			result.contributeToPersonalNumber(personalNumberValue);
		}
		final ConsolidatedValue<String> placeOfBirthValue = parseConsolidatedStringValue(json,
				"placeOfBirth",
				"placeOfBirthSource",
				"placeOfBirthSourceName");
		if (placeOfBirthValue != null) {
			result.contributeToPlaceOfBirth(placeOfBirthValue);
		}
		final ConsolidatedValue<String> dateOfBirthValue = parseConsolidatedStringValue(json,
				"dateOfBirth",
				"dateOfBirthSource",
				"dateOfBirthSourceName");
		if (dateOfBirthValue != null) {
			result.contributeToDateOfBirth(dateOfBirthValue);
		}
		final ConsolidatedValue<ICAODocumentContent.Gender> genderValue = parseConsolidatedGenderValue(json,
				"gender",
				"genderSource",
				"genderSourceName");
		if (genderValue != null) {
			result.contributeToGender(genderValue);
		}
		final ConsolidatedValue<String> nationalityValue = parseConsolidatedStringValue(json,
				"nationality",
				"nationalitySource",
				"nationalitySourceName");
		if (nationalityValue != null) {
			result.contributeToNationality(nationalityValue);
		}
		final ConsolidatedValue<ConsolidatedIdentityData.Status> chipVerificationValue = parseConsolidatedStatusValue(json,
				"chipVerification",
				"chipVerificationSource",
				"chipVerificationSourceName");
		if (chipVerificationValue != null) {
			result.contributeToChipVerification(chipVerificationValue);
		}
		final ConsolidatedValue<ConsolidatedIdentityData.OptionalStatus> chipCloneDetectionValue = parseConsolidatedOptionalStatusValue(json,
				"chipCloneDetection",
				"chipCloneDetectionSource",
				"chipCloneDetectionSourceName");
		if (chipCloneDetectionValue != null) {
			result.contributeToChipCloneDetection(chipCloneDetectionValue);
		}
		final ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus> visualVerificationValue = parseConsolidatedApprovalStatusValue(json,
				"visualVerification",
				"visualVerificationSource",
				"visualVerificationSourceName");
		if (visualVerificationValue != null) {
			result.contributeToVisualVerification(visualVerificationValue);
		}
		final ConsolidatedValue<ConsolidatedIdentityData.MandatoryStatus> selfieVerificationStatusValue = parseConsolidatedMandatoryStatusValue(json,
				"selfieVerificationStatus",
				"selfieVerificationStatusSource",
				"selfieVerificationStatusSourceName");
		if (selfieVerificationStatusValue != null) {
			result.contributeToSelfieVerificationStatus(selfieVerificationStatusValue);
		}
		final ConsolidatedValue<String> selfieVerificationProfileValue = parseConsolidatedStringValue(json,
				"selfieVerificationProfile",
				"selfieVerificationProfileSource",
				"selfieVerificationProfileSourceName");
		if (selfieVerificationProfileValue != null) {
			result.contributeToSelfieVerificationProfile(selfieVerificationProfileValue);
		}

		return result;
	}

	/**
	 * Returns a parsed {@link ConsolidatedValue}.
	 * @param json the JSON data.
	 * @param value the value, may be {@code null}.
	 * @param sourceTypeName the name of the source type.
	 * @param sourceSourceName the name of the source value.
	 * @param <T> the data type of the value.
	 * @return a {@link ConsolidatedValue}, may be {@code null}.
	 */
	private static <T extends Serializable> ConsolidatedValue<T> parseConsolidatedValue(final JSONObject json,
																					   final T value,
																					   final String sourceTypeName,
																					   final String sourceSourceName) {
		final String sourceType = getStringOrNull(json, sourceTypeName);
		final String sourceSource = getStringOrNull(json, sourceSourceName);

		// A value is produced only when the value, the source type and the source name are all
		// present. The source type must match a ConsolidatedValue.SourceType constant name
		// exactly, case included.
		if (value != null && sourceType != null && sourceSource != null) {
			try {
				final ConsolidatedValue.Source source = new ConsolidatedValue.Source(
						ConsolidatedValue.SourceType.valueOf(sourceType),
						sourceSource);
				// Every parsed value gets a fixed confidence of 1.0.
				return new ConsolidatedValue<>(
						value,
						1.0f,
						source);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedValue.SourceType (\"" + sourceTypeName + "\"): " + sourceType);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns a parsed {@link ConsolidatedValue}.
	 * @param json the JSON data.
	 * @param fieldName the name of the field.
	 * @param sourceTypeName the name of the source type.
	 * @param sourceSourceName the name of the source value.
	 * @return a {@link ConsolidatedValue}, may be {@code null}.
	 */
	private static ConsolidatedValue<String> parseConsolidatedStringValue(final JSONObject json,
																		  final String fieldName,
																		  final String sourceTypeName,
																		  final String sourceSourceName) {
		final String value = getStringOrNull(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	/**
	 * Returns the parsed {@link ICAODocumentContent} or EDL document content object, depending on the {@code
	 * @odata.type} JSON property.
	 * @param requestSettings the request settings.
	 * @param json the JSONObject containing the DocumentContent object.
	 * @return the parsed object
	 * @throws JSONException if something goes wrong with the JSON file.
	 */
	static DocumentContent parseDocumentContent(final RequestSettings requestSettings, final JSONObject json) throws JSONException {
		DocumentContentBuilder builder;

		// "@odata.type" must match one of the two names exactly. Any other value, or none at all,
		// throws IllegalArgumentException rather than JSONException.
		String odataType = getStringOrNull(json, "@odata.type");
		if (odataType != null && odataType.equals("#nl.galtatia.mrtd.model.ICAODocumentContent")) {
			builder = new ICAODocumentContentBuilder();
		} else if (odataType != null && odataType.equals("#nl.galtatia.mrtd.model.EDLDocumentContent")) {
			builder = new EDLDocumentContentBuilder();
		} else {
			throw new IllegalArgumentException("JSON data does not contain ICAODocumentContent or EDLDocumentContent");
		}

		builder.withDateOfBirth(getStringOrNull(json, "dateOfBirth"));
		builder.withDateOfExpiry(getStringOrNull(json, "dateOfExpiry"));
		builder.withDocumentNumber(getStringOrNull(json, "documentNumber"));
		builder.withFullDateOfBirth(JsonUtils.parseDate(json, "fullDateOfBirth"));
		builder.withIssuingCountry(getStringOrNull(json, "issuingCountry"));
		builder.withInterpretedDateOfBirth(getStringOrNull(json, "interpretedDateOfBirth"));
		builder.withInterpretedDateOfExpiry(getStringOrNull(json, "interpretedDateOfExpiry"));
		builder.withInterpretedIssuingCountry(getStringOrNull(json, "interpretedIssuingCountry"));
		builder.withNameOfHolder(getStringOrNull(json, "nameOfHolder"));
		builder.withPersonalNumber(getStringOrNull(json, "personalNumber"));
		builder.withPrimaryIdentifier(getStringOrNull(json, "primaryIdentifier"));
		builder.withSecondaryIdentifier(getStringOrNull(json, "secondaryIdentifier"));
		builder.withDataGroupNumbers(parseDataGroupNumbers(json));

		// When present, "faceImages" must be an array of objects, or getJSONArray or getJSONObject
		// throws JSONException. An entry without a usable "original" URL is passed to the builder
		// as null.
		if (!json.isNull("faceImages")) {
			JSONArray faceImages = json.getJSONArray("faceImages");
			for (int i = 0; i < faceImages.length(); i++) {
				builder.withFaceImage(parseFaceImage(requestSettings, faceImages.getJSONObject(i)));
			}
		}

		// When present, "signatureImages" must be an array of objects, or JSONException is thrown.
		// An entry without a usable "original" URL is passed to the builder as null.
		if (!json.isNull("signatureImages")) {
			JSONArray signatureImages = json.getJSONArray("signatureImages");
			for (int i = 0; i < signatureImages.length(); i++) {
				builder.withSignatureImage(parseSignatureImage(requestSettings, signatureImages.getJSONObject(i)));
			}
		}

		// The builder chosen above has exactly one of the two types, so only one of these branches
		// runs.
		if (builder instanceof ICAODocumentContentBuilder) {
			ICAODocumentContentBuilder icaoDocumentContentBuilder = (ICAODocumentContentBuilder) builder;
			icaoDocumentContentBuilder.withDocumentCode(getStringOrNull(json, "documentCode"));
			icaoDocumentContentBuilder.withGender(parseGender(json, "gender"));
			icaoDocumentContentBuilder.withCustodianInformation(getStringOrNull(json, "custodian"));
			icaoDocumentContentBuilder.withNationality(getStringOrNull(json, "nationality"));
			icaoDocumentContentBuilder.withInterpretedNationality(getStringOrNull(json, "interpretedNationality"));
			icaoDocumentContentBuilder.withUnicodeVersion(getStringOrNull(json, "unicodeVersion"));
			icaoDocumentContentBuilder.withLDSVersion(getStringOrNull(json, "ldsVersion"));
			icaoDocumentContentBuilder.withMRZString(getStringOrNull(json, "MRZString"));
			icaoDocumentContentBuilder.withMRZPrimaryIdentifier(getStringOrNull(json, "mrzPrimaryIdentifier"));
			icaoDocumentContentBuilder.withMRZSecondaryIdentifier(getStringOrNull(json, "mrzSecondaryIdentifier"));
			// ICAO content reads place of birth as an array under "placeOfBirthList". The EDL
			// branch below reads a single string under "placeOfBirth".
			icaoDocumentContentBuilder.withPlaceOfBirth(toStringList(getJsonArrayOrNull(json, "placeOfBirthList")));
			icaoDocumentContentBuilder.withProfession(getStringOrNull(json, "profession"));
			icaoDocumentContentBuilder.withPermanentAddress(toStringList(getJsonArrayOrNull(json, "permanentAddress")));
			icaoDocumentContentBuilder.withTelephone(getStringOrNull(json, "telephone"));
			icaoDocumentContentBuilder.withTitle(getStringOrNull(json, "title"));
			List<String> otherNames = toStringList(getJsonArrayOrNull(json, "otherNames"));
			// withOtherNames is called only when the array is present, so a missing "otherNames"
			// leaves the builder's own default in place.
			if (otherNames != null) {
				icaoDocumentContentBuilder.withOtherNames(otherNames);
			}
		}

		if (builder instanceof EDLDocumentContentBuilder) {
			EDLDocumentContentBuilder edlDocumentContentBuilder = (EDLDocumentContentBuilder) builder;
			edlDocumentContentBuilder.withCountryOfBirth(getStringOrNull(json, "countryOfBirth"));
			edlDocumentContentBuilder.withDateOfIssue(getStringOrNull(json, "dateOfIssue"));
			edlDocumentContentBuilder.withInterpretedDateOfIssue(getStringOrNull(json, "interpretedDateOfIssue"));
			edlDocumentContentBuilder.withIssuingAuthority(getStringOrNull(json, "issuingAuthority"));
			edlDocumentContentBuilder.withNameOfHolderAlt1(getStringOrNull(json, "nameOfHolderAlt1"));
			edlDocumentContentBuilder.withNameOfHolderAlt2(getStringOrNull(json, "nameOfHolderAlt2"));
			edlDocumentContentBuilder.withPlaceOfBirth(getStringOrNull(json, "placeOfBirth"));
			edlDocumentContentBuilder.withPlaceOfBirthAlt(getStringOrNull(json, "placeOfBirthAlt"));
			edlDocumentContentBuilder.withSAIString(getStringOrNull(json, "SAIString"));
			edlDocumentContentBuilder.withSAIType(getStringOrNull(json, "SAIType"));
			edlDocumentContentBuilder.withLDSVersion(getStringOrNull(json, "ldsVersion"));
			// parseLicenseCategories never returns null, so this loop needs no guard.
			List<CategoryInfo> categories = parseLicenseCategories(json);
			for (CategoryInfo category: categories) {
				edlDocumentContentBuilder.withCategory(category);
			}
			return edlDocumentContentBuilder.build();
		}

		return builder.build();
	}

	/**
	 * Parses an image from the given {@code json}.
	 * @param requestSettings the request settings.
	 * @param json the JSON image data.
	 * @param type the type of image.
	 * @param sessionId the session id.
	 * @return the parsed image.
	 */
	private static Image parseImage(final RequestSettings requestSettings,
									final JSONObject json,
									final ImageType type,
									final String sessionId) {
		String mimeType = getStringOrNull(json, "mimeType");
		// A missing width or height reads as 0.
		int width = json.optInt("width");
		int height = json.optInt("height");
		URL baseURL = requestSettings.getBaseUrl();
		String path;
		switch (type) {
			case MRZ:
				path = "Sessions('%sessionId%')/ocrSession/mrzImage/image".replace("%sessionId%", sessionId);
				break;
			case VIZ_BACK:
				path = "Sessions('%sessionId%')/vizSession/backImage/image".replace("%sessionId%", sessionId);
				break;
			case VIZ_FRONT:
				path = "Sessions('%sessionId%')/vizSession/frontImage/image".replace("%sessionId%", sessionId);
				break;
			default:
				// No current ImageType reaches this branch. An empty path resolves to the base URL
				// itself.
				path = "";
				break;
		}
		try {
			URL url = new URL(baseURL, path);
			return new RemoteImage(requestSettings, width, height, mimeType, url);
		} catch (MalformedURLException e) {
			LOGGER.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
		}
		return null;
	}

	/**
	 * Parses and returns the {@link VIZSession}.
	 * @param requestSettings the request settings.
	 * @param sessionId the session id.
	 * @param vizSessionJson the JSON data.
	 * @return the parsed {@link VIZSession}.
	 */
	static VIZSession parseVizSession(final RequestSettings requestSettings,
									  final String sessionId,
									  final JSONObject vizSessionJson) {
		VIZSession vizSession = new VIZSession();
		JSONObject frontJson = vizSessionJson.optJSONObject("frontImage");
		// optJSONObject returns null when the key is missing or the value is not an object, so
		// such images are left unset.
		if (frontJson != null) {
			vizSession.setFrontImage(parseImage(requestSettings, frontJson, ImageType.VIZ_FRONT, sessionId));
		}
		JSONObject backJson = vizSessionJson.optJSONObject("backImage");
		if (backJson != null) {
			vizSession.setBackImage(parseImage(requestSettings, backJson, ImageType.VIZ_BACK, sessionId));
		}
		return vizSession;
	}

	private static ConsolidatedValue<ICAODocumentContent.Gender> parseConsolidatedGenderValue(final JSONObject json,
																							  final String fieldName,
																							  final String sourceTypeName,
																							  final String sourceSourceName) {
		final ICAODocumentContent.Gender value = parseGender(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	private static FaceImage parseFaceImage(
			final RequestSettings requestSettings,
			final JSONObject json
	) {
		final Image.ImageColorSpace colorSpace = parseColorSpace(json);
		final FaceImage.SourceType sourceType = parseSourceType(json);

		String mimeType = getStringOrNull(json, "mimeType");
		int width = json.optInt("width");
		int height = json.optInt("height");
		URL baseURL = requestSettings.getBaseUrl();

		URL url = resolveUrl(baseURL, getStringOrNull(json, "original"));

		// Returns null when "original" is missing or does not form a valid URL. colorSpace and
		// sourceType are null when missing or unrecognized.
		if (url != null) {
			return new RemoteFaceImage(requestSettings, width, height, mimeType, colorSpace, sourceType, url);
		} else {
			return null;
		}
	}

	/**
	 * Parses a {@link ICAODocumentContent.Gender} value.
	 * @param json the JSON data.
	 * @param name the name/key of the gender value.
	 * @return the corresponding {@link ICAODocumentContent.Gender} value, if it can be found, {@code null} otherwise.
	 */
	private static ICAODocumentContent.Gender parseGender(final JSONObject json, final String name) {
		if (!json.isNull(name)) {
			String gender = json.optString(name);
			// A present but unrecognized name is logged and gives null, the same result as a
			// missing key.
			try {
				return ICAODocumentContent.Gender.valueOf(gender);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ICAODocumentContent.Gender: " + gender);
			}
		}
		return null;
	}

	/**
	 * Returns a parsed {@link NFCSession}.
	 *
	 * @param json information about the NFCSession formatted in a {@link JSONObject}
	 * @return an {@link NFCSession} object with the parsed information
	 * @throws JSONException if the JSON data cannot be parsed.
	 */
	static NFCSession parseNfcSession(final JSONObject json) throws JSONException {
		NFCSession nfcSession = new NFCSession();
		// A missing or non-object "accessControlStatus" leaves the status unset rather than
		// failing.
		JSONObject accessControlStatusJson = json.optJSONObject("accessControlStatus");
		if (accessControlStatusJson != null) {
			nfcSession.setAccessControlStatus(parseAccessControlStatus(accessControlStatusJson));
		}

		String documentType = getStringOrNull(json, "documentType");
		if (documentType != null) {
			try {
				// An unrecognized document type is printed and left unset instead of failing the
				// whole session.
				nfcSession.setDocumentType(DocumentType.valueOf(documentType));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		JSONArray features = json.optJSONArray("features");
		if (features != null) {
			Set<String> featuresArray = new HashSet<>();
			for (int i = 0; i < features.length(); i++) {
				// The HashSet drops duplicate features and does not keep the array order.
				featuresArray.add(features.getString(i));
			}
			nfcSession.setFeatures(featuresArray);
		}

		JSONObject verificationStatusJson = json.optJSONObject("verificationStatus");
		if (verificationStatusJson != null) {
			nfcSession.setVerificationStatus(parseVerificationStatus(verificationStatusJson));
		}

		return nfcSession;
	}

	/**
	 * Parses and returns the {@link OCRSession}.
	 * @param requestSettings the request settings.
	 * @param sessionId the session id.
	 * @param ocrSessionJson the JSON data.
	 * @return the {@link OCRSession}.
	 */
	static OCRSession parseOcrSession(final RequestSettings requestSettings,
									  final String sessionId,
									  final JSONObject ocrSessionJson) {
		String mrz = getStringOrNull(ocrSessionJson, "mrz");
		String mrzType = getStringOrNull(ocrSessionJson, "mrzType");
		OCRSession.MRZType type = null;
		if (mrzType != null) {
			// An unrecognized MRZ type name throws IllegalArgumentException out of this method,
			// unlike the other enum parsers in this class, which log and return null.
			type = OCRSession.MRZType.valueOf(mrzType);
		}
		Image image = null;
		JSONObject mrzImageJson = ocrSessionJson.optJSONObject("mrzImage");
		if (mrzImageJson != null) {
			image = parseImage(requestSettings, mrzImageJson, ImageType.MRZ, sessionId);
		}
		// Both the MRZ type and the MRZ text are required. Otherwise null is returned and any MRZ
		// image parsed above is discarded.
		if (type != null && mrz != null) {
			return OCRSession.withMRZ(type, mrz, image);
		} else {
			return null;
		}
	}

	/**
	 * Returns the parsed {@link AccessControlStatus.Verdict} value.
	 * @param json the JSON data.
	 * @param verdictName the name/key of the value.
	 * @return the corresponding {@link AccessControlStatus.Verdict} value, if it can be found, {@code null}
	 * otherwise.
	 */
	private static AccessControlStatus.Verdict parseVerdict(final JSONObject json, final String verdictName) {
		if (!json.isNull(verdictName)) {
			String verdict = json.optString(verdictName);
			try {
				return AccessControlStatus.Verdict.valueOf(verdict);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing AccessControlStatus.Verdict: " + verdict);
			}
		}
		return null;
	}

	/**
	 * Returns the parsed {@link App} object.
	 * @param json the JSON data.
	 * @return the parsed {@link App} object.
	 */
	static App parseApp(final JSONObject json) {
		App app = new App();
		// Missing numeric fields read as 0. An absent timestamp therefore cannot be told from a
		// real zero.
		app.setAppVersion(getStringOrNull(json, "appVersion"));
		app.setCustomerName(getStringOrNull(json, "customerName"));
		app.setPackageName(getStringOrNull(json, "packageName"));
		app.setTimestamp(json.optLong("timestamp"));
		return app;
	}

	private static ConsolidatedValue<ConsolidatedIdentityData.Status> parseConsolidatedStatusValue(
			final JSONObject json,
			final String fieldName,
			final String sourceTypeName,
			final String sourceSourceName) {
		ConsolidatedIdentityData.Status value = parseStatus(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	private static Image parseSignatureImage(
			final RequestSettings requestSettings,
			final JSONObject json
	) {
		String mimeType = getStringOrNull(json, "mimeType");
		int width = json.optInt("width");
		int height = json.optInt("height");
		URL baseURL = requestSettings.getBaseUrl();

		URL url = resolveUrl(baseURL, getStringOrNull(json, "original"));

		// Returns null when "original" is missing or does not form a valid URL.
		if (url != null) {
			return new RemoteImage(requestSettings, width, height, mimeType, url);
		} else {
			return null;
		}
	}

	/**
	 * Returns the parsed {@link AccessControlStatus.ReasonCode} value.
	 * @param json the JSON data.
	 * @param reasonCodeName the name/key of the value.
	 * @return the corresponding {@link AccessControlStatus.ReasonCode} value, if it can be found, {@code null}
	 * otherwise.
	 */
	private static AccessControlStatus.ReasonCode parseReasonCode(final JSONObject json, final String reasonCodeName) {
		if (!json.isNull(reasonCodeName)) {
			String reasonCode = json.optString(reasonCodeName);
			try {
				return AccessControlStatus.ReasonCode.valueOf(reasonCode);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing AccessControlStatus.ReasonCode: " + reasonCode);
			}
		}
		return null;
	}

	/**
	 * Returns the parsed {@link Chip} object.
	 * @param json the JSON data.
	 * @return the parsed {@link Chip} object.
	 */
	static Chip parseChip(final JSONObject json) {
		Chip chip = new Chip();
		JSONArray chipTypes = json.optJSONArray("chipTypes");
		if (chipTypes != null) {
			// The TreeSet keeps chip types in enum declaration order and drops duplicates.
			Set<ChipType> chipTypesSet = new TreeSet<>();
			for (int i = 0; i < chipTypes.length(); i++) {
				try {
					String chipType = chipTypes.optString(i);
					if (chipType != null) {
						// An entry that is not a ChipType constant name, including an empty string
						// returned by optString, makes valueOf throw. Such entries are logged and
						// skipped.
						chipTypesSet.add(ChipType.valueOf(chipType));
					}
				} catch (IllegalArgumentException e) {
					LOGGER.log(Level.SEVERE, "Unable to parse ChipType String, skip that entry and continue.");
				}
			}
			chip.setChipTypes(chipTypesSet);
		}
		// A missing "chipRead" reads as false and a missing timestamp as 0.
		chip.setChipRead(json.optBoolean("chipRead"));
		chip.setTimestamp(json.optLong("timestamp"));
		return chip;
	}

	private static ConsolidatedValue<ConsolidatedIdentityData.OptionalStatus> parseConsolidatedOptionalStatusValue(
			final JSONObject json,
			final String fieldName,
			final String sourceTypeName,
			final String sourceSourceName) {
		ConsolidatedIdentityData.OptionalStatus value = parseOptionalStatus(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	/**
	 * Parses a {@link ConsolidatedIdentityData.Status} value.
	 * @param json the JSON data.
	 * @param name the name/key of the status value.
	 * @return the corresponding {@link ConsolidatedIdentityData.Status} value, if it can be found, {@code null}
	 * otherwise.
	 */
	private static ConsolidatedIdentityData.Status parseStatus(final JSONObject json, final String name) {
		if (!json.isNull(name)) {
			String status = json.optString(name);
			try {
				return ConsolidatedIdentityData.Status.valueOf(status);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.Status: " + status);
			}
		}
		return null;
	}

	private static ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus> parseConsolidatedApprovalStatusValue(
			final JSONObject json,
			final String fieldName,
			final String sourceTypeName,
			final String sourceSourceName) {
		ConsolidatedIdentityData.ApprovalStatus value = parseApprovalStatus(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	/**
	 * Returns the parsed {@link DeviceInfo} object.
	 * @param json the JSON data.
	 * @return the parsed {@link DeviceInfo} object.
	 */
	static DeviceInfo parseDeviceInfo(final JSONObject json) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// Missing numeric fields read as 0 and missing booleans as false, so an absent value
		// cannot be told from a real zero or false.
		deviceInfo.setBrand(getStringOrNull(json, "brand"));
		deviceInfo.setExtendedLengthApduSupported(json.optBoolean("extendedLengthApduSupported"));
		deviceInfo.setManufacturer(getStringOrNull(json, "manufacturer"));
		deviceInfo.setMaxTransceiveLength(json.optInt("maxTransceiveLength"));
		deviceInfo.setModel(getStringOrNull(json, "model"));
		deviceInfo.setOSVersion(getStringOrNull(json, "OSVersion"));
		deviceInfo.setPlatform(getStringOrNull(json, "platform"));
		deviceInfo.setTimestamp(json.optLong("timestamp"));
		return deviceInfo;
	}

	private static ConsolidatedIdentityData.OptionalStatus parseOptionalStatus(final JSONObject json, final String name) {
		if (!json.isNull(name)) {
			String status = json.optString(name);
			try {
				return ConsolidatedIdentityData.OptionalStatus.valueOf(status);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.OptionalStatus: " + status);
			}
		}
		return null;
	}

	private static ConsolidatedValue<ConsolidatedIdentityData.MandatoryStatus> parseConsolidatedMandatoryStatusValue(
			final JSONObject json,
			final String fieldName,
			final String sourceTypeName,
			final String sourceSourceName) {
		ConsolidatedIdentityData.MandatoryStatus value = parseMandatoryStatus(json, fieldName);
		return parseConsolidatedValue(json, value, sourceTypeName, sourceSourceName);
	}

	/**
	 * Returns the parsed {@link Lib} object.
	 * @param json the JSON data.
	 * @return the parsed {@link Lib} object.
	 */
	static Lib parseLib(final JSONObject json) {
		Lib lib = new Lib();
		lib.setCoreVersion(getStringOrNull(json, "coreVersion"));
		lib.setMobileCountryCode(getStringOrNull(json, "mobileCountryCode"));
		lib.setOCRVersion(getStringOrNull(json, "ocrVersion"));
		lib.setNFCVersion(getStringOrNull(json, "nfcVersion"));

		JSONObject ocrConfigurationJson = json.optJSONObject("ocrConfiguration");
		if (ocrConfigurationJson != null) {
			OCRConfiguration ocrConfiguration = new OCRConfiguration();
			ocrConfiguration.setDiligence(ocrConfigurationJson.optInt("diligence"));
			ocrConfiguration.setFocusMode(getStringOrNull(ocrConfigurationJson, "focusMode"));
			ocrConfiguration.setScaleMode(getStringOrNull(ocrConfigurationJson, "scaleMode"));
			ocrConfiguration.setDefaultCorrectnessCriterionUsed(
					ocrConfigurationJson.optBoolean("defaultCorrectnessCriterionUsed")
			);
			JSONArray sizesJsonArray = ocrConfigurationJson.optJSONArray("allowedSizes");
			if (sizesJsonArray != null) {
				// The TreeSet orders the sizes and drops duplicates according to the Dimension
				// ordering.
				Set<Dimension> sizesSet = new TreeSet<>();
				for (int i = 0; i < sizesJsonArray.length(); i++) {
					String size = sizesJsonArray.optString(i);
					if (size != null) {
						String[] splittedSize = size.split("x");
						if (splittedSize.length == 2) {
							try {
								Dimension dimension = new Dimension();
								// The first number becomes the height and the second the width, so
								// "640x480" gives height 640 and width 480. A string that does not
								// split into exactly two parts is skipped without a log entry.
								// Non-numeric parts are logged and skipped.
								dimension.setHeight(Integer.parseInt(splittedSize[0]));
								dimension.setWidth(Integer.parseInt(splittedSize[1]));
								sizesSet.add(dimension);
							} catch (NumberFormatException e) {
								LOGGER.log(
										Level.SEVERE,
										"Unable to parse allowed size String to " +
												"Dimension, skip that entry and continue."
								);
							}
						}
					}
				}
				ocrConfiguration.setAllowedSizes(sizesSet);
			}

			ocrConfiguration.setTimestamp(ocrConfigurationJson.optLong("timestamp"));
			lib.setOCRConfiguration(ocrConfiguration);
		}

		JSONObject mrtdConfigurationJson = json.optJSONObject("mrtdConfiguration");
		if (mrtdConfigurationJson != null) {
			MRTDConfiguration mrtdConfiguration = new MRTDConfiguration();
			JSONArray allowedFidsJsonArray = mrtdConfigurationJson.optJSONArray("allowedFids");
			if (allowedFidsJsonArray != null) {
				List<Short> allowedFids = new ArrayList<>();
				for (int i = 0; i < allowedFidsJsonArray.length(); i++) {
					// The cast keeps only the low 16 bits, so 65537 becomes 1. A non-numeric entry
					// becomes 0 through optInt.
					allowedFids.add((short) allowedFidsJsonArray.optInt(i));
				}
				mrtdConfiguration.setAllowedFIDs(allowedFids);
			}
			mrtdConfiguration.setAAEnabled(mrtdConfigurationJson.optBoolean("AAEnabled"));
			mrtdConfiguration.setBACByDefaultEnabled(mrtdConfigurationJson.optBoolean("BACByDefaultEnabled"));
			mrtdConfiguration.setClientServerBaseUrl(getStringOrNull(mrtdConfigurationJson, "clientServerBaseURL"));
			mrtdConfiguration.setClientServerHttpRetries(mrtdConfigurationJson.optInt("clientServerHttpRetries"));
			mrtdConfiguration.setClientServerHttpWaitPeriod(mrtdConfigurationJson.optInt("clientServerHttpWaitPeriod"));
			mrtdConfiguration.setCSCAKeyStoreType(getStringOrNull(mrtdConfigurationJson, "CSCAKeyStoreTypeName"));
			mrtdConfiguration.setDebugModeEnabled(mrtdConfigurationJson.optBoolean("debugModeEnabled"));
			mrtdConfiguration.setExtendedLengthAPDUEnabled(mrtdConfigurationJson.optBoolean("extendedLengthAPDUEnabled"));
			mrtdConfiguration.setDSCSEnabled(mrtdConfigurationJson.optBoolean("DSCSEnabled"));
			mrtdConfiguration.setEACCAEnabled(mrtdConfigurationJson.optBoolean("EACCAEnabled"));
			try {
				String documentType = getStringOrNull(mrtdConfigurationJson, "documentType");
				if (documentType != null) {
					mrtdConfiguration.setDocumentType(DocumentType.valueOf(documentType));
				}
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Unable to parse String to DocumentType!");
			}

			mrtdConfiguration.setExtendedLengthMaxBufferBlockSize(mrtdConfigurationJson.optInt("extendedLengthMaxBufferBlockSize"));
			mrtdConfiguration.setNFCReaderModePresenceCheckDelay(mrtdConfigurationJson.optInt("NFCReaderModePresenceCheckDelay"));
			mrtdConfiguration.setPACEEnabled(mrtdConfigurationJson.optBoolean("PACEEnabled"));
			mrtdConfiguration.setNFCMinimalIsoDepTimeout(mrtdConfigurationJson.optInt("NFCMinimalIsoDepTimeout"));
			mrtdConfiguration.setTimestamp(mrtdConfigurationJson.optLong("timestamp"));
			lib.setMRTDConfiguration(mrtdConfiguration);
		}

		lib.setTimestamp(json.optLong("timestamp"));
		return lib;
	}

	/**
	 * Parses a collection containing the data group numbers.
	 * @param json the JSONObject to parse.
	 * @return the collection of data group numbers.
	 * @throws JSONException if something goes wrong parsing the {@code json}.
	 */
	private static Collection<Integer> parseDataGroupNumbers(final JSONObject json) throws JSONException {
		// Never returns null: a missing or JSON-null key yields an empty list. Order and
		// duplicates are kept. An entry that cannot be read as an int throws JSONException, which
		// aborts parseDocumentContent.
		List<Integer> result = new LinkedList<>();
		if (!json.isNull("datagroupNumbers")) {
			JSONArray dataGroupNumbers = json.getJSONArray("datagroupNumbers");
			for (int i = 0; i < dataGroupNumbers.length(); i++) {
				result.add(dataGroupNumbers.getInt(i));
			}
		}
		return result;
	}

	/**
	 * Parses a {@link ConsolidatedIdentityData.ApprovalStatus} value.
	 * @param json the JSON data.
	 * @param name the name/key of the status value.
	 * @return the corresponding {@link ConsolidatedIdentityData.ApprovalStatus} value, if it can be found, {@code
	 * null} otherwise.
	 */
	private static ConsolidatedIdentityData.ApprovalStatus parseApprovalStatus(final JSONObject json, final String name) {
		if (!json.isNull(name)) {
			String status = json.optString(name);
			try {
				return ConsolidatedIdentityData.ApprovalStatus.valueOf(status);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.ApprovalStatus: " + status);
			}
		}
		return null;
	}

	/**
	 * Parses a {@link ConsolidatedIdentityData.MandatoryStatus} value.
	 * @param json the JSON data.
	 * @param name the name/key of the status value.
	 * @return the corresponding {@link ConsolidatedIdentityData.MandatoryStatus} value, if it can be found, {@code
	 * null} otherwise.
	 */
	private static ConsolidatedIdentityData.MandatoryStatus parseMandatoryStatus(final JSONObject json, final String name) {
		if (!json.isNull(name)) {
			String status = json.optString(name);
			try {
				return ConsolidatedIdentityData.MandatoryStatus.valueOf(status);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.MandatoryStatus: " + status);
			}
		}
		return null;
	}

	/**
	 * Parses a {@link FaceImage.SourceType} value.
	 * @param json the JSON data.
	 * @return the corresponding {@link FaceImage.SourceType} value, if it can be found, {@code null}
	 * otherwise.
	 */
	private static FaceImage.SourceType parseSourceType(final JSONObject json) {
		if (!json.isNull("source")) {
			String sourceType = json.optString("source");
			try {
				return FaceImage.SourceType.valueOf(sourceType);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing FaceImage.SourceType: " + sourceType);
			}
		}
		return null;
	}

	/**
	 * Parses a {@link Image.ImageColorSpace} value.
	 * @param json the JSON data.
	 * @return the corresponding {@link Image.ImageColorSpace} value, if it can be found, {@code null}
	 * otherwise.
	 */
	private static Image.ImageColorSpace parseColorSpace(final JSONObject json) {
		if (!json.isNull("colorSpace")) {
			String colorSpace = json.optString("colorSpace");
			try {
				return Image.ImageColorSpace.valueOf(colorSpace);
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.SEVERE, "Error parsing Image.ImageColorSpace: " + colorSpace);
			}
		}
		return null;
	}

	private static VerificationStatus.ReasonCode parseReasonCodeOrUnknown(
			final JSONObject json,
			final String reasonCodeName) {
		if (!json.isNull(reasonCodeName)) {
			// A missing or JSON-null key gives UNKNOWN. A present string that is not a ReasonCode
			// name makes valueOf throw IllegalArgumentException, which propagates out of
			// parseVerificationStatus and parseNfcSession.
			return VerificationStatus.ReasonCode.valueOf(
					json.optString(
							reasonCodeName,
							VerificationStatus.ReasonCode.UNKNOWN.name()
					)
			);
		} else {
			return VerificationStatus.ReasonCode.UNKNOWN;
		}
	}

	private static VerificationStatus.Verdict parseVerdictOrUnknown(
			final JSONObject json,
			final String verdictName) {
		if (!json.isNull(verdictName)) {
			// A missing or JSON-null key gives UNKNOWN. A present string that is not a Verdict
			// name makes valueOf throw IllegalArgumentException, which is not caught anywhere in
			// this class.
			return VerificationStatus.Verdict.valueOf(
					json.optString(
							verdictName,
							VerificationStatus.Verdict.UNKNOWN.name()
					)
			);
		} else {
			return VerificationStatus.Verdict.UNKNOWN;
		}
	}

	private static VerificationStatus parseVerificationStatus(final JSONObject json) throws JSONException {
		VerificationStatus verificationStatus = new VerificationStatus();

		List<Certificate> certificateList = new LinkedList<>();
		JSONArray certificateChain = json.optJSONArray("certificateChain");

		if (certificateChain != null) {
			// A CertificateException ends the loop but keeps the certificates decoded before it,
			// so the chain passed to setCS can be partial. Malformed Base64 makes Base64.decode
			// throw IllegalArgumentException, which is not caught here.
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider());
				for (int i = 0; i < certificateChain.length(); i++) {
					byte[] bytes = Base64.decode(certificateChain.getString(i), Base64.DEFAULT);
					Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
					certificateList.add(certificate);
				}
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}

		// Stays null when "hashResults" is missing, JSON null or not an array. In that case setHT
		// receives null rather than an empty map.
		Map<Integer, HashMatchResult> hashResults = null;
		JSONArray hashResultsJsonArray = getJsonArrayOrNull(json, "hashResults");
		if (hashResultsJsonArray != null) {
			hashResults = new HashMap<>(hashResultsJsonArray.length());
			for (int i = 0; i < hashResultsJsonArray.length(); i++) {
				JSONObject hashResultJsonObject = hashResultsJsonArray.getJSONObject(i);
				// -1 marks a missing data group number so the check below can reject the entry.
				int dataGroup = hashResultJsonObject.optInt("dataGroup", -1);
				String computedHashBase64String = getStringOrNull(hashResultJsonObject, "computedHash");
				String storedHashBase64String = getStringOrNull(hashResultJsonObject, "storedHash");
				byte[] computedHash = computedHashBase64String == null ? null
						: Base64.decode(computedHashBase64String, Base64.NO_WRAP);
				byte[] storedHash = storedHashBase64String == null ? null
						: Base64.decode(storedHashBase64String, Base64.NO_WRAP);
				// Entries whose dataGroup is missing (it then defaults to -1), zero or negative
				// are dropped. A repeated dataGroup number overwrites the earlier entry, so the
				// last one wins.
				if (dataGroup > 0) {
					hashResults.put(
							dataGroup,
							new HashMatchResult(storedHash, computedHash)
					);
				}
			}
		}

		ActiveAuthenticationResult aaResult = null;
		JSONObject aaResultJson = json.optJSONObject("AAResult");
		if (aaResultJson != null) {
			AAConfig material = null;
			String challengeBase64String = getStringOrNull(aaResultJson, "challenge");
			String signatureBase64String = getStringOrNull(aaResultJson, "response");
			byte[] challenge = challengeBase64String == null ? null
					: Base64.decode(challengeBase64String, Base64.NO_WRAP);
			byte[] signature = signatureBase64String == null ? null
					: Base64.decode(signatureBase64String, Base64.NO_WRAP);
			// material is always null here. Only the challenge and the response come from the
			// JSON, and either may be null when missing.
			aaResult = new ActiveAuthenticationResult(material, challenge, signature);
		}

		JSONObject caResultJson = json.optJSONObject("CAResult");
		CAResult caResult = null;
		if (caResultJson != null) {
			BigInteger keyId = null;
			String keyIdBase64String = getStringOrNull(caResultJson, "keyId");
			String oid = getStringOrNull(caResultJson, "oid");
			// The key id is converted only when present; otherwise CAResult receives a null key
			// id. All other CAResult fields except the OID are always null.
			if (keyIdBase64String != null) {
				keyId = Util.os2i(Base64.decode(keyIdBase64String, Base64.NO_WRAP));
			}
			caResult = new CAResult(
					keyId,
					null,
					null,
					oid,
					null
			);
		}

		verificationStatus.setCS(
				parseVerdictOrUnknown(json, "CS"),
				parseReasonCodeOrUnknown(json, "CSReason"),
				certificateList
		);

		verificationStatus.setDS(
				parseVerdictOrUnknown(json, "DS"),
				parseReasonCodeOrUnknown(json, "DSReason")
		);

		verificationStatus.setHT(
				parseVerdictOrUnknown(json, "HT"),
				parseReasonCodeOrUnknown(json, "HTReason"),
				hashResults
		);

		verificationStatus.setAA(
				parseVerdictOrUnknown(json, "AA"),
				parseReasonCodeOrUnknown(json, "AAReason"),
				aaResult
		);

		verificationStatus.setEACCA(
				parseVerdictOrUnknown(json, "EACCA"),
				parseReasonCodeOrUnknown(json, "EACCAReason"),
				caResult
		);

		return verificationStatus;
	}

	/**
	 * Verdicts and reason codes here are null when missing or unrecognized. The VerificationStatus
	 * fields instead fall back to UNKNOWN.
	 */
	private static AccessControlStatus parseAccessControlStatus(final JSONObject json) {
		AccessControlStatus accessControlStatus = new AccessControlStatus();

		accessControlStatus.setBAC(
				parseVerdict(json, "BAC"),
				parseReasonCode(json, "BACReason"),
				null,
				null
		);

		accessControlStatus.setPACE(
				parseVerdict(json, "PACE"),
				parseReasonCode(json, "PACEReason"),
				null,
				null,
				null
		);

		accessControlStatus.setEACTA(
				parseVerdict(json, "EACTA"),
				parseReasonCode(json, "EACTAReason"),
				null
		);

		return accessControlStatus;
	}

	private static JSONArray getJsonArrayOrNull(JSONObject json, String name) {
		// Returns null for a missing key, a JSON null, or a value that is not an array.
		return json.isNull(name)
				? null
				: json.optJSONArray(name);
	}

	/**
	 * Returns the parsed list of {@link CategoryInfo} objects within the provided {@code json}.
	 * @param json the {@link JSONObject} containing an array of license categories.
	 * @return the list of {@link CategoryInfo} objects.
	 */
	private static List<CategoryInfo> parseLicenseCategories(final JSONObject json) {
		List<CategoryInfo> result = new ArrayList<>();
		JSONArray licenseCategories = json.optJSONArray("licenseCategories");
		// A missing or non-array "licenseCategories" yields an empty list, never null.
		if (licenseCategories == null) {
			return result;
		}
		for (int i = 0; i < licenseCategories.length(); i++) {
			JSONObject licenseCategory = licenseCategories.optJSONObject(i);
			// Non-object entries are skipped. An entry whose date cannot be parsed is logged and
			// dropped without affecting the others. Missing string fields become "" through
			// optString.
			if (licenseCategory != null) {
				try {
					result.add(
							new CategoryInfo(
									licenseCategory.optString("drivingCategory"),
									licenseCategory.optString("dateOfIssuance"),
									JsonUtils.parseDate(licenseCategory, "fullDateOfIssuance"),
									licenseCategory.optString("interpretedDateOfIssuance"),
									licenseCategory.optString("dateOfExpiry"),
									JsonUtils.parseDate(licenseCategory, "fullDateOfExpiry"),
									licenseCategory.optString("interpretedDateOfExpiry")
							)
					);
				} catch (JSONException e) {
					LOGGER.log(Level.SEVERE, "Unable to parse date String, skip that entry and continue.");
				}
			}

		}
		return result;
	}

}
