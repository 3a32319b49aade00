package example;

import iaik.pdf.signature.PdfSignatureInstance;
import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.validation.ades.cpades.PAdESLevel;
import iaik.validation.results.AdESLevelValidationResult;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates the first approval signature of a PDF at a PAdES level and prints the level result and the PKI results.
 * <p>
 * Arguments: the PDF, the level (B-B, B-T, B-LT or B-LTA), the trust anchor's certificate, then any certificates
 * and CRLs (files ending in .crl) for the PKI store; PEM or DER.
 */
public class PAdESExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: PAdESExample <pdf> <B-B|B-T|B-LT|B-LTA> <trust-anchor.pem> [store.pem|store.crl ...]");
      System.exit(2);
    }
    List<X509Certificate> storeCertificates = new ArrayList<X509Certificate>();
    List<X509CRL> storeCRLs = new ArrayList<X509CRL>();
    for (int i = 3; i < args.length; i++) {
      byte[] encoded = Files.readAllBytes(Path.of(args[i]));
      if (args[i].endsWith(".crl")) {
        storeCRLs.add(new X509CRL(encoded));
      } else {
        storeCertificates.add(new X509Certificate(encoded));
      }
    }
    PKIFactory.getInstance().configure(storeCertificates, storeCRLs);
    PKIProfile profile = new PKIProfile(new X509Certificate(Files.readAllBytes(Path.of(args[2]))));

    PdfSignatureInstance pdf = new PdfSignatureInstance(Files.readAllBytes(Path.of(args[0])));
    if (pdf.getApprovalSignatures().isEmpty()) {
      System.err.println("The PDF has no approval signature");
      System.exit(1);
    }
    AdESLevelValidationResult result = PAdESLevel.getLevel(pdf.getApprovalSignatures().get(0), pdf.getDSS(),
        pdf.getDocumentTimestamps(), new ValidationSettings.Builder(profile).build(), args[1]).validate();

    System.out.println(result);
    System.out.println("Result: " + result.getResultCode() + ", valid form: " + result.getValidForm()
        + ", complete form: " + result.getCompleteForm());
    System.out.println(result.getAdESPKIResults());
  }
}
