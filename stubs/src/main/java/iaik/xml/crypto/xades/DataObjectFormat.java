// Stand-in for the maker's iaik.xml.crypto.xades.DataObjectFormat: a xades:DataObjectFormat with its MimeType and
// ObjectReference (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.URIReference;

import org.w3c.dom.Element;

public class DataObjectFormat {

  private final Element element_;

  DataObjectFormat(Element element) {
    element_ = element;
  }

  /** The MimeType, or null. */
  public String getMIMEType() {
    Element mime = XAdESDom.child(element_, "MimeType");
    return (mime == null) ? null : mime.getTextContent().trim();
  }

  /** The ObjectReference attribute as a URIReference, or null. */
  public URIReference getObjectReference() {
    final String uri = XAdESDom.attribute(element_, "ObjectReference");
    return (uri == null) ? null : new URIReference() {
      public String getURI() {
        return uri;
      }

      public String getType() {
        return null;
      }
    };
  }
}
