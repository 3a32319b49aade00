// Stand-in for the maker's iaik.tsp.MessageImprint: the hash a time-stamp token stamps (hands on to BouncyCastle TSP).
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

public class MessageImprint {

  private final AlgorithmID hashAlgorithm_;

  private final byte[] hashedMessage_;

  MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
    hashAlgorithm_ = hashAlgorithm;
    hashedMessage_ = hashedMessage;
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm_;
  }

  public byte[] getHashedMessage() {
    return hashedMessage_;
  }
}
