// Stand-in for the maker's iaik.pki.PKIModule: builds the path from a certificate to a trust anchor of the
// profile out of the given certificates (and the store, unless only the supplied material may be used) and
// validates it with the JDK's PKIX CertPathValidator at the given time, checking the revocation of every
// certificate below the anchor with the given OCSP responses and CRLs (and the store's CRLs). No network.
package iaik.pki;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateRevokedException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKIModule {

  /** Longest path searched. */
  private static final int MAX_PATH_LENGTH = 10;

  private final PKIProfile profile_;

  private final List<X509Certificate> storeCertificates_;

  private final List<X509CRL> storeCRLs_;

  PKIModule(PKIProfile profile, List<X509Certificate> storeCertificates, List<X509CRL> storeCRLs) {
    profile_ = profile;
    storeCertificates_ = storeCertificates;
    storeCRLs_ = storeCRLs;
  }

  /**
   * Validates the certificate at the given time.
   *
   * @param keyUsage the key usage the caller expects; the stand-in does not enforce it
   * @return the result; its ValidationResult is null if no path to a trust anchor was found
   */
  public PKIResult validateCertificate(Date time, X509Certificate certificate, X509Certificate[] certificates,
      X509CRL[] crls, OCSPResponse[] responses, boolean onlySuppliedMaterial, boolean[] keyUsage,
      TransactionIdImpl transactionId) throws PKIException {
    List<X509Certificate> candidates = new ArrayList<X509Certificate>(Arrays.asList(certificates));
    List<X509CRL> allCRLs = new ArrayList<X509CRL>(Arrays.asList(crls));
    if (!onlySuppliedMaterial) {
      candidates.addAll(storeCertificates_);
      allCRLs.addAll(storeCRLs_);
    }

    List<X509Certificate> chain = buildPath(certificate, candidates);
    if (chain == null) {
      return new PKIResult(false, null);
    }

    try {
      X509Certificate anchor = chain.get(chain.size() - 1);
      List<java.security.cert.X509Certificate> jdkPath = new ArrayList<java.security.cert.X509Certificate>();
      for (X509Certificate cert : chain.subList(0, chain.size() - 1)) {
        jdkPath.add(cert.toJDK());
      }
      PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(anchor.toJDK(), null)));
      params.setDate(time);
      List<java.security.cert.X509CRL> jdkCRLs = new ArrayList<java.security.cert.X509CRL>();
      for (X509CRL crl : allCRLs) {
        jdkCRLs.add(crl.toJDK());
      }
      params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(jdkCRLs)));
      CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(jdkPath);
      CertPathValidator validator = CertPathValidator.getInstance("PKIX");
      // the path itself first, then the revocation of its certificates
      params.setRevocationEnabled(false);
      try {
        validator.validate(path, params);
      } catch (CertPathValidatorException e) {
        return new PKIResult(false, new ValidationResultInvalid(chain, String.valueOf(e.getReason()), null));
      }
      PKIXRevocationChecker revocationChecker = (PKIXRevocationChecker) validator.getRevocationChecker();
      revocationChecker.setOcspResponses(matchResponses(chain, responses));
      params.addCertPathChecker(revocationChecker);
      try {
        validator.validate(path, params);
      } catch (CertPathValidatorException e) {
        return new PKIResult(false, new ValidationResultInvalid(chain, "REVOCATION", revocationStatus(e)));
      }
      return new PKIResult(true, new ValidationResult(chain));
    } catch (Exception e) {
      throw new PKIException("certificate validation failed: " + e.getMessage(), e);
    }
  }

  /** The revocation status the revocation checker's failure tells: revoked at a date, or not known. */
  private static RevocationStatus revocationStatus(Throwable failure) {
    for (Throwable t = failure; t != null; t = t.getCause()) {
      if (t instanceof CertificateRevokedException) {
        return new RevocationStatusRevoked(((CertificateRevokedException) t).getRevocationDate());
      }
    }
    return new RevocationStatus();
  }

  /**
   * Builds the path from the certificate to a trust anchor: each certificate's issuer is searched by name among
   * the candidates and must have signed it.
   *
   * @return the path, the certificate first and the anchor last, or null if there is none
   */
  private List<X509Certificate> buildPath(X509Certificate certificate, List<X509Certificate> candidates) {
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    X509Certificate current = certificate;
    chain.add(current);
    while (chain.size() <= MAX_PATH_LENGTH) {
      for (X509Certificate anchor : profile_.getTrustAnchors()) {
        if (issued(anchor, current)) {
          chain.add(anchor);
          return chain;
        }
      }
      X509Certificate issuer = null;
      for (X509Certificate candidate : candidates) {
        if (!chain.contains(candidate) && issued(candidate, current)) {
          issuer = candidate;
          break;
        }
      }
      if (issuer == null) {
        return null;
      }
      chain.add(issuer);
      current = issuer;
    }
    return null;
  }

  private static boolean issued(X509Certificate issuer, X509Certificate subject) {
    if (!issuer.getSubjectDN().equals(subject.getIssuerDN())) {
      return false;
    }
    try {
      subject.verify(issuer.getPublicKey());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Maps each certificate of the path (below the anchor) to the OCSP response that covers it. */
  private static Map<java.security.cert.X509Certificate, byte[]> matchResponses(List<X509Certificate> chain,
      OCSPResponse[] responses) throws Exception {
    Map<java.security.cert.X509Certificate, byte[]> map = new HashMap<java.security.cert.X509Certificate, byte[]>();
    DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
    for (int i = 0; i < chain.size() - 1; i++) {
      X509Certificate cert = chain.get(i);
      X509CertificateHolder issuer = new X509CertificateHolder(chain.get(i + 1).getEncoded());
      for (OCSPResponse response : responses) {
        for (SingleResp single : response.getBasicOCSPResponse().getResponses()) {
          if (single.getCertID().getSerialNumber().equals(cert.getSerialNumber())
              && single.getCertID().matchesIssuer(issuer, digests)) {
            map.put(cert.toJDK(), response.getEncoded());
          }
        }
      }
    }
    return map;
  }
}
