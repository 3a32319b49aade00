/*
 * Driver for one signer of a CMS SignedData, exposing both to the property classes. createUnit
 * builds a registered property through reflection. It passes this driver as the only constructor
 * argument, which is why each property's constructor takes a CAdESValidationDriver.
 */
package iaik.validation.ades.cpades;

import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.validation.ades.AdESValidationUnit;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.validation.utils.ValidationSettings;

import java.lang.reflect.Constructor;

class CAdESValidationDriver extends ValidationDriver {

  private SignedDataStream signedData_;

  private SignerInfo signerInfo_;

  public CAdESValidationDriver(final ValidationSettings settings,
                               final SignedDataStream signedData,
                               final SignerInfo signerInfo,
                               final boolean isArchiveSignature) {
    super(settings, isArchiveSignature);
    signedData_ = signedData;
    signerInfo_ = signerInfo;
  }

  public SignedDataStream getSignedData() {
    return signedData_;
  }

  public SignerInfo getSignerInfo() {
    return signerInfo_;
  }

  @Override
  protected AdESValidationUnit createUnit(final Constructor constructor)
      throws Exception {
    if (constructor == null) {
      throw new NullPointerException("constructor must not be null");
    }

    Class[] parameter = constructor.getParameterTypes();
    // Accepts only one-parameter constructors whose parameter type this driver can be assigned to,
    // such as CAdESValidationDriver or ValidationDriver. Any other shape raises
    // CPXLevelValidationException.
    if (parameter.length != 1 || !parameter[0].isAssignableFrom(getClass())) {
      throw new CPXLevelValidationException("Constructor not valid.");
    }

    // Failures inside the property's constructor propagate through the declared throws Exception.
    return (AdESValidationUnit) constructor.newInstance(new Object[] { this });
  }
}
