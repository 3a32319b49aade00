// Stand-in for the maker's CAdES signature of the PDF library: the CMS SignedData of a PDF signature over the signed
// bytes of the document (hands on to BouncyCastle CMS).
package iaik.pdf.cmscades;

import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;

public class CadesSignature {

  private final SignedDataStream signedData_;

  public CadesSignature(SignedDataStream signedData) {
    signedData_ = signedData;
  }

  public SignedDataStream getSignedDataObject() {
    return signedData_;
  }

  public SignerInfo[] getSignerInfos() {
    return signedData_.getSignerInfos();
  }
}
