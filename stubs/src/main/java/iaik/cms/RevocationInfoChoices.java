// Stand-in for the maker's iaik.cms.RevocationInfoChoices: the CRLs and OCSP responses of a SignedData (hands on to
// BouncyCastle CMS).
package iaik.cms;

import iaik.x509.X509CRL;

import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cms.CMSSignedData;

public class RevocationInfoChoices {

  private final CMSSignedData signedData_;

  RevocationInfoChoices(CMSSignedData signedData) {
    signedData_ = signedData;
  }

  public X509CRL[] getX509CRLs() {
    List<X509CRL> crls = new ArrayList<X509CRL>();
    for (X509CRLHolder holder : signedData_.getCRLs().getMatches(null)) {
      try {
        crls.add(new X509CRL(holder.getEncoded()));
      } catch (CRLException | java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return crls.toArray(new X509CRL[crls.size()]);
  }

  public OCSPRevocationInfo[] getOCSPRevocationInfos() throws CMSParsingException {
    List<OCSPRevocationInfo> infos = new ArrayList<OCSPRevocationInfo>();
    try {
      for (Object response : signedData_.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response)
          .getMatches(null)) {
        infos.add(new OCSPRevocationInfo((ASN1Encodable) response));
      }
    } catch (RuntimeException e) {
      throw new CMSParsingException(e.getMessage());
    }
    return infos.toArray(new OCSPRevocationInfo[infos.size()]);
  }
}
