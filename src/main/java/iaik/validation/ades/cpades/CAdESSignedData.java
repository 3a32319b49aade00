package iaik.validation.ades.cpades;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.CMSSignatureException;
import iaik.cms.OCSPRevocationInfo;
import iaik.cms.RevocationInfoChoices;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;

/**
 * Checks the signer's certificate and signature against SignedData. It collects the embedded
 * certificates, CRLs and OCSP responses and checks the SignedData version.
 */
public class CAdESSignedData extends CAdESProperty {

  public static String NAME = "signed-data.certificates";

  /** The parsed SignedData to be validated */
  private SignedDataStream signedData_;

  /** The extracted certificate of the signer */
  private X509Certificate signersCertificate_;

  /** The extracted certificates from SignedData */
  private X509Certificate[] certificates_;

  /** The extracted CRLs from SignedData */
  private X509CRL[] crls_;

  /** The extracted OCSPs from SignedData */
  private OCSPResponse[] ocsps_;

  private boolean cryptoValidation_;

  static {
    ValidationDriver.registerProperty(NAME, CAdESSignedData.class);
  }

  public CAdESSignedData(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo());
    signedData_ = validationDriver.getSignedData();
  }

  public X509Certificate[] getX509Certificates() {
    return certificates_;
  }

  public X509CRL[] getX509CRLs() {
    return crls_;
  }

  public OCSPResponse[] getOCSPResponses() {
    return ocsps_;
  }

  public X509Certificate getSignersCertificate() {
    return signersCertificate_;
  }

  public boolean isCryptographicallyValid() {
    return cryptoValidation_;
  }

  /**
   * Always loaded, because every signer has a SignedData to check.
   */
  protected boolean internLoad() {
    return true;
  }

  protected void internValidate() {
    try {
      // A CMSException leaves signersCertificate_ null, which is reported as INCOMPLETE below
      // instead of aborting.
      signersCertificate_ = signedData_.getCertificate(signerInfo_.getSignerIdentifier());
    } catch (CMSException e) {
    }
    if (signersCertificate_ != null) {
      try {
        cryptoValidation_ = signerInfo_.verifySignature(signersCertificate_.getPublicKey());
      } catch (CMSSignatureException e) {
        // not supported (algorithm) probably
        cryptoValidation_ = false;
      }

      // Returning here leaves certificates_, crls_ and ocsps_ null, so their getters return null
      // after a failed signature check.
      if (!cryptoValidation_) {
        // crypto failed, signature mangled?
        result_.addSubResult("Crypto verification failed!", "INVALID");
        // do not throw an exception here!!!
        return;
      }

      result_.addSubResult("The signer's certificate is present in SignedData.certificates",
                           "VALID");
    } else {
      result_.addSubResult("The signer's certificate is not present in SignedData.certificates",
                           "INCOMPLETE");
    }

    certificates_ = signedData_.getX509Certificates();
    RevocationInfoChoices revocationInfoChoice = signedData_.getRevocationInfoChoices();
    if (revocationInfoChoice != null) {
      crls_ = revocationInfoChoice.getX509CRLs();

      try {
        // If any OCSP entry fails to parse, all entries are discarded and an empty array is kept
        // instead of a partly filled one.
        OCSPRevocationInfo[] ocspRI = revocationInfoChoice.getOCSPRevocationInfos();
        ocsps_ = new OCSPResponse[ocspRI.length];
        int i = 0;
        for (OCSPRevocationInfo ri : ocspRI) {
          ocsps_[i++] = new OCSPResponse(ri.getBasicResponse());
        }
      } catch (CodingException e) {
        // maybe it is just not an ocsp
        ocsps_ = new OCSPResponse[0];
      } catch (CMSParsingException e) {
        // maybe it is just not an ocsp
        ocsps_ = new OCSPResponse[0];
      }

    } else {
      // Without revocation info, both arrays are empty rather than null.
      crls_ = new X509CRL[0];
      ocsps_ = new OCSPResponse[0];
    }

    // Only 3 or 1 is accepted. Any other value is reported as INCOMPLETE, e.g. "SignedData is
    // version 5, but should be 3".
    int expectedVersion = isVersion3() ? 3 : 1;
    if (signedData_.getVersion() == expectedVersion) {
      result_.addSubResult("SignedData is version " + expectedVersion, "VALID");
    } else {
      result_.addSubResult("SignedData is version " + signedData_.getVersion() + ", but should be "
          + expectedVersion, "INCOMPLETE");
    }
  }

  /**
   * Returns as soon as one condition matches, so the content type is compared only when no
   * attribute certificate or signer has already decided.
   */
  private boolean isVersion3() {
    // Table 1: The SignedData version shall be 3 if any of the following
    // conditions are true:
    // - any signer uses CMS v3
    // - the version of an AttributeCertificate is not v1
    // - the encapContentInfo eContentType is other than id-data.

    AttributeCertificate[] acs = signedData_.getAttributeCertificates();
    for (AttributeCertificate attributeCertificate : acs) {
      if (attributeCertificate.getVersion() == 1) {
        return true;
      }
    }

    iaik.cms.SignerInfo[] sis = signedData_.getSignerInfos();
    for (iaik.cms.SignerInfo signerInfo : sis) {
      if (signerInfo.getCMSVersion().getVersion() == 3) {
        return true;
      }
    }

    // Any encapsulated content type other than id-data requires version 3.
    return !signedData_.getEncapsulatedContentType().equals(ObjectID.cms_data);
  }
}
