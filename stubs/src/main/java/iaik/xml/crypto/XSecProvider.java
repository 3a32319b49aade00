// Stand-in for the maker's iaik.xml.crypto.XSecProvider: the provider to delegate an XML security service to. The
// base64 TransformService is its own, used as the library calls it (not initialized with a parent element): the
// text of a dereferenced node set, base64-decoded, as octets (hands on to java.util.Base64). Any other service
// comes from an installed provider, such as the JDK's XMLDSig provider (hands on to java.security.Security).
package iaik.xml.crypto;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Text;

public final class XSecProvider extends Provider {

  private static final XSecProvider INSTANCE = new XSecProvider();

  private XSecProvider() {
    super("XSecProvider", "1.0", "stand-in: base64 TransformService for dereferenced node sets");
    putService(new Provider.Service(this, "TransformService", Transform.BASE64, Base64Transform.class.getName(),
        null, Collections.singletonMap("MechanismType", "DOM")));
  }

  /**
   * Gives the provider, other than the excluded one, offering the service named "type.algorithm" (e.g.
   * "TransformService." + Transform.BASE64): this one if it does, else the first installed one, or null.
   */
  public static Provider getDelegationProvider(String service, Provider exclude) {
    int dot = service.indexOf('.');
    String type = service.substring(0, dot), algorithm = service.substring(dot + 1);
    if (INSTANCE != exclude && INSTANCE.getService(type, algorithm) != null) {
      return INSTANCE;
    }
    for (Provider provider : Security.getProviders()) {
      if (provider != exclude && provider.getService(type, algorithm) != null) {
        return provider;
      }
    }
    return null;
  }

  /** The base64 transform of a node set: its text nodes in order, decoded (XMLDSig 6.6.2). */
  public static final class Base64Transform extends TransformService {

    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
      if (!(data instanceof NodeSetData)) {
        throw new TransformException("node set expected");
      }
      StringBuilder text = new StringBuilder();
      for (Iterator<?> it = ((NodeSetData<?>) data).iterator(); it.hasNext();) {
        Object node = it.next();
        if (node instanceof Text) {
          text.append(((Text) node).getData());
        }
      }
      try {
        return new OctetStreamData(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.toString())));
      } catch (IllegalArgumentException e) {
        throw new TransformException(e);
      }
    }

    public Data transform(Data data, XMLCryptoContext context, OutputStream os) {
      throw new UnsupportedOperationException();
    }

    public void init(TransformParameterSpec params) {
    }

    public void init(XMLStructure parent, XMLCryptoContext context) {
    }

    public void marshalParams(XMLStructure parent, XMLCryptoContext context) {
    }

    public AlgorithmParameterSpec getParameterSpec() {
      return null;
    }

    public boolean isFeatureSupported(String feature) {
      return false;
    }
  }
}
