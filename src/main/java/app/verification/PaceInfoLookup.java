package app.verification;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

/**
 * Helper class to determine the preferred algorithm to use from the list of
 * supported algorithms that are present in a document.
 */
public final class PaceInfoLookup {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Collects all ActiveAuthenticationInfo objects in the supplied security info collection.
     *
     * @param info A collection of security info objects (only ActiveAuthenticationInfo will be considered)
     * @return A list of ActiveAuthenticationInfo objects.
     */
    public static List<ActiveAuthenticationInfo> collectChipAuthInfos(Collection<SecurityInfo> info) {
        // Always returns a new list, empty for null input and never null; input order is kept.
        List<ActiveAuthenticationInfo> chipAuthInfos = new ArrayList<>();
        if (info == null) {
            return chipAuthInfos;
        }

        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof ActiveAuthenticationInfo) {
                chipAuthInfos.add((ActiveAuthenticationInfo) elemInfo);
            }
        }
        return chipAuthInfos;
    }

    /**
     * Collects all PACEInfo objects in the supplied security info object,
     * and selects one that most closely conforms to the supplied preferences.
     *
     * @param info          the security info objects to select from.
     * @param mappingOrder  the mapping type preference order.
     * @param agreementOrder the key agreement preference order.
     * @return a PACEInfo, or null.
     */
    public static PACEInfo selectPreferredPace(Collection<SecurityInfo> info, ReaderConfig.AuthenticationPreference mappingOrder, ReaderConfig.KeyAgreementPreference agreementOrder) {
        // collectPaceInfos never returns null, so only an empty result leads to returning null
        // here.
        List<PACEInfo> paceInfos = collectPaceInfos(info);
        if (paceInfos == null || paceInfos.isEmpty()) { return null; }
        if (!(paceInfos instanceof List)) {
            /* NOTE: Collections.sort expects a List not a Collection. */
            paceInfos = new ArrayList<>(paceInfos);
        }
        // The sort works on the freshly built list, not on info. Collections.sort is stable, so
        // among entries the comparator ranks equal, the one met first in info is returned.
        Collections.sort(paceInfos, new PaceInfoComparator(mappingOrder, agreementOrder));
        return (PACEInfo)paceInfos.get(0);
    }

    /**
     * Collects the ChipAuthenticationInfo objects in the supplied security info object,
     * and selects one that most closely conforms to the supplied preferences.
     *
     * @param info           the security info objects to select from.
     * @param cipherOrder    the cipher algorithm preference order.
     * @param agreementOrder the key agreement preference order.
     * @return a ChipAuthenticationInfo object, or null if none is found.
     */
    public static ChipAuthenticationInfo selectPreferredChipAuth(Collection<SecurityInfo> info,
            ReaderConfig.EncryptionPreference cipherOrder, ReaderConfig.KeyAgreementPreference agreementOrder) {
        // Returns a new list, so sorting it leaves the caller's collection untouched.
        List<ChipAuthenticationInfo> chipAuthInfos = collectChipAuthInfoList(info);

        if (chipAuthInfos == null || chipAuthInfos.isEmpty()) {
            return null;
        }

        if (!(chipAuthInfos instanceof List)) {
            /* NOTE: Collections.sort expects a List not a Collection. */
            chipAuthInfos = new ArrayList<>(chipAuthInfos);
        }

        // Stable sort: ties keep their order from info, and the first entry after sorting is the
        // most preferred.
        Collections.sort(chipAuthInfos, new ChipAuthInfoComparator(cipherOrder, agreementOrder));
        return chipAuthInfos.get(0);
    }

    /**
     * Returns the ChipAuthenticationPublicKeyInfo with a given key id.
     *
     * @param keyId  the key id of the key to return, or null for returning any key
     * @param info   the security info objects to search
     * @return The key info with the correct keyId or null if none is available
     */
    public static ChipAuthenticationPublicKeyInfo findChipAuthPublicKeyInfo(BigInteger keyId, Collection<? extends SecurityInfo> info) {
        // Returns the first ChipAuthenticationPublicKeyInfo whose f() equals keyId; with a null keyId the first ChipAuthenticationPublicKeyInfo of any
        // kind is returned. The warning is logged only when nothing matched.
        ChipAuthenticationPublicKeyInfo chipAuthPublicKeyInfo = null;
        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof ChipAuthenticationPublicKeyInfo) {
                chipAuthPublicKeyInfo = (ChipAuthenticationPublicKeyInfo) elemInfo;
                if (keyId == null || keyId.equals(chipAuthPublicKeyInfo.getKeyId())) {
                    return chipAuthPublicKeyInfo;
                }
            }
        }
        LOGGER.warning("No ChipAuthenticationPublicKeyInfo found for keyId " + keyId);
        return null;
    }

    /**
     * Collects the ChipAuthenticationPublicKeyInfo objects in the supplied security info object,
     * and selects one that most closely conforms to the supplied preferences.
     *
     * @param info           the security info objects to select from.
     * @param keyOrder       the key agreement preference order.
     * @return a ChipAuthenticationPublicKeyInfo object, or null if none is found.
     */
    public static ChipAuthenticationPublicKeyInfo selectPreferredChipAuthPublicKey(Collection<SecurityInfo> info,
            ReaderConfig.KeyAgreementPreference keyOrder) {
        // Returns a new list, so sorting it leaves the caller's collection untouched.
        List<ChipAuthenticationPublicKeyInfo> chipAuthPublicKeyInfos = collectChipAuthPublicKeyInfos(info);
        if (chipAuthPublicKeyInfos == null || chipAuthPublicKeyInfos.isEmpty()) {
            return null;
        }

        if (!(chipAuthPublicKeyInfos instanceof List)) {
            /* NOTE: Collections.sort expects a List not a Collection. */
            chipAuthPublicKeyInfos = new ArrayList<>(chipAuthPublicKeyInfos);
        }
        // Stable sort: when the comparator returns 0, entries keep their order from info.
        Collections.sort(chipAuthPublicKeyInfos,  new ChipAuthPublicKeyComparator(keyOrder));
        return chipAuthPublicKeyInfos.get(0);
    }

    /**
     * Compares two values by a preference order.
     *
     * @param x the most preferred value
     * @param y the less preferred value
     * @param value1 one compared value
     * @param value2 another compared value
     * @return -1 if value1 is preferred, 1 if value2 is preferred, 0 if equal or not comparable.
     */
    private static int compareByPreference(Object x, Object y, Object value1, Object value2) {
        // value1, x and y must be non-null, since equals is called on them. Example: x "ECDH", y
        // "DH", value1 "DH", value2 "ECDH" gives 1, so value2 sorts first. A pair matching neither
        // x nor y returns 0, leaving both in input order.
        if (value1.equals(value2)) {
            /* Same. */
            return 0;
        } else if (x.equals(value1)) {
            /* If the first is x, we prefer that element. */
            return -1;
        } else if (x.equals(value2)) {
            /* If the second is x, we prefer that element. */
            return 1;
        } else if (y.equals(value1)) {
            /* If the first is y, we prefer the second element. */
            return 1;
        } else if (y.equals(value2)) {
            /* If the second is y, we prefer the first element. */
            return -1;
        } else {
            /* This should not normally happen. */
            LOGGER.warning("Cannot compare " + value1 + " with " + value2);
            return 0;
        }

    }

    /**
     * Compares PACEInfo objects according to the given mapping type and
     * key agreement preferences.
     */
    private static class PaceInfoComparator implements Serializable, Comparator {
        /**
         * Both preferences are used in compare, so they must be non-null, or the switch statements
         * throw NullPointerException.
         */
        private ReaderConfig.AuthenticationPreference mappingOrder;
        private ReaderConfig.KeyAgreementPreference agreementOrder;
        
        PaceInfoComparator(ReaderConfig.AuthenticationPreference mappingOrder, ReaderConfig.KeyAgreementPreference agreementOrder) {
            this.mappingOrder = mappingOrder;
            this.agreementOrder = agreementOrder;
        }

        public int comparePaceInfos(PACEInfo paceInfo1, PACEInfo paceInfo2) {
            // A null entry sorts after any non-null one, and two nulls compare equal.
            if (paceInfo1 != null && paceInfo2 == null) {
                return -1;
            }
            if (paceInfo1 == null && paceInfo2 != null) {
                return 1;
            }
            if (paceInfo1 == null && paceInfo2 == null) {
                return 0;
            }

            PACEInfo.MappingType paceVersion1 = PACEInfo.toMappingType(paceInfo1.getObjectIdentifier());
            PACEInfo.MappingType paceVersion2 = PACEInfo.toMappingType(paceInfo2.getObjectIdentifier());

            // Agreement order is only a tie-breaker within one mapping type. When the types
            // differ, the agreement order is never consulted.
            if (paceVersion1 == paceVersion2) {
                /* OK, both use same mapping type, lets use the secondary criterion: agreement order */
                String agreementAlg1 = PACEInfo.toKeyAgreementAlgorithm(paceInfo1.getObjectIdentifier());
                String agreementAlg2 = PACEInfo.toKeyAgreementAlgorithm(paceInfo2.getObjectIdentifier());

                // With an unrecognised agreementOrder, control falls through to the mapping
                // comparison. That comparison returns 0 here because both types are equal.
                switch (agreementOrder) {
                case PREFER_ECDH_OVER_DH: return compareByPreference("ECDH", "DH", agreementAlg1, agreementAlg2);
                case PREFER_DH_OVER_ECDH: return compareByPreference("DH", "ECDH", agreementAlg1, agreementAlg2);
                default: LOGGER.warning("Unexpected agreement type preferred order: " + agreementOrder); break;
                }
            }

            PACEInfo.MappingType firstDesired;
            PACEInfo.MappingType secondDesired;

            /* Compare by the mapping type preferences. */
            switch (mappingOrder) {
            // secondDesired holds the least preferred type, not the middle one. For GM over CAM
            // over IM, comparing CAM with IM matches y on IM and yields -1, so CAM wins; CAM
            // against GM matches x and loses.
            case PREFER_GM_OVER_CAM_OVER_IM: firstDesired = PACEInfo.MappingType.GM; secondDesired = PACEInfo.MappingType.IM; break;
            case PREFER_IM_OVER_CAM_OVER_GM: firstDesired = PACEInfo.MappingType.IM; secondDesired = PACEInfo.MappingType.GM; break;
            case PREFER_GM_OVER_IM_OVER_CAM: firstDesired = PACEInfo.MappingType.GM; secondDesired = PACEInfo.MappingType.CAM; break;
            case PREFER_IM_OVER_GM_OVER_CAM: firstDesired = PACEInfo.MappingType.IM; secondDesired = PACEInfo.MappingType.CAM; break;
            case PREFER_CAM_OVER_GM_OVER_IM: firstDesired = PACEInfo.MappingType.CAM; secondDesired = PACEInfo.MappingType.IM; break;
            case PREFER_CAM_OVER_IM_OVER_GM: firstDesired = PACEInfo.MappingType.CAM; secondDesired = PACEInfo.MappingType.GM; break;
            default:
                LOGGER.warning("Unexpected mapping preferred order: " + mappingOrder);
                LOGGER.warning("Cannot compare " + paceInfo1 + " with " + paceInfo2);
                return 0;
            }

            // Both values reach compareByPreference, so a null type for the first entry would
            // throw there.
            return compareByPreference(firstDesired, secondDesired, paceVersion1, paceVersion2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Elements that are not PACEInfo throw ClassCastException during the sort.
            return comparePaceInfos((PACEInfo) o1 ,(PACEInfo) o2);
        }

    }

    /**
     * Compares ChipAuthenticationPublicKeyInfo objects according to the given key agreement preference.
     */
    private static class ChipAuthPublicKeyComparator implements Serializable, Comparator {
        private ReaderConfig.KeyAgreementPreference agreementOrder;

        public ChipAuthPublicKeyComparator(ReaderConfig.KeyAgreementPreference agreementOrder) {
            this.agreementOrder = agreementOrder;
        }
        public int compareChipAuthPublicKeys(ChipAuthenticationPublicKeyInfo publicKeyInfo1, ChipAuthenticationPublicKeyInfo publicKeyInfo2) {
            // Both arguments must be non-null; unlike the other comparators, there is no null
            // ordering here.
            String agreementAlg1 = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(publicKeyInfo1.getObjectIdentifier());
            String agreementAlg2 = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(publicKeyInfo2.getObjectIdentifier());
            switch (agreementOrder) {
            case PREFER_ECDH_OVER_DH:
                return compareByPreference("ECDH", "DH", agreementAlg1, agreementAlg2);
            case PREFER_DH_OVER_ECDH:
                return compareByPreference("DH", "ECDH", agreementAlg1, agreementAlg2);
            default:
                LOGGER.warning("Cannot compare. Unexpected agreement type preferred order: " + agreementOrder);
                break;
            }
            // Reached only for an unrecognised order. Returning 0 keeps these entries in input
            // order.
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareChipAuthPublicKeys((ChipAuthenticationPublicKeyInfo) o1, (ChipAuthenticationPublicKeyInfo) o2);
        }
    }

    /**
     * Compares ChipAuthenticationInfo objects according to the given cipher and key agreement preferences.
     */
    private static class ChipAuthInfoComparator implements Serializable, Comparator {

        private ReaderConfig.EncryptionPreference cipherOrder;
        private ReaderConfig.KeyAgreementPreference agreementOrder;

        public ChipAuthInfoComparator(ReaderConfig.EncryptionPreference cipherOrder, ReaderConfig.KeyAgreementPreference agreementOrder) {
            this.cipherOrder = cipherOrder;
            this.agreementOrder = agreementOrder;
        }

        public int compareChipAuthInfos(ChipAuthenticationInfo chipAuthInfo1, ChipAuthenticationInfo chipAuthInfo2) {
            if (chipAuthInfo1 != null && chipAuthInfo2 == null) {
                return -1;
            }
            if (chipAuthInfo1 == null && chipAuthInfo2 != null) {
                return 1;
            }
            if (chipAuthInfo1 == null && chipAuthInfo2 == null) {
                return 0;
            }

            // Both the key agreement and the cipher names are derived from the same g() value of
            // each entry.
            String oid1 = chipAuthInfo1.getObjectIdentifier();
            String oid2 = chipAuthInfo2.getObjectIdentifier();
            String agreementAlg1 =  ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid1);
            String agreementAlg2 =  ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid2);

            // agreementAlg1 must be non-null, since equals is called on it.
            if (agreementAlg1.equals(agreementAlg2)) {
                /* Same key agreement, lets use the secondary criterion: cipher order */
                String cipherAlg1 = ChipAuthenticationInfo.toCipherAlgorithm(oid1);
                String cipherAlg2 = ChipAuthenticationInfo.toCipherAlgorithm(oid2);

                // An unrecognised cipherOrder falls through to the agreement comparison. Because
                // the agreements are equal there, that comparison returns 0.
                switch (cipherOrder) {
                case PREFER_AES_OVER_DESEDE:
                    return compareByPreference("AES", "DESede", cipherAlg1, cipherAlg2);
                case PREFER_DESEDE_OVER_AES:
                    return compareByPreference("DESede", "AES", cipherAlg1, cipherAlg2);
                default:
                    LOGGER.warning("Unexpected cipher algorithm preferred order: " + cipherOrder);
                    break;
                }
            }

            /* Compare by the key agreement preferences. */
            switch (agreementOrder) {
            case PREFER_ECDH_OVER_DH:
                return compareByPreference("ECDH", "DH", agreementAlg1, agreementAlg2);
            case PREFER_DH_OVER_ECDH:
                return compareByPreference("DH", "ECDH", agreementAlg1, agreementAlg2);
            default:
                LOGGER.warning("Unexpected agreement type preferred order: " + agreementOrder);
                break;
            }
            // Reached only when agreementOrder is unrecognised.
            LOGGER.warning("Cannot compare " + chipAuthInfo1 + " with " + chipAuthInfo2);
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareChipAuthInfos((ChipAuthenticationInfo) o1, (ChipAuthenticationInfo) o2);
        }
    }

    /**
     * Finds the field size from the first TerminalAuthenticationInfo object of type 1 that has a
     * non-negative field size.
     *
     * @param info A collection of security info objects (only TerminalAuthenticationInfo will be considered)
     * @return The field size, or 284 if none is found
     */
    public static short findFieldSize(Collection<SecurityInfo> info) {
        // Returned unchanged for null info, or when no TerminalAuthenticationInfo has getVersion() == 1 with a non-negative getFileId().
        short fieldSize = 284; // default when no usable field size is found
        if (info == null) {
            return fieldSize;
        }

        for (TerminalAuthenticationInfo fieldInfo : collectFieldInfos(info)) {
            // Only the first TerminalAuthenticationInfo with getVersion() == 1 and a non-negative getFileId() counts; later entries are
            // ignored.
            if (fieldInfo.getVersion() == 1) {
                int ecFieldSize = fieldInfo.getFileId();
                if (ecFieldSize >= 0) {
                    // The cast keeps the low 16 bits, so a getFileId() above 32767 turns negative.
                    fieldSize = (short) ecFieldSize;
                    break;
                }
            }
        }

        return fieldSize;
    }

    /**
     * Always returns a new list, never null, keeping the order of info.
     */
    public static List<ChipAuthenticationInfo> collectChipAuthInfoList(Collection<SecurityInfo> info) {
        List<ChipAuthenticationInfo> chipAuthInfoList = new ArrayList<>();
        if (info == null) {
            return chipAuthInfoList;
        }
        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof ChipAuthenticationInfo) {
                ChipAuthenticationInfo chipAuthInfo = (ChipAuthenticationInfo) elemInfo;
                chipAuthInfoList.add(chipAuthInfo);
            }
        }
        return chipAuthInfoList;
    }

    /**
     * Always returns a new list, never null, keeping the order of info.
     */
    public static List<ChipAuthenticationPublicKeyInfo> collectChipAuthPublicKeyInfos(Collection<SecurityInfo> info) {
        List<ChipAuthenticationPublicKeyInfo> chipAuthPublicKeyInfos = new ArrayList<>();
        if (info == null) {
            return chipAuthPublicKeyInfos;
        }
        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof ChipAuthenticationPublicKeyInfo) {
                ChipAuthenticationPublicKeyInfo chipAuthPublicKeyInfo = (ChipAuthenticationPublicKeyInfo)elemInfo;
                chipAuthPublicKeyInfos.add(chipAuthPublicKeyInfo);
            }
        }
        return chipAuthPublicKeyInfos;
    }

    /**
     * Always returns a new list, never null, keeping the order of info.
     */
    public static List<PACEInfo> collectPaceInfos(Collection<SecurityInfo> info) {
        List<PACEInfo> paceInfos = new ArrayList<>();
        if (info == null) {
            return paceInfos;
        }
        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof PACEInfo) {
                PACEInfo paceInfo = (PACEInfo)elemInfo;
                paceInfos.add(paceInfo);
            }
        }
        return paceInfos;
    }

    /**
     * Always returns a new list, never null, keeping the order of info.
     */
    public static List<TerminalAuthenticationInfo> collectFieldInfos(Collection<SecurityInfo> info) {
        List<TerminalAuthenticationInfo> fieldInfos = new ArrayList<>();
        if (info == null) {
            return fieldInfos;
        }
        for (SecurityInfo elemInfo : info) {
            if (elemInfo instanceof TerminalAuthenticationInfo) {
                TerminalAuthenticationInfo fieldInfo = (TerminalAuthenticationInfo) elemInfo;
                fieldInfos.add(fieldInfo);
            }
        }
        return fieldInfos;
    }
}
