/*
 * Fluent builder that fills one ICAODocumentContent: each with... method passes its value straight
 * to the matching setter and returns the builder, so calls can be chained. The same content object
 * is handed to the DocumentContentBuilder superclass, so the superclass's own with... methods and
 * these ones write into one instance. A builder either starts from a new empty content or keeps
 * filling one the caller already holds; a null one is refused.
 */
package nl.galtatia.mrtd.model;

import java.util.List;

/**
 * Builder for ICAODocumentContent instances.
 */
public class ICAODocumentContentBuilder extends DocumentContentBuilder<ICAODocumentContentBuilder, ICAODocumentContent>
{

	/**
	 * The one object every with... call writes into, the same one the superclass received, so no
	 * values are copied when building.
	 */
	private final ICAODocumentContent icaoDocumentContent;

	public ICAODocumentContentBuilder()
	{
		// Starts from an empty content, so every field stays as ICAODocumentContent initialises it
		// until a with... call sets it.
		this(new ICAODocumentContent());
	}

	/**
	 * Wraps an existing content, so the caller's object changes in place with each call.
	 */
	public ICAODocumentContentBuilder(ICAODocumentContent icaoDocumentContent)
	{
		super(icaoDocumentContent);
		// The check can only come after super(...), which Java requires first, so the superclass
		// receives the argument before it is rejected here.
		if (icaoDocumentContent == null)
		{
			throw new IllegalArgumentException("Null argument not allowed");
		}
		this.icaoDocumentContent = icaoDocumentContent;
	}

	public ICAODocumentContentBuilder withCustodianInformation(String custodianInformation)
	{
		icaoDocumentContent.setCustodianInformation(custodianInformation);
		return this;
	}

	public ICAODocumentContentBuilder withDateOfIssue(String dateOfIssue)
	{
		icaoDocumentContent.setDateOfIssue(dateOfIssue);
		return this;
	}

	public ICAODocumentContentBuilder withDocumentCode(String documentCode)
	{
		icaoDocumentContent.setDocumentCode(documentCode);
		return this;
	}

	/**
	 * Gender is the nested enum of ICAODocumentContent, not a plain string like the other fields.
	 */
	public ICAODocumentContentBuilder withGender(ICAODocumentContent.Gender gender)
	{
		icaoDocumentContent.setGender(gender);
		return this;
	}

	public ICAODocumentContentBuilder withInterpretedNationality(String interpretedNationality)
	{
		icaoDocumentContent.setInterpretedNationality(interpretedNationality);
		return this;
	}

	public ICAODocumentContentBuilder withMRZPrimaryIdentifier(String mrzPrimaryIdentifier)
	{
		icaoDocumentContent.setMRZPrimaryIdentifier(mrzPrimaryIdentifier);
		return this;
	}

	public ICAODocumentContentBuilder withMRZSecondaryIdentifier(String mrzSecondaryIdentifier)
	{
		icaoDocumentContent.setMRZSecondaryIdentifier(mrzSecondaryIdentifier);
		return this;
	}

	public ICAODocumentContentBuilder withMRZString(String mrzString)
	{
		icaoDocumentContent.setMRZString(mrzString);
		return this;
	}

	public ICAODocumentContentBuilder withNationality(String nationality)
	{
		icaoDocumentContent.setNationality(nationality);
		return this;
	}

	/**
	 * The list is handed to the setter as given, null included, as are the lists of
	 * withPermanentAddress and withPlaceOfBirth.
	 */
	public ICAODocumentContentBuilder withOtherNames(List<String> otherNames)
	{
		icaoDocumentContent.setOtherNames(otherNames);
		return this;
	}

	public ICAODocumentContentBuilder withPermanentAddress(List<String> permanentAddress)
	{
		icaoDocumentContent.setPermanentAddress(permanentAddress);
		return this;
	}

	public ICAODocumentContentBuilder withPlaceOfBirth(List<String> placeOfBirth)
	{
		icaoDocumentContent.setPlaceOfBirth(placeOfBirth);
		return this;
	}

	public ICAODocumentContentBuilder withProfession(String profession)
	{
		icaoDocumentContent.setProfession(profession);
		return this;
	}

	public ICAODocumentContentBuilder withTelephone(String telephone)
	{
		icaoDocumentContent.setTelephone(telephone);
		return this;
	}

	public ICAODocumentContentBuilder withTitle(String title)
	{
		icaoDocumentContent.setTitle(title);
		return this;
	}

	public ICAODocumentContentBuilder withUnicodeVersion(String unicodeVersion)
	{
		icaoDocumentContent.setUnicodeVersion(unicodeVersion);
		return this;
	}
}
