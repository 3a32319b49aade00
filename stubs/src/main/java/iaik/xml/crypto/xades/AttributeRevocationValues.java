// Stand-in for the maker's iaik.xml.crypto.xades.AttributeRevocationValues: the CRL and OCSP values of
// xades:AttributeRevocationValues (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class AttributeRevocationValues extends RevocationValues {

  AttributeRevocationValues(Element element) throws MarshalException {
    super(element);
  }
}
