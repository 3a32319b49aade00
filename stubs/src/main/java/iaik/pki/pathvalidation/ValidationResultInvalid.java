// Stand-in for the maker's iaik.pki.pathvalidation.ValidationResultInvalid: a path that failed, with the reason
// ("REVOCATION" when a certificate is revoked or its status is not known) and the revocation status found.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.x509.X509Certificate;

import java.util.List;

public class ValidationResultInvalid extends ValidationResult {

  private final String failedReason_;

  private final RevocationStatus certificateStatus_;

  public ValidationResultInvalid(List<X509Certificate> chain, String failedReason,
      RevocationStatus certificateStatus) {
    super(chain);
    failedReason_ = failedReason;
    certificateStatus_ = certificateStatus;
  }

  public String getFailedReason() {
    return failedReason_;
  }

  public RevocationStatus getCertificateStatus() {
    return certificateStatus_;
  }
}
