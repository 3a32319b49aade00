// Stand-in for the maker's PDF signature reader: opens a PDF and gives its approval signatures, document time
// stamps and DSS dictionary (hands on to PDFBox 3).
package iaik.pdf.signature;

import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

/**
 * Loads the PDF bytes once with PDFBox in the constructor and sorts each signature dictionary by
 * its /Type: /DocTimeStamp becomes a DocumentTimestamp, any other an ApprovalSignature, each
 * holding its /Contents and signed byte-range bytes. The /Certs, /CRLs and /OCSPs stream arrays of
 * the catalog's /DSS fill the PadesLTVParameters, and any failure reading them is thrown as an
 * IOException.
 */
public class PdfSignatureInstance {

  private final List<ApprovalSignature> approvalSignatures_ = new ArrayList<ApprovalSignature>();

  private final List<DocumentTimestamp> documentTimestamps_ = new ArrayList<DocumentTimestamp>();

  private PadesLTVParameters dss_;

  /** Opens the PDF. */
  public PdfSignatureInstance(byte[] pdf) throws IOException {
    try (PDDocument document = Loader.loadPDF(pdf)) {
      for (PDSignature signature : document.getSignatureDictionaries()) {
        byte[] contents = signature.getContents(pdf);
        byte[] signedBytes = signature.getSignedContent(pdf);
        if (COSName.DOC_TIME_STAMP.getName().equals(signature.getCOSObject().getNameAsString(COSName.TYPE))) {
          documentTimestamps_.add(new DocumentTimestamp(signature.getSubFilter(), contents, signedBytes));
        } else {
          approvalSignatures_.add(new ApprovalSignature(signature.getSubFilter(), signature.getSignDate(), contents,
              signedBytes));
        }
      }
      COSDictionary dss = document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
      if (dss != null) {
        try {
          List<X509Certificate> certificates = new ArrayList<X509Certificate>();
          for (byte[] encoded : streams(dss, "Certs")) {
            certificates.add(new X509Certificate(encoded));
          }
          List<X509CRL> crls = new ArrayList<X509CRL>();
          for (byte[] encoded : streams(dss, "CRLs")) {
            crls.add(new X509CRL(encoded));
          }
          List<OCSPResponse> responses = new ArrayList<OCSPResponse>();
          for (byte[] encoded : streams(dss, "OCSPs")) {
            responses.add(new OCSPResponse(encoded));
          }
          dss_ = new PadesLTVParameters(new CertificateValidationData(certificates.toArray(new X509Certificate[0]),
              crls.toArray(new X509CRL[0]), responses.toArray(new OCSPResponse[0])));
        } catch (IOException e) {
          throw e;
        } catch (Exception e) {
          throw new IOException("DSS entry not readable: " + e.getMessage(), e);
        }
      }
    }
  }

  private static List<byte[]> streams(COSDictionary dss, String key) throws IOException {
    List<byte[]> result = new ArrayList<byte[]>();
    COSArray array = dss.getCOSArray(COSName.getPDFName(key));
    for (int i = 0; (array != null) && (i < array.size()); i++) {
      try (InputStream in = ((COSStream) array.getObject(i)).createInputStream()) {
        result.add(in.readAllBytes());
      }
    }
    return result;
  }

  public List<ApprovalSignature> getApprovalSignatures() {
    return approvalSignatures_;
  }

  public List<DocumentTimestamp> getDocumentTimestamps() {
    return documentTimestamps_;
  }

  /** The DSS dictionary, or null if the PDF has none. */
  public PadesLTVParameters getDSS() {
    return dss_;
  }
}
