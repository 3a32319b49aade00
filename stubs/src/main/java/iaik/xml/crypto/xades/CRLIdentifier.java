// Stand-in for the maker's iaik.xml.crypto.xades.CRLIdentifier: the xades:CRLIdentifier of a CRLRef, a URIReference
// by its URI attribute (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.URIReference;

import org.w3c.dom.Element;

public class CRLIdentifier implements URIReference {

  private final Element element_;

  CRLIdentifier(Element element) {
    element_ = element;
  }

  public String getURI() {
    return XAdESDom.attribute(element_, "URI");
  }

  public String getType() {
    return null;
  }
}
