// Stand-in for the maker's iaik.pki.revocation.RevocationStatus: a certificate's revocation status; this class
// itself means the status could not be determined (RevocationStatusRevoked means revoked).
package iaik.pki.revocation;

public class RevocationStatus {

  public String toString() {
    return "unknown";
  }
}
