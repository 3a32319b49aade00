// Stand-in for the maker's iaik.pdf.signature.ApprovalSignature: an approval signature of a PDF (/Type /Sig) with
// its CMS over the byte range (hands on to PDFBox, which reads it, and BouncyCastle CMS, which verifies it).
package iaik.pdf.signature;

import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.CMSSignatureException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.x509.X509Certificate;

import java.util.Calendar;

import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class ApprovalSignature {

  private final String subFilter_;

  private final Calendar signDate_;

  private final byte[] contents_;

  private final byte[] signedBytes_;

  ApprovalSignature(String subFilter, Calendar signDate, byte[] contents, byte[] signedBytes) {
    subFilter_ = subFilter;
    signDate_ = signDate;
    contents_ = contents;
    signedBytes_ = signedBytes;
  }

  /** The CMS signature (the /Contents) over the signed bytes of the byte range. */
  public CadesSignature getCMSSignature() throws PdfSignatureException, CmsCadesException {
    try {
      return new CadesSignature(new SignedDataStream(contents_, signedBytes_));
    } catch (CMSParsingException e) {
      throw new CmsCadesException(e.getMessage());
    }
  }

  /**
   * Verifies the CMS signature over the byte range: message digest and signature value of the first signer.
   *
   * @return the signer's certificate
   */
  public X509Certificate verifySignatureValue() throws CMSSignatureException, PdfSignatureException,
      CmsCadesException {
    SignedDataStream signedData = getCMSSignature().getSignedDataObject();
    SignerInfo signerInfo = signedData.getSignerInfos()[0];
    X509Certificate certificate;
    try {
      certificate = signedData.getCertificate(signerInfo.getSignerIdentifier());
    } catch (CMSException e) {
      throw new PdfSignatureException(e.getMessage());
    }
    boolean valid;
    try {
      valid = signerInfo.toSignerInformation().verify(
          new JcaSimpleSignerInfoVerifierBuilder().build(certificate.getPublicKey()));
    } catch (Exception e) {
      throw new CMSSignatureException("signature does not verify: " + e.getMessage());
    }
    if (!valid) {
      throw new CMSSignatureException("signature value does not verify");
    }
    return certificate;
  }

  public String getSubfilter() {
    return subFilter_;
  }

  /** The /M entry. */
  public Calendar getSignatureDictionaryDate() {
    return signDate_;
  }
}
