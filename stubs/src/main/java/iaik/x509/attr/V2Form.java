// Stand-in for the maker's iaik.x509.attr.V2Form: an attribute certificate issuer in v2 form, named by its
// directory name.
package iaik.x509.attr;

import iaik.asn1.structures.Name;

public class V2Form extends AttCertIssuer {

  private final Name issuerDN_;

  V2Form(byte[] encodedName) {
    issuerDN_ = new Name(encodedName);
  }

  public int getVForm() {
    return 2;
  }

  public Name getIssuerDN() {
    return issuerDN_;
  }
}
