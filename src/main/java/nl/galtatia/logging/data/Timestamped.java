package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * An abstract base class that contains a {@link Long} time stamp field for data classes that
 * implements this.
 * 
 * @param <T>
 *            The type of class that extends this class.
 */
@EqualsAndHashCode
@ToString
public abstract class Timestamped<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@Getter
	@Setter
	private Long timestamp;

	/**
	 * Being transient, this is skipped by serialization and by the Lombok-generated
	 * equals/hashCode. Equality therefore rests only on timestamp, and the field is null after
	 * deserialization.
	 */
	private final transient Class<? extends T> typeParameterClassField;

	/**
	 * Constructor for protected use.
	 * 
	 * @param typeParameterClassField
	 *            The actual type that extends this class.
	 */
	protected Timestamped(Class<? extends T> typeParameterClassField) {
		// No null check is made.
		this.typeParameterClassField = typeParameterClassField;
	}
}
