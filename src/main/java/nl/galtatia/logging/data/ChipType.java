package nl.galtatia.logging.data;

/**
 * Tag technologies in the log, named as the simple class names of android.nfc.tech.
 */
public enum ChipType {
    IsoDep,
    MifareClassic,
    MifareUltralight,
    Ndef,
    NdefFormatable,
    NfcA,
    NfcB,
    NfcBarcode,
    NfcF,
    NfcV,
    UNKNOWN
}
