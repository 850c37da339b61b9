package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class containing data group 11 document details. This implementation
 * basically stores the tag-length-value encoded fields it finds in
 * a map.
 */
public class DataGroup11 extends DataGroup {

	private static final Logger logger = Logger.getLogger("nl.galtatia.euedl.lds");

	/**
	 * Display names for the known field tags. Tags not listed here are still stored and only
	 * logged.
	 */
	private static final Map<Integer, String> tagNames = new TreeMap<Integer, String>();

	static {
		tagNames.put(0x80, "BSN");
		tagNames.put(0x81, "Nationality according to ISO 3166");
		tagNames.put(0x82, "Gender");
		tagNames.put(0x83, "Surname of holder in ICAO notation");
		tagNames.put(0x84, "First name(s) of holder in ICAO notation");
		tagNames.put(0x85, "Surname of holder in GBA notation");
		tagNames.put(0x86, "First Name of holder in GBA notation");
		tagNames.put(0x87, "Birth Place in GBA notation");
		tagNames.put(0x88, "Birth Country in GBA notation");
	}

	/**
	 * The TreeMap keeps fields in ascending tag order for getFields and toString. A repeated tag
	 * keeps the last value read.
	 */
	private Map<Integer, String> fields = new TreeMap<Integer, String>();
	
	/**
	 * Creates a data group 11 document wrapper and parses the file.
	 * 
	 * @param in the input stream to read from
	 * 
	 * @throws IOException if reading from the input stream fails
	 */
	public DataGroup11(InputStream in) throws IOException {
		TLVInputStream tlvIn;
		// An existing TLV stream is reused so reading continues from its current position. Any
		// other stream is wrapped.
		if(in instanceof TLVInputStream) {
			tlvIn = (TLVInputStream)in;
		} else {
			tlvIn = new TLVInputStream(in);
		}		
		int tag = tlvIn.readTag();
		// Both tags map to data group 11 in LDSFile.tagToDataGroupNumber. Any other tag is
		// rejected before content is read.
		if(tag != 0x6D && tag != 0x62) { // EF_DG11_TAG, EF_DG11_TAG_ALT
			throw new IllegalArgumentException("Wrong tag, expected EF_DG11_TAG or EF_DG11_TAG_ALT, found " + Integer.toHexString(tag));
		}
		// The outer length is read only to move past it. Fields are then read until the stream
		// ends, not up to this length.
		tlvIn.readLength();
		tag = tlvIn.readTag();
		if(tag != 0x02) { // INTEGER_TYPE_TAG
			throw new IllegalArgumentException("Wrong tag, expected INTEGER_TYPE_TAG, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		byte[] fieldArr = tlvIn.readValue();
		// The first value byte is the field count. A count other than 1 is only logged and parsing
		// continues.
		byte countFields = fieldArr[0];
		if(countFields != 0x01) {
			logger.warning("Wrong total fields count, expected 1, found " + countFields);
		}
		
		tag = tlvIn.readTag();
		// A different tag here is only logged. Its length is still consumed and the fields after
		// it are read.
		if(tag != 0x7F70) { // ADDITIONAL_INFO_TAG
			logger.warning("Was expecting ADDITIONAL_INFO_TAG, found "  + tag);
		}
		
		tlvIn.readLength();
		
		/* Read optional fields. */
		try {
			// The loop ends only through EOFException, when no further tag can be read. Other
			// IOExceptions leave the constructor.
			while (true) {
				tag = tlvIn.readTag();
				tlvIn.readLength();
				Charset encoding = isUtf8Tag(tag) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
				String value = new String(tlvIn.readValue(), encoding);

				if (!tagNames.keySet().contains(tag)) {					
					logger.log(Level.WARNING, "Unknown tag " +  Integer.toHexString(tag) + " in DG11");
				}

				fields.put(tag, value);
			}
		} catch (EOFException e) {
			logger.log(Level.FINE, "Expected end of file", e);
			tlvIn.close();
		}
	}

	/* The fields in GBA notation are UTF-8 encoded. */
	private static boolean isUtf8Tag(int tag) {
		switch (tag) {
			case 0x85:
			case 0x86:
			case 0x87:
			case 0x88:
				return true;
		}

		return false;
	}

	/**
	 * Returns a copy, so changes by the caller do not reach the stored fields.
	 */
	public Map<Integer, String> getFields() 
	{
		return new TreeMap<Integer, String>( fields );		
	}
	
	public String getField( int tag )
	{
		// A missing tag yields the literal "NOT FOUND", never null.
		if( !fields.containsKey(tag) )
			return "NOT FOUND";
		return fields.get(tag);
	}

	/**
	 * Gets a compact string representation of this file.
	 * 
	 * @return a compact string representation of this file
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DG11File [");
		boolean isFirst = true;
		for (Integer tag : fields.keySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(", ");
			}
			// An unlisted tag has no display name and is appended as "null".
			String fieldName = tagNames.get(tag);
			String fieldValue = fields.get(tag);
			builder.append(fieldName);
			builder.append(": ");
			builder.append(fieldValue);
		}
		builder.append("]");
		return builder.toString();
	}
}
