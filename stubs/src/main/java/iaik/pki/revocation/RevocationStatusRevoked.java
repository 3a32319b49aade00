// Stand-in for the maker's iaik.pki.revocation.RevocationStatusRevoked: the certificate is revoked since a date.
package iaik.pki.revocation;

import java.util.Date;

public class RevocationStatusRevoked extends RevocationStatus {

  private final Date revocationDate_;

  public RevocationStatusRevoked(Date revocationDate) {
    revocationDate_ = revocationDate;
  }

  public Date getRevocationDate() {
    return revocationDate_;
  }

  public String toString() {
    return "revoked at " + revocationDate_;
  }
}
