package app.verification;

import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

/**
 * Convenience class for creating a {@link ReaderConfig}.
 */
public class ReaderConfigBuilder {

    /**
     * Internal copy of the parameters.
     *
     * @see #build()
     */
    private ReaderConfig config;

    /**
     * Constructs a new builder with default values.
     */
    public ReaderConfigBuilder() {
        // Starts from the no-argument ReaderConfig defaults, including lenient verification turned
        // on.
        this(new ReaderConfig());
    }

    /**
     * Constructs a new builder starting from the given defaults.
     *
     * @param config the configuration to use.
     */
    public ReaderConfigBuilder(ReaderConfig config) {
        // The given configuration is copied, so builder changes never reach it.
        this.config = new ReaderConfig(config);
    }

    /**
     * Builds reader configuration.
     *
     * @return reader configuration with values specified to the builder
     */
    public ReaderConfig build() {
        // Returns a fresh copy each time, so later with calls do not change configurations already
        // built. Settings with no with method, such as chip authentication or read buffer size, keep
        // the values of the starting configuration.
        return new ReaderConfig(config);
    }

    /**
     * Sets the maximum block size.
     *
     * @param maxBlockSize maximum block size
     * @return the builder, for chaining
     */
    public ReaderConfigBuilder withMaxBlockSize(int maxBlockSize) {
        config.setMaxBlockSize(maxBlockSize);
        return this;
    }

    /**
     * The files to read.
     *
     * @param fileList list of file numbers to read
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withFileList(List<Short> fileList) {
        // The list is copied now, so later changes to the caller's list are not seen. A null list
        // is kept as null.
        config.setFileList(fileList);
        return this;
    }

    /**
     * Sets the expected document type.
     *
     * @param documentType the expected document type.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withDocumentType(DocumentType documentType) {
        config.setDocumentType(documentType);
        return this;
    }

    /**
     * Set whether all data groups should be read.
     *
     * @param readAllGroups whether all data groups should be read
     * @return the builder, for chaining
     */
    public ReaderConfigBuilder withReadAllGroups(boolean readAllGroups) {
        config.setReadAllGroups(readAllGroups);
        return this;
    }

    /**
     * Sets the seed bytes.
     *
     * @param seed the seed bytes.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withSeed(byte[] seed) {
        // The array is copied now, so later changes to the caller's array are not seen.
        config.setSeed(seed);
        return this;
    }

    /**
     * Sets the maximum transceive length.
     *
     * @param maxTransceiveLength the maximum transceive length.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withMaxTransceiveLength(int maxTransceiveLength) {
        // There is no range check; the value is stored as given.
        config.setMaxTransceiveLength(maxTransceiveLength);
        return this;
    }

    /**
     * Whether or not BAC is enabled.
     *
     * @param bacEnabled true to enable BAC, false to disable.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withBacEnabled(boolean bacEnabled) {
        config.setBacEnabled(bacEnabled);
        return this;
    }

    /**
     * Whether or not PACE is enabled.
     *
     * @param paceEnabled true to enable PACE, false to disable.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withPaceEnabled(boolean paceEnabled) {
        config.setPaceEnabled(paceEnabled);
        return this;
    }

    /**
     * Ignore read errors and continue reading the document.
     *
     * @param ignoreErrors if true, ignore errors and try to continue reading
     *   after recoverable failure.
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withIgnoreErrors(boolean ignoreErrors) {
        config.setIgnoreErrors(ignoreErrors);
        return this;
    }

    /**
     * Explicitly enable or disable Terminal Authentication.
     *
     * @param terminalAuthEnabled true to enable Terminal Authentication
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withTerminalAuthEnabled(boolean terminalAuthEnabled) {
        config.setTerminalAuthEnabled(terminalAuthEnabled);
        return this;
    }

    /**
     * Read all data available from the document.
     *
     * @param fullReadEnabled full read enabled
     * @return the builder, for chaining.
     */
    public ReaderConfigBuilder withFullReadEnabled(boolean fullReadEnabled) {
        config.setFullReadEnabled(fullReadEnabled);
        return this;
    }
}
