package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * EF.COM of a driving licence: the LDS version and the tags of the data groups present.
 */
public class DocumentInfo extends LDSFile {

	private String ldsVersion;
	private final List<Integer> tagList = new ArrayList<>();

	/**
	 * Reads tag 0x60 holding 0x5F01 (version) and 0x5C (one byte per data group tag); other
	 * entries are skipped.
	 *
	 * @param in the stream to read from
	 *
	 * @throws IOException if an I/O error occurs
	 */
	public DocumentInfo(InputStream in) throws IOException {
		TLVInputStream tlvIn = in instanceof TLVInputStream ? (TLVInputStream) in : new TLVInputStream(in);
		int tag = tlvIn.readTag();
		if (tag != 0x60) {
			throw new IllegalArgumentException("Wrong tag, expected 60, found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		TLVInputStream content = new TLVInputStream(new ByteArrayInputStream(tlvIn.readValue()));
		while (content.available() > 0) {
			tag = content.readTag();
			content.readLength();
			byte[] field = content.readValue();
			if (tag == 0x5F01) {
				ldsVersion = new String(field, StandardCharsets.ISO_8859_1);
			} else if (tag == 0x5C) {
				for (byte dgTag : field) {
					tagList.add(dgTag & 0xFF);
				}
			}
		}
	}

	public String getLdsVersion() {
		return ldsVersion;
	}

	public List<Integer> getTagList() {
		return tagList;
	}

	/**
	 * The data group numbers in the order of the tag list.
	 */
	public List<Integer> getDataGroupNumbers() {
		List<Integer> result = new ArrayList<>();
		for (int tag : tagList) {
			result.add(tagToDataGroupNumber(tag));
		}
		return result;
	}
}
