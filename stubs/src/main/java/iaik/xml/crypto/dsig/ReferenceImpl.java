// Stand-in for the maker's iaik.xml.crypto.dsig.ReferenceImpl: a ds:Reference that knows its element, wrapping the
// JDK's unmarshalled reference (hands on to the JDK's XML Digital Signature API).
package iaik.xml.crypto.dsig;

import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class ReferenceImpl implements Reference {

  private final Reference reference_;

  private final Element node_;

  /** Wraps the JDK's reference unmarshalled from the given ds:Reference element. */
  public ReferenceImpl(Reference reference, Element node) {
    reference_ = reference;
    node_ = node;
  }

  /** The ds:Reference element. */
  public Element getNode() {
    return node_;
  }

  public List getTransforms() {
    return reference_.getTransforms();
  }

  public DigestMethod getDigestMethod() {
    return reference_.getDigestMethod();
  }

  public String getId() {
    return reference_.getId();
  }

  public byte[] getDigestValue() {
    return reference_.getDigestValue();
  }

  public byte[] getCalculatedDigestValue() {
    return reference_.getCalculatedDigestValue();
  }

  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    return reference_.validate(context);
  }

  public Data getDereferencedData() {
    return reference_.getDereferencedData();
  }

  public InputStream getDigestInputStream() {
    return reference_.getDigestInputStream();
  }

  public String getURI() {
    return reference_.getURI();
  }

  public String getType() {
    return reference_.getType();
  }

  public boolean isFeatureSupported(String feature) {
    return reference_.isFeatureSupported(feature);
  }
}
