/*
 * Pairs a value with a confidence between 0 and 1 and the source that supplied it. The consolidate
 * methods keep whichever candidate has the strictly higher confidence. The range is checked only
 * by assert statements, which run only when assertions are enabled.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class ConsolidatedValue<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private fields, so code in this package can write them without going through
     * consolidate.
     */
    float confidence;
    T value;
    Source source;

    public ConsolidatedValue() {
        this.confidence = 0.0f;
        this.value = null;
        this.source = null;
    }

    public ConsolidatedValue(T value, float confidence, Source source) {
        assert(confidence >= 0.0f && confidence <= 1.0f) :
            "confidence must be >= 0.0f and <= 1.0f";
        this.value = value;
        this.confidence = confidence;
        this.source = source;
    }

    /**
     * Example: stored 0.2, offer 0.2, returns false and keeps the old value; offer 0.5, takes
     * value, source and confidence together and returns true.
     */
    public final boolean consolidate(T value, float confidence,
            Source source) {
        assert(confidence >= 0.0f && confidence <= 1.0f) :
            "confidence must be >= 0.0f and <= 1.0f";
        if(confidence > this.confidence) {
            this.value = value;
            this.source = source;
            this.confidence = confidence;
            return true;
        }
        return false;
    }

    /**
     * A null holder counts as a rejected offer; otherwise its three parts are passed on, sharing
     * the same value and source references.
     */
    public final boolean consolidate(ConsolidatedValue<T> newVal) {
        if (newVal != null) {
            return consolidate(newVal.getValue(),
                newVal.getConfidence(),
                newVal.getSource());
        }
        return false;
    }

    public final float getConfidence() {
        return confidence;
    }

    public final Source getSource() {
        return source;
    }

    public final T getValue() {
        return value;
    }

    public static enum SourceType {VISUAL_AUTOMATIC, VISUAL_MANUAL, CHIP};

    /**
     * Labels where a value came from by kind and name; both are final once built.
     */
    public static class Source implements Serializable {
        private static final long serialVersionUID = 1L;

        protected final SourceType type;
        protected final String name;

        public Source(SourceType type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public SourceType getType() {
            return type;
        }
    }
}
