// Stand-in for the maker's iaik.pdf.signature.DocumentTimestamp: a document time stamp of a PDF (/Type
// /DocTimeStamp); verifies the token and that it stamps the byte range (hands on to PDFBox and BouncyCastle TSP).
package iaik.pdf.signature;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1InputStream;

public class DocumentTimestamp {

  private final String subFilter_;

  private final byte[] contents_;

  private final byte[] signedBytes_;

  DocumentTimestamp(String subFilter, byte[] contents, byte[] signedBytes) {
    subFilter_ = subFilter;
    contents_ = contents;
    signedBytes_ = signedBytes;
  }

  public String getSubfilter() {
    return subFilter_;
  }

  /** The time-stamp token (the /Contents). */
  public TimeStampToken getDocumentTimeStamp() throws PdfSignatureException, IOException {
    try (ASN1InputStream in = new ASN1InputStream(contents_)) {
      return new TimeStampToken(new ASN1Object(in.readObject()));
    } catch (CodingException e) {
      throw new PdfSignatureException(e.getMessage());
    }
  }

  /** Verifies the token's signature, then that its imprint is the hash of the byte range. */
  public void verifyDocumentTimestamp() throws TspVerificationException, PdfSignatureException, IOException {
    TimeStampToken token = getDocumentTimeStamp();
    token.verifyTimeStampToken(null);
    try {
      if (!token.hasImprint(token.hash(signedBytes_))) {
        throw new PdfSignatureException("imprint is not the hash of the document's byte range");
      }
    } catch (NoSuchAlgorithmException e) {
      throw new PdfSignatureException(e.getMessage());
    }
  }

  /** The generation time of the token, or null if it cannot be read. */
  public Calendar getSigningTime() {
    try {
      Calendar time = Calendar.getInstance();
      time.setTime(getDocumentTimeStamp().getTSTInfo().getGenTime());
      return time;
    } catch (Exception e) {
      return null;
    }
  }
}
