// Stand-in for the maker's iaik.smime.ess.ESSCertID: the hash of a certificate in a signing-certificate (v1: SHA-1)
// or signing-certificate-v2 attribute (hands on to BouncyCastle ESS).
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class ESSCertID {

  private final AlgorithmID hashAlgorithm_;

  private final byte[] certHash_;

  ESSCertID(AlgorithmIdentifier hashAlgorithm, byte[] certHash) {
    hashAlgorithm_ = new AlgorithmID(hashAlgorithm == null ? new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)
        : hashAlgorithm);
    certHash_ = certHash;
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm_;
  }

  public byte[] getCertHash() {
    return certHash_;
  }
}
