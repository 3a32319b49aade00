// Stand-in for the maker's iaik.x509.extensions.IssuingDistributionPoint: the CRL extension, parsed with
// BouncyCastle, of which the reason flags are read.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.X509ExtensionInitException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ReasonFlags;

public class IssuingDistributionPoint {

  public static final ObjectID oid = new ObjectID(Extension.issuingDistributionPoint.getId());

  private final org.bouncycastle.asn1.x509.IssuingDistributionPoint idp_;

  /** Parses the extension from its DER-encoded OCTET STRING, as the JDK gives extension values. */
  public IssuingDistributionPoint(byte[] extensionValue) throws X509ExtensionInitException {
    try {
      idp_ = org.bouncycastle.asn1.x509.IssuingDistributionPoint.getInstance(
          ASN1OctetString.getInstance(extensionValue).getOctets());
    } catch (IllegalArgumentException e) {
      throw new X509ExtensionInitException(e);
    }
  }

  /** The onlySomeReasons flags, or -1 if the extension does not restrict the reasons. */
  public int getReasonFlags() {
    ReasonFlags reasons = idp_.getOnlySomeReasons();
    return (reasons == null) ? -1 : reasons.intValue();
  }
}
