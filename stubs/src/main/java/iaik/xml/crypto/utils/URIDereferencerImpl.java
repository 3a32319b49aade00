// Stand-in for the maker's iaik.xml.crypto.utils.URIDereferencerImpl: dereferences same-document "#Id" URIs to the
// element's node set and other URIs (e.g. file:) to their octets (hands on to the JDK's DOM and java.net.URL).
package iaik.xml.crypto.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class URIDereferencerImpl implements URIDereferencer {

  public Data dereference(URIReference reference, XMLCryptoContext context) throws URIReferenceException {
    String uri = reference.getURI();
    if (uri == null) {
      throw new URIReferenceException("no URI to dereference");
    }
    if (uri.startsWith("#")) {
      Element element = findById(uri.substring(1), context);
      if (element == null) {
        throw new URIReferenceException("no element with Id " + uri.substring(1));
      }
      final List<Node> nodes = new ArrayList<Node>();
      addSubtree(element, nodes);
      return new NodeSetData() {
        public Iterator iterator() {
          return nodes.iterator();
        }
      };
    }
    try {
      URI resolved = (context.getBaseURI() == null) ? new URI(uri) : new URI(context.getBaseURI()).resolve(uri);
      try (InputStream in = resolved.toURL().openStream()) {
        return new OctetStreamData(new ByteArrayInputStream(in.readAllBytes()), uri, null);
      }
    } catch (Exception e) {
      throw new URIReferenceException(e);
    }
  }

  /** The element registered under the Id in the context, else the one of the context's document with that Id. */
  private static Element findById(String id, XMLCryptoContext context) {
    Element found = (context instanceof DOMCryptoContext) ? ((DOMCryptoContext) context).getElementById(id) : null;
    if (found == null && context instanceof DOMValidateContext) {
      Node root = ((DOMValidateContext) context).getNode().getOwnerDocument().getDocumentElement();
      found = search(root, id);
    }
    return found;
  }

  private static Element search(Node node, String id) {
    if (node instanceof Element && id.equals(((Element) node).getAttribute("Id"))) {
      return (Element) node;
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      Element found = search(child, id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The node, its attributes and its descendants without comments, in document order. */
  private static void addSubtree(Node node, List<Node> nodes) {
    if (node.getNodeType() == Node.COMMENT_NODE) {
      return;
    }
    nodes.add(node);
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
      nodes.add(attributes.item(i));
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      addSubtree(child, nodes);
    }
  }
}
