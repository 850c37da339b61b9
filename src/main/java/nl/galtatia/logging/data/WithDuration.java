/*
 * Derives a duration from the inherited start timestamp and an end timestamp, and both setters
 * recompute it so it tracks the latest pair.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A <code>WithDuration</code> tracks the duration and end timestamp, if available.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public abstract class WithDuration<T> extends Timestamped<T> {

    private static final long serialVersionUID = 1L;

    private Long duration;
    private Long endTimestamp;

    protected WithDuration(Class<T> clazz) {
        super(clazz);
    }

    /**
     * Clears the duration when either timestamp is null or the end precedes the start; e.g. start
     * 1000 and end 1500 give 500, and equal values give 0.
     */
    private void updateDuration() {
        if (endTimestamp == null) {
            duration = null;
            return ;
        }

        if (getTimestamp() == null) {
            duration = null;
            return ;
        }

        if (endTimestamp < getTimestamp()) {
            duration = null;
        } else {
            duration = endTimestamp - getTimestamp();
        }

        // Catches a negative result from long overflow, e.g. end Long.MAX_VALUE minus start -1.
        if ((duration != null) && (duration < 0)) {
            duration = null;
        }
    }

    @Override
    public void setTimestamp(Long timestamp) {
        super.setTimestamp(timestamp);
        updateDuration();
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
        updateDuration();
    }
}
