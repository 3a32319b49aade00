// Stand-in for the maker's iaik.x509.attr.AttCertIssuer: the issuer of an attribute certificate in v1 form
// (V2Form stands for the v2 form).
package iaik.x509.attr;

public class AttCertIssuer {

  public int getVForm() {
    return 1;
  }
}
