/*
 * Parses a data group 12 structure from a TLV stream: outer tag 0x71, a 0x82 field whose first
 * byte is the type (0 or 1) and whose rest is text, and a 0x81 method field. The private describe
 * methods turn these raw values into readable strings. getMethod, getDescription and toString all
 * build their output from those methods.
 */
package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Data group 12 file.
 */
public class DataGroup12 extends DataGroup {

	/**
	 * Type byte: 0x00 means the text is given directly, and 0x01 means it is a reference.
	 */
	private byte saiType;
	private String saiData;
	private byte method;

	/**
	 * Creates a data group 12 file based on the provided input stream 
	 * by parsing it.
	 * 
	 * @param in the input stream to read from
	 * 
	 * @throws IOException on error
	 */
	public DataGroup12(InputStream in) throws IOException {
		TLVInputStream tlvIn;
		if(in instanceof TLVInputStream) {
			tlvIn = (TLVInputStream)in;
		} else {
			tlvIn = new TLVInputStream(in);
		}
		int tag = tlvIn.readTag();
		if(!(tag == 0x71)) { // EF_DG12_TAG
			throw new IllegalArgumentException("Wrong tag, expected EF_DG12_TAG, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		

		tag = tlvIn.readTag();
		if( tag != 0x82 ) { // TAG_TYPESTRING
			throw new IllegalArgumentException("Wrong tag, expected TAG_TYPESTRING, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		byte [] valueField = tlvIn.readValue();
		// The first byte holds the type, and every following byte belongs to saiData.
		this.saiType = valueField[0];
		if( this.saiType != 0x00 && this.saiType != 0x01 )
		{
			throw new IllegalArgumentException("Wrong SAI type, expected 1 or 2, found " + Integer.toHexString(this.saiType&0xFF));				
		}
		// The remaining bytes, after the type byte, are decoded as ISO-8859-1.
		this.saiData = new String( valueField, 1, valueField.length-1, StandardCharsets.ISO_8859_1 );

		tag = tlvIn.readTag();
		if( tag != 0x81 ) { // TAG_METHOD
			throw new IllegalArgumentException("Wrong tag, expected TAG_METHOD, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		valueField = tlvIn.readValue();
		// Only the first byte of the method value is kept.
		this.method = valueField[0];
		tlvIn.close();
	}
	
	
	private String describeType()
	{
		switch( this.saiType )
		{
		case 0x00:
			return "Direct";
		case 0x01:
			return "Reference";
		}
		return "Unknown";
	}

	private String describeData()
	{
		if( this.saiType == 0x00 )
		{
			return this.saiData;
		}
		// For a reference, characters 0 and 2 are taken; for example, "3,2" gives "DG 3, SEQ 2".
		// The text must have at least three characters, or substring throws.
		return String.format( "DG %s, SEQ %s", this.saiData.substring(0, 1), this.saiData.substring(2, 3) );
	}	
	
	private String describeMethod()
	{
		// The low nibble picks the left word and the high nibble picks the right word; any
		// unlisted value stays "?". Masking after the shift removes sign extension for negative
		// bytes.
		byte left = (byte) (this.method & 0xF);
		byte right = (byte)( (this.method >> 4)&0xF);
		String leftString = "?", rightString = "?";
		switch( left )
		{
		case 0x00:
			leftString = "Manual";
			break;
		case 0x01:
			leftString = "OCR";
			break;
		case 0x02:
			leftString = "Barcode";
			break;
		}
		
		switch( right )
		{
		case 0x00:
			rightString = "Existing Field";
			break;				
		case 0x01:
			rightString = "Dedicated Field";
			break;
		case 0x02:
			rightString = "Barcode";
			break;
		case 0x04:
			rightString = "MRZ";
			break;
		}
		// For example, method 0x41 gives left 1 ("OCR") and right 4 ("MRZ"), so the result is "MRZ
		// OCR".
		return rightString + " " + leftString;
	}

	public String getMethod()
	{
		return describeMethod();
	}	
	public String getDescription()
	{
		return describeType() + ": " + describeData();
	}
	
	/**
	 * Gets a compact string representation of this file.
	 * 
	 * @return a compact string representation of this file
	 */
	@Override
	public String toString() {
		return "DG12File " + 
		"[" + 
		"Type: " + describeType() + ", " + 
		"String: " + describeData() + ", " + 
		"Method: " + describeMethod() + 
		"]";
	}
}
