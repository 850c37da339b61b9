/*
 * Converts chip-reading results into logging data objects: certificates, the active-authentication
 * configuration and result, the chip-authentication result, the overall verification status and
 * the security object (SOD). Every converter returns an OptionalValue that is empty when its
 * source is null. Most converters fill a caller-supplied target in place and return it, and an
 * overload creates a fresh target for the caller. convertVerificationStatus fans out to the
 * certificate, active-authentication and chip-authentication converters, stamping all of them with
 * the same timestamp. convertSod fills a whole EFSOD and hands the signing certificate to
 * convertSecurityObject. A single shared instance, bound to FieldUtil's instance, is reached
 * through getInstance.
 */
package app.convert;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.lds.SODFile;

public class ResultMapper {

            /**
             * Renders distinguished names, serial numbers and status values for the log objects
             * through toDisplayString and characteristicsOf.
             */
            private final FieldUtil encoder;

            /**
             * Package-private so code in this package can supply its own FieldUtil, while other
             * callers go through getInstance.
             */
            ResultMapper(FieldUtil encoder) {
                this.encoder = encoder;
            }

            /**
             * The holder class is initialised on the first call, so the instance is built lazily
             * and once, under the JVM's class-initialisation locking.
             */
            public static ResultMapper getInstance() {
                return ResultMapper.InstanceHolder.INSTANCE;
            }

            /**
             * Returns empty only for null. A non-X.509 certificate still yields an object carrying
             * just its class name, with the last flag FALSE. An X.509 certificate carries issuer,
             * validity, serial, algorithm, subject and version, with the flag TRUE.
             */
            OptionalValue<nl.galtatia.logging.data.Certificate2> convertCertificate(Certificate src) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                nl.galtatia.logging.data.Certificate2 result;
                if (!(src instanceof X509Certificate)) {
                    result = nl.galtatia.logging.data.Certificate2.create(src.getClass().getName(),
                            null, null, null, null, null, null, null, Boolean.FALSE);
                } else {
                    X509Certificate aCertificate = (X509Certificate) src;
                    result = nl.galtatia.logging.data.Certificate2.create(src.getClass().getName(),
                            encoder.toDisplayString(aCertificate.getIssuerDN()),
                            aCertificate.getNotAfter(),
                            aCertificate.getNotBefore(),
                            encoder.toDisplayString(aCertificate.getSerialNumber()),
                            aCertificate.getSigAlgName(),
                            encoder.toDisplayString(aCertificate.getSubjectDN()),
                            aCertificate.getVersion(),
                            Boolean.TRUE);
                }
                return OptionalValue.of(result);
            }

            /**
             * Null or empty input gives empty. Null elements drop out because convertCertificate
             * returns empty for them. If nothing survives, the result is empty rather than a
             * zero-length array. For example, [X.509, null, other type] yields a two-element array
             * in input order.
             */
            OptionalValue<nl.galtatia.logging.data.Certificate2[]> convertCertificates(List<Certificate> src) {
                if (src == null || src.isEmpty()) {
                    return OptionalValue.empty();
                }
                List<nl.galtatia.logging.data.Certificate2> temp = new ArrayList<>(src.size());
                for (Certificate cert : src) {
                    OptionalValue<nl.galtatia.logging.data.Certificate2> optCert = convertCertificate(cert);
                    if (optCert.isPresent()) {
                        temp.add(optCert.get());
                    }
                }
                if (temp.isEmpty()) {
                    return OptionalValue.empty();
                }
                nl.galtatia.logging.data.Certificate2[] result = temp.toArray(new nl.galtatia.logging.data.Certificate2[temp.size()]);
                return OptionalValue.of(result);
            }

            /**
             * A missing public key yields null in that field, not an empty result, so the digest
             * and signature algorithms are still logged.
             */
            OptionalValue<nl.galtatia.logging.data.AAConfig2> convertAAConfig(AAConfig src) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                nl.galtatia.logging.data.AAConfig2 result = nl.galtatia.logging.data.AAConfig2.create(src.getDigestAlgorithm(),
                        encodePublicKey(src).orElseNull(), src.getSignatureAlgorithm());
                return OptionalValue.of(result);
            }

            /**
             * Convenience overload that fills a newly created result object.
             */
            OptionalValue<nl.galtatia.logging.data.ActiveAuthenticationResult2> convertActiveAuthentication(ActiveAuthenticationResult src, long timestamp) {
                return convertActiveAuthentication(src, timestamp, new nl.galtatia.logging.data.ActiveAuthenticationResult2());
            }

            /**
             * Overwrites timestamp, challenge, response and configuration on the given target. A
             * null nested configuration is stored as null.
             */
            OptionalValue<nl.galtatia.logging.data.ActiveAuthenticationResult2> convertActiveAuthentication(
                    ActiveAuthenticationResult src, long timestamp, nl.galtatia.logging.data.ActiveAuthenticationResult2 target) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                target.setTimestamp(timestamp);
                target.setChallenge(src.getChallenge());
                target.setResponse(src.getResponse());
                target.setAAConfig(convertAAConfig(src.getAAConfig()).orElseNull());
                return OptionalValue.of(target);
            }

            /**
             * Convenience overload that fills a newly created result object.
             */
            OptionalValue<nl.galtatia.logging.data.EACCAResult2> convertChipAuthentication(CAResult src, long timestamp) {
                return convertChipAuthentication(src, timestamp, new nl.galtatia.logging.data.EACCAResult2());
            }

            /**
             * The key hash is always set to null, so a reused target never keeps an earlier hash.
             * The key id goes through characteristicsOf.
             */
            OptionalValue<nl.galtatia.logging.data.EACCAResult2> convertChipAuthentication(CAResult src, long timestamp, nl.galtatia.logging.data.EACCAResult2 target) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                if(target == null) {
                    return OptionalValue.empty();
                }
                target.setTimestamp(timestamp);
                target.setKeyHash((byte[]) null);
                target.setKeyId(encoder.characteristicsOf(src.getKeyId()));
                target.setOID(src.getOid());
                return OptionalValue.of(target);
            }

            /**
             * Fills the target in place, pairing each check's reason with its verdict for AA, CS,
             * DS, EACCA and HT. A null target yields empty and changes nothing. The nested AA and
             * chip-authentication results are built fresh with the same timestamp. A missing or
             * empty certificate chain is stored as null.
             */
            OptionalValue<nl.galtatia.logging.data.VerificationStatus2> convertVerificationStatus(VerificationStatus src, long timestamp, nl.galtatia.logging.data.VerificationStatus2 target) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                if(target == null) {
                    return OptionalValue.empty();
                }
                target.setTimestamp(timestamp);
                target.setAAReason(encoder.characteristicsOf(src.getAAReason()));
                target.setAAVerdict(encoder.characteristicsOf(src.getAA()));
                target.setAAResult(convertActiveAuthentication(src.getAAResult(), timestamp).orElseNull());
                target.setCSReason(encoder.characteristicsOf(src.getCSReason()));
                target.setCSVerdict(encoder.characteristicsOf(src.getCS()));
                target.setDSReason(encoder.characteristicsOf(src.getDSReason()));
                target.setDSVerdict(encoder.characteristicsOf(src.getDS()));
                target.setEACCAReason(encoder.characteristicsOf(src.getEACCAReason()));
                target.setEACCAVerdict(encoder.characteristicsOf(src.getEACCA()));
                target.setEACCAResult(convertChipAuthentication(src.getEACCAResult(), timestamp).orElseNull());
                target.setHTReason(encoder.characteristicsOf(src.getHTReason()));
                target.setHTVerdict(encoder.characteristicsOf(src.getHT()));
                target.setCertificateChain(convertCertificates(src.getCertificateChain()).orElseNull());
                return OptionalValue.of(target);
            }

            /**
             * Handles only the document-signing certificate. It stores the certificate's encoded
             * bytes and clears the error, or stores null plus a message when the certificate is
             * absent. A CertificateException from reading or encoding the certificate is kept as
             * its message instead of being thrown.
             */
            public OptionalValue<nl.galtatia.logging.data.document.EFSOD> convertSecurityObject(SODFile src, nl.galtatia.logging.data.document.EFSOD target) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                if(target == null) {
                    return OptionalValue.empty();
                }
                try {
                    if (src.getDocSigningCertificate() == null) {
                        target.setDocSigningCertificate(null);
                        target.setDocSigningCertificateError("DocSigningCertificate is null");
                    } else {
                        target.setDocSigningCertificate(src.getDocSigningCertificate().getEncoded());
                        target.setDocSigningCertificateError((String) null);
                    }
                } catch (CertificateException cex) {
                    target.setDocSigningCertificate(null);
                    target.setDocSigningCertificateError(cex.getMessage());
                }
                return OptionalValue.of(target);
            }

            /**
             * Convenience overload that fills a newly created EFSOD.
             */
            OptionalValue<nl.galtatia.logging.data.document.EFSOD> convertSod(byte[] rawData, SODFile src, long timestamp, long endTimestamp) {
                return convertSod(rawData, src, new nl.galtatia.logging.data.document.EFSOD(), timestamp, endTimestamp);
            }

            /**
             * Null rawData leaves any raw data already on the target in place. Every other field
             * is overwritten, and endTimestamp is written last.
             */
            OptionalValue<nl.galtatia.logging.data.document.EFSOD> convertSod(byte[] rawData,
                    SODFile src, final nl.galtatia.logging.data.document.EFSOD target,
                    long timestamp, long endTimestamp) {
                if (src == null) {
                    return OptionalValue.empty();
                }
                if(target == null) {
                    return OptionalValue.empty();
                }

                target.setTimestamp(timestamp);
                if (rawData != null) {
                    target.setRawData(rawData);
                }

                // Hashes are keyed by data-group number. Map.get returns null for a group the SOD
                // does not list, so absent groups among 1 to 16 are stored as null.
                Map<Integer, byte[]> dgHashes = src.getDataGroupHashes();

                target.setDg1hash(dgHashes.get(1));
                target.setDg2hash(dgHashes.get(2));
                target.setDg3hash(dgHashes.get(3));
                target.setDg4hash(dgHashes.get(4));
                target.setDg5hash(dgHashes.get(5));
                target.setDg6hash(dgHashes.get(6));
                target.setDg7hash(dgHashes.get(7));
                target.setDg8hash(dgHashes.get(8));
                target.setDg9hash(dgHashes.get(9));
                target.setDg10hash(dgHashes.get(10));
                target.setDg11hash(dgHashes.get(11));
                target.setDg12hash(dgHashes.get(12));
                target.setDg13hash(dgHashes.get(13));
                target.setDg14hash(dgHashes.get(14));
                target.setDg15hash(dgHashes.get(15));
                target.setDg16hash(dgHashes.get(16));

                target.setDigestAlgorithm(src.getDigestAlgorithm());
                target.setDigestEncryptionAlgorithm(src.getDigestEncryptionAlgorithm());

                // Its return value is not needed because it writes into the same target.
                convertSecurityObject(src, target);
                target.setEncryptedDigest(src.getEncryptedDigest());

                // A null principal leaves the issuer field untouched rather than clearing it.
                X500Principal princ = src.getIssuerX500Principal();
                if (princ != null) {
                    target.setIssuerX500Principal(princ.getEncoded());
                }
                BigInteger bigSerialNumber = src.getSerialNumber();
                target.setLdsVersion(src.getLDSVersion());
                // The serial is stored as a decimal string, so a BigInteger of 255 becomes "255".
                target.setSerialNumber(bigSerialNumber != null ? bigSerialNumber.toString() : null);
                target.setSignerInfoDigestAlgorithm(src.getSignerInfoDigestAlgorithm());
                target.setUnicodeVersion(src.getUnicodeVersion());

                target.setEndTimestamp(endTimestamp);
                return OptionalValue.of(target);
            }

            /**
             * Empty when the configuration is null, when it has no public key, or when getEncoded
             * returns null (via ofNullable).
             */
            OptionalValue<byte[]> encodePublicKey(AAConfig src) {
                if (src == null) {
                    return OptionalValue.empty();
                }

                PublicKey pk = src.getPublicKey();
                if (pk == null) {
                    return OptionalValue.empty();
                }

                return OptionalValue.ofNullable(pk.getEncoded());
            }

            /**
             * Holder idiom: INSTANCE is created when this class is first touched, which happens
             * only inside getInstance.
             */
            private static class InstanceHolder {

                final static ResultMapper INSTANCE = new ResultMapper(FieldUtil.getInstance());
            }
        }
