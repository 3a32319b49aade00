package iaik.validation.ades.cpades;

import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.tsp.TimeStampToken;
import iaik.validation.ades.AdESTimeStamp;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.Date;

/**
 * This is the PAdES implementation of the {@link AdESTimeStamp} interface.
 * 
 *
 */
class PDFTimeStamp implements AdESTimeStamp {
  
  /**
   * The time stamp itself.
   */
  private DocumentTimestamp timeStamp_;
  
  /**
   * The time stamp token of the time stamp.
   */
  private TimeStampToken timeStampToken_;

  /**
   * Creates a new time stamp object.
   * @param tstContainer The time stamp container. Must not be <code>null</code>.
   * @throws IOException In case of error.
   * @throws PdfSignatureException In case of error.
   */
  PDFTimeStamp(DocumentTimestamp tstContainer) throws PdfSignatureException, IOException {
    timeStamp_ = tstContainer;
    // The token is extracted once here, so getSigningCertificate does not re-read the PDF. The
    // constructor's checked exceptions come from this call.
    timeStampToken_ = tstContainer.getDocumentTimeStamp();
  }

  public Date getGenTime() {
    // The generation time is taken from the document time stamp's signing time, not from the
    // token.
    return timeStamp_.getSigningTime().getTime();
  }

  public X509Certificate getSigningCertificate() {
    return timeStampToken_.getSigningCertificate();
  }

  /**
   * This returns the DocumentTimestamp wrapper, not the TimeStampToken.
   */
  public Object getTimeStamp() {
    return timeStamp_;
  }

}
