// Stand-in for the maker's iaik.asn1.structures.Attribute: an attribute with its values (hands on to BouncyCastle
// ASN.1).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;

public class Attribute {

  protected final org.bouncycastle.asn1.cms.Attribute attribute_;

  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    attribute_ = attribute;
  }

  public ASN1Object[] getValue() {
    ASN1Encodable[] values = attribute_.getAttributeValues();
    ASN1Object[] result = new ASN1Object[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new ASN1Object(values[i]);
    }
    return result;
  }

  public AttributeValue[] getAttributeValues() {
    ASN1Object[] values = getValue();
    AttributeValue[] result = new AttributeValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new AttributeValue(values[i]);
    }
    return result;
  }

  /** The first value of the attribute. */
  public AttributeValue getAttributeValue() throws CodingException {
    AttributeValue[] values = getAttributeValues();
    if (values.length == 0) {
      throw new CodingException("attribute without value");
    }
    return values[0];
  }
}
