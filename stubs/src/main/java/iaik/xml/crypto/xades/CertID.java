// Stand-in for the maker's iaik.xml.crypto.xades.CertID: a xades:Cert with its CertDigest and optional URI, validated
// by its digest (hands on to the JDK's MessageDigest via XAdESDom).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class CertID implements URIReference {

  private final Element element_;

  CertID(Element cert) {
    element_ = cert;
  }

  /** The CertIDs of the xades:Cert children of the container, V2 ones if v2 is set. */
  static List<CertID> list(Element container, boolean v2) {
    List<CertID> result = new ArrayList<CertID>();
    for (Element cert : XAdESDom.children(container, "Cert")) {
      result.add(v2 ? new CertIDV2(cert) : new CertID(cert));
    }
    return result;
  }

  /** The URI attribute, or null. */
  public String getURI() {
    return XAdESDom.attribute(element_, "URI");
  }

  /** CertIDs carry no type: always null. */
  public String getType() {
    return null;
  }

  /** Whether the digest of the given octet stream data equals this CertID's CertDigest. */
  public boolean validate(XMLValidateContext context, Data data) throws XMLSignatureException {
    return XAdESDom.digestMatches(XAdESDom.child(element_, "CertDigest"), data);
  }
}
