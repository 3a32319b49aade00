// Stand-in for the maker's iaik.pki.PKIResult: the outcome of a certificate validation.
package iaik.pki;

import iaik.pki.pathvalidation.ValidationResult;

public class PKIResult {

  private final boolean valid_;

  private final ValidationResult validationResult_;

  /**
   * @param valid whether the certificate is valid
   * @param validationResult the path validation's result, or null if no path to a trust anchor was found
   */
  public PKIResult(boolean valid, ValidationResult validationResult) {
    valid_ = valid;
    validationResult_ = validationResult;
  }

  public boolean isCertificateValid() {
    return valid_;
  }

  public ValidationResult getValidationResult() {
    return validationResult_;
  }
}
