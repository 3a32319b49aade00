/*
 * Validates each archive-time-stamp-v3 unsigned attribute of the SignerInfo supplied by the CAdES
 * validation driver. For every attribute it reads the embedded time-stamp token and pulls the
 * ats-hash-index-v2 value out of that token's own unsigned attributes. It then recomputes the
 * archive imprint from the SignedData, the SignerInfo and that index, and verifies the token
 * against it. Finally it validates the time-stamp signer's certificate through the driver's PKI
 * material. Timestamps that pass every step are kept for getTimeStamps, and each attribute adds
 * one numbered sub-result.
 */
package iaik.validation.ades.cpades;

import iaik.asn1.CodingException;
import iaik.asn1.DerInputStream;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSAttribute;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.AtsHashIndex;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CadesLTAParameters;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.utils.Util;
import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CAdES ArchiveTimeStamp v3.
 * <p>
 * This class validates all the ArchiveTimeStamp v3 timestamps of a CAdES
 * signature using their ats-hash-index-v2 property. The timestamps must be of
 * type TimeStampToken.
 *
 */
public class CAdESArchiveTimeStampV3 extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "archive-time-stamp-v3";

    /**
     * The SignedData of the SignerInfo.
     */
    private SignedDataStream signedData_;

    /**
     * The archive-time-stamp-v3 attributes found by internLoad. internValidate iterates them
     * without a null check, so it relies on internLoad having returned true.
     */
    private Attribute[] attributes_;

    /**
     * The ValidationDriver asking for this CAdES property.
     */
    private CAdESValidationDriver validationDriver_;

    /**
     * The ArchiveTimeStamps.
     */
    private List<AdESTimeStamp> atsts_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Runs once at class initialisation and makes the class known to the ValidationDriver
        // under NAME.
        ValidationDriver.registerProperty(NAME, CAdESArchiveTimeStampV3.class);
    }

    /**
     * Creates a new CAdESArchiveTimeStampV3.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */

    public CAdESArchiveTimeStampV3(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
        signedData_ = driver.getSignedData();
        validationDriver_ = driver;
        atsts_ = new ArrayList<AdESTimeStamp>();
    }

    /**
     * Returns true only when at least one attribute is present. A null or empty array means the
     * property is absent.
     */
    protected boolean internLoad() {
        attributes_ = signerInfo_
            .getUnsignedAttributes(ArchiveTimeStampv3.oid);
        return (attributes_ != null) && (attributes_.length > 0);
    }

    protected void internValidate() throws CPXLevelValidationException {
        boolean oneValidAtsTimeStampFound = false;

        // loop over timestamps
        for (int i = 0; i < attributes_.length; i++) {

            ArchiveTimeStampv3 ats = null;
            try {
                // Sub-result labels use i + 1, so the first attribute is reported as "TimeStamp
                // 1".
                CMSAttribute cmsAttribute = (CMSAttribute) attributes_[i];
                ArchiveTimeStampv3 atstimestamp = (ArchiveTimeStampv3) cmsAttribute
                    .getAttributeValue();
                TimeStampToken timeStampToken = new TimeStampToken(
                    atstimestamp.toASN1Object());
                // The hash algorithm is taken from the token's own message imprint, so the
                // recomputed imprint uses the same algorithm the time-stamp authority hashed with.
                AlgorithmID digestAlgorithm = timeStampToken
                    .getTSTInfo().getMessageImprint().getHashAlgorithm();

                // extract the required ats-hash-index-v2 encoding from the
                // (nested)
                // CMSAttribute
                byte[] hashIndexEncoding = extractATSHashIndexEncoding(new ByteArrayInputStream(
                    cmsAttribute.getEncoded()));

                // A null result covers both a missing ats-hash-index-v2 and any parse failure in
                // the extractor. Both cases are reported as "not present".
                if (hashIndexEncoding == null) {
                    result_
                        .addSubResult(
                            "ats-hash-index-v2 not present in TimeStamp "
                            + Integer.toString(i + 1),
                            "INCOMPLETE",
                            false);
                    continue;
                }

                // The imprint is recomputed from the signature as it is now, combined with the
                // hash index. A v3 archive timestamp therefore only matches if those covered parts
                // are unchanged.
                byte[] archiveTimeStampImprint = CadesLTAParameters
                    .calculateArchiveTimestampImprint(signedData_,
                        signerInfo_, digestAlgorithm, hashIndexEncoding);

                // The token is rebuilt together with the recomputed imprint, so the verification
                // below works against this value. A CmsCadesException from that verification is
                // reported as a wrong imprint.
                ats = new ArchiveTimeStampv3(atstimestamp.toASN1Object(),
                    archiveTimeStampImprint);
            } catch (NoSuchAlgorithmException e) {
                result_.addSubResult("Error while parsing TimeStamp "
                    + Integer.toString(i + 1),
                    "INCOMPLETE", false);
                // Parse failures skip only this attribute; the loop continues with the next one.
                continue;
            } catch (CodingException e) {
                result_.addSubResult("Error while parsing TimeStamp "
                    + Integer.toString(i + 1),
                    "INCOMPLETE", false);
                continue;
            } catch (CMSParsingException e) {
                result_.addSubResult("Error while parsing TimeStamp "
                    + Integer.toString(i + 1),
                    "INCOMPLETE", false);
                continue;
            }
            try {
                // verifies the timestamp token
                ats.verifyTimeStampToken(null);

                // okay, we got at least one valid ATS
                oneValidAtsTimeStampFound = true;

                // the certificate of the time stamp must be valid
                X509Certificate timeStampSignerCert = ats
                    .getTimeStampToken().getSigningCertificate();
                LevelPKIResultWrapper levelResult = AdESValidationUtils
                    .validateCertificate(timeStampSignerCert,
                        validationDriver_.getValidationMaterial(),
                        validationDriver_.getPkiResults(),
                        validationDriver_.getValidationSettings(), false);
                // The certificate result is stored in the driver's shared PKI results whether it
                // is valid or not.
                validationDriver_.getPkiResults()
                    .putTimeStampCertResult(timeStampSignerCert, levelResult);

                if (!levelResult.isCertificateValid()) {
                    result_.addSubResult("Certificate from TimeStamp "
                        + Integer.toString(i + 1) + " is invalid",
                        "INVALID", false);
                } else {
                    // Only timestamps that verified and have a valid signer certificate are
                    // exposed through getTimeStamps.
                    atsts_.add(new CMSTimeStamp(ats));
                    result_.addSubResult("TimeStamp "
                        + Integer.toString(i + 1) + " is valid",
                        "VALID", false);
                }

            } catch (TspVerificationException tve) {
                result_.addSubResult("TimeStamp " + Integer.toString(i + 1)
                    + " is cryptographically invalid",
                    "INVALID", false);
            } catch (CmsCadesException e) {
                result_.addSubResult("TimeStamp " + Integer.toString(i + 1)
                    + " got wrong imprint!",
                    "INVALID", false);
            }
        }

        // With no verified token, for example when every attribute failed to parse, the overall
        // code becomes INCOMPLETE. Otherwise the code is left as the sub-results set it.
        if (!oneValidAtsTimeStampFound) {
            result_
                .setResultCode("INCOMPLETE");
        }
    }

    /**
     * Takes the DER encoding of the whole archive-time-stamp-v3 attribute and returns the raw
     * content bytes of the ats-hash-index-v2 attribute's value set. Returns null on any IO or CMS
     * parsing error, or if the attribute is missing.
     */
    private static byte[] extractATSHashIndexEncoding(InputStream stream) {
        DerInputStream derIn = new DerInputStream(stream);
        try {
            SignedDataStream esd;
            try {
                // extract SignedData structure from the ContentInfo object
                DerInputStream contentInfo = derIn.readSequence();
                // Skips the attribute type OID so the value set, which holds the time-stamp token,
                // can be parsed as SignedData.
                contentInfo.readObjectID();
                DerInputStream optSignedData = contentInfo.readSet();
                esd = new SignedDataStream(optSignedData);

                // read the whole content before accessing the SignerInfos
                InputStream data = esd.getInputStream();
                DerInputStream d = new DerInputStream(data);
                Util.readStream(d);
            } catch (IOException e) {
                return null;
            }

            try {
                // only the first SignerInfo is used
                SignerInfo[] sis = esd.getSignerInfos();
                // Only the first SignerInfo of the time-stamp token is examined.
                CMSAttribute ats_hash_index_v2Attribute = (CMSAttribute) sis[0]
                    .getUnsignedAttribute(AtsHashIndex.oid);
                if (ats_hash_index_v2Attribute == null) {
                    return null;
                }
                byte[] atsHashIndexEncoding = ats_hash_index_v2Attribute
                    .getEncoded();
                DerInputStream derIn2 = new DerInputStream(new ByteArrayInputStream(
                    atsHashIndexEncoding));
                DerInputStream cis = derIn2.readSequence();
                // The hash-index attribute is re-encoded and its OID skipped, so only the bytes
                // inside its value set are returned, not the attribute wrapper.
                cis.readObjectID();
                return Util.readStream(cis.readSet());
            } catch (IOException e) {
                return null;
            }
        } catch (CMSParsingException e) {
            return null;
        } finally {
            try {
                // The outer stream is closed on every path, including the early null returns.
                // Close errors are ignored so they cannot replace the result.
                derIn.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Gets the verified time stamps.
     *
     * @return an unmodifiable List with the verified TimeStamps.
     */
    public List<AdESTimeStamp> getTimeStamps() {
        // The list is filled by internValidate, so it is empty until validation has run. Callers
        // receive a read-only view.
        return Collections.unmodifiableList(atsts_);
    }
}
