package nl.galtatia.mrtd.model;

/**
 * Tag technologies, named as the simple class names of android.nfc.tech.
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
    Unknown
}
