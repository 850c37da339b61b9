/*
 * Fluent builder over ChipAccessOptions that takes its own copy on the way in and hands out a
 * fresh copy from build. Because of this, neither the initial options nor options already built
 * change when with* is called later.
 */
package app.verification;

public class ChipAccessOptionsBuilder {
    private ChipAccessOptions options;

    public ChipAccessOptionsBuilder() {
        this(new ChipAccessOptions());
    }

    /**
     * A null argument fails with NullPointerException inside the copy constructor.
     */
    public ChipAccessOptionsBuilder(ChipAccessOptions initialOptions) {
        options = new ChipAccessOptions(initialOptions);
    }

    public ChipAccessOptions build() {
        return new ChipAccessOptions(options);
    }

    public ChipAccessOptionsBuilder withEacTa(boolean eacTa) {
        options.setEacTa(eacTa);
        return this;
    }

    public ChipAccessOptionsBuilder withBac(boolean bac) {
        options.setBac(bac);
        return this;
    }

    public ChipAccessOptionsBuilder withPace(boolean pace) {
        options.setPace(pace);
        return this;
    }

}
