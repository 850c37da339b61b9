package app.document;

/**
 * Model for the logical datagroup file.
 * 
 * This class is a base class for implementations of specific LDS files, one
 * for each known datagroup.
 */
public abstract class LDSFile {

	LDSFile() {
	}

	/**
	 * Converts a tag signifying a datagroup to the number of that
	 * type of data group.
	 * 
	 * @param tag the tag
	 * 
	 * @return the datagroup number
	 */
	public static int tagToDataGroupNumber(int tag) {
		// Maps outer data group tags to the numbers 1 to 14. Both 0x6D and 0x62 give 11, matching
		// DataGroup11. Unknown tags throw NumberFormatException.
		switch (tag) {

		case 0x61: return 1;
		case 0x6B: return 2;
		case 0x6C: return 3;
		case 0x65: return 4;
		case 0x67: return 5;
		case 0x75: return 6;
		case 0x63: return 7;
		case 0x76: return 8;
		case 0x70: return 9;
		case 0x3F: return 10;
		case 0x6D: // Fall through
		case 0x62: return 11;
		case 0x71: return 12;
		case 0x6F: return 13;
		case 0x6E: return 14;

		default:
			throw new NumberFormatException("Unknown tag " + Integer.toHexString(tag));
		}
	}
	
	/**
	 * Converts a known datagroup number to a short.
	 * 
	 * @param dataGroupNumber the number of the DG
	 * 
	 * @return the datagroup number as a short
	 */
	public static short dataGroupNumberToShort(int dataGroupNumber) {
		// Only 1 to 14 are accepted. The error message shows the rejected number in hex, so 15
		// appears as "f".
		switch (dataGroupNumber) {

		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		case 4: return 4;
		case 5: return 5;
		case 6: return 6;
		case 7: return 7;
		case 8: return 8;
		case 9: return 9;
		case 10: return 10;
		case 11: return 11;
		case 12: return 12;
		case 13: return 13;
		case 14: return 14;
		default:
			throw new NumberFormatException("Unknown data group " + Integer.toHexString(dataGroupNumber));
		}
	}
	
}
