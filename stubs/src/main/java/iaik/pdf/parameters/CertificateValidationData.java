// Stand-in for the maker's iaik.pdf.parameters.CertificateValidationData: the certificates, CRLs and OCSP responses
// of a DSS dictionary (hands on to PDFBox, which reads them).
package iaik.pdf.parameters;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

public class CertificateValidationData {

  private final X509Certificate[] certificates_;

  private final X509CRL[] crls_;

  private final OCSPResponse[] ocspResponses_;

  public CertificateValidationData(X509Certificate[] certificates, X509CRL[] crls, OCSPResponse[] ocspResponses) {
    certificates_ = certificates;
    crls_ = crls;
    ocspResponses_ = ocspResponses;
  }

  public X509Certificate[] getCertificates() {
    return certificates_;
  }

  public X509CRL[] getCrls() {
    return crls_;
  }

  public OCSPResponse[] getOcspResponses() {
    return ocspResponses_;
  }
}
