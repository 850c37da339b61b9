/*
 * Enumerates error outcomes, from NFC and access-control failures to a failed API submission, with
 * NO_ERROR meaning none occurred.
 */
package app.verifyid.error;

public enum ErrorCode {
    NO_ERROR,

    BAC_INPUT_PARAM_NULL,
    BAC_INPUT_PARAM_EMPTY,
    BAC_INPUT_PARAM_NO_GOOD,
    NFC_TIMED_OUT,
    MALFORMED_URL_MRTD,
    NFC_DATA_COMMIT_FAILED,
    DEVICE_HAS_NO_NFC,
    ACCESS_CONTROL_FAILED,
    NFC_TIMED_OUT_MAX_ATTEMPTS,

    READ_INTERRUPTED,

    AA_CHECK_FAILED,

    API_SUBMIT_FAILED,
}
