// Stand-in for the maker's iaik.cms.CMSAttribute: an attribute of a SignerInfo whose value is typed for the
// attributes the project reads (hands on to BouncyCastle CMS).
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.SignaturePolicyIdentifier;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.smime.attributes.SignatureTimeStampToken;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public class CMSAttribute extends Attribute {

  public CMSAttribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    super(attribute);
  }

  /** The first value, typed for signature-time-stamp, archive-time-stamp-v3 and signature-policy-identifier. */
  public AttributeValue getAttributeValue() throws CodingException {
    ObjectID type = new ObjectID(attribute_.getAttrType().getId());
    ASN1Object value = super.getAttributeValue().toASN1Object();
    if (type.equals(SignatureTimeStamp.oid)) {
      return new SignatureTimeStampToken(value);
    } else if (type.equals(ArchiveTimeStampv3.oid)) {
      return new ArchiveTimeStampv3(value, null);
    } else if (type.equals(SignaturePolicyIdentifier.oid)) {
      return new SignaturePolicyIdentifier(value);
    }
    return super.getAttributeValue();
  }

  /** The DER encoding of the whole attribute. */
  public byte[] getEncoded() {
    try {
      return attribute_.getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
