package app.convert;

public interface RecordConfigurer {
  /**
   * Takes the reader phase reached, its APDU figures and the reader status, and returns a
   * RecordConfigurer.
   */
  RecordConfigurer configure(
      ReadStage readerPhase,
      int numberOfAPDUsExchanged,
      int received,
      int sent,
      int duration,
      int maxCommandAPDUSize,
      int maxResponseAPDUSize,
      String readerStatus);
}
