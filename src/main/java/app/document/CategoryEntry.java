package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One licence category of data group 1: tag 0x87 holding "category;issue date;expiry date;..."
 * with dates as ddMMyyyy.
 */
public class CategoryEntry {

	private final String category;
	private final String dateOfIssue;
	private final String dateOfExpiry;

	/**
	 * Reads the next entry from the stream. Missing fields stay null.
	 *
	 * @param tlvIn the stream, positioned at the entry
	 *
	 * @throws IOException if an I/O error occurs
	 */
	CategoryEntry(TLVInputStream tlvIn) throws IOException {
		int tag = tlvIn.readTag();
		if (tag != 0x87) {
			throw new IllegalArgumentException("Wrong tag, expected 87, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		String[] fields = new String(tlvIn.readValue(), StandardCharsets.ISO_8859_1).split(";", -1);
		category = fields[0];
		dateOfIssue = fields.length > 1 ? fields[1] : null;
		dateOfExpiry = fields.length > 2 ? fields[2] : null;
	}

	public String getCategory() {
		return category;
	}

	public String getDateOfIssue() {
		return dateOfIssue;
	}

	public String getDateOfExpiry() {
		return dateOfExpiry;
	}

	@Override
	public String toString() {
		return category + ";" + dateOfIssue + ";" + dateOfExpiry;
	}
}
