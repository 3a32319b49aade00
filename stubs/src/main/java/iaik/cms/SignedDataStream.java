// Stand-in for the maker's iaik.cms.SignedDataStream: a CMS SignedData that knows the content it signs, encapsulated
// or detached (hands on to BouncyCastle CMS).
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;

public class SignedDataStream {

  private final CMSSignedData signedData_;

  private final byte[] content_;

  private SignerInfo[] signerInfos_;

  /** Reads a ContentInfo holding a SignedData with encapsulated content. */
  public SignedDataStream(InputStream in) throws CMSParsingException, IOException {
    // Reads the whole stream at once and keeps the content, so getInputStream can be called at any
    // time and need not be read through before the signer checks. The IAIK class streams the
    // content instead, and a caller there must read it from getInputStream first.
    this(in.readAllBytes(), null);
  }

  /**
   * Parses a ContentInfo holding a SignedData (bytes after it, such as the zeros padding a PDF's /Contents, are
   * ignored); the detached content, if given, is what it signs.
   */
  public SignedDataStream(byte[] encoded, byte[] detachedContent) throws CMSParsingException {
    try (ASN1InputStream in = new ASN1InputStream(encoded)) {
      ContentInfo contentInfo = ContentInfo.getInstance(in.readObject());
      signedData_ = (detachedContent == null) ? new CMSSignedData(contentInfo)
          : new CMSSignedData(new CMSProcessableByteArray(detachedContent), contentInfo);
    } catch (CMSException | IOException | RuntimeException e) {
      throw new CMSParsingException("not a SignedData: " + e.getMessage());
    }
    content_ = (detachedContent != null) ? detachedContent
        : (signedData_.getSignedContent() == null) ? null : (byte[]) signedData_.getSignedContent().getContent();
  }

  /** The signed content. */
  public InputStream getInputStream() {
    return new ByteArrayInputStream(content_ == null ? new byte[0] : content_);
  }

  public int getVersion() {
    return signedData_.getVersion();
  }

  public ObjectID getEncapsulatedContentType() {
    return new ObjectID(signedData_.getSignedContentTypeOID());
  }

  public synchronized SignerInfo[] getSignerInfos() {
    if (signerInfos_ == null) {
      Collection<SignerInformation> signers = signedData_.getSignerInfos().getSigners();
      List<SignerInfo> infos = new ArrayList<SignerInfo>();
      for (SignerInformation signer : signers) {
        infos.add(new SignerInfo(signer, content_));
      }
      signerInfos_ = infos.toArray(new SignerInfo[infos.size()]);
    }
    return signerInfos_;
  }

  public X509Certificate[] getX509Certificates() {
    List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    for (X509CertificateHolder holder : signedData_.getCertificates().getMatches(null)) {
      certificates.add(toCertificate(holder));
    }
    return certificates.toArray(new X509Certificate[certificates.size()]);
  }

  public AttributeCertificate[] getAttributeCertificates() {
    List<AttributeCertificate> certificates = new ArrayList<AttributeCertificate>();
    for (X509AttributeCertificateHolder holder : signedData_.getAttributeCertificates().getMatches(null)) {
      try {
        certificates.add(new AttributeCertificate(holder.getEncoded()));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return certificates.toArray(new AttributeCertificate[certificates.size()]);
  }

  /** The certificate the signer identifier names, from the SignedData's certificates. */
  public X509Certificate getCertificate(SignerId signerIdentifier) throws iaik.cms.CMSException {
    Collection<X509CertificateHolder> matches = signedData_.getCertificates().getMatches(signerIdentifier);
    if (matches.isEmpty()) {
      throw new iaik.cms.CMSException("certificate of the signer not included");
    }
    return toCertificate(matches.iterator().next());
  }

  /** The CRLs and OCSP responses, or null if the SignedData has none. */
  public RevocationInfoChoices getRevocationInfoChoices() {
    boolean none = signedData_.getCRLs().getMatches(null).isEmpty()
        && signedData_.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null).isEmpty();
    return none ? null : new RevocationInfoChoices(signedData_);
  }

  private static X509Certificate toCertificate(X509CertificateHolder holder) {
    try {
      return new X509Certificate(holder.getEncoded());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
