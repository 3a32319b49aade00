// Stand-in for the maker's iaik.smime.ess.SigningCertificateV2: the ESS signing-certificate-v2 attribute (hands on to
// BouncyCastle ESS).
package iaik.smime.ess;

import org.bouncycastle.asn1.ess.ESSCertIDv2;

public class SigningCertificateV2 extends SigningCertificate {

  public SigningCertificateV2(org.bouncycastle.asn1.ess.SigningCertificateV2 attribute) {
    super(new ESSCertID[attribute.getCerts().length], attribute.getPolicies());
    ESSCertIDv2[] ids = attribute.getCerts();
    for (int i = 0; i < ids.length; i++) {
      getESSCertIDs()[i] = new ESSCertID(ids[i].getHashAlgorithm(), ids[i].getCertHash());
    }
  }
}
