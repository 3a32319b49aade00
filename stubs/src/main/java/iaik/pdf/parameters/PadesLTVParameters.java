// Stand-in for the maker's iaik.pdf.parameters.PadesLTVParameters: the DSS dictionary of a PDF (hands on to PDFBox,
// which reads it).
package iaik.pdf.parameters;

public class PadesLTVParameters {

  private final CertificateValidationData globalValidationData_;

  public PadesLTVParameters(CertificateValidationData globalValidationData) {
    globalValidationData_ = globalValidationData;
  }

  /** The DSS's /Certs, /CRLs and /OCSPs. */
  public CertificateValidationData getGlobalValidationData() {
    return globalValidationData_;
  }
}
