// Stand-in for the maker's iaik.tsp.TSTInfo: the content of a time-stamp token (hands on to BouncyCastle TSP).
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TSTInfo {

  private final TimeStampTokenInfo info_;

  TSTInfo(TimeStampTokenInfo info) {
    info_ = info;
  }

  public Date getGenTime() {
    return info_.getGenTime();
  }

  public MessageImprint getMessageImprint() {
    return new MessageImprint(new AlgorithmID(info_.getHashAlgorithm()), info_.getMessageImprintDigest());
  }
}
