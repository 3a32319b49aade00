// Stand-in for the maker's iaik.pdf.asn1objects.SignaturePolicyQualifierInfo: a qualifier of a signature policy,
// typed as SpUserNotice or Spuri by the factory (hands on to BouncyCastle ESF).
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;

public class SignaturePolicyQualifierInfo {

  protected final SigPolicyQualifierInfo info_;

  SignaturePolicyQualifierInfo(SigPolicyQualifierInfo info) {
    info_ = info;
  }

  public ObjectID getSigPolicyQualifierId() {
    return new ObjectID(info_.getSigPolicyQualifierId().getId());
  }

  public ASN1Object toASN1Object() {
    return new ASN1Object(info_);
  }

  /** The typed qualifier the encoding holds. */
  public static SignaturePolicyQualifierInfo getSignaturePolicyQualifierInfo(ASN1Object encoding)
      throws CodingException {
    try {
      SigPolicyQualifierInfo info = SigPolicyQualifierInfo.getInstance(encoding.toASN1Primitive());
      ObjectID id = new ObjectID(info.getSigPolicyQualifierId().getId());
      return SpUserNotice.oid.equals(id) ? new SpUserNotice(info)
          : Spuri.oid.equals(id) ? new Spuri(info) : new SignaturePolicyQualifierInfo(info);
    } catch (RuntimeException e) {
      throw new CodingException(e);
    }
  }
}
