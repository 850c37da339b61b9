package app.document;

import net.sf.scuba.tlv.TLVInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataGroup5 extends DataGroup {
	
	/**
	 * Set only by the constructor. After it succeeds, mimeType always matches imageType.
	 */
	private byte[] imageData = null;
	private int imageType = 0;
	private String mimeType = null;
	public DataGroup5(InputStream in )  throws IOException {
		TLVInputStream tlvIn;
		if(in instanceof TLVInputStream) {
			tlvIn = (TLVInputStream)in;
		} else {
			tlvIn = new TLVInputStream(in);
		}
		int tag = tlvIn.readTag();
		if(tag != 0x67) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x67) + ", found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		
		tag = tlvIn.readTag();
		if (tag != 0x89) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x89) + ", found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		// The first value byte is the image type. Only 0x03 and 0x04 are accepted; anything else
		// throws before the image bytes are read.
		imageType = tlvIn.readValue()[0] ;
	    // JPEG or JP2?
		switch (imageType) {
			case 0x03: 
				mimeType = "image/jpeg";
				break;
			case 0x04: 
				mimeType = "image/jp2";
				break;
			default: throw new IllegalArgumentException("Unsupported image type " + Integer.toHexString(imageType));
		}
		
		tag = tlvIn.readTag();
		if (tag != 0x5F43) {
			throw new IllegalArgumentException("Wrong tag, expected " +  Integer.toHexString(0x5F43) + ", found " + Integer.toHexString(tag));
		}
		tlvIn.readLength();
		// getImageData returns this same array, so the caller can modify the stored bytes.
		imageData = tlvIn.readValue();
		
		tlvIn.close();
	}
	
	
	/* Accessors */
	
	/*
	 * Returns the image data. This is either JPEG or JPEG2000 (JP2) data. 
	 * See <tt>getMimeType()</tt> for the type of the data.
	 * 
	 * @return the image data
	 */
	public byte[] getImageData() {
		return imageData;
	}
	
	/**
	 * Returns the MIME type of the image data. 
	 * This is either "image/jpeg" or "image/jp2".
	 * 
	 * @return the MIME type 
	 */
	public String getMimeType() {
		return mimeType;
	}
	
	
	/**
	 * Returns a textual representation. It is always the string
	 * <tt>DG5File</tt> followed by the image type and the number
	 * of image bytes.
	 * 
	 * @return a string representation of this file
	 */
	@Override
	public String toString() {
		// imageType is printed in decimal, for example 3 for JPEG.
		return "DG5File: type " + imageType + " bytes " + imageData.length;
	}
}
