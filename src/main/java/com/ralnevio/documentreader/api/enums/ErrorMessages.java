/*
 * Turns an integer status code into a readable message taken from the app's Android string
 * resources. The public getErrorString checks the Context first. It then asks the private getResId
 * to map the code through one large switch. When that switch yields 0, it returns the code's
 * decimal text instead of a message. The class has no fields, so the result depends only on the
 * code and on the resources and configuration of the Context passed in. The table covers -1, 1 and
 * 2, many negative codes grouped by name prefix, and positive MRZ codes from 139272 to 139288.
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.ResourceIds;

/**
 * Holder for the code-to-message table with only static members and no fields, so nothing is
 * cached. Every call repeats the switch lookup and the resource read.
 */
public class ErrorMessages {

    /**
     * Has three possible outcomes: an empty string for a null context, the decimal form of the
     * code when getResId has no entry for it, or the resource string otherwise. For example, code
     * -1 resolves to the RFID_Error_Failed string, while code 5 has no case and comes back as "5".
     * For a mapped code, the text follows the locale and configuration of the given Context, so
     * two contexts can give different strings for the same code.
     */
    public static String getErrorString(Context context, int code) {
        // This check must come before getResources, which would otherwise throw a
        // NullPointerException. A caller without a Context gets "" even for codes that have a
        // message, and also loses the numeric fallback.
        if (context == null) {
            return "";
        }
        // Resources are fetched before the code is mapped, so even an unmapped code needs a
        // non-null Context to reach the numeric fallback. The Resources object is only used when a
        // nonzero ID comes back.
        Resources resources = context.getResources();
        // The mapping does not depend on the Context, so a given code always selects the same
        // resource constant. Only the final text varies with the Context.
        int resId = getResId(code);
        // codes without a message resource are shown as the raw number
        if (resId == 0) {
            // String.valueOf keeps the sign. For example, -2147483644 lies in the gap between the
            // cases -2147483645 and -2147483640, has no case, and is shown as "-2147483644".
            // Integer.MIN_VALUE (-2147483648) and 0 also have no case and appear as those literal
            // numbers.
            return String.valueOf(code);
        }
        // getString throws Resources.NotFoundException when a nonzero ID is not present in the
        // app's resources. So each ResourceIds constant used in the switch must name an existing
        // string. A constant that held 0 would instead be treated as unmapped, and its code would
        // be shown as the raw number.
        return resources.getString(resId);
    }

    // Returns 0 when no message resource is known for the code.
    private static int getResId(int code) {
        // A plain int switch matches labels by exact value, so their order in the source has no
        // effect on the result. Java rejects a duplicated label at compile time, which keeps each
        // code tied to a single resource. Every case returns directly except the pair that shares
        // the ExtKeyUsage_IncorrectData resource. Adding a code means adding one label here and a
        // matching ResourceIds constant; any code without a label lands in the default branch.
        switch (code) {
            // The three small codes -1, 1 and 2 sit apart from the large negative ranges below. 0
            // is not among them, so a zero code takes the numeric fallback and displays "0".
            case -1 : return ResourceIds.RFID_Error_Failed;
            // The positive code 1 maps to the errLDS_Ok message, so a caller that passes this code
            // through still gets a message rather than the digit.
            case 1 : return ResourceIds.errLDS_Ok;
            case 2 : return ResourceIds.RFID_Error_AlreadyDone;

            // The errLDS_ASN codes begin at -2147483647, one above Integer.MIN_VALUE, and run
            // upward with gaps. For example, -2147483644 through -2147483641, -2147483637 through
            // -2147483632, and -2147483608 through -2147483601 have no case, so those values
            // display as numbers.
            case -2147483647 : return ResourceIds.errLDS_ASN_IncorrectData;
            case -2147483646 : return ResourceIds.errLDS_ASN_NotEnoughData;
            case -2147483645 : return ResourceIds.errLDS_ASN_Contents_UnexpectedData;
            case -2147483640 : return ResourceIds.errLDS_ASN_SignedData_IncorrectData;
            case -2147483639 : return ResourceIds.errLDS_ASN_SignedData_EncapContents_IncorrectData;
            case -2147483638 : return ResourceIds.errLDS_ASN_SignedData_Version_IncorrectData;
            case -2147483631 : return ResourceIds.errLDS_ASN_SignedData_DigestAlgorithms_IncorrectData;
            case -2147483630 : return ResourceIds.errLDS_ASN_LDSObject_VersionInfo_IncorrectData;
            case -2147483629 : return ResourceIds.errLDS_ASN_LDSObject_IncorrectData;
            case -2147483628 : return ResourceIds.errLDS_ASN_LDSObject_Version_IncorrectData;
            case -2147483627 : return ResourceIds.errLDS_ASN_LDSObject_DigestAlgorithm_IncorrectData;
            case -2147483626 : return ResourceIds.errLDS_ASN_LDSObject_DGHashes_IncorrectData;
            case -2147483625 : return ResourceIds.errLDS_ASN_Certificate_IncorrectData;
            case -2147483624 : return ResourceIds.errLDS_ASN_Certificate_Version_IncorrectData;
            case -2147483623 : return ResourceIds.errLDS_ASN_Certificate_SN_IncorrectData;
            case -2147483622 : return ResourceIds.errLDS_ASN_Certificate_Signature_IncorrectData;
            case -2147483621 : return ResourceIds.errLDS_ASN_Certificate_Issuer_IncorrectData;
            case -2147483620 : return ResourceIds.errLDS_ASN_Certificate_Validity_IncorrectData;
            case -2147483619 : return ResourceIds.errLDS_ASN_Certificate_Subject_IncorrectData;
            case -2147483618 : return ResourceIds.errLDS_ASN_Certificate_SubjectPK_IncorrectData;
            case -2147483617 : return ResourceIds.errLDS_ASN_Certificate_Extensions_IncorrectData;
            case -2147483616 : return ResourceIds.errLDS_ASN_SignerInfo_IncorrectData;
            case -2147483615 : return ResourceIds.errLDS_ASN_SignerInfo_Version_IncorrectData;
            case -2147483614 : return ResourceIds.errLDS_ASN_SignerInfo_SID_IncorrectData;
            case -2147483613 : return ResourceIds.errLDS_ASN_SignerInfo_DigestAlg_IncorrectData;
            case -2147483612 : return ResourceIds.errLDS_ASN_SignerInfo_SignedAttrs_IncorrectData;
            case -2147483611 : return ResourceIds.errLDS_ASN_SignerInfo_SignAlg_IncorrectData;
            case -2147483610 : return ResourceIds.errLDS_ASN_SignerInfo_Signature_IncorrectData;
            case -2147483609 : return ResourceIds.errLDS_ASN_SignerInfo_UnsignedAttrs_IncorrectData;
            // These are errLDS_ICAO entries with one errLDS_Auth entry, CantFindCertificate at
            // -2147483595, placed among them. The labels follow numeric order rather than prefix,
            // so finding a name means scanning the whole block.
            case -2147483600 : return ResourceIds.errLDS_ICAO_LDSObject_UnsupportedDigestAlgorithm;
            case -2147483599 : return ResourceIds.errLDS_ICAO_SignedData_SignerInfos_Empty;
            case -2147483598 : return ResourceIds.errLDS_ICAO_SignerInfo_UnsupportedDigestAlgorithm;
            case -2147483597 : return ResourceIds.errLDS_ICAO_SignerInfo_UnsupportedSignatureAlgorithm;
            case -2147483596 : return ResourceIds.errLDS_ICAO_SignerInfo_MessageDigestError;
            case -2147483595 : return ResourceIds.errLDS_Auth_SignerInfo_CantFindCertificate;
            case -2147483594 : return ResourceIds.errLDS_ICAO_SignerInfo_SignedAttrs_Missed;
            // The errLDS_Auth block runs without gaps from -2147483568 through -2147483558, eleven
            // codes. Values strictly between -2147483594 and -2147483568 are unmapped.
            case -2147483568 : return ResourceIds.errLDS_Auth_Error;
            case -2147483567 : return ResourceIds.errLDS_Auth_UnsupportedSignatureAlgorithm;
            case -2147483566 : return ResourceIds.errLDS_Auth_UnsupportedPublicKeyAlgorithm;
            case -2147483565 : return ResourceIds.errLDS_Auth_MessedAlgorithms;
            case -2147483564 : return ResourceIds.errLDS_Auth_PublicKeyDataInvalid;
            case -2147483563 : return ResourceIds.errLDS_Auth_AlgorithmParametersDataInvalid;
            case -2147483562 : return ResourceIds.errLDS_Auth_SignatureDataInvalid;
            case -2147483561 : return ResourceIds.errLDS_Auth_UnsupportedDigestAlgorithm;
            case -2147483560 : return ResourceIds.errLDS_Auth_SignatureDataIncorrect;
            case -2147483559 : return ResourceIds.errLDS_Auth_AlgorithmParametersNotDefined;
            case -2147483558 : return ResourceIds.errLDS_Auth_SignatureCheckFailed;
            // errLDS_DG_WrongTag is the last entry before the RFID_LAYER6 codes. The next mapped
            // value, -2147458430, is far above it, so every code in between falls back to its
            // digits.
            case -2147483536 : return ResourceIds.errLDS_DG_WrongTag;

            // The RFID_LAYER6 codes in this block are sparse rather than contiguous. Here
            // FILE_EOF1 and PWD_DEACTIVATED are adjacent, while FILE_EOF2 sits at -2147456256, a
            // separate code with its own constant.
            case -2147458430 : return ResourceIds.RFID_LAYER6_FILE_EOF1;
            case -2147458429 : return ResourceIds.RFID_LAYER6_PWD_DEACTIVATED;
            case -2147458112 : return ResourceIds.RFID_LAYER6_PWD_BLOCKED;
            case -2147458111 : return ResourceIds.RFID_LAYER6_PWD_SUSPENDED;
            // The _2 variants are distinct codes from PWD_BLOCKED, PWD_DEACTIVATED and
            // PWD_SUSPENDED above and map to separate resource constants. Whether both resources
            // hold the same wording is decided by the string resources, not by this switch.
            case -2147456637 : return ResourceIds.RFID_LAYER6_PWD_BLOCKED_2;
            case -2147456636 : return ResourceIds.RFID_LAYER6_PWD_DEACTIVATED_2;
            case -2147456635 : return ResourceIds.RFID_LAYER6_PWD_SUSPENDED_2;
            case -2147456384 : return ResourceIds.RFID_LAYER6_INCORRECT_PARAMS;
            case -2147456382 : return ResourceIds.RFID_LAYER6_FILE_NOT_FOUND;
            case -2147456376 : return ResourceIds.RFID_LAYER6_NO_REFERENCE_DATA;
            case -2147456256 : return ResourceIds.RFID_LAYER6_FILE_EOF2;

            // This RFID_Error block spans -2147418112 to -2147418100. Inside it, -2147418109 and
            // -2147418105 have no case and show as numbers.
            case -2147418112 : return ResourceIds.RFID_Error_GraphManager;
            case -2147418111 : return ResourceIds.RFID_Error_NoChipDetected;
            case -2147418110 : return ResourceIds.RFID_Error_NotAvailable;
            case -2147418108 : return ResourceIds.RFID_Error_InvalidParameter;
            case -2147418107 : return ResourceIds.RFID_Error_NotInitialized;
            case -2147418106 : return ResourceIds.RFID_Error_NotEnoughMemory;
            case -2147418104 : return ResourceIds.RFID_Error_InvalidDirectory;
            case -2147418103 : return ResourceIds.RFID_Error_UnknownCommand;
            case -2147418102 : return ResourceIds.RFID_Error_FileIOError;
            case -2147418101 : return ResourceIds.RFID_Error_Busy;
            case -2147418100 : return ResourceIds.RFID_Error_OldFirmware;

            // The RFID_Error_PCSC codes run from -2147352576 through -2147352570 without gaps,
            // then jump to ExtLe_Failed at -2147352560. The nine values -2147352569 through
            // -2147352561 are unmapped.
            case -2147352576 : return ResourceIds.RFID_Error_PCSC_Failed;
            case -2147352575 : return ResourceIds.RFID_Error_PCSC_ReaderNotAvailable;
            case -2147352574 : return ResourceIds.RFID_Error_PCSC_CantConnectCard;
            case -2147352573 : return ResourceIds.RFID_Error_PCSC_CardIsNotConnected;
            case -2147352572 : return ResourceIds.RFID_Error_PCSC_OperationCancelled;
            case -2147352571 : return ResourceIds.RFID_Error_PCSC_CardIsBusy;
            case -2147352570 : return ResourceIds.RFID_Error_PCSC_FailedSCard;
            case -2147352560 : return ResourceIds.RFID_Error_PCSC_ExtLe_Failed;

            // A single RFID_LAYER6 code placed here, away from the other RFID_LAYER6 entries. The
            // negative labels are kept largely in ascending numeric order, and that position has
            // no effect on matching.
            case -2146409536 : return ResourceIds.RFID_LAYER6_PWD_FAILED;

            // The errLDS_PACE codes are consecutive from -2130706400 to -2130706390. The CA, TA,
            // AA, CVCertificate and RI groups that follow each start at a higher value, with
            // unmapped values between the groups.
            case -2130706400 : return ResourceIds.errLDS_PACE_Info_NotAvailable;
            case -2130706399 : return ResourceIds.errLDS_PACE_SymmetricCypher_CantInitialize;
            case -2130706398 : return ResourceIds.errLDS_PACE_KeyAgreement_CantInitialize;
            case -2130706397 : return ResourceIds.errLDS_PACE_EphemeralKeys_CantCreate;
            case -2130706396 : return ResourceIds.errLDS_PACE_Mapping_CantDecodeNonce;
            case -2130706395 : return ResourceIds.errLDS_PACE_SharedSecret_CantCreate;
            case -2130706394 : return ResourceIds.errLDS_PACE_DomainParams_UnsupportedFormat;
            case -2130706393 : return ResourceIds.errLDS_PACE_EphemeralKeys_Incorrect;
            case -2130706392 : return ResourceIds.errLDS_PACE_Mapping_EphemeralKeys_Incorrect;
            case -2130706391 : return ResourceIds.errLDS_PACE_Mapping_CantPerform;
            case -2130706390 : return ResourceIds.errLDS_PACE_NonMatchingAuthTokens;
            // The errLDS_CA codes run from -2130706384 to -2130706376. The five values -2130706389
            // through -2130706385, between the PACE and CA groups, are unmapped.
            case -2130706384 : return ResourceIds.errLDS_CA_CantFindPublicKey;
            case -2130706383 : return ResourceIds.errLDS_CA_CantFindInfo;
            case -2130706382 : return ResourceIds.errLDS_CA_IncorrectVersion;
            case -2130706381 : return ResourceIds.errLDS_CA_CantFindDomainParameters;
            case -2130706380 : return ResourceIds.errLDS_CA_KeyAgreement_CantInitialize;
            case -2130706379 : return ResourceIds.errLDS_CA_PublicKey_UnsupportedAlgorithm;
            case -2130706378 : return ResourceIds.errLDS_CA_EphemeralKeys_CantCreate;
            case -2130706377 : return ResourceIds.errLDS_CA_SharedSecret_CantCreate;
            case -2130706376 : return ResourceIds.errLDS_CA_NonMatchingAuthTokens;
            // The errLDS_TA codes run from -2130706368 to -2130706363 without gaps. The stretch
            // after the CA group, -2130706375 through -2130706369, has no case.
            case -2130706368 : return ResourceIds.errLDS_TA_IncorrectVersion;
            case -2130706367 : return ResourceIds.errLDS_TA_CantBuildCertificateChain;
            case -2130706366 : return ResourceIds.errLDS_TA_CantFindISPrivateKey;
            case -2130706365 : return ResourceIds.errLDS_TA_PublicKey_UnsupportedAlgorithm;
            case -2130706364 : return ResourceIds.errLDS_TA_SignatureBuildingError;
            case -2130706363 : return ResourceIds.errLDS_TA_InvalidKeyAlgorithmParameters;
            // The errLDS_AA codes run from -2130706352 to -2130706345. Values -2130706362 through
            // -2130706353, between the TA and AA groups, are unmapped.
            case -2130706352 : return ResourceIds.errLDS_AA_PublicKey_UnsupportedAlgorithm;
            case -2130706351 : return ResourceIds.errLDS_AA_PublicKey_IncorrectData;
            case -2130706350 : return ResourceIds.errLDS_AA_PublicKey_IncorrectParameters;
            case -2130706349 : return ResourceIds.errLDS_AA_PublicKey_UndefinedParameters;
            case -2130706348 : return ResourceIds.errLDS_AA_Signature_IncorrectData;
            case -2130706347 : return ResourceIds.errLDS_AA_UnsupportedRecoveryScheme;
            case -2130706346 : return ResourceIds.errLDS_AA_IncorrectTrailer;
            case -2130706345 : return ResourceIds.errLDS_AA_UnsupportedDigestAlgorithm;
            // The CVCertificate entries are split. MissingMandatoryData_PK and the PublicKey, CHAT
            // and PrivateKey entries sit here, and -2130706335 has no case. The IncorrectData
            // family sits further on, from -2130706080.
            case -2130706336 : return ResourceIds.errLDS_CVCertificate_MissingMandatoryData_PK;
            case -2130706334 : return ResourceIds.errLDS_CV_Certificate_PublicKey_Unsupported;
            case -2130706333 : return ResourceIds.errLDS_CV_Certificate_CHAT_UnsupportedTerminalType;
            case -2130706332 : return ResourceIds.errLDS_CV_Certificate_PrivateKey_Unsupported;
            case -2130706331 : return ResourceIds.errLDS_CV_Certificate_PrivateKey_InvalidParams;
            // The three RI_SectorKey codes are consecutive from -2130706320 to -2130706318.
            case -2130706320 : return ResourceIds.errLDS_RI_SectorKey_CantFind;
            case -2130706319 : return ResourceIds.errLDS_RI_SectorKey_IncorrectData;
            case -2130706318 : return ResourceIds.errLDS_RI_SectorKey_IncompleteData;
            // The errLDS_CV_Certificate IncorrectData codes run without gaps from -2130706080 to
            // -2130706070 and end the errLDS range.
            case -2130706080 : return ResourceIds.errLDS_CV_Certificate_IncorrectData;
            case -2130706079 : return ResourceIds.errLDS_CV_Certificate_CPI_IncorrectData;
            case -2130706078 : return ResourceIds.errLDS_CV_Certificate_CAR_IncorrectData;
            case -2130706077 : return ResourceIds.errLDS_CV_Certificate_PublicKey_IncorrectData;
            case -2130706076 : return ResourceIds.errLDS_CV_Certificate_CHR_IncorrectData;
            case -2130706075 : return ResourceIds.errLDS_CV_Certificate_CHAT_IncorrectData;
            case -2130706074 : return ResourceIds.errLDS_CV_Certificate_ValidFrom_IncorrectData;
            case -2130706073 : return ResourceIds.errLDS_CV_Certificate_ValidTo_IncorrectData;
            case -2130706072 : return ResourceIds.errLDS_CV_Certificate_Extensions_IncorrectData;
            case -2130706071 : return ResourceIds.errLDS_CV_Certificate_PrivateKey_IncorrectData;
            case -2130706070 : return ResourceIds.errLDS_CV_Certificate_PrivateKey_Missing;

            // NotPerformed opens the RFID_Error_Session block. Its sub-groups (TerminalType,
            // ProcedureType, AccessKey, AccessControl, PA, InvalidAuxData, eSign) each begin at a
            // higher value, with unmapped gaps between them.
            case -2097152000 : return ResourceIds.RFID_Error_NotPerformed;
            case -2097151999 : return ResourceIds.RFID_Error_Session_IsClosed;
            case -2097151998 : return ResourceIds.RFID_Error_Session_Terminal_UnsupportedOperation;
            case -2097151984 : return ResourceIds.RFID_Error_Session_TerminalType_Unknown;
            case -2097151983 : return ResourceIds.RFID_Error_Session_TerminalType_BadCertificate;
            case -2097151982 : return ResourceIds.RFID_Error_Session_TerminalType_NotSet;
            case -2097151981 : return ResourceIds.RFID_Error_Session_ProcedureType_Unknown;
            case -2097151980 : return ResourceIds.RFID_Error_Session_ProcedureType_Unsupported;
            case -2097151979 : return ResourceIds.RFID_Error_Session_ProcedureType_NotSet;
            case -2097151978 : return ResourceIds.RFID_Error_Session_AccessKey_UnknownType;
            case -2097151977 : return ResourceIds.RFID_Error_Session_AccessKey_UnsupportedSMType;
            case -2097151976 : return ResourceIds.RFID_Error_Session_AccessKey_IncorrectSMType;
            case -2097151975 : return ResourceIds.RFID_Error_Session_AccessKey_Restricted;
            case -2097151974 : return ResourceIds.RFID_Error_Session_AccessKey_IncorrectData;
            case -2097151973 : return ResourceIds.RFID_Error_Session_AccessKey_NotSet;
            case -2097151972 : return ResourceIds.RFID_Error_Session_PwdManagement_NotAuthorized;
            case -2097151968 : return ResourceIds.RFID_Error_Session_AccessControl_UnknownType;
            case -2097151967 : return ResourceIds.RFID_Error_Session_AccessControl_RequiresSM;
            case -2097151966 : return ResourceIds.RFID_Error_Session_AccessControl_RequiresPACE;
            case -2097151965 : return ResourceIds.RFID_Error_Session_AccessControl_RequiresCAKeys;
            case -2097151964 : return ResourceIds.RFID_Error_Session_AccessControl_RequiresTA;
            case -2097151963 : return ResourceIds.RFID_Error_Session_AccessControl_RequiresCA;
            case -2097151962 : return ResourceIds.RFID_Error_Session_AccessControl_IncorrectOptionCA;
            case -2097151961 : return ResourceIds.RFID_Error_Session_AccessControl_CA_Failed;
            case -2097151960 : return ResourceIds.RFID_Error_Session_AccessControl_TA_Failed;
            case -2097151959 : return ResourceIds.RFID_Error_Session_AccessControl_AA_Failed;
            case -2097151958 : return ResourceIds.RFID_Error_Session_AccessControl_RI_Failed;
            // The two Session_PA codes start at -2097151952. The five values -2097151957 through
            // -2097151953, after the last AccessControl entry, have no case.
            case -2097151952 : return ResourceIds.RFID_Error_Session_PA_SignatureCheckFailed;
            case -2097151951 : return ResourceIds.RFID_Error_Session_PA_HashCheckFailed;
            // The three InvalidAuxData codes run from -2097151936 to -2097151934. The values
            // between them and the PA codes are unmapped.
            case -2097151936 : return ResourceIds.RFID_Error_Session_InvalidAuxData_DateOfExpiry;
            case -2097151935 : return ResourceIds.RFID_Error_Session_InvalidAuxData_DateOfBirth;
            case -2097151934 : return ResourceIds.RFID_Error_Session_InvalidAuxData_CommunityID;
            // The three eSign codes run from -2097151920 to -2097151918.
            case -2097151920 : return ResourceIds.RFID_Error_Session_eSign_RequiresAppSelection;
            case -2097151919 : return ResourceIds.RFID_Error_Session_eSign_PIN_NotSet;
            case -2097151918 : return ResourceIds.RFID_Error_Session_eSign_PIN_NotVerified;
            // Session_IncorrectData is a lone code. The Session_File series that follows is spaced
            // 65536 apart rather than by one.
            case -2097151904 : return ResourceIds.RFID_Error_Session_IncorrectData;
            // Because of that spacing, values between two Session_File codes, such as -2097086463,
            // match no label and display as numbers.
            case -2097086464 : return ResourceIds.RFID_Error_Session_File_NotEnoughData;
            case -2097020928 : return ResourceIds.RFID_Error_Session_File_IncorrectData;
            case -2096955392 : return ResourceIds.RFID_Error_Session_File_UnexpectedData;
            case -2096889856 : return ResourceIds.RFID_Error_Session_File_Contents_UnexpectedData;
            case -2096824320 : return ResourceIds.RFID_Error_Session_File_WrongTag;
            case -2096758784 : return ResourceIds.RFID_Error_Session_File_CantUseData;
            case -2096693248 : return ResourceIds.RFID_Error_Session_File_CantReadData;
            case -2096627712 : return ResourceIds.RFID_Error_Session_File_AccessDenied;

            // These RFID_LAYER6 entries form clusters starting at -2046820352, -2046820096,
            // -2046819840 and -2046819584. Each cluster is consecutive, and the values between
            // clusters have no case.
            case -2046820352 : return ResourceIds.RFID_LAYER6_SECURITY_MANAGER;
            case -2046820351 : return ResourceIds.RFID_LAYER6_APP_SELECTION_FAILURE;
            case -2046820096 : return ResourceIds.RFID_LAYER6_MUTUAL_AUTH_MAC_FAIL;
            case -2046820095 : return ResourceIds.RFID_LAYER6_MUTUAL_AUTH_ENC_FAIL;
            case -2046820094 : return ResourceIds.RFID_LAYER6_MUTUAL_AUTH_FAILURE;
            case -2046819840 : return ResourceIds.RFID_LAYER6_SM_DO8E_MISSING;
            case -2046819839 : return ResourceIds.RFID_LAYER6_SM_DO87_MISSING;
            case -2046819838 : return ResourceIds.RFID_LAYER6_SM_DO99_MISSING;
            case -2046819837 : return ResourceIds.RFID_LAYER6_SM_MAC_INCORRECT;
            case -2046819836 : return ResourceIds.RFID_LAYER6_SM_DO87_INCORRECT;
            case -2046819584 : return ResourceIds.RFID_LAYER6_NON_TLV_RESPONSE_DATA;
            case -2046819583 : return ResourceIds.RFID_LAYER6_WRONG_RND_ICC_LENGTH;
            case -2046819582 : return ResourceIds.RFID_LAYER6_INT_AUTH_FAILURE;
            case -2046819581 : return ResourceIds.RFID_LAYER6_MSE_SET_KAT_FAILURE;
            case -2046819580 : return ResourceIds.RFID_LAYER6_MSE_SET_DST_FAILURE;
            case -2046819579 : return ResourceIds.RFID_LAYER6_PSO_CERTIFICATE_FAILURE;
            case -2046819578 : return ResourceIds.RFID_LAYER6_MSE_SET_AT_FAILURE;
            case -2046819577 : return ResourceIds.RFID_LAYER6_GET_CHALLENGE_FAILURE;
            case -2046819576 : return ResourceIds.RFID_LAYER6_EXT_AUTH_FAILURE;
            case -2046819575 : return ResourceIds.RFID_LAYER6_GENERAL_AUTH_FAILURE;

            // The ntfLDS block starts with ASN_Certificate entries that have gaps. For instance,
            // -1879048185 and -1879048183 through -1879048179 are unmapped.
            case -1879048191 : return ResourceIds.ntfLDS_ASN_Certificate_IncorrectVersion;
            case -1879048190 : return ResourceIds.ntfLDS_ASN_Certificate_NonMatchingSignatureAlgorithm;
            case -1879048189 : return ResourceIds.ntfLDS_ASN_Certificate_IncorrectTimeCoding;
            case -1879048188 : return ResourceIds.ntfLDS_ASN_Certificate_IncorrectUseOfGeneralizedTime;
            case -1879048187 : return ResourceIds.ntfLDS_ASN_Certificate_EmptyIssuer;
            case -1879048186 : return ResourceIds.ntfLDS_ASN_Certificate_EmptySubject;
            case -1879048184 : return ResourceIds.ntfLDS_ASN_Certificate_UnsupportedCriticalExtension;
            case -1879048178 : return ResourceIds.ntfLDS_ASN_Certificate_ForcedDefaultCSCARole;
            case -1879048177 : return ResourceIds.ntfLDS_ASN_Certificate_ForcedDefaultDSRole;
            case -1879048176 : return ResourceIds.ntfLDS_ASN_Certificate_IncorrectIssuerSubjectDS;
            case -1879048169 : return ResourceIds.ntfLDS_ASN_Certificate_DuplicatingExtensions;
            // The ntfLDS_ICAO_COM entries run without gaps from -1879048160 to -1879048154. Four
            // ICAO_Application entries follow, starting at -1879048144.
            case -1879048160 : return ResourceIds.ntfLDS_ICAO_COM_LDS_Version_Incorrect;
            case -1879048159 : return ResourceIds.ntfLDS_ICAO_COM_LDS_Version_Missing;
            case -1879048158 : return ResourceIds.ntfLDS_ICAO_COM_Unicode_Version_Incorrect;
            case -1879048157 : return ResourceIds.ntfLDS_ICAO_COM_Unicode_Version_Missing;
            case -1879048156 : return ResourceIds.ntfLDS_ICAO_COM_DGPM_Incorrect;
            case -1879048155 : return ResourceIds.ntfLDS_ICAO_COM_DGPM_Missing;
            case -1879048154 : return ResourceIds.ntfLDS_ICAO_COM_DGPM_Unexpected;
            case -1879048144 : return ResourceIds.ntfLDS_ICAO_Application_LDSVersion_Unsupported;
            case -1879048143 : return ResourceIds.ntfLDS_ICAO_Application_UnicodeVersion_Unsupported;
            case -1879048142 : return ResourceIds.ntfLDS_ICAO_Application_LDSVersion_Inconsistent;
            case -1879048141 : return ResourceIds.ntfLDS_ICAO_Application_UnicodeVersion_Inconsistent;
            // The SignedData, LDSObject and SignerInfo notices form one unbroken run of nineteen
            // codes, from -1879047936 to -1879047918.
            case -1879047936 : return ResourceIds.ntfLDS_ASN_SignedData_OID_Incorrect;
            case -1879047935 : return ResourceIds.ntfLDS_ICAO_SignedData_Version_Incorrect;
            case -1879047934 : return ResourceIds.ntfLDS_ICAO_SignedData_DigestAlgorithms_Empty;
            case -1879047933 : return ResourceIds.ntfLDS_ICAO_SignedData_DigestAlgorithms_Unsupported;
            case -1879047932 : return ResourceIds.ntfLDS_ICAO_LDSObject_IncorrectContentOID;
            case -1879047931 : return ResourceIds.ntfLDS_ICAO_LDSObject_DGNumber_Incorrect;
            case -1879047930 : return ResourceIds.ntfLDS_ICAO_LDSObject_DGHash_Missing;
            case -1879047929 : return ResourceIds.ntfLDS_ICAO_LDSObject_DGHash_Extra;
            case -1879047928 : return ResourceIds.ntfLDS_ICAO_LDSObject_Version_Incorrect;
            case -1879047927 : return ResourceIds.ntfLDS_ICAO_SignedData_SignerInfos_MultipleEntries;
            case -1879047926 : return ResourceIds.ntfLDS_ASN_SignerInfo_Version_Incorrect;
            case -1879047925 : return ResourceIds.ntfLDS_ASN_SignerInfo_SID_IncorrectChoice;
            case -1879047924 : return ResourceIds.ntfLDS_ASN_SignerInfo_SID_DigestAlgorithmNotListed;
            case -1879047923 : return ResourceIds.ntfLDS_ASN_SignerInfo_MessageDigestAttr_Missing;
            case -1879047922 : return ResourceIds.ntfLDS_ASN_SignerInfo_MessageDigestAttr_Data;
            case -1879047921 : return ResourceIds.ntfLDS_ASN_SignerInfo_MessageDigestAttr_Value;
            case -1879047920 : return ResourceIds.ntfLDS_ASN_SignerInfo_ContentTypeAttr_Missing;
            case -1879047919 : return ResourceIds.ntfLDS_ASN_SignerInfo_ContentTypeAttr_Data;
            case -1879047918 : return ResourceIds.ntfLDS_ASN_SignerInfo_ContentTypeAttr_Value;
            // The Auth_SignerInfo certificate notices resume the run after -1879047917 and
            // -1879047916, which have no case. UnsupportedImageFormat and the SigningTimeAttr
            // notices continue it up to -1879047907.
            case -1879047915 : return ResourceIds.ntfLDS_Auth_SignerInfo_Certificate_Validity;
            case -1879047914 : return ResourceIds.ntfLDS_Auth_SignerInfo_Certificate_RootIsNotTrusted;
            case -1879047913 : return ResourceIds.ntfLDS_Auth_SignerInfo_Certificate_CantFindCSCA;
            case -1879047912 : return ResourceIds.ntfLDS_Auth_SignerInfo_Certificate_Revoked;
            case -1879047911 : return ResourceIds.ntfLDS_Auth_SignerInfo_Certificate_SignatureInvalid;
            case -1879047910 : return ResourceIds.ntfLDS_UnsupportedImageFormat;
            case -1879047909 : return ResourceIds.ntfLDS_ASN_SignerInfo_SigningTimeAttr_Missing;
            case -1879047908 : return ResourceIds.ntfLDS_ASN_SignerInfo_SigningTimeAttr_Data;
            case -1879047907 : return ResourceIds.ntfLDS_ASN_SignerInfo_SigningTimeAttr_Value;
            // These SignedData and MasterList notices are isolated values with wide unmapped
            // stretches between them.
            case -1879047776 : return ResourceIds.ntfLDS_ASN_SignedData_Version_Incorrect;
            case -1879047760 : return ResourceIds.ntfLDS_ICAO_SignedData_Certificates_Missed;
            case -1879047759 : return ResourceIds.ntfLDS_ICAO_SignedData_Certificates_Empty;
            case -1879047758 : return ResourceIds.ntfLDS_ICAO_SignedData_CRLs_IncorrectUsage;
            case -1879047744 : return ResourceIds.ntfLDS_ICAO_MasterList_Version_Incorrect;
            // The ntfLDS_ICAO_Certificate entries run mostly one apart from -1879047680 to
            // -1879047616. Inside the run, -1879047641, -1879047640, -1879047632 and -1879047631
            // have no case.
            case -1879047680 : return ResourceIds.ntfLDS_ICAO_Certificate_Version_Missed;
            case -1879047679 : return ResourceIds.ntfLDS_ICAO_Certificate_Version_Incorrect;
            case -1879047678 : return ResourceIds.ntfLDS_ICAO_Certificate_Issuer_Country_Missed;
            case -1879047677 : return ResourceIds.ntfLDS_ICAO_Certificate_Issuer_CommonName_Missed;
            case -1879047676 : return ResourceIds.ntfLDS_ICAO_Certificate_Issuer_CountryNonCompliant;
            case -1879047675 : return ResourceIds.ntfLDS_ICAO_Certificate_Subject_Country_Missed;
            case -1879047674 : return ResourceIds.ntfLDS_ICAO_Certificate_Subject_CommonName_Missed;
            case -1879047673 : return ResourceIds.ntfLDS_ICAO_Certificate_Subject_CountryNonCompliant;
            case -1879047672 : return ResourceIds.ntfLDS_ICAO_Certificate_UsingNonCompliantData;
            case -1879047671 : return ResourceIds.ntfLDS_ICAO_Certificate_UnsupportedSignatureAlgorithm;
            case -1879047670 : return ResourceIds.ntfLDS_ICAO_Certificate_UnsupportedPublicKeyAlgorithm;
            case -1879047669 : return ResourceIds.ntfLDS_ICAO_Certificate_MissedExtensions;
            case -1879047668 : return ResourceIds.ntfLDS_ICAO_Certificate_Validity;
            case -1879047667 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_UsingNonCompliantData;
            case -1879047666 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_KeyUsage_Missed;
            case -1879047665 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_KeyUsage_NotCritical;
            // Both labels resolve to the ExtKeyUsage_IncorrectData resource through fall-through,
            // so these two codes display the same text. They are out of numeric order here, which
            // is harmless because matching is by value.
            case -1879047664 :
            case -1879047654 :
                return ResourceIds.ntfLDS_ICAO_Certificate_Ext_ExtKeyUsage_IncorrectData;
            case -1879047663 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_Missed;
            case -1879047662 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_IncorrectUsage1;
            case -1879047661 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_IncorrectUsage2;
            case -1879047660 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_NotCritical;
            case -1879047659 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_IncorrectData;
            case -1879047658 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_PathLenC_Missed;
            case -1879047657 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_BasicC_PathLenC_Incorrect;
            case -1879047656 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_ExtKeyUsage_NotCritical;
            case -1879047655 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_ExtKeyUsage_IncorrectUsage;
            case -1879047653 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_AuthKeyID_Missed;
            case -1879047652 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_AuthKeyID_IncorrectData;
            case -1879047651 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_AuthKeyID_KeyID_Missed;
            case -1879047650 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectKeyID_Missed;
            case -1879047649 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectKeyID_IncorrectData;
            case -1879047648 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_PrivateKeyUP_Missed;
            case -1879047647 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_PrivateKeyUP_IncorrectData;
            case -1879047646 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_PrivateKeyUP_Empty;
            case -1879047645 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_Missed;
            case -1879047644 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_IncorrectData;
            case -1879047643 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_Empty;
            case -1879047642 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_NonCompliant;
            case -1879047639 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_DN_Empty;
            case -1879047638 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_DN_Incorrect;
            case -1879047637 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_SubjectAltName_DN_NonCompliant;
            case -1879047636 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_Missed;
            case -1879047635 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_IncorrectData;
            case -1879047634 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_Empty;
            case -1879047633 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_NonCompliant;
            case -1879047630 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_DN_Empty;
            case -1879047629 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_DN_Incorrect;
            case -1879047628 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_IssuerAltName_DN_NonCompliant;
            case -1879047627 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_DocTypeList_Missed;
            case -1879047626 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_DocTypeList_IncorrectData;
            case -1879047625 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_DocTypeList_Version;
            case -1879047624 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_DocTypeList_DocTypes;
            case -1879047623 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_DocTypeList_DocTypes_Empty;
            case -1879047622 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CertPolicies_IncorrectData;
            case -1879047621 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CertPolicies_Empty;
            case -1879047620 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CertPolicies_PolicyID_Missed;
            case -1879047619 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CRLDistPoint_Missed;
            case -1879047618 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CRLDistPoint_IncorrectData;
            case -1879047617 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CRLDistPoint_Empty;
            case -1879047616 : return ResourceIds.ntfLDS_ICAO_Certificate_Ext_CRLDistPoint_PointMissed;
            // The ntfLDS_Biometrics codes are spaced 65536 apart from -1878982656 to -1878327296.
            // A value such as -1878982655 between two of them matches nothing.
            case -1878982656 : return ResourceIds.ntfLDS_Biometrics_FormatOwner_Missing;
            case -1878917120 : return ResourceIds.ntfLDS_Biometrics_FormatOwner_Incorrect;
            case -1878851584 : return ResourceIds.ntfLDS_Biometrics_FormatType_Missing;
            case -1878786048 : return ResourceIds.ntfLDS_Biometrics_FormatType_Incorrect;
            case -1878720512 : return ResourceIds.ntfLDS_Biometrics_Type_Incorrect;
            case -1878654976 : return ResourceIds.ntfLDS_Biometrics_SubType_Missing;
            case -1878589440 : return ResourceIds.ntfLDS_Biometrics_SubType_Incorrect;
            case -1878523904 : return ResourceIds.ntfLDS_Biometrics_BDB_Image_Missing;
            case -1878458368 : return ResourceIds.ntfLDS_Biometrics_BDB_FormatID_Incorrect;
            case -1878392832 : return ResourceIds.ntfLDS_Biometrics_BDB_Version_Incorrect;
            case -1878327296 : return ResourceIds.ntfLDS_Biometrics_BDB_DataLength_Incorrect;
            // The BDB_Data entries continue the 65536 spacing from -1877999616 to -1877344256. The
            // four steps between DataLength_Incorrect and Data_Gender (-1878261760, -1878196224,
            // -1878130688 and -1878065152) have no case.
            case -1877999616 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_Gender;
            case -1877934080 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_EyeColor;
            case -1877868544 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_HairColor;
            case -1877803008 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngle_Yaw;
            case -1877737472 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngle_Pitch;
            case -1877671936 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngle_Roll;
            case -1877606400 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngleU_Yaw;
            case -1877540864 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngleU_Pitch;
            case -1877475328 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_PoseAngleU_Roll;
            case -1877409792 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_FaceImageType;
            case -1877344256 : return ResourceIds.ntfLDS_Biometrics_BDB_Data_ImageDataType;
            // The ntfLDS_SI entries form an unbroken run of fifteen codes, from -1862270976 to
            // -1862270962, covering the PACE, CA, TA, eIDSecurity, RI and AA info notices.
            case -1862270976 : return ResourceIds.ntfLDS_SI_PACE_Info_UnsupportedStdParameters;
            case -1862270975 : return ResourceIds.ntfLDS_SI_PACE_Info_DeprecatedVersion;
            case -1862270974 : return ResourceIds.ntfLDS_SI_PACE_DomainParams_UsingStdRef;
            case -1862270973 : return ResourceIds.ntfLDS_SI_PACE_DomainParams_UnsupportedAlgorithm;
            case -1862270972 : return ResourceIds.ntfLDS_SI_CA_Info_IncorrectVersion;
            case -1862270971 : return ResourceIds.ntfLDS_SI_CA_PublicKey_UnsupportedAlgorithm;
            case -1862270970 : return ResourceIds.ntfLDS_SI_CA_DomainParams_UnsupportedAlgorithm;
            case -1862270969 : return ResourceIds.ntfLDS_SI_TA_Info_IncorrectVersion;
            case -1862270968 : return ResourceIds.ntfLDS_SI_TA_Info_FileIDForVersion2;
            case -1862270967 : return ResourceIds.ntfLDS_SI_eIDSecurity_UnsupportedDigestAlgorithm;
            case -1862270966 : return ResourceIds.ntfLDS_SI_RI_Info_IncorrectVersion;
            case -1862270965 : return ResourceIds.ntfLDS_SI_RI_DomainParams_UnsupportedAlgorithm;
            case -1862270964 : return ResourceIds.ntfLDS_SI_AA_Info_IncorrectVersion;
            case -1862270963 : return ResourceIds.ntfLDS_SI_AA_Info_UnsupportedAlgorithm;
            case -1862270962 : return ResourceIds.ntfLDS_SI_AA_Info_InconsistentAlgorithmReference;
            // The SI_Storage entries form a separate unbroken run of seventeen codes, from
            // -1862270720 to -1862270704.
            case -1862270720 : return ResourceIds.ntfLDS_SI_Storage_PACE_Info_NotAvailable;
            case -1862270719 : return ResourceIds.ntfLDS_SI_Storage_PACE_Info_NoStdParameters;
            case -1862270718 : return ResourceIds.ntfLDS_SI_Storage_PACE_Info_NoMatchingDomainParams;
            case -1862270717 : return ResourceIds.ntfLDS_SI_Storage_CA_Info_NotAvailable;
            case -1862270716 : return ResourceIds.ntfLDS_SI_Storage_CA_DomainParams_NoRequiredOption;
            case -1862270715 : return ResourceIds.ntfLDS_SI_Storage_CA_DomainParams_NotAvailable;
            case -1862270714 : return ResourceIds.ntfLDS_SI_Storage_CA_AnonymousInfos;
            case -1862270713 : return ResourceIds.ntfLDS_SI_Storage_CA_Info_NoMatchingDomainParams;
            case -1862270712 : return ResourceIds.ntfLDS_SI_Storage_CA_Info_NoMatchingPublicKey;
            case -1862270711 : return ResourceIds.ntfLDS_SI_Storage_CA_IncorrectInfosQuantity;
            case -1862270710 : return ResourceIds.ntfLDS_SI_Storage_TA_Info_NotAvailable;
            case -1862270709 : return ResourceIds.ntfLDS_SI_Storage_CardInfoLocator_MultipleEntries;
            case -1862270708 : return ResourceIds.ntfLDS_SI_Storage_eIDSecurityInfo_MultipleEntries;
            case -1862270707 : return ResourceIds.ntfLDS_SI_Storage_PrivilegedTI_MultipleEntries;
            case -1862270706 : return ResourceIds.ntfLDS_SI_Storage_PrivilegedTI_IncorrectUsage;
            case -1862270705 : return ResourceIds.ntfLDS_SI_Storage_RI_DomainParams_MultipleEntries;
            case -1862270704 : return ResourceIds.ntfLDS_SI_Storage_PACEInfos_NonConsistant;
            // The four CVCertificate notices run from -1862270463 to -1862270460. The value just
            // below them, -1862270464, has no case.
            case -1862270463 : return ResourceIds.ntfLDS_CVCertificate_Profile_IncorrectVersion;
            case -1862270462 : return ResourceIds.ntfLDS_CVCertificate_Validity;
            case -1862270461 : return ResourceIds.ntfLDS_CVCertificate_NonCVCADomainParameters;
            case -1862270460 : return ResourceIds.ntfLDS_CV_Certificate_PrivateKey_IncorrectVersion;
            // A lone TA notice. Everything between it and the MLSignerInfo codes is unmapped.
            case -1862270208 : return ResourceIds.ntfLDS_TA_PACEStaticBindingUsed;

            // The MLSignerInfo entries repeat the five Auth_SignerInfo certificate notices
            // (Validity, RootIsNotTrusted, CantFindCSCA, Revoked, SignatureInvalid) under a
            // separate range starting at -1845493483. Each has its own resource constant.
            case -1845493483 : return ResourceIds.ntfLDS_Auth_MLSignerInfo_Certificate_Validity;
            case -1845493482 : return ResourceIds.ntfLDS_Auth_MLSignerInfo_Certificate_RootIsNotTrusted;
            case -1845493481 : return ResourceIds.ntfLDS_Auth_MLSignerInfo_Certificate_CantFindCSCA;
            case -1845493480 : return ResourceIds.ntfLDS_Auth_MLSignerInfo_Certificate_Revoked;
            case -1845493479 : return ResourceIds.ntfLDS_Auth_MLSignerInfo_Certificate_SignatureInvalid;

            // The positive MRZ codes run from 139272 to 139288. 139275 and 139276 have no case, so
            // they show as "139275" and "139276".
            case 139272: return ResourceIds.ntfLDS_MRZ_DocumentType_Unknown;
            case 139273: return ResourceIds.ntfLDS_MRZ_IssuingState_SyntaxError;
            case 139274: return ResourceIds.ntfLDS_MRZ_Name_IsVoid;
            case 139277: return ResourceIds.ntfLDS_MRZ_Number_IncorrectChecksum;
            case 139278: return ResourceIds.ntfLDS_MRZ_Nationality_SyntaxError;
            case 139279: return ResourceIds.ntfLDS_MRZ_DOB_SyntaxError;
            case 139280: return ResourceIds.ntfLDS_MRZ_DOB_Error;
            case 139281: return ResourceIds.ntfLDS_MRZ_DOB_IncorrectChecksum;
            case 139282: return ResourceIds.ntfLDS_MRZ_Sex_Incorrect;
            case 139283: return ResourceIds.ntfLDS_MRZ_DOE_SyntaxError;
            case 139284: return ResourceIds.ntfLDS_MRZ_DOE_Error;
            case 139285: return ResourceIds.ntfLDS_MRZ_DOE_IncorrectChecksum;
            case 139286: return ResourceIds.ntfLDS_MRZ_OptionalData_IncorrectChecksum;
            case 139287: return ResourceIds.ntfLDS_MRZ_IncorrectChecksum;
            case 139288: return ResourceIds.ntfLDS_MRZ_Incorrect;

            // This branch catches every code without a label, including 0, Integer.MIN_VALUE and
            // all the gaps above. Returning 0 works as the not-found signal because getErrorString
            // tests for it before it calls getString.
            default: return 0;
        }
    }
}
