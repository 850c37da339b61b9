/*
 * Stages of a document read, passed as readerPhase to RecordConfigurer.configure.
 */
package app.convert;

public enum ReadStage {
  ACCESS_CONTROL, LDS_BUFFERING, VERIFICATION, DOCUMENT
}
