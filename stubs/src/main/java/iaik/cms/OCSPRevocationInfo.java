// Stand-in for the maker's iaik.cms.OCSPRevocationInfo: an OCSP response carried in a SignedData's
// revocationInfoChoices (RFC 5940) (hands on to BouncyCastle OCSP).
package iaik.cms;

import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPRevocationInfo {

  private final ASN1Encodable response_;

  public OCSPRevocationInfo(ASN1Encodable response) {
    response_ = response;
  }

  public BasicOCSPResp getBasicResponse() throws CodingException {
    try {
      Object basic = new OCSPResp(org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(response_)).getResponseObject();
      if (!(basic instanceof BasicOCSPResp)) {
        throw new CodingException("not a basic OCSP response");
      }
      return (BasicOCSPResp) basic;
    } catch (CodingException e) {
      throw e;
    } catch (Exception e) {
      throw new CodingException(e);
    }
  }
}
