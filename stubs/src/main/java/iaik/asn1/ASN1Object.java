// Stand-in for the maker's iaik.asn1.ASN1Object: one parsed ASN.1 value (hands on to BouncyCastle ASN.1).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Object {

  private final ASN1Primitive primitive_;

  public ASN1Object(ASN1Encodable value) {
    primitive_ = value.toASN1Primitive();
  }

  /** The BouncyCastle value behind this one. */
  public ASN1Primitive toASN1Primitive() {
    return primitive_;
  }

  /** The value: the dotted string of an object identifier, otherwise the BouncyCastle value. */
  public Object getValue() {
    return (primitive_ instanceof ASN1ObjectIdentifier) ? ((ASN1ObjectIdentifier) primitive_).getId() : primitive_;
  }
}
