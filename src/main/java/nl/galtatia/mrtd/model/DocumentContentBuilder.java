/*
 * Fluent builder over one DocumentContent: each with- or clear- method forwards to that object's
 * package-private setter, adder or clearer and returns the builder, and build hands back that very
 * object. The content is changed in place and never copied, so calls made after build still alter
 * the instance already returned. The self type T lets a subclass's chain keep its own type, so a
 * call on an EDLDocumentContentBuilder returns an EDLDocumentContentBuilder.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.Date;

/**
 * Base builder for DocumentContent instances.
 */
public abstract class DocumentContentBuilder<T extends DocumentContentBuilder<?, ?>, D extends DocumentContent>
{

	/**
	 * The single instance every call mutates; it must be an instance of D, since build casts it to
	 * D without any check.
	 */
	private final DocumentContent documentContent;

	public DocumentContentBuilder(DocumentContent documentContent)
	{
		this.documentContent = documentContent;
	}

	@SuppressWarnings("unchecked")
	public D build()
	{
		// The same object comes back on every call, so two build calls give one instance, not two.
		return (D) documentContent;
	}

	@SuppressWarnings("unchecked")
	public T clearFaceImages()
	{
		documentContent.clearFaceImages();
		// Casting this to T holds only when the subclass names itself as T, as
		// EDLDocumentContentBuilder does.
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T clearSignatureImages()
	{
		documentContent.clearSignatureImages();
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withDataGroupNumbers(Collection<Integer> dgNumbers)
	{
		// The content copies the collection into a new list, so later changes to dgNumbers have no
		// effect; a null collection makes that ArrayList copy throw NullPointerException.
		documentContent.setDataGroupNumbers(dgNumbers);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withDateOfBirth(String dateOfBirth)
	{
		documentContent.setDateOfBirth(dateOfBirth);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withDateOfExpiry(String dateOfExpiry)
	{
		documentContent.setDateOfExpiry(dateOfExpiry);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withDocumentNumber(String documentnumber)
	{
		documentContent.setDocumentNumber(documentnumber);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withFaceImage(FaceImage faceImage)
	{
		// Images accumulate in call order; call clearFaceImages first to replace the list rather
		// than append to it.
		documentContent.addFaceImage(faceImage);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withFullDateOfBirth(Date fullDateOfBirth)
	{
		documentContent.setFullDateOfBirth(fullDateOfBirth);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withInterpretedDateOfBirth(String interpretedDateOfBirth)
	{
		documentContent.setInterpretedDateOfBirth(interpretedDateOfBirth);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withInterpretedDateOfExpiry(String interpretedDateOfExpiry)
	{
		documentContent.setInterpretedDateOfExpiry(interpretedDateOfExpiry);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withInterpretedIssuingCountry(String interpretedIssuingCountry)
	{
		documentContent.setInterpretedIssuingCountry(interpretedIssuingCountry);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withIssuingAuthority(String issuingAuthority)
	{
		documentContent.setIssuingAuthority(issuingAuthority);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withIssuingCountry(String issuingCountry)
	{
		documentContent.setIssuingCountry(issuingCountry);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withLDSVersion(String ldsVersion)
	{
		documentContent.setLDSVersion(ldsVersion);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withNameOfHolder(String nameOfHolder)
	{
		documentContent.setNameOfHolder(nameOfHolder);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withPersonalNumber(String personalNumber)
	{
		documentContent.setPersonalNumber(personalNumber);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withPrimaryIdentifier(String primaryIdentifier)
	{
		documentContent.setPrimaryIdentifier(primaryIdentifier);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withSecondaryIdentifier(String secondaryIdentifier)
	{
		documentContent.setSecondaryIdentifier(secondaryIdentifier);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T withSignatureImage(Image signatureImage)
	{
		documentContent.addSignatureImage(signatureImage);
		return (T) this;
	}

}
