/*
 * Parses a data group 1 structure from a TLV stream in fixed order: outer tag 0x61, MRZ text under
 * 0x5F01, an MRZInfo block under 0x5F02, then a 0x7F63 container holding a count under 0x02 and
 * that many CategoryEntry records. Any tag out of place throws IllegalArgumentException. Lengths
 * are read only to advance to each value. Once built, the object only hands out the parsed values.
 */
package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Data group 1 file.
 */
public class DataGroup1 extends DataGroup {

	/**
	 * Filled only by the constructor, with exactly as many entries as the count byte gives.
	 */
	private List<CategoryEntry> records;
	private MRZInfo mrzInfo = null;
	private String mrzText;

	/**
	 * Constructs a new file.
	 * 
	 * @param in the stream to read from
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	public DataGroup1(InputStream in) throws IOException {
		TLVInputStream tlvIn;
		if(in instanceof TLVInputStream) {
			tlvIn = (TLVInputStream)in;
		} else {
			tlvIn = new TLVInputStream(in);
		}
		int tag = tlvIn.readTag();
		if(tag != 0x61) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x61) + ", found " + Integer.toHexString(tag));
		}
		// The length is read only to move past it; it is never checked against the data actually
		// present.
		tlvIn.readLength();

		/* Read one MRZ TLV sub structure. */
		tag = tlvIn.readTag();
		if (tag != 0x5F01) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x5F01) + ", found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		// The MRZ text is decoded as ISO-8859-1, one character per byte.
		mrzText = new String(tlvIn.readValue(), StandardCharsets.ISO_8859_1);
		
		tag = tlvIn.readTag();
		if (tag != 0x5F02) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x5F02) + ", found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();

		// The 0x5F02 value is wrapped in its own stream so MRZInfo reads nested fields until that
		// stream ends, without consuming anything from tlvIn.
		ByteArrayInputStream in2 = new ByteArrayInputStream(tlvIn.readValue());
		
		mrzInfo = new MRZInfo(in2);
		in2.close();
		
		/* Read all category entries. */
		tag = tlvIn.readTag();
		if (tag != 0x7F63) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x7F63) + ", found " + Integer.toHexString(tag));
		}
		
		tlvIn.readLength();
		
		tag = tlvIn.readTag();
		if(tag != 0x02) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x02) + ", found " + Integer.toHexString(tag));
		}
		else
		{
			tlvIn.readLength();

			// Only the first byte of the INTEGER value is used as the count; for example 0x03
			// means three CategoryEntry objects are read next.
			byte nrRecords = tlvIn.readValue()[0];
			this.records = new ArrayList<CategoryEntry> (nrRecords);

			for (int i = 0; i < nrRecords; i++)
			{
				// Each CategoryEntry reads from the shared tlvIn in turn, so the entries must
				// follow one another directly.
				records.add(new CategoryEntry(tlvIn));
			}
		}
	}

	/**
	 * Get all records
	 */
	public List<CategoryEntry> getRecords() 
	{
		// Returns a copy, so callers cannot add or remove stored records.
		List<CategoryEntry> n = new ArrayList<>();
		n.addAll(this.records);
		return n;
	}

	/**
	 * Gets the MRZ text
	 */
	public String getMrzText() {
		return mrzText;
	}

	/**
	 * Gets the MRZ Info
	 */
	public MRZInfo getMrzInfo() {
		return mrzInfo;
	}

	/**
	 * Gives a textual representation.
	 * 
	 * @return a string
	 */
	@Override
	public String toString() {
		return "DG1File:\n    " + this.mrzInfo.toString() + "\n    " + this.records;
	}
}
