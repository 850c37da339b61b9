/*
 * Holds the driving-licence fields read on top of the common document content, with the document
 * type fixed to EU_EDL by the constructor. EDLDocumentContentBuilder drives the package-private
 * setters and category methods, while readers use the public getters, and the category list is
 * exposed only as an unmodifiable view. Equality and hashing first delegate to DocumentContent and
 * then fold in every field declared here. Two instances therefore match only when the common
 * fields compared by the base class and all the driving-licence fields agree.
 */
package nl.galtatia.mrtd.model;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Document content of an EU driving licence (EU-EDL).
 *
 * <p>
 * Extends the common document content with the driving licence specific
 * fields, such as the categories, the place and country of birth and the SAI.
 * </p>
 */
public class EDLDocumentContent extends DocumentContent
{

	/** Tell Java Object Serialization that each version of this class is compatible with this version. */
	private static final long serialVersionUID = -6490786078462961331L;

	/**
	 * Categories in the order they were added; the list starts empty and grows through
	 * addCategory.
	 */
	private List<CategoryInfo> categories;

	private String countryOfBirth;

	private Date fullDateOfExpiry;

	private Date fullDateOfIssue;

	private String interpretedDateOfIssue;

	private String nameOfHolderAlt1;

	private String nameOfHolderAlt2;

	private String placeOfBirth;

	private String placeOfBirthAlt;

	private String saiString;

	private String saiType;

	// --- Constructors ---

	public EDLDocumentContent()
	{
		// Fixing the type here means every instance reports EU_EDL from getDocumentType, whichever
		// builder created it.
		super(DocumentType.EU_EDL);
		categories = new LinkedList<CategoryInfo>();
	}

	// --- Methods ---

	void addCategory(CategoryInfo categoryInfo)
	{
		// Creates the list when it is null, so an add never fails on a missing list.
		if (categories == null)
		{
			categories = new LinkedList<CategoryInfo>();
		}
		categories.add(categoryInfo);
	}

	void clearCategories()
	{
		// When no list exists there is nothing to clear.
		if (categories != null)
		{
			categories.clear();
		}
	}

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
		// The base check handles a null argument, a different runtime class and all common fields,
		// so past this point object is non-null and of the same class.
		if (!super.equals(object))
		{
			return false;
		}

		// if not same class
		final Class clazz = object.getClass();
		// Only an object whose runtime class is exactly EDLDocumentContent passes; together with
		// the base class check, an instance of a subclass equals nothing but itself.
		if (EDLDocumentContent.class != clazz)
		{
			return false;
		}

		// Cast to what it is
		final EDLDocumentContent other = (EDLDocumentContent) object;

		// Compare each field
		if (categories == null)
		{
			// Categories are compared as lists: null matches only null, otherwise elements are
			// compared pairwise in order, so the same categories added in another order are
			// unequal.
			if (other.categories != null)
			{
				return false;
			}
		}
		else if (!categories.equals(other.categories))
		{
			return false;
		}
		if (countryOfBirth == null)
		{
			if (other.countryOfBirth != null)
			{
				return false;
			}
		}
		else if (!countryOfBirth.equals(other.countryOfBirth))
		{
			return false;
		}
		if (fullDateOfExpiry == null)
		{
			if (other.fullDateOfExpiry != null)
			{
				return false;
			}
		}
		else if (!fullDateOfExpiry.equals(other.fullDateOfExpiry))
		{
			return false;
		}
		if (fullDateOfIssue == null)
		{
			if (other.fullDateOfIssue != null)
			{
				return false;
			}
		}
		else if (!fullDateOfIssue.equals(other.fullDateOfIssue))
		{
			return false;
		}
		if (interpretedDateOfIssue == null)
		{
			if (other.interpretedDateOfIssue != null)
			{
				return false;
			}
		}
		else if (!interpretedDateOfIssue.equals(other.interpretedDateOfIssue))
		{
			return false;
		}
		if (nameOfHolderAlt1 == null)
		{
			if (other.nameOfHolderAlt1 != null)
			{
				return false;
			}
		}
		else if (!nameOfHolderAlt1.equals(other.nameOfHolderAlt1))
		{
			return false;
		}
		if (nameOfHolderAlt2 == null)
		{
			if (other.nameOfHolderAlt2 != null)
			{
				return false;
			}
		}
		else if (!nameOfHolderAlt2.equals(other.nameOfHolderAlt2))
		{
			return false;
		}
		if (placeOfBirth == null)
		{
			if (other.placeOfBirth != null)
			{
				return false;
			}
		}
		else if (!placeOfBirth.equals(other.placeOfBirth))
		{
			return false;
		}
		if (placeOfBirthAlt == null)
		{
			if (other.placeOfBirthAlt != null)
			{
				return false;
			}
		}
		else if (!placeOfBirthAlt.equals(other.placeOfBirthAlt))
		{
			return false;
		}
		if (saiString == null)
		{
			if (other.saiString != null)
			{
				return false;
			}
		}
		else if (!saiString.equals(other.saiString))
		{
			return false;
		}
		if (saiType == null)
		{
			if (other.saiType != null)
			{
				return false;
			}
		}
		else if (!saiType.equals(other.saiType))
		{
			return false;
		}

		return true;
	}

	public List<CategoryInfo> getCategories()
	{
		// Returns a read-only view backed by the live list, so categories added later through the
		// builder show up in a view obtained earlier, and writing through the view throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(categories);
	}

	public String getCountryOfBirth()
	{
		return countryOfBirth;
	}

	public Date getFullDateOfExpiry()
	{
		return fullDateOfExpiry;
	}

	public Date getFullDateOfIssue()
	{
		return fullDateOfIssue;
	}

	public String getInterpretedDateOfIssue()
	{
		return interpretedDateOfIssue;
	}

	public String getNameOfHolderAlt1()
	{
		return nameOfHolderAlt1;
	}

	public String getNameOfHolderAlt2()
	{
		return nameOfHolderAlt2;
	}

	public String getPlaceOfBirth()
	{
		return placeOfBirth;
	}

	public String getPlaceOfBirthAlt()
	{
		return placeOfBirthAlt;
	}

	public String getSAIString()
	{
		return saiString;
	}

	public String getSAIType()
	{
		return saiType;
	}

	@Override
	@SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
	public int hashCode()
	{
		final int prime = 31;
		// Starts from the base hash so the common fields still count; each following field
		// multiplies by 31 and adds its hash, with null adding 0. For example, with every field
		// declared here null the result is the base hash times 31 to the power 11, wrapping on int
		// overflow.
		int result = super.hashCode();
		result = prime * result + (categories == null ? 0 : categories.hashCode());
		result = prime * result + (countryOfBirth == null ? 0 : countryOfBirth.hashCode());
		result = prime * result + (fullDateOfExpiry == null ? 0 : fullDateOfExpiry.hashCode());
		result = prime * result + (fullDateOfIssue == null ? 0 : fullDateOfIssue.hashCode());
		result = prime * result + (interpretedDateOfIssue == null ? 0 : interpretedDateOfIssue.hashCode());
		result = prime * result + (nameOfHolderAlt1 == null ? 0 : nameOfHolderAlt1.hashCode());
		result = prime * result + (nameOfHolderAlt2 == null ? 0 : nameOfHolderAlt2.hashCode());
		result = prime * result + (placeOfBirth == null ? 0 : placeOfBirth.hashCode());
		result = prime * result + (placeOfBirthAlt == null ? 0 : placeOfBirthAlt.hashCode());
		result = prime * result + (saiString == null ? 0 : saiString.hashCode());
		result = prime * result + (saiType == null ? 0 : saiType.hashCode());
		return result;
	}

	void setCountryOfBirth(String countryOfBirth)
	{
		this.countryOfBirth = countryOfBirth;
	}

	void setFullDateOfExpiry(Date fullDateOfExpiry)
	{
		this.fullDateOfExpiry = fullDateOfExpiry;
	}

	void setFullDateOfIssue(Date fullDateOfIssue)
	{
		this.fullDateOfIssue = fullDateOfIssue;
	}

	void setInterpretedDateOfIssue(String interpretedDateOfIssue)
	{
		this.interpretedDateOfIssue = interpretedDateOfIssue;
	}

	void setNameOfHolderAlt1(String nameOfHolderAlt1)
	{
		this.nameOfHolderAlt1 = nameOfHolderAlt1;
	}

	void setNameOfHolderAlt2(String nameOfHolderAlt2)
	{
		this.nameOfHolderAlt2 = nameOfHolderAlt2;
	}

	void setPlaceOfBirth(String placeOfBirth)
	{
		this.placeOfBirth = placeOfBirth;
	}

	void setPlaceOfBirthAlt(String placeOfBirthAlt)
	{
		this.placeOfBirthAlt = placeOfBirthAlt;
	}

	void setSAIString(String hiumString)
	{
		saiString = hiumString;
	}

	void setSAIType(String hiumType)
	{
		saiType = hiumType;
	}

}
