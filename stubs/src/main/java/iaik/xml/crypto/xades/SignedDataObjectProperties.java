// Stand-in for the maker's iaik.xml.crypto.xades.SignedDataObjectProperties: its DataObjectFormats (hands on to the
// JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SignedDataObjectProperties {

  private final List<DataObjectFormat> formats_ = new ArrayList<DataObjectFormat>();

  SignedDataObjectProperties(Element element) {
    for (Element format : XAdESDom.children(element, "DataObjectFormat")) {
      formats_.add(new DataObjectFormat(format));
    }
  }

  public List getDataObjectFormats() {
    return formats_;
  }
}
