// Stand-in for the maker's time-stamp token of a XAdES time stamp: an RFC 3161 token with its TSA certificate and
// time, whose signature and imprint are verified (hands on to BouncyCastle TSP).
package iaik.xml.crypto.xades;

import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

public class TimeStampToken {

  private final org.bouncycastle.tsp.TimeStampToken token_;

  private final X509Certificate tsaCertificate_;

  TimeStampToken(byte[] encoded) throws MarshalException {
    try {
      token_ = new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(encoded));
      Collection<X509CertificateHolder> tsa = token_.getCertificates().getMatches(token_.getSID());
      tsaCertificate_ = tsa.isEmpty() ? null : new X509Certificate(tsa.iterator().next().getEncoded());
    } catch (Exception e) {
      throw new MarshalException("corrupt time-stamp token", e);
    }
  }

  /** The TSA's certificate carried in the token, or null. */
  public X509Certificate getTSACertificate() {
    return tsaCertificate_;
  }

  /** The generation time. */
  public Date getTime() {
    return token_.getTimeStampInfo().getGenTime();
  }

  /**
   * Whether the token's signature verifies with the TSA certificate in it and its imprint is the digest of the data.
   */
  boolean verify(byte[] data) throws XMLSignatureException {
    if (tsaCertificate_ == null) {
      return false;
    }
    try {
      token_.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCertificate_.toJDK()));
      MessageDigest md = MessageDigest.getInstance(token_.getTimeStampInfo().getMessageImprintAlgOID().getId());
      return MessageDigest.isEqual(md.digest(data), token_.getTimeStampInfo().getMessageImprintDigest());
    } catch (TSPException e) {
      return false;
    } catch (OperatorCreationException | NoSuchAlgorithmException e) {
      throw new XMLSignatureException(e);
    }
  }
}
