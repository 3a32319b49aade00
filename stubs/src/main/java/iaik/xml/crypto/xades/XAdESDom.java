// Stand-in helper for the maker's iaik.xml.crypto.xades: reads XAdES elements of both namespaces, checks digests
// and canonicalizes (hands on to the JDK's DOM and MessageDigest, Apache Santuario).
package iaik.xml.crypto.xades;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XAdESDom {

  static final String XADES132 = "http://uri.etsi.org/01903/v1.3.2#";

  static final String XADES141 = "http://uri.etsi.org/01903/v1.4.1#";

  static {
    org.apache.xml.security.Init.init();
  }

  private XAdESDom() {
  }

  /** Whether the node is an element of the given local name in a XAdES namespace (both are read). */
  static boolean isXAdES(Node node, String localName) {
    return (node instanceof Element) && localName.equals(node.getLocalName())
        && (XADES132.equals(node.getNamespaceURI()) || XADES141.equals(node.getNamespaceURI()));
  }

  static boolean isDsig(Node node, String localName) {
    return (node instanceof Element) && localName.equals(node.getLocalName())
        && XMLSignature.XMLNS.equals(node.getNamespaceURI());
  }

  /** The element children of the parent, in document order. */
  static List<Element> children(Element parent) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        result.add((Element) n);
      }
    }
    return result;
  }

  /** The XAdES element children of the given local name. */
  static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<Element>();
    for (Element e : (parent == null) ? result : children(parent)) {
      if (isXAdES(e, localName)) {
        result.add(e);
      }
    }
    return result;
  }

  /** The first XAdES child of the given local name, or null. */
  static Element child(Element parent, String localName) {
    List<Element> all = children(parent, localName);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The first ds child of the given local name, or null. */
  static Element dsChild(Element parent, String localName) {
    for (Element e : children(parent)) {
      if (isDsig(e, localName)) {
        return e;
      }
    }
    return null;
  }

  static String attribute(Element element, String name) {
    return (element == null || !element.hasAttribute(name)) ? null : element.getAttribute(name);
  }

  static byte[] base64(Element element) {
    return Base64.getMimeDecoder().decode(element.getTextContent().trim());
  }

  /** The JCA name of a digest algorithm URI. */
  static MessageDigest digest(String algorithmURI) throws XMLSignatureException {
    String jce = JCEMapper.translateURItoJCEID(algorithmURI);
    try {
      if (jce == null) {
        throw new NoSuchAlgorithmException(algorithmURI);
      }
      return MessageDigest.getInstance(jce);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException(e);
    }
  }

  /**
   * Compares the digest of the given octet stream data with the ds:DigestMethod and ds:DigestValue children of the
   * given element.
   */
  static boolean digestMatches(Element digestAlgAndValue, Data data) throws XMLSignatureException {
    if (digestAlgAndValue == null || !(data instanceof OctetStreamData)) {
      return false;
    }
    MessageDigest md = digest(dsChild(digestAlgAndValue, "DigestMethod").getAttribute("Algorithm"));
    try (InputStream in = ((OctetStreamData) data).getOctetStream()) {
      return MessageDigest.isEqual(md.digest(in.readAllBytes()), base64(dsChild(digestAlgAndValue, "DigestValue")));
    } catch (IOException e) {
      throw new XMLSignatureException(e);
    }
  }

  /** Canonicalizes the subtree of the node with the given algorithm and appends it to out. */
  static void canonicalize(String algorithm, Node node, ByteArrayOutputStream out) throws XMLSignatureException {
    try {
      Canonicalizer.getInstance(algorithm).canonicalizeSubtree(node, out);
    } catch (Exception e) {
      throw new XMLSignatureException(e);
    }
  }
}
