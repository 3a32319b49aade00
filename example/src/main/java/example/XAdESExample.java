/*
 * Validates an XML signature from the command line. It loads store certificates and CRLs into the
 * PKI factory, builds a profile on the trust anchor, then parses the XML and checks the first
 * ds:Signature cryptographically, using the key the nested key selector takes from ds:X509Data. A
 * XAdESValidationDriver hands out validation units by name. The key info unit gives the signer's
 * certificate. The certificates, attribute authority values and revocation values the signature
 * carries are registered as validation material before the loop validates and prints the remaining
 * units. Finally the driver's PKI results are printed.
 */
package example;

import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.validation.ades.AdESValidationUnit;
import iaik.validation.ades.ValidationOfSignersCertificate;
import iaik.validation.ades.xades.XAdESArchiveTimeStamp;
import iaik.validation.ades.xades.XAdESAttrAuthoritiesCertValues;
import iaik.validation.ades.xades.XAdESAttributeCertificateRefsV1;
import iaik.validation.ades.xades.XAdESAttributeCertificateRefsV2;
import iaik.validation.ades.xades.XAdESAttributeRevocationRefs;
import iaik.validation.ades.xades.XAdESAttributeRevocationValues;
import iaik.validation.ades.xades.XAdESCertificateValues;
import iaik.validation.ades.xades.XAdESCompleteCertificateRefsV1;
import iaik.validation.ades.xades.XAdESCompleteCertificateRefsV2;
import iaik.validation.ades.xades.XAdESDataObjectFormat;
import iaik.validation.ades.xades.XAdESExtendedSigningCertificateV1;
import iaik.validation.ades.xades.XAdESExtendedSigningCertificateV2;
import iaik.validation.ades.xades.XAdESKeyInfoX509Data;
import iaik.validation.ades.xades.XAdESReference;
import iaik.validation.ades.xades.XAdESRefsOnlyTimeStamp;
import iaik.validation.ades.xades.XAdESValidationDriver;
import iaik.validation.utils.AdESValidationMaterial;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Validates the XAdES signature of an XML file: cryptographically, then each XAdES property present and the
 * signer's certificate. Arguments: the XML file, the trust anchor's certificate file, then certificate and CRL
 * files (DER or PEM) for the PKI store.
 */
public class XAdESExample {

	public static void main(String[] args) throws Exception {
		// Without at least the XML file and the anchor there is nothing to validate; exit status 2
		// marks a usage error.
		if (args.length < 2) {
			System.err.println("usage: XAdESExample signed.xml anchor.crt [store certificate or CRL files...]");
			System.exit(2);
		}
		List<X509Certificate> storeCerts = new ArrayList<X509Certificate>();
		List<X509CRL> storeCRLs = new ArrayList<X509CRL>();
		// Store files start at index 2. Each is tried as a certificate first, and any file that
		// fails to parse as one is read as a CRL, so file names play no part. A file that is
		// neither makes the X509CRL constructor throw out of main.
		for (int i = 2; i < args.length; i++) {
			byte[] encoded = Files.readAllBytes(new File(args[i]).toPath());
			try {
				storeCerts.add(new X509Certificate(encoded));
			} catch (Exception notACertificate) {
				storeCRLs.add(new X509CRL(encoded));
			}
		}
		// The store is configured on the factory's shared instance before the profile and driver
		// are created.
		PKIFactory.getInstance().configure(storeCerts, storeCRLs);
		PKIProfile profile = new PKIProfile(new X509Certificate(Files.readAllBytes(new File(args[1]).toPath())));

		// the signature, validated cryptographically with the key of its X509Data certificate
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for getElementsByTagNameNS to find ds:Signature by its
		// namespace.
		factory.setNamespaceAware(true);
		// These three features keep the parser from reading external entities and external DTDs
		// while parsing the input.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new File(args[0]));
		// Only the first ds:Signature element in document order is taken.
		DOMValidateContext context = new DOMValidateContext(new X509DataKeySelector(), doc.getElementsByTagNameNS(
				XMLSignature.XMLNS, "Signature").item(0));
		XAdESSignature signature = XAdESSignature.unmarshal(context);
		// The result is printed, and the XAdES checks below run whether it is true or false.
		System.out.println("Cryptographically valid: " + signature.validate(context));

		// The driver is given the same validate context that was used for the cryptographic check.
		XAdESValidationDriver driver = new XAdESValidationDriver(signature, new ValidationSettings.Builder(profile)
				.build(), context, false);

		// the signer's certificate and the validation material the signature carries
		XAdESKeyInfoX509Data keyInfo = (XAdESKeyInfoX509Data) driver.getValidationUnit(XAdESKeyInfoX509Data.NAME);
		// The key info unit is loaded and validated first, so the signer's certificate it yields
		// is set on the driver before any unit below is validated.
		print(keyInfo);
		driver.setSignersCertificate(keyInfo.getSignersCertificate());
		// Every source below adds to this one material object: key info certificates and CRLs,
		// certificate values, attribute authority certificates and revocation values, and the
		// signature's own revocation values.
		AdESValidationMaterial material = driver.getValidationMaterial();
		material.registerCertificates(keyInfo.getX509Certificates());
		material.registerCRLs(keyInfo.getCRLs());
		// print returns the unit whether or not its property loaded, so the getter is called
		// either way.
		XAdESCertificateValues certValues = (XAdESCertificateValues) print(driver, XAdESCertificateValues.NAME);
		material.registerCertificates(certValues.getCertificates());
		XAdESAttrAuthoritiesCertValues aaValues = (XAdESAttrAuthoritiesCertValues) print(driver,
				XAdESAttrAuthoritiesCertValues.NAME);
		material.registerCertificates(aaValues.getAttrAuthoritiesCertificates());
		XAdESAttributeRevocationValues aaRevocation = (XAdESAttributeRevocationValues) print(driver,
				XAdESAttributeRevocationValues.NAME);
		material.registerCRLs(aaRevocation.getAttributeCRLs());
		material.registerOCSPResponses(aaRevocation.getAttributeOCSPs());
		// RevocationValues is read straight from the signature. A missing unsigned properties or
		// unsigned signature properties element leaves values null and skips this registration.
		UnsignedProperties unsigned = signature.getQualifyingProperties().getUnsignedProperties();
		RevocationValues values = (unsigned == null || unsigned.getUnsignedSignatureProperties() == null) ? null
				: unsigned.getUnsignedSignatureProperties().getRevocationValues();
		if (values != null) {
			List<X509CRL> crls = new ArrayList<X509CRL>();
			// The lists are raw, so each entry is cast to its encapsulated type and unwrapped.
			for (Object crl : values.getCRLValues()) {
				crls.add(((EncapsulatedCRLValue) crl).getCRL());
			}
			List<OCSPResponse> ocsps = new ArrayList<OCSPResponse>();
			for (Object ocsp : values.getOCSPValues()) {
				// The encoded OCSP bytes are parsed here; a response that fails to parse throws
				// out of main.
				ocsps.add(new OCSPResponse(((EncapsulatedOCSPValue) ocsp).getOCSPResponse()));
			}
			material.registerCRLs(crls);
			material.registerOCSPResponses(ocsps);
		}

		// each XAdES unit whose property is present, and the signer's certificate
		for (String unit : new String[] { XAdESReference.NAME, XAdESExtendedSigningCertificateV1.NAME,
				XAdESExtendedSigningCertificateV2.NAME, XAdESDataObjectFormat.NAME, ValidationOfSignersCertificate.NAME,
				XAdESCompleteCertificateRefsV1.NAME, XAdESCompleteCertificateRefsV2.NAME,
				XAdESAttributeCertificateRefsV1.NAME, XAdESAttributeCertificateRefsV2.NAME,
				XAdESAttributeRevocationRefs.NAME, XAdESRefsOnlyTimeStamp.NAME, XAdESArchiveTimeStamp.NAME }) {
			print(driver, unit);
		}
		// These are the PKI results the driver gathered while the units were validated.
		System.out.println(driver.getPkiResults());
	}

	/** Validates and prints the unit if its property is present; gives the unit. */
	private static AdESValidationUnit print(XAdESValidationDriver driver, String name) throws Exception {
		return print(driver.getValidationUnit(name));
	}

	/**
	 * A false load means the property is absent, so the unit is neither validated nor printed, yet
	 * it is still returned for its getters.
	 */
	private static AdESValidationUnit print(AdESValidationUnit unit) throws Exception {
		if (unit.load()) {
			System.out.println(unit.validate());
		}
		return unit;
	}

	/** Selects the public key of the first certificate in ds:KeyInfo/ds:X509Data. */
	private static final class X509DataKeySelector extends KeySelector {
		/**
		 * Walks each KeyInfo item and, inside X509Data entries only, each entry, returning the
		 * public key of the first X509Certificate found; purpose, algorithm and context play no
		 * part in the choice.
		 */
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
				XMLCryptoContext context) throws KeySelectorException {
			// A null KeyInfo, and any content that is not X509Data, become empty lists, so the
			// loops simply fall through.
			for (Object data : (keyInfo == null) ? new ArrayList<Object>() : keyInfo.getContent()) {
				for (Object item : (data instanceof X509Data) ? ((X509Data) data).getContent() : new ArrayList<Object>()) {
					if (item instanceof java.security.cert.X509Certificate) {
						final Key key = ((java.security.cert.X509Certificate) item).getPublicKey();
						return new KeySelectorResult() {
							public Key getKey() {
								return key;
							}
						};
					}
				}
			}
			// Reached when KeyInfo is absent or none of its X509Data entries holds a certificate.
			throw new KeySelectorException("no certificate in ds:KeyInfo/ds:X509Data");
		}
	}
}
