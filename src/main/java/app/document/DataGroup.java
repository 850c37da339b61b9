package app.document;

import java.util.logging.Logger;

/**
 * Model for the logical datagroup file.
 * 
 * This class is a base class for implementations of specific data groups, one
 * for each known data group.
 */
public abstract class DataGroup extends LDSFile {

	/**
	 * This uses the same logger name as the data group classes, so their logging is configured
	 * together.
	 */
	private static final Logger logger = Logger.getLogger("nl.galtatia.euedl.lds");

	/**
	 * Constructs a new file object.
	 */
	DataGroup() {
	}		
}
