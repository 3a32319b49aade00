// Stand-in for the maker's iaik.smime.attributes.SignatureTimeStampToken: the value of a signature-time-stamp
// attribute, a time-stamp token (hands on to BouncyCastle ASN.1).
package iaik.smime.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AttributeValue;

public class SignatureTimeStampToken extends AttributeValue {

  public SignatureTimeStampToken(ASN1Object token) {
    super(token);
  }
}
