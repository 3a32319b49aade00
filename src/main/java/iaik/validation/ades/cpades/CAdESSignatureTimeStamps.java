/*
 * Validates the unsigned signature-time-stamp attributes of one signer. internLoad collects the
 * attributes, and internValidate processes each one in order. For each stamp it checks the
 * generation time, then verifies the token and its imprint, then validates the signing certificate
 * of the timestamping authority and stores that result in the driver's shared PKI results. Every
 * stamp gets its own numbered sub-result. Only stamps that pass the cryptographic check are kept
 * for getTimeStamps.
 */
package iaik.validation.ades.cpades;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Attribute;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CAdESSignatureTimeStamps extends CAdESProperty {

  public static String NAME = "signature-time-stamp";

  private Attribute[] attributes_;

  private CAdESValidationDriver validationDriver_;

  private List<AdESTimeStamp> ststs_;

  static {
    // Registers the class under NAME when the class is initialised, so the driver can look the
    // class up and build it by name.
    ValidationDriver.registerProperty(NAME, CAdESSignatureTimeStamps.class);
  }

  public CAdESSignatureTimeStamps(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo());
    validationDriver_ = validationDriver;
    ststs_ = new ArrayList<AdESTimeStamp>();
  }

  protected boolean internLoad() {
    // internValidate iterates this array, so it depends on internLoad having filled it. A null or
    // empty result means the property is absent.
    attributes_ = signerInfo_.getUnsignedAttributes(iaik.pdf.asn1objects.SignatureTimeStamp.oid);
    return ((attributes_ != null) && (attributes_.length > 0));
  }

  protected void internValidate()
      throws CPXLevelValidationException {
    boolean atLeastOneTimeStampCorrect = false;
    SignatureTimeStamp stsTS;
    Date genTime;
    // The counter is raised before any parsing, so a stamp that fails to parse is still reported
    // under its own position, counted from 1.
    int stsNum = 0;
    X509Certificate stsCert;
    LevelPKIResultWrapper ccr;

    for (Attribute a : attributes_) {
      try {
        stsNum++;
        // The token is paired with the signer's signature value. verifyTimeStampToken below checks
        // the imprint against it, and a CmsCadesException from that check is reported as a wrong
        // imprint.
        stsTS = new SignatureTimeStamp((SignatureTimeStampToken) a.getAttributeValue(),
                                       signerInfo_.getSignatureValue());

        genTime = stsTS.getTimeStampToken().getTSTInfo().getGenTime();
        // The utility receives result_ and stsNum so it can record its own sub-result. A rejected
        // generation time skips the cryptographic check entirely.
        if (!AdESValidationUtils.verifySignatureTimeStampGenTime(genTime,
                                                                 validationDriver_.getSignersCertificate(),
                                                                 validationDriver_.getPkiResults(),
                                                                 result_,
                                                                 stsNum)) {
          continue;
        }

        try {
          stsTS.verifyTimeStampToken(null);
        } catch (TspVerificationException e) {
          result_.addSubResult("TimeStamp " + stsNum + " is cryptographically invalid", "INVALID",
                               false);
          continue;
        } catch (CmsCadesException e) {
          result_.addSubResult("TimeStamp " + stsNum + " got wrong imprint!", "INVALID", false);
          continue;
        }
        // A stamp is kept once its cryptography passes, before its certificate is checked.
        // getTimeStamps can therefore include stamps whose certificate validation later fails.
        ststs_.add(new CMSTimeStamp(stsTS));

        stsCert = stsTS.getTimeStampToken().getSigningCertificate();
        // This is reset on every pass, so a token without a signing certificate counts as failed
        // instead of reusing the previous stamp's result.
        ccr = null;
        if (stsCert != null) {
          ccr = AdESValidationUtils.validateCertificate(stsCert,
                                                        validationDriver_.getValidationMaterial(),
                                                        validationDriver_.getPkiResults(),
                                                        validationDriver_.getValidationSettings(),
                                                        validationDriver_.isArchiveSignature());
          validationDriver_.getPkiResults().putTimeStampCertResult(stsCert, ccr);
        }

        if ((ccr == null || !ccr.isCertificateValid())) {
          result_.addSubResult("The validation of the certificate of TimeStamp " + stsNum + " failed",
                               "INVALID",
                               false);

        } else {
          result_.addSubResult("TimeStamp " + stsNum + " got correct imprint, is cryptographically valid ("
                                   + genTime + ")" + " and the validation of certificate succeeded",
                               "VALID");
          // A single stamp that is valid in every check is enough to avoid INCOMPLETE.
          atLeastOneTimeStampCorrect = true;
        }
      } catch (CodingException e) {
        result_.addSubResult("Error while parsing TimeStamp " + stsNum, "INCOMPLETE", false);
      } catch (CmsCadesException e) {
        result_.addSubResult("Error while parsing TimeStamp " + stsNum, "INCOMPLETE", false);
      }
    }

    // This also applies when every stamp failed to parse, or when attributes_ was empty.
    if (!atLeastOneTimeStampCorrect) {
      result_.setResultCode("INCOMPLETE");
    }
  }

  public List<AdESTimeStamp> getTimeStamps() {
    return Collections.unmodifiableList(ststs_);
  }
}
