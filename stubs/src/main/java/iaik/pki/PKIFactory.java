// Stand-in for the maker's iaik.pki.PKIFactory: configured once by the caller with a store of certificates and
// CRLs, it gives PKI modules for a profile and a finder over the stored certificates.
package iaik.pki;

import iaik.pki.store.certstore.CertificateFinder;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PKIFactory {

  private static final PKIFactory INSTANCE = new PKIFactory();

  private List<X509Certificate> certificates_;

  private List<X509CRL> crls_;

  private PKIFactory() {
  }

  public static PKIFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Configures the store: the certificates and CRLs a module may use besides the material a caller supplies.
   * A later call replaces the store.
   */
  public synchronized void configure(Collection<X509Certificate> certificates, Collection<X509CRL> crls) {
    certificates_ = new ArrayList<X509Certificate>(certificates);
    crls_ = new ArrayList<X509CRL>(crls);
  }

  public synchronized boolean isAlreadyConfigured() {
    return certificates_ != null;
  }

  public synchronized PKIModule getPKIModule(PKIProfile profile) throws PKIException {
    if (!isAlreadyConfigured()) {
      throw new PKIException("PKIFactory not configured");
    }
    return new PKIModule(profile, certificates_, crls_);
  }

  public synchronized CertificateFinder getCertificateFinder() throws PKIException {
    if (!isAlreadyConfigured()) {
      throw new PKIException("PKIFactory not configured");
    }
    return new CertificateFinder(certificates_);
  }
}
