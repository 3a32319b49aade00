// Stand-in for the maker's iaik.asn1.ASN: the ASN.1 types the project tells apart (hands on to nothing; a name).
package iaik.asn1;

public final class ASN {

  public static final ASN UTCTime = new ASN("UTCTime");

  public static final ASN GeneralizedTime = new ASN("GeneralizedTime");

  private final String name_;

  private ASN(String name) {
    name_ = name;
  }

  public String toString() {
    return name_;
  }
}
