// Stand-in for the maker's iaik.smime.ess.SigningCertificate: the ESS signing-certificate attribute (hands on to
// BouncyCastle ESS).
package iaik.smime.ess;

import org.bouncycastle.asn1.x509.PolicyInformation;

public class SigningCertificate {

  private final ESSCertID[] certIDs_;

  private final PolicyInformation[] policies_;

  public SigningCertificate(org.bouncycastle.asn1.ess.SigningCertificate attribute) {
    this(new ESSCertID[attribute.getCerts().length], attribute.getPolicies());
    for (int i = 0; i < certIDs_.length; i++) {
      certIDs_[i] = new ESSCertID(null, attribute.getCerts()[i].getCertHash());
    }
  }

  SigningCertificate(ESSCertID[] certIDs, PolicyInformation[] policies) {
    certIDs_ = certIDs;
    policies_ = policies;
  }

  public ESSCertID[] getESSCertIDs() {
    return certIDs_;
  }

  /** The policies, or null if the field is absent. */
  public PolicyInformation[] getPolicies() {
    return policies_;
  }
}
