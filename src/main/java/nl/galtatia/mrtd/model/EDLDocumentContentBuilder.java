/*
 * Extends the base builder with the driving-licence fields, keeping a second, typed reference to
 * the same EDLDocumentContent so that EDL-only setters are reached without casts while the
 * inherited methods act on that same object. Inherited calls already return this type through the
 * self-type parameter.
 */
package nl.galtatia.mrtd.model;

import java.util.Date;

/**
 * Builder for constructing EDLDocumentContent instances.
 */
public class EDLDocumentContentBuilder extends DocumentContentBuilder<EDLDocumentContentBuilder, EDLDocumentContent>
{

	/**
	 * The same object the base builder holds, kept here with its concrete type.
	 */
	private final EDLDocumentContent edlDocumentContent;

	public EDLDocumentContentBuilder()
	{
		// Starts from a fresh content whose document type is already EU_EDL.
		this(new EDLDocumentContent());
	}

	public EDLDocumentContentBuilder(EDLDocumentContent edlDocumentContent)
	{
		super(edlDocumentContent);
		// Java requires the super call first, so the null check can only follow it; a null
		// argument still throws before the builder can be used.
		if (edlDocumentContent == null)
		{
			throw new IllegalArgumentException("Null argoment not allowed");
		}
		this.edlDocumentContent = edlDocumentContent;
	}

	public EDLDocumentContentBuilder clearCategories()
	{
		edlDocumentContent.clearCategories();
		return this;
	}

	public EDLDocumentContentBuilder withCategory(CategoryInfo categoryInfo)
	{
		// Categories accumulate in call order; clearCategories empties the list before adding
		// anew.
		edlDocumentContent.addCategory(categoryInfo);
		return this;
	}

	public EDLDocumentContentBuilder withCountryOfBirth(String countryOfBirth)
	{
		edlDocumentContent.setCountryOfBirth(countryOfBirth);
		return this;
	}

	public EDLDocumentContentBuilder withDateOfIssue(String dateOfIssue)
	{
		// The base builder offers no date-of-issue method, so it is added here and stored in the
		// field kept by DocumentContent.
		edlDocumentContent.setDateOfIssue(dateOfIssue);
		return this;
	}

	public EDLDocumentContentBuilder withFullDateOfExpiry(Date fullDateOfExpiry)
	{
		edlDocumentContent.setFullDateOfExpiry(fullDateOfExpiry);
		return this;
	}

	public EDLDocumentContentBuilder withFullDateOfIssue(Date fullDateOfIssue)
	{
		edlDocumentContent.setFullDateOfIssue(fullDateOfIssue);
		return this;
	}

	public EDLDocumentContentBuilder withInterpretedDateOfIssue(String interpretedDateOfIssue)
	{
		edlDocumentContent.setInterpretedDateOfIssue(interpretedDateOfIssue);
		return this;
	}

	public EDLDocumentContentBuilder withNameOfHolderAlt1(String nameOfHolderAlt1)
	{
		edlDocumentContent.setNameOfHolderAlt1(nameOfHolderAlt1);
		return this;
	}

	public EDLDocumentContentBuilder withNameOfHolderAlt2(String nameOfHolderAlt2)
	{
		edlDocumentContent.setNameOfHolderAlt2(nameOfHolderAlt2);
		return this;
	}

	public EDLDocumentContentBuilder withPlaceOfBirth(String placeOfBirth)
	{
		edlDocumentContent.setPlaceOfBirth(placeOfBirth);
		return this;
	}

	public EDLDocumentContentBuilder withPlaceOfBirthAlt(String placeOfBirthAlt)
	{
		edlDocumentContent.setPlaceOfBirthAlt(placeOfBirthAlt);
		return this;
	}

	public EDLDocumentContentBuilder withSAIString(String hiumString)
	{
		edlDocumentContent.setSAIString(hiumString);
		return this;
	}

	public EDLDocumentContentBuilder withSAIType(String hiumType)
	{
		edlDocumentContent.setSAIType(hiumType);
		return this;
	}
}
