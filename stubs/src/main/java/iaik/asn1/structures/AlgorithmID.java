// Stand-in for the maker's iaik.asn1.structures.AlgorithmID: an algorithm identifier and its JCA name (hands on to
// BouncyCastle).
package iaik.asn1.structures;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmID {

  private final AlgorithmIdentifier id_;

  public AlgorithmID(AlgorithmIdentifier id) {
    id_ = id;
  }

  /** The BouncyCastle identifier behind this one. */
  public AlgorithmIdentifier toAlgorithmIdentifier() {
    return id_;
  }

  /** The JCA name of the algorithm, e.g. "SHA256". */
  public String getImplementationName() throws NoSuchAlgorithmException {
    String oid = id_.getAlgorithm().getId();
    String name = new DefaultAlgorithmNameFinder().getAlgorithmName(id_.getAlgorithm());
    if (name.equals(oid)) {
      throw new NoSuchAlgorithmException("algorithm " + oid + " not known");
    }
    return name;
  }
}
