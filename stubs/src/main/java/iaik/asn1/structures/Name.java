// Stand-in for the maker's iaik.asn1.structures.Name: an X.500 name, equal to another by its X.500 encoding
// (hands on to the JDK's X500Principal).
package iaik.asn1.structures;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

public class Name implements Principal {

  private final X500Principal principal_;

  public Name(X500Principal principal) {
    principal_ = principal;
  }

  public Name(byte[] encoded) {
    this(new X500Principal(encoded));
  }

  public X500Principal toX500Principal() {
    return principal_;
  }

  public String getName() {
    return principal_.getName();
  }

  public boolean equals(Object other) {
    return (other instanceof Name) && ((Name) other).principal_.equals(principal_);
  }

  public int hashCode() {
    return principal_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
