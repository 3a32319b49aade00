// Stand-in for the maker's iaik.pdf.asn1objects.Spuri: the URI qualifier of a signature policy (hands on to
// BouncyCastle ESF).
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;

public class Spuri extends SignaturePolicyQualifierInfo {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.5.1");

  Spuri(SigPolicyQualifierInfo info) {
    super(info);
  }
}
