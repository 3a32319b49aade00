package iaik.validation.ades.cpades;

import iaik.cms.CMSSignatureException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.AdESValidationMaterial;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * This class is the main server class, that performs the needed checks. It is 
 * a placeholder for different validation levels, for instance for B, T and LT.
 */
public abstract class PAdESLevel
extends CAdESLevel {
  
  /**
   * Save the signer's certificate as it is extracted from the signature.
   */
  private X509Certificate signersCertificate_;
  
  /**
   * Default constructor.
   * @param level The level to validate. Must not be <code>null</code>.
   * @param driver The validation driver. Must not be <code>null</code>.
   * @throws PdfSignatureException In case of problems.
   * @throws IOException In case of problems.
   * @throws CmsCadesException In case of problems. 
   */
  protected PAdESLevel(String level, PAdESValidationDriver driver)
  throws PdfSignatureException, IOException, CmsCadesException {
    super(level, driver);

  }
  
  /**
   * Performs the cryptographic validation, i.e. verifies the signature value.
   * @return <code>true</code> if validation succeeded, <code>false</code> otherwise.
   */
  protected boolean cryptoValidation() {
    // Any of the three signature exceptions is swallowed and gives false. signersCertificate_ is
    // assigned only when verification succeeds.
    boolean res = false;
    try {
      // The cast relies on the driver being a PAdESValidationDriver, as the constructor requires.
      signersCertificate_ = ((PAdESValidationDriver)validationDriver_).getPadesSignature().verifySignatureValue();
      res = true;
    } catch (CMSSignatureException e) {
      // nothing to do, return false
    } catch (PdfSignatureException e) {
      // nothing to do, return false
    } catch (CmsCadesException e) {
      // nothing to do, return false
    }
    return res;
  }
  
  /**
   * Registers validation material in the validation driver. Apart from that, the
   * signer's certificate is extracted here only.
   * @return The signer's certificate.
   */
  protected X509Certificate registerValidationMaterial() {
    // call super class
    signersCertificate_ = super.registerValidationMaterial();
    // The DSS dictionary is optional. When it is null, only the material registered by the super
    // class is used.
    PadesLTVParameters dssDictionary = ((PAdESValidationDriver)validationDriver_).getDSSDictionary();
    if (dssDictionary != null) {
      // register validation data from DSSDictionary
      CertificateValidationData globalValidationData = dssDictionary.getGlobalValidationData();
      AdESValidationMaterial validationMaterial = validationDriver_.getValidationMaterial();
      // Certificates, CRLs and OCSP responses from the DSS global validation data are added to the
      // shared validation material, so later certificate validation can use them.
      validationMaterial.registerCertificates(Arrays.asList(globalValidationData.getCertificates()));
      validationMaterial.registerCRLs(Arrays.asList(globalValidationData.getCrls()));
      validationMaterial.registerOCSPResponses(Arrays.asList(globalValidationData.getOcspResponses()));
    }
    // The returned certificate is the one extracted by the super class, not the one from
    // cryptoValidation.
    return signersCertificate_;
  }
  
  /**
   * Gets the validation 'engine' for a specific level.
   * @param signature The signature being object of the validation. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary from document, might be <code>null</code>.
   * @param documentTimeStamps A list of document time stamps, not used for level "B-B".
   * @param validationSettings The validation settings. Must not be <code>null</code>.
   * @param level The level to get the validation engine for, must be "B-B", "B-T", "B-LT" or "B-LTA".
   * @return The validation engine for the specified level.
   * @throws CPXLevelValidationException in case of problems during load of validation material.
   */
  public static PAdESLevel getLevel(
      ApprovalSignature signature,
      PadesLTVParameters dssDictionary,
      List<DocumentTimestamp> documentTimeStamps,
      ValidationSettings validationSettings,
      String level) throws CPXLevelValidationException {
    // Level names are matched exactly and case-sensitively. A null level throws on equals. Checked
    // exceptions from the constructors are wrapped in CPXLevelValidationException, keeping the
    // cause.
    try {
      if (level.equals("B-B")) {
        // Level "B-B" takes no document time stamps.
        return new PAdESBaseLineB(signature, dssDictionary, validationSettings);
      } else if (level.equals("B-T")) {
        return new PAdESBaseLineT(signature, dssDictionary, documentTimeStamps, validationSettings);
      } else if (level.equals("B-LT")) {
        return new PAdESBaseLineLT(signature, dssDictionary, documentTimeStamps, validationSettings);
      } else if (level.equals("B-LTA")) {
        return new PAdESBaseLineLTA(signature, dssDictionary, documentTimeStamps, validationSettings);
      }
    } catch (PdfSignatureException e) {
      e.printStackTrace();
      throw new CPXLevelValidationException(e, e.getMessage());
    } catch (IOException e) {
      throw new CPXLevelValidationException(e, e.getMessage());
    } catch (CmsCadesException e) {
      throw new CPXLevelValidationException(e, e.getMessage());
    }
    // Any unmatched level name reaches this line and gives an unchecked exception.
    throw new IllegalArgumentException("Not known level " + level);
  }

}
