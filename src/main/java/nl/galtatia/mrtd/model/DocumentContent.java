package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains the DG1 information on the chip from the MRTD.
 *
 * <p>
 * This is the contents of the machine readable zone (MRZ), together with the
 * face and signature images and the data group numbers of the document.
 * </p>
 */
public abstract class DocumentContent implements Serializable
{

	/** Tell Java Object Serialization that each version of this class is compatible with this version. */
	private static final long serialVersionUID = -506331254945120478L;

	/**
	 * Serialized DateOfBirth (as is).
	 */
	private String dateOfBirth;

	/**
	 * Serialized DateOfExpiry (as is).
	 */
	private String dateOfExpiry;

	/**
	 * Serialized DateOfIssue (as is).
	 */
	private String dateOfIssue;

	/**
	 * The document number.
	 */
	private String documentNumber;

	/**
	 * The datagroup numbers present in the MRTD.
	 * 
	 * If not present, then this will be an empty list.
	 */
	private List<Integer> dataGroupNumbers;

	/**
	 * The face images for the holder on the document.
	 */
	private List<FaceImage> faceImages;

	/**
	 * The full date of birth.
	 */
	private Date fullDateOfBirth;

	/**
	 * The interpreted date of birth.
	 */
	private String interpretedDateOfBirth;

	/**
	 * The interpreted date of expiry.
	 */
	private String interpretedDateOfExpiry;

	/**
	 * The interpreted country of issuing.
	 */
	private String interpretedIssuingCountry;

	/**
	 * The issuing authority.
	 */
	private String issuingAuthority;

	/**
	 * The state or organization which issued the MRTD.
	 */
	private String issuingCountry;

	/**
	 * LDS version.
	 */
	private String ldsVersion;

	/**
	 * Name of holder.
	 * 
	 * When not set, the name is composed of the primary and secondary identifier.
	 */
	private String nameOfHolder;

	/**
	 * Personal number.
	 */
	private String personalNumber;

	/**
	 * Primary identifier of the holder.
	 */
	private String primaryIdentifier;

	/**
	 * Secondary identifier of the holder.
	 */
	private String secondaryIdentifier;

	private List<Image> signatureImages;

	/**
	 * The document type.
	 */
	private DocumentType documentType;

	// --- Constructors ---

	private DocumentContent()
	{
		// The lists are created here so that every instance starts with empty, never null, lists.
		// The add, clear and getter methods for face and signature images dereference them without
		// a null check.
		dataGroupNumbers = new ArrayList<Integer>();
		faceImages = new LinkedList<FaceImage>();
		signatureImages = new LinkedList<Image>();
	}

	/**
	 * Chains to the private constructor first, so the lists exist before the type is set.
	 * Subclasses fix the document type through this constructor.
	 */
	protected DocumentContent(DocumentType docType)
	{
		this();
		documentType = docType;
	}

	// --- Methods ---

	void addFaceImage(FaceImage faceImage)
	{
		// Appends in call order, and repeated calls accumulate. No null or duplicate check is
		// made; LinkedList accepts both.
		faceImages.add(faceImage);
	}

	void addSignatureImage(Image image)
	{
		signatureImages.add(image);
	}

	void clearFaceImages()
	{
		faceImages.clear();
	}

	void clearSignatureImages()
	{
		signatureImages.clear();
	}

	/**
	 * Only nine fields take part: the three MRZ-style identifiers, both dates, issuing country,
	 * name of holder, personal number and full date of birth. Date of issue, the interpreted
	 * values, issuing authority, LDS version, document type, data group numbers and images are
	 * ignored. Keep this set identical to the one in hashCode.
	 */
	@Override
	@SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.ModifiedCyclomaticComplexity",
			"PMD.StdCyclomaticComplexity" })
	public boolean equals(final Object object)
	{
		// Check for object equality
		if (this == object)
		{
			return true;
		}

		// if null or not same class
		if (object == null)
		{
			return false;
		}
		// Exact class match, so instances of different subclasses are never equal even when all
		// compared fields match.
		if (getClass() != object.getClass())
		{
			return false;
		}

		// Cast to what it is
		final DocumentContent other = (DocumentContent) object;

		// Compare each field
		if (dateOfBirth == null)
		{
			if (other.dateOfBirth != null)
			{
				return false;
			}
		}
		else if (!dateOfBirth.equals(other.dateOfBirth))
		{
			return false;
		}
		if (dateOfExpiry == null)
		{
			if (other.dateOfExpiry != null)
			{
				return false;
			}
		}
		else if (!dateOfExpiry.equals(other.dateOfExpiry))
		{
			return false;
		}
		if (documentNumber == null)
		{
			if (other.documentNumber != null)
			{
				return false;
			}
		}
		else if (!documentNumber.equals(other.documentNumber))
		{
			return false;
		}
		if (fullDateOfBirth == null)
		{
			if (other.fullDateOfBirth != null)
			{
				return false;
			}
		}
		else if (!fullDateOfBirth.equals(other.fullDateOfBirth))
		{
			return false;
		}
		if (issuingCountry == null)
		{
			if (other.issuingCountry != null)
			{
				return false;
			}
		}
		else if (!issuingCountry.equals(other.issuingCountry))
		{
			return false;
		}
		// Compares the stored field, not the name getNameOfHolder composes. A null name with
		// identifiers "SMITH" and "JOHN" is not equal to a stored "SMITH, JOHN".
		if (nameOfHolder == null)
		{
			if (other.nameOfHolder != null)
			{
				return false;
			}
		}
		else if (!nameOfHolder.equals(other.nameOfHolder))
		{
			return false;
		}
		if (personalNumber == null)
		{
			if (other.personalNumber != null)
			{
				return false;
			}
		}
		else if (!personalNumber.equals(other.personalNumber))
		{
			return false;
		}
		if (primaryIdentifier == null)
		{
			if (other.primaryIdentifier != null)
			{
				return false;
			}
		}
		else if (!primaryIdentifier.equals(other.primaryIdentifier))
		{
			return false;
		}
		if (secondaryIdentifier == null)
		{
			if (other.secondaryIdentifier != null)
			{
				return false;
			}
		}
		else if (!secondaryIdentifier.equals(other.secondaryIdentifier))
		{
			return false;
		}

		return true;
	}

	/**
	 * Getter for the data group numbers present in the MRTD.
	 * 
	 * @return list containing the data group numbers, might be empty but never
	 *         <code>null</code>
	 */
	public List<Integer> getDataGroupNumbers()
	{
		// Returns a copy, so changes by the caller never reach this object.
		return new ArrayList<Integer>(dataGroupNumbers);
	}

	public String getDateOfBirth()
	{
		return dateOfBirth;
	}

	public String getDateOfExpiry()
	{
		return dateOfExpiry;
	}

	public String getDateOfIssue()
	{
		return dateOfIssue;
	}

	public String getDocumentNumber()
	{
		return documentNumber;
	}

	public DocumentType getDocumentType()
	{
		return documentType;
	}

	public List<FaceImage> getFaceImages()
	{
		// Read-only view of the live list: later additions or clears through the builder show up
		// in a list obtained earlier.
		return Collections.unmodifiableList(faceImages);
	}

	public Date getFullDateOfBirth()
	{
		return fullDateOfBirth;
	}

	public String getInterpretedDateOfBirth()
	{
		return interpretedDateOfBirth;
	}

	public String getInterpretedDateOfExpiry()
	{
		return interpretedDateOfExpiry;
	}

	public String getInterpretedIssuingCountry()
	{
		return interpretedIssuingCountry;
	}

	public String getIssuingAuthority()
	{
		return issuingAuthority;
	}

	public String getIssuingCountry()
	{
		return issuingCountry;
	}

	public String getLDSVersion()
	{
		return ldsVersion;
	}

	public String getNameOfHolder()
	{
		// A name is composed only when none is stored and at least one identifier is present. It
		// is built on every call and never stored. With both identifiers null, null is returned.
		if (nameOfHolder == null && (primaryIdentifier != null || secondaryIdentifier != null))
		{
			final StringBuilder nameBuilder = new StringBuilder();
			if (primaryIdentifier != null)
			{
				nameBuilder.append(primaryIdentifier);
			}
			if (secondaryIdentifier != null)
			{
				// The separator goes in only after a non-empty primary part. For example, "SMITH"
				// + "JOHN" gives "SMITH, JOHN", while "" + "JOHN" and null + "JOHN" both give
				// "JOHN".
				if (nameBuilder.length() != 0)
				{
					nameBuilder.append(", ");
				}
				nameBuilder.append(secondaryIdentifier);
			}
			return nameBuilder.toString();
		}
		return nameOfHolder;
	}

	public String getPersonalNumber()
	{
		return personalNumber;
	}

	public String getPrimaryIdentifier()
	{
		return primaryIdentifier;
	}

	public String getSecondaryIdentifier()
	{
		return secondaryIdentifier;
	}

	public List<Image> getSignatureImages()
	{
		return Collections.unmodifiableList(signatureImages);
	}

	@Override
	@SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
	public int hashCode()
	{
		// Same nine fields as equals, so equal objects always hash equally. A null field
		// contributes 0, and each step multiplies the running value by 31, so field order changes
		// the result.
		final int prime = 31;
		int result = 1;
		result = prime * result + (dateOfBirth == null ? 0 : dateOfBirth.hashCode());
		result = prime * result + (dateOfExpiry == null ? 0 : dateOfExpiry.hashCode());
		result = prime * result + (documentNumber == null ? 0 : documentNumber.hashCode());
		result = prime * result + (fullDateOfBirth == null ? 0 : fullDateOfBirth.hashCode());
		result = prime * result + (issuingCountry == null ? 0 : issuingCountry.hashCode());
		result = prime * result + (nameOfHolder == null ? 0 : nameOfHolder.hashCode());
		result = prime * result + (personalNumber == null ? 0 : personalNumber.hashCode());
		result = prime * result + (primaryIdentifier == null ? 0 : primaryIdentifier.hashCode());
		result = prime * result + (secondaryIdentifier == null ? 0 : secondaryIdentifier.hashCode());
		return result;
	}

	/**
	 * Setter for the data group numbers present in the MRTD.
	 * 
	 * @param dgNumbers the data group numbers
	 */
	void setDataGroupNumbers(Collection<Integer> dgNumbers)
	{
		// Stores a copy, so later changes to the caller's collection have no effect. A null
		// argument throws NullPointerException from the ArrayList constructor.
		dataGroupNumbers = new ArrayList<Integer>(dgNumbers);
	}

	void setDateOfBirth(String dateOfBirth)
	{
		this.dateOfBirth = dateOfBirth;
	}

	void setDateOfExpiry(String dateOfExpiry)
	{
		this.dateOfExpiry = dateOfExpiry;
	}

	void setDateOfIssue(String dateOfIssue)
	{
		this.dateOfIssue = dateOfIssue;
	}

	void setDocumentNumber(String documentnumber)
	{
		this.documentNumber = documentnumber;
	}

	void setFullDateOfBirth(Date fullDateOfBirth)
	{
		this.fullDateOfBirth = fullDateOfBirth;
	}

	void setInterpretedDateOfBirth(String interpretedDateOfBirth)
	{
		this.interpretedDateOfBirth = interpretedDateOfBirth;
	}

	void setInterpretedDateOfExpiry(String interpretedDateOfExpiry)
	{
		this.interpretedDateOfExpiry = interpretedDateOfExpiry;
	}

	void setInterpretedIssuingCountry(String interpretedIssuingCountry)
	{
		this.interpretedIssuingCountry = interpretedIssuingCountry;
	}

	void setIssuingAuthority(String issuingAuthority)
	{
		this.issuingAuthority = issuingAuthority;
	}

	void setIssuingCountry(String issuingCountry)
	{
		this.issuingCountry = issuingCountry;
	}

	void setLDSVersion(String ldsVersion)
	{
		this.ldsVersion = ldsVersion;
	}

	void setNameOfHolder(String nameOfHolder)
	{
		this.nameOfHolder = nameOfHolder;
	}

	void setPersonalNumber(String personalNumber)
	{
		this.personalNumber = personalNumber;
	}

	void setPrimaryIdentifier(String primaryIdentifier)
	{
		this.primaryIdentifier = primaryIdentifier;
	}

	void setSecondaryIdentifier(String secondaryIdentifier)
	{
		this.secondaryIdentifier = secondaryIdentifier;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		// Images, data group numbers, document type, date of issue, issuing authority and LDS
		// version are left out. The label stays "DocumentContent" for subclasses too.
		builder.append("DocumentContent [nameOfHolder: ").append(nameOfHolder);
		builder.append(", primaryIdentifier: ").append(primaryIdentifier);
		builder.append(", secondaryIdentifier: ").append(secondaryIdentifier);
		builder.append(", dateOfBirth: ").append(dateOfBirth);
		builder.append(", fullDateOfBirth: ").append(fullDateOfBirth);
		builder.append(", interpretedDateOfBirth: ").append(interpretedDateOfBirth);
		builder.append(", dateOfExpiry: ").append(dateOfExpiry);
		builder.append(", interpretedDateOfExpiry: ").append(interpretedDateOfExpiry);
		builder.append(", documentNumber: ").append(documentNumber);
		builder.append(", personalNumber: ").append(personalNumber);
		builder.append(", issuingCountry: ").append(issuingCountry);
		builder.append(", interpretedIssuingCountry: ").append(interpretedIssuingCountry);
		builder.append("]");
		return builder.toString();
	}

}
