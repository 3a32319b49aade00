// Stand-in for the maker's iaik.pdf.asn1objects.SignaturePolicyIdentifier: an explicit signature policy with its
// qualifiers (hands on to BouncyCastle ESF).
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

import java.util.ArrayList;

import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;

public class SignaturePolicyIdentifier extends AttributeValue {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.15");

  private final SignaturePolicyId policy_;

  /** Parses an explicit policy; an implied one is refused. */
  public SignaturePolicyIdentifier(ASN1Object value) throws CodingException {
    super(value);
    try {
      policy_ = org.bouncycastle.asn1.esf.SignaturePolicyIdentifier.getInstance(value.toASN1Primitive())
          .getSignaturePolicyId();
    } catch (RuntimeException e) {
      throw new CodingException(e);
    }
    if (policy_ == null) {
      throw new CodingException("implied signature policy");
    }
  }

  /** The qualifiers, as SignaturePolicyQualifierInfo. */
  public ArrayList<SignaturePolicyQualifierInfo> getSigPolicyQualifiers() {
    ArrayList<SignaturePolicyQualifierInfo> result = new ArrayList<SignaturePolicyQualifierInfo>();
    SigPolicyQualifiers qualifiers = policy_.getSigPolicyQualifiers();
    for (int i = 0; (qualifiers != null) && (i < qualifiers.size()); i++) {
      result.add(new SignaturePolicyQualifierInfo(qualifiers.getInfoAt(i)));
    }
    return result;
  }
}
