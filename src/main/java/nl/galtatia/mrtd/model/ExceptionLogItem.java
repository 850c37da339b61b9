package nl.galtatia.mrtd.model;

import lombok.Getter;
import lombok.Setter;
import nl.galtatia.logging.data.Timestamped;

/**
 * An exception recorded in a session, with its level as text.
 */
@Getter
@Setter
public class ExceptionLogItem extends Timestamped<ExceptionLogItem> {

    private static final long serialVersionUID = 1L;

    private String category;
    private String level;
    private String message;
    private String stackTrace;

    public ExceptionLogItem() {
        super(ExceptionLogItem.class);
    }
}
