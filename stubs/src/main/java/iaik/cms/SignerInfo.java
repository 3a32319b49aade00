// Stand-in for the maker's iaik.cms.SignerInfo: one signer of a SignedData, with its attributes, signature check and
// the digest of the signed content (hands on to BouncyCastle CMS).
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentVerifier;

public class SignerInfo {

  private final SignerInformation signer_;

  private final byte[] content_;

  SignerInfo(SignerInformation signer, byte[] content) {
    signer_ = signer;
    content_ = content;
  }

  /** The BouncyCastle signer behind this one. */
  public SignerInformation toSignerInformation() {
    return signer_;
  }

  public SignerId getSignerIdentifier() {
    return signer_.getSID();
  }

  public CMSVersion getCMSVersion() {
    return new CMSVersion(signer_.getVersion());
  }

  public byte[] getSignatureValue() {
    return signer_.getSignature();
  }

  /** The first signed attribute of the type, or null. */
  public Attribute getSignedAttribute(ObjectID type) {
    Attribute[] attributes = getSignedAttributes(type);
    return (attributes.length == 0) ? null : attributes[0];
  }

  public Attribute[] getSignedAttributes(ObjectID type) {
    return attributes(signer_.getSignedAttributes(), type);
  }

  /** The first unsigned attribute of the type, or null. */
  public Attribute getUnsignedAttribute(ObjectID type) {
    Attribute[] attributes = getUnsignedAttributes(type);
    return (attributes.length == 0) ? null : attributes[0];
  }

  public Attribute[] getUnsignedAttributes(ObjectID type) {
    return attributes(signer_.getUnsignedAttributes(), type);
  }

  private static Attribute[] attributes(AttributeTable table, ObjectID type) {
    ASN1EncodableVector found = (table == null) ? new ASN1EncodableVector()
        : table.getAll(new ASN1ObjectIdentifier(type.getID()));
    Attribute[] result = new Attribute[found.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new CMSAttribute(org.bouncycastle.asn1.cms.Attribute.getInstance(found.get(i)));
    }
    return result;
  }

  /** The value of the message-digest attribute. */
  public byte[] getSignedDigest() throws CMSException {
    Attribute digest = getSignedAttribute(new ObjectID(CMSAttributes.messageDigest.getId()));
    if (digest == null) {
      throw new CMSException("no message-digest attribute");
    }
    return ASN1OctetString.getInstance(digest.getValue()[0].toASN1Primitive()).getOctets();
  }

  /** The digest of the signed content under the signer's digest algorithm. */
  public byte[] getDigest() throws CMSException {
    if (content_ == null) {
      throw new CMSException("signed content not available");
    }
    try {
      String name = new AlgorithmID(signer_.getDigestAlgorithmID()).getImplementationName();
      return MessageDigest.getInstance(name).digest(content_);
    } catch (NoSuchAlgorithmException e) {
      throw new CMSException(e.getMessage());
    }
  }

  /** Verifies the signature value: over the signed attributes, or over the content if there are none. */
  public boolean verifySignature(PublicKey key) throws CMSSignatureException {
    try {
      SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().build(key);
      byte[] signedAttributes = signer_.getEncodedSignedAttributes();
      if (signedAttributes == null) {
        return signer_.verify(verifier);
      }
      ContentVerifier contentVerifier = verifier.getContentVerifier(signer_.toASN1Structure()
          .getDigestEncryptionAlgorithm(), signer_.getDigestAlgorithmID());
      contentVerifier.getOutputStream().write(signedAttributes);
      return contentVerifier.verify(signer_.getSignature());
    } catch (Exception e) {
      throw new CMSSignatureException("signature not verifiable: " + e.getMessage());
    }
  }

  /** The signing-certificate attribute, or null. */
  public SigningCertificate getSigningCertificateAttribute() throws CMSException {
    Attribute attribute = getSignedAttribute(new ObjectID(PKCSObjectIdentifiers.id_aa_signingCertificate.getId()));
    try {
      return (attribute == null) ? null : new SigningCertificate(
          org.bouncycastle.asn1.ess.SigningCertificate.getInstance(attribute.getValue()[0].toASN1Primitive()));
    } catch (RuntimeException e) {
      throw new CMSException("signing-certificate not parsable: " + e.getMessage());
    }
  }

  /** The signing-certificate-v2 attribute, or null. */
  public SigningCertificateV2 getSigningCertificateV2Attribute() throws CMSException {
    Attribute attribute = getSignedAttribute(new ObjectID(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId()));
    try {
      return (attribute == null) ? null : new SigningCertificateV2(
          org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(attribute.getValue()[0].toASN1Primitive()));
    } catch (RuntimeException e) {
      throw new CMSException("signing-certificate-v2 not parsable: " + e.getMessage());
    }
  }
}
