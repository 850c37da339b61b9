package app.convert;

public interface RecordConfigurer {
  /**
   * Takes the stage reached and one issue count per category, and returns a RecordConfigurer.
   */
  RecordConfigurer configure(
      ReadStage readStage,
      int documentIssues,
      int verificationIssues,
      int authIssues,
      int bufferIssues,
      int passportDataErrors,
      int passportDataGroupIssues,
      String uuid);
}
