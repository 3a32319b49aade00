// Stand-in for the maker's iaik.pdf.parameters.CadesLTAParameters: computes the message imprint of an
// archive-time-stamp-v3 as ETSI EN 319 122-1 defines it (hands on to BouncyCastle CMS and the JDK's digests).
package iaik.pdf.parameters;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.utils.Util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public final class CadesLTAParameters {

  private CadesLTAParameters() {
  }

  /**
   * The imprint: the hash of the concatenation of the eContentType, the hash of the signed content, the signer
   * info's fields version, sid, digestAlgorithm, signedAttrs, signatureAlgorithm and signature, and the
   * ats-hash-index(-v2) value, all hashed with the given algorithm.
   *
   * @param atsHashIndex the DER encoding of the ats-hash-index value
   */
  public static byte[] calculateArchiveTimestampImprint(SignedDataStream signedData, SignerInfo signerInfo,
      AlgorithmID digestAlgorithm, byte[] atsHashIndex) throws NoSuchAlgorithmException, CMSParsingException {
    String name = digestAlgorithm.getImplementationName();
    MessageDigest digest = MessageDigest.getInstance(name);
    try {
      digest.update(new ASN1ObjectIdentifier(signedData.getEncapsulatedContentType().getID()).getEncoded());
      digest.update(MessageDigest.getInstance(name).digest(Util.readStream(signedData.getInputStream())));
      ASN1Sequence fields = ASN1Sequence.getInstance(signerInfo.toSignerInformation().toASN1Structure());
      for (ASN1Encodable field : fields) {
        if (!(field instanceof ASN1TaggedObject) || (((ASN1TaggedObject) field).getTagNo() != 1)) {
          digest.update(field.toASN1Primitive().getEncoded(ASN1Encoding.DER));
        }
      }
    } catch (IOException e) {
      throw new CMSParsingException(e.getMessage());
    }
    digest.update(atsHashIndex);
    return digest.digest();
  }
}
