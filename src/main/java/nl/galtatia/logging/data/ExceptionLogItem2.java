/*
 * Captures one logged exception as a category, a java.util.logging level, a message and a stack
 * trace in text form. @Data supplies getters and setters, toString is written by hand, and equals
 * also covers the inherited state.
 */
package nl.galtatia.logging.data;

import java.util.logging.Level;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class ExceptionLogItem2 extends Timestamped<ExceptionLogItem2> {
    private static final long serialVersionUID = 1L;

    private String category;
    private Level level;
    private String message;
    private String stackTrace;

    public ExceptionLogItem2() {
        super(ExceptionLogItem2.class);
    }

    @Override
    public String toString() {
        return "ExceptionLogItem(category=" + category + ", level=" + level + ", message=" + message
                + ", stackTrace=" + stackTrace + ")";
    }
}
