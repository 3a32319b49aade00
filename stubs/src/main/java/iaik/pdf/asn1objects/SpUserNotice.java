// Stand-in for the maker's iaik.pdf.asn1objects.SpUserNotice: the user notice qualifier of a signature policy (hands
// on to BouncyCastle ESF).
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.esf.SPUserNotice;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;

public class SpUserNotice extends SignaturePolicyQualifierInfo {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.5.2");

  SpUserNotice(SigPolicyQualifierInfo info) {
    super(info);
  }

  /** The explicit text of the notice. */
  public String toString() {
    SPUserNotice notice = SPUserNotice.getInstance(info_.getSigQualifier());
    return (notice.getExplicitText() == null) ? "" : notice.getExplicitText().getString();
  }
}
