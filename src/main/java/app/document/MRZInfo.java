package app.document;

import codec.text.ByteStrings;
import net.sf.scuba.tlv.TLVInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Model for the MRZ data structure of data group 1, parsed from its
 * tag-length-value encoded fields.
 */
public class MRZInfo implements Serializable {

	private static final Logger LOGGER = Logger.getLogger("nl.galtatia.euedl.lds");

	/**
	 * Each field stays null when its tag does not occur in the input.
	 */
	private String issuingCountry = null;
	private String surname = null;
	private String otherNames = null;
	private Date dateOfBirth = null;
	private String placeOfBirth = null;
	private String dateOfIssue = null;
	private String dateOfExpiry = null;
	private String issuingAuthority = null;
	private String documentNumber = null;
	
	/**
	 * Creates a new MRZ info instance based on the given input data stream.
	 * 
	 * @param in the stream to read from
	 */
	public MRZInfo(InputStream in)
	{
		TLVInputStream tlvIn;
		if(in instanceof TLVInputStream) {
			tlvIn = (TLVInputStream)in;
		} else {
			tlvIn = new TLVInputStream(in);
		}
		try
		{	
			// Reads tag-value pairs until the stream runs out, and EOFException is the normal way
			// out. Fields may come in any order, and a repeated tag overwrites the earlier value.
			while (true) 
			{
				int tag = tlvIn.readTag();
				tlvIn.readLength();
				// The value is read even for unrecognised tags, so parsing continues with the next
				// field.
				byte[] rec = tlvIn.readValue();
				switch( tag )
				{
				case 0x5F03:
					this.issuingCountry = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				case 0x5F04:
					this.surname = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				case 0x5F05:
					this.otherNames = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				case 0x5F06:
					try 
					{
						// The birth date is eight digits, day first: "01021990" gives 1 February
						// 1990. SimpleDateFormat is lenient by default, so "32011990" rolls over
						// to 1 February 1990. A parse failure is only logged and leaves
						// dateOfBirth null.
						SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
						this.dateOfBirth = df.parse( ByteStrings.toText(rec) );
					} 
					catch (ParseException e) 
					{
						LOGGER.log( Level.WARNING, "Parsing of birth date failed", e.getMessage() );
					}
					break;
				case 0x5F07:
					this.placeOfBirth = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				case 0x5F0A:
					// The issue date is kept as text, unlike the birth date.
					this.dateOfIssue = ByteStrings.toText(rec);
					break;
				case 0x5F0B:
					this.dateOfExpiry = ByteStrings.toText(rec);
					break;
				case 0x5F0C:
					this.issuingAuthority = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				case 0x5F0E:
					this.documentNumber = new String(rec, StandardCharsets.ISO_8859_1);
					break;
				default:
					LOGGER.warning("Found unrecognised TLV field with tag " + Integer.toHexString(tag));
					break;
				}
			}
		}	
		catch (IOException e)
		{
			LOGGER.log( Level.FINE, "Expected end of file", e      );
		}
	}

	/**
	 * Returns the date of birth.
	 * 
	 * @return the date of birth
	 */
	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Returns the place of birth.
	 * 
	 * @return place of birth
	 */
	public String getPlaceOfBirth() {
		return placeOfBirth;
	}
	
	/**
	 * Returns the issuing country.
	 * 
	 * @return the issuing country
	 */
	public String getIssuingCountry() {
		return issuingCountry;
	}

	/**
	 * Returns the date of expiry.
	 * 
	 * @return date of expiry
	 */
	public String getDateOfExpiry() {
		return dateOfExpiry;
	}

		
	/**
	 * Returns the document number.
	 * 
	 * @return the document number
	 */
	public String getDocumentNumber() {
		return documentNumber;
	}

	/**
	 * Returns the date of issue.
	 * 
	 * @return date of issue
	 */
	public String getDateOfIssue() {
		return dateOfIssue;
	}

	/**
	 * Returns the other names.
	 * 
	 * @return the other names
	 */
	public String getOtherNames() {
		return otherNames;
	}

	/**
	 * Returns the issuing authority.
	 * 
	 * @return the issuing authority
	 */
	public String getIssuingAuthority() {
		return issuingAuthority;
	}

	/**
	 * Returns the surname.
	 * 
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * Returns all fields separated by '&lt;', with the date of birth
	 * formatted as ddMMyyyy.
	 * 
	 * @return a string representation of the fields
	 */
	@Override
	public String toString() {
		// Uses the same ddMMyyyy pattern as parsing, so the birth date prints in its eight-digit
		// form. Null fields, the birth date too, print as "null".
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
		
		return this.issuingCountry + "<" + this.surname + "<" +
		       this.otherNames + "<" + (this.dateOfBirth == null ? null : formatter.format( this.dateOfBirth )) + "<" +
		       this.placeOfBirth + "<" + this.dateOfIssue + "<" + this.dateOfExpiry + "<" +
		       this.issuingAuthority + "<" + this.documentNumber;
	}
	
}
