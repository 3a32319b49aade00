// Stand-in for the maker's iaik.x509.ocsp.OCSPResponse: an OCSP response holding a basic response, parsed with
// BouncyCastle.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;

/**
 * Parses or builds an OCSP response with BouncyCastle, accepting only one whose response object is
 * a basic response, wrapping parse failures as CodingException, and compares instances by their
 * encoded bytes.
 */
public class OCSPResponse {

  private final OCSPResp response_;

  private final BasicOCSPResp basicResponse_;

  public OCSPResponse(byte[] encoded) throws UnknownResponseException, CodingException {
    try {
      response_ = new OCSPResp(encoded);
      Object basic = response_.getResponseObject();
      if (!(basic instanceof BasicOCSPResp)) {
        throw new UnknownResponseException("not a successful basic OCSP response");
      }
      basicResponse_ = (BasicOCSPResp) basic;
    } catch (IOException | OCSPException | RuntimeException e) {
      throw new CodingException(e);
    }
  }

  public OCSPResponse(InputStream in) throws IOException, UnknownResponseException, CodingException {
    this(in.readAllBytes());
  }

  /** A successful response holding the basic response. */
  public OCSPResponse(BasicOCSPResp basicResponse) throws CodingException {
    try {
      response_ = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basicResponse);
    } catch (OCSPException e) {
      throw new CodingException(e);
    }
    basicResponse_ = basicResponse;
  }

  /** The basic response inside, as BouncyCastle parsed it. */
  public BasicOCSPResp getBasicOCSPResponse() {
    return basicResponse_;
  }

  public byte[] getEncoded() {
    try {
      return response_.getEncoded();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean equals(Object other) {
    return (other instanceof OCSPResponse) && Arrays.equals(((OCSPResponse) other).getEncoded(), getEncoded());
  }

  public int hashCode() {
    return Arrays.hashCode(getEncoded());
  }
}
