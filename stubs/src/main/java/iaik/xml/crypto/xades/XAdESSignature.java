// Stand-in for the maker's iaik.xml.crypto.xades.XAdESSignature: an XMLSignature built on the JDK's, whose references
// are ReferenceImpls, whose KeyInfo holds iaik certificates and which gives the XAdES qualifying properties (hands on
// to the JDK's XML Digital Signature API).
package iaik.xml.crypto.xades;

import iaik.x509.X509Certificate;
import iaik.xml.crypto.dsig.ReferenceImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dom.DOMStructure;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESSignature implements XMLSignature {

  private static final String CACHE_REFERENCE = "javax.xml.crypto.dsig.cacheReference";

  private final XMLSignature signature_;

  private final Element element_;

  private final SignedInfo signedInfo_;

  private final KeyInfo keyInfo_;

  private final List<XMLObject> objects_ = new ArrayList<XMLObject>();

  private QualifyingProperties qualifyingProperties_;

  /**
   * Unmarshals the ds:Signature that is the context's node: registers the Id attributes of its document in the
   * context, has the references' data kept (for archive time stamps) and parses the qualifying properties.
   */
  public static XAdESSignature unmarshal(DOMValidateContext context) throws MarshalException {
    registerIds(context.getNode().getOwnerDocument().getDocumentElement(), context);
    context.setProperty(CACHE_REFERENCE, Boolean.TRUE);
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    return new XAdESSignature(factory, factory.unmarshalXMLSignature(context), (Element) context.getNode());
  }

  private static void registerIds(Element element, DOMValidateContext context) {
    if (element.hasAttribute("Id")) {
      context.setIdAttributeNS(element, null, "Id");
    }
    for (Element child : XAdESDom.children(element)) {
      registerIds(child, context);
    }
  }

  private XAdESSignature(XMLSignatureFactory factory, XMLSignature signature, Element element)
      throws MarshalException {
    signature_ = signature;
    element_ = element;
    SignedInfo si = signature.getSignedInfo();
    signedInfo_ = factory.newSignedInfo(si.getCanonicalizationMethod(), si.getSignatureMethod(),
        wrap(si.getReferences(), XAdESDom.dsChild(element, "SignedInfo")), si.getId());
    keyInfo_ = (signature.getKeyInfo() == null) ? null : iaikKeyInfo(factory.getKeyInfoFactory(),
        signature.getKeyInfo());
    List<Element> objectElements = new ArrayList<Element>();
    for (Element child : XAdESDom.children(element)) {
      if (XAdESDom.isDsig(child, "Object")) {
        objectElements.add(child);
      }
    }
    for (int i = 0; i < signature.getObjects().size(); i++) {
      XMLObject object = signature.getObjects().get(i);
      Element objectElement = objectElements.get(i);
      List<XMLStructure> content = new ArrayList<XMLStructure>();
      Node node = objectElement.getFirstChild();
      for (Object structure : object.getContent()) {
        if (structure instanceof Manifest) {
          Manifest manifest = (Manifest) structure;
          structure = factory.newManifest(wrap(manifest.getReferences(), (Element) node), manifest.getId());
        }
        content.add((XMLStructure) structure);
        node = node.getNextSibling();
      }
      objects_.add(factory.newXMLObject(content, object.getId(), object.getMimeType(), object.getEncoding()));
      Element qualifyingProperties = XAdESDom.child(objectElement, "QualifyingProperties");
      if (qualifyingProperties != null && qualifyingProperties_ == null) {
        qualifyingProperties_ = new QualifyingProperties(qualifyingProperties, this);
      }
    }
  }

  /** The references as ReferenceImpls on the ds:Reference children of the parent, in order. */
  private static List<Reference> wrap(List<?> references, Element parent) {
    List<Reference> result = new ArrayList<Reference>();
    int i = 0;
    for (Element child : XAdESDom.children(parent)) {
      if (XAdESDom.isDsig(child, "Reference")) {
        result.add(new ReferenceImpl((Reference) references.get(i++), child));
      }
    }
    return result;
  }

  private static KeyInfo iaikKeyInfo(KeyInfoFactory factory, KeyInfo keyInfo) throws MarshalException {
    List<XMLStructure> content = new ArrayList<XMLStructure>();
    for (Object structure : keyInfo.getContent()) {
      if (structure instanceof X509Data) {
        List<Object> data = new ArrayList<Object>();
        for (Object item : ((X509Data) structure).getContent()) {
          try {
            data.add((item instanceof java.security.cert.X509Certificate)
                ? X509Certificate.of((java.security.cert.X509Certificate) item) : item);
          } catch (CertificateException e) {
            throw new MarshalException("corrupt certificate in X509Data", e);
          }
        }
        structure = factory.newX509Data(data);
      }
      content.add((XMLStructure) structure);
    }
    return factory.newKeyInfo(content, keyInfo.getId());
  }

  /** The XAdES properties, or null if the signature has none. */
  public QualifyingProperties getQualifyingProperties() {
    return qualifyingProperties_;
  }

  /** Validates the signature (as the JDK does), keeping the references' data. */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    context.setProperty(CACHE_REFERENCE, Boolean.TRUE);
    return signature_.validate(context);
  }

  public KeyInfo getKeyInfo() {
    return keyInfo_;
  }

  public SignedInfo getSignedInfo() {
    return signedInfo_;
  }

  public List getObjects() {
    return objects_;
  }

  public String getId() {
    return signature_.getId();
  }

  public SignatureValue getSignatureValue() {
    return signature_.getSignatureValue();
  }

  public void sign(XMLSignContext context) throws MarshalException, XMLSignatureException {
    signature_.sign(context);
  }

  public KeySelectorResult getKeySelectorResult() {
    return signature_.getKeySelectorResult();
  }

  public boolean isFeatureSupported(String feature) {
    return signature_.isFeatureSupported(feature);
  }

  /** The ds:Signature element. */
  Element getElement() {
    return element_;
  }

  /** Appends the data each ds:Reference of ds:SignedInfo digested, validating it if that is not yet done. */
  void appendReferenceData(XMLValidateContext context, ByteArrayOutputStream out) throws XMLSignatureException {
    for (Object item : signature_.getSignedInfo().getReferences()) {
      Reference reference = (Reference) item;
      if (reference.getDigestInputStream() == null) {
        context.setProperty(CACHE_REFERENCE, Boolean.TRUE);
        reference.validate(context);
      }
      InputStream in = reference.getDigestInputStream();
      if (in == null) {
        throw new XMLSignatureException("the data of reference " + reference.getURI() + " is not at hand");
      }
      try {
        out.write(in.readAllBytes());
        in.reset();
      } catch (IOException e) {
        throw new XMLSignatureException(e);
      }
    }
  }
}
