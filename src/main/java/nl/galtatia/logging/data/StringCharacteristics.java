/*
 * Tri-state flags and figures describing one string, such as its character classes, MRZ content
 * and Unicode blocks and scripts, with Lombok getters and setters plus hand-written query methods
 * under shorter names.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Contains information about a String.
 */
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
@Setter
public class StringCharacteristics {
	private Boolean allAlphaNummeric;
	private Boolean allDefinedCodePoints;
	private Boolean allLetterCharactersAreUpperCase;
	private Boolean allMRZ;
	private Boolean allUpperLowerCaseAZ;
	private Boolean containsAllASCII;
	private Boolean containsDiacritics;
	private Boolean containsMRZFiller;
	private Boolean containsWhitespace;
	private Integer count;
	private Boolean present;
	private String UnicodeBlocks;
	private String unicodeScripts;

	/*
	 * The questions the mappers ask, answered from the fields above (null when unknown).
	 */
	public Boolean isPresent() {
		return present;
	}

	/**
	 * Reads the field spelled allAlphaNummeric; Lombok's generated getter keeps that spelling, so
	 * both method names return the same value.
	 */
	public Boolean isAllAlphaNumeric() {
		return allAlphaNummeric;
	}

	public Boolean isAllUpperCase() {
		return allLetterCharactersAreUpperCase;
	}

	public Boolean isAllMrz() {
		return allMRZ;
	}

	public Boolean isAllUpperLowerCaseAz() {
		return allUpperLowerCaseAZ;
	}

	public Boolean isAllDefinedCodePoints() {
		return allDefinedCodePoints;
	}

	/**
	 * Answers from containsAllASCII, so the method name differs from the field; like the other
	 * queries it returns null when the field was never set, which callers must handle apart from
	 * false.
	 */
	public Boolean isAllAscii() {
		return containsAllASCII;
	}

	public Boolean containsMrzFiller() {
		return containsMRZFiller;
	}

	public Boolean containsWhitespace() {
		return containsWhitespace;
	}

	public Boolean containsDiacritics() {
		return containsDiacritics;
	}
}
