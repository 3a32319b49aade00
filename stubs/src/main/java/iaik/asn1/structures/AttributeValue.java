// Stand-in for the maker's iaik.asn1.structures.AttributeValue: the value of an attribute (hands on to BouncyCastle
// ASN.1); typed values extend it.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

public class AttributeValue {

  private final ASN1Object value_;

  public AttributeValue(ASN1Object value) {
    value_ = value;
  }

  public ASN1Object toASN1Object() {
    return value_;
  }
}
