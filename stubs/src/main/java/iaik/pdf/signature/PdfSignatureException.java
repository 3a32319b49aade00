// Stand-in for the maker's iaik.pdf.signature.PdfSignatureException: a PDF signature is broken or does not cover
// what it should (hands on to PDFBox).
package iaik.pdf.signature;

public class PdfSignatureException extends Exception {

  public PdfSignatureException(String message) {
    super(message);
  }
}
