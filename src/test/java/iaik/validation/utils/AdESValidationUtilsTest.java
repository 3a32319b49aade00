/*
 * Tests AdESValidationUtils against a small PKI built once: root, issuing CA, signer and a time
 * stamping authority. It covers certificate validation on signature-supplied material before all
 * material, reuse of results held in a PKIResultsContainer, rejection of time stamps after expiry
 * or revocation, and a trusted earlier time stamp overriding a revocation failure.
 */
package iaik.validation.utils;

import static iaik.validation.TestPKI.DAY;
import static iaik.validation.TestPKI.HOUR;
import static iaik.validation.TestPKI.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import iaik.pki.PKIProfile;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.validation.TestPKI;
import iaik.validation.TestPKI.Entity;
import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.results.AdESLevelValidationResult;
import iaik.validation.results.AdESPropertyValidationResult;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdESValidationUtilsTest {

	private static Entity root, ca, signer, tsa;

	@BeforeClass
	public static void createPKI() throws Exception {
		root = TestPKI.rootCA("Root");
		ca = TestPKI.issue(root, "Issuing CA", ago(300 * DAY), new Date(System.currentTimeMillis() + 900 * DAY), true,
				null);
		signer = TestPKI.endEntity(ca, "Signer", null);
		tsa = TestPKI.endEntity(ca, "TSA", KeyPurposeId.id_kp_timeStamping);
	}

	private static ValidationSettings settings(PKIProfile profile) {
		return new ValidationSettings.Builder(profile).build();
	}

	/**
	 * Builds a fresh validation material from the given certificates and CRLs.
	 */
	private static AdESValidationMaterial material(X509Certificate[] certs, X509CRL... crls) {
		AdESValidationMaterial material = new AdESValidationMaterial();
		material.registerCertificates(Arrays.asList(certs));
		material.registerCRLs(Arrays.asList(crls));
		return material;
	}

	@Test
	public void certificateIsValidatedOnSuppliedMaterialFirstThenOnAll() throws Exception {
		X509CRL rootCRL = TestPKI.crl(root, ago(HOUR));
		X509CRL caCRL = TestPKI.crl(ca, ago(HOUR));
		X509Certificate[] chain = { ca.cert, root.cert };

		// the signature supplies everything: valid on supplied material only
		PKIProfile profile = TestPKI.configurePKI(root.cert, new X509Certificate[0]);
		PKIResultsContainer container = new PKIResultsContainer();
		LevelPKIResultWrapper supplied = AdESValidationUtils.validateCertificate(signer.cert,
				material(chain, rootCRL, caCRL), container, settings(profile), true);
		assertTrue(supplied.isCertificateValid());
		assertTrue(supplied.isSupplementalOnly());
		assertEquals(Arrays.asList(signer.cert, ca.cert, root.cert),
				supplied.getPkiResult().getValidationResult().getCertificateChain());

		// the CA's CRL only in the store: supplied material fails, all of it succeeds
		profile = TestPKI.configurePKI(root.cert, new X509Certificate[0], caCRL);
		LevelPKIResultWrapper all = AdESValidationUtils.validateCertificate(signer.cert, material(chain, rootCRL),
				container, settings(profile), true);
		assertTrue(all.isCertificateValid());
		assertFalse(all.isSupplementalOnly());

		// without revocation material anywhere the certificate is not valid
		profile = TestPKI.configurePKI(root.cert, new X509Certificate[0]);
		LevelPKIResultWrapper none = AdESValidationUtils.validateCertificate(signer.cert, material(chain, rootCRL),
				container, settings(profile), false);
		assertFalse(none.isCertificateValid());
		assertEquals("REVOCATION",
				((ValidationResultInvalid) none.getPkiResult().getValidationResult()).getFailedReason());

		// no path to the anchor at all
		LevelPKIResultWrapper noPath = AdESValidationUtils.validateCertificate(signer.cert,
				material(new X509Certificate[] { root.cert }, rootCRL, caCRL), container, settings(profile), false);
		assertFalse(noPath.isCertificateValid());
		assertNull(noPath.getPkiResult().getValidationResult());
		assertEquals("Not possible to build chain", noPath.toString());
	}

	@Test
	public void cachedResultsAreReusedOnlyWhereTheyServe() throws Exception {
		X509CRL rootCRL = TestPKI.crl(root, ago(HOUR));
		X509CRL caCRL = TestPKI.crl(ca, ago(HOUR));
		PKIProfile profile = TestPKI.configurePKI(root.cert, new X509Certificate[] { ca.cert }, rootCRL, caCRL);
		AdESValidationMaterial material = material(new X509Certificate[] { ca.cert, root.cert }, rootCRL, caCRL);

		// a result validated during this level validation is reused as it is
		PKIResultsContainer container = new PKIResultsContainer();
		LevelPKIResultWrapper first = AdESValidationUtils.validateCertificate(signer.cert, material, container,
				settings(profile), false);
		// Stored as the signer's result, the same instance is returned even when supplied material
		// is requested.
		container.setSignersCertResult(first);
		assertSame(first, AdESValidationUtils.validateCertificate(signer.cert, material, container,
				settings(profile), true));

		// an already validated result given in the settings serves a plain validation,
		// but supplied material is tried again
		PKIResultsContainer settingsContainer = new PKIResultsContainer();
		LevelPKIResultWrapper given = new LevelPKIResultWrapper(first.getPkiResult(), signer.cert, false, false);
		settingsContainer.setSignersCertResult(given);
		// A result present in the container serves a plain validation unchanged.
		assertSame(given, AdESValidationUtils.validateCertificate(signer.cert, material, settingsContainer,
				settings(profile), false));
		// With supplied material requested, validation runs again and succeeds on the supplied
		// material alone.
		LevelPKIResultWrapper again = AdESValidationUtils.validateCertificate(signer.cert, material,
				settingsContainer, settings(profile), true);
		assertTrue(again.isSupplementalOnly());

		// and if the supplied material fails, the given result is kept
		AdESValidationMaterial rootOnly = material(new X509Certificate[] { root.cert }, rootCRL);
		// The root-only material cannot build a chain, so the result already held is returned.
		assertSame(given, AdESValidationUtils.validateCertificate(signer.cert, rootOnly, settingsContainer,
				settings(profile), true));
	}

	@Test
	public void timeStampAfterExpiryOrRevocationOfSignersCertificateIsRejected() throws Exception {
		PKIResultsContainer container = new PKIResultsContainer();
		AdESPropertyValidationResult result = new AdESPropertyValidationResult("signature-time-stamp");
		// One day after the signer's certificate expires.
		Date afterExpiry = new Date(signer.cert.getNotAfter().getTime() + DAY);
		// The index 1 appears in the message as "TimeStamp 1".
		assertFalse(AdESValidationUtils.verifySignatureTimeStampGenTime(afterExpiry, signer.cert, container, result,
				1));
		assertTrue(result.toString().contains("TimeStamp 1 generation time"));
		assertTrue(result.toString().contains("after expiration date"));
		assertTrue(AdESValidationUtils.verifySignatureTimeStampGenTime(ago(HOUR), signer.cert, container, result, 2));

		// revoked two days ago: a time stamp of yesterday comes too late, one of three days ago does not
		container.setSignersCertResult(revokedSignerResult(ago(2 * DAY)));
		AdESPropertyValidationResult revoked = new AdESPropertyValidationResult("signature-time-stamp");
		assertFalse(AdESValidationUtils.verifySignatureTimeStampGenTime(ago(DAY), signer.cert, container, revoked,
				1));
		assertTrue(revoked.toString().contains("TimeStamp 1 generation time"));
		assertTrue(revoked.toString().contains("after revocation date"));
		assertTrue(AdESValidationUtils.verifySignatureTimeStampGenTime(ago(3 * DAY), signer.cert, container,
				revoked, 1));
	}

	private LevelPKIResultWrapper revokedSignerResult(Date revokedAt) throws Exception {
		X509CRL rootCRL = TestPKI.crl(root, ago(HOUR));
		PKIProfile profile = TestPKI.configurePKI(root.cert, new X509Certificate[0]);
		AdESValidationMaterial material = material(new X509Certificate[] { ca.cert, root.cert }, rootCRL);
		// The CA's OCSP response reports the signer revoked at the given time.
		material.registerOCSPResponses(Collections.singletonList(TestPKI.ocsp(ca, signer.cert, revokedAt)));
		LevelPKIResultWrapper result = AdESValidationUtils.validateCertificate(signer.cert, material,
				new PKIResultsContainer(), settings(profile), false);
		ValidationResultInvalid invalid = (ValidationResultInvalid) result.getPkiResult().getValidationResult();
		assertEquals("REVOCATION", invalid.getFailedReason());
		// Compared in whole seconds, because the revocation time read back may drop milliseconds.
		assertEquals(revokedAt.getTime() / 1000, ((RevocationStatusRevoked) invalid.getCertificateStatus())
				.getRevocationDate().getTime() / 1000);
		return result;
	}

	@Test
	public void trustedTimeStampBeforeRevocationRescuesTheLevel() throws Exception {
		PKIResultsContainer container = new PKIResultsContainer();
		container.setSignersCertResult(revokedSignerResult(ago(2 * DAY)));
		X509CRL rootCRL = TestPKI.crl(root, ago(HOUR));
		X509CRL caCRL = TestPKI.crl(ca, ago(HOUR));
		PKIProfile profile = TestPKI.configurePKI(root.cert, new X509Certificate[] { ca.cert }, rootCRL, caCRL);
		// The TSA's certificate is validated on the profile alone, with empty material, and stored
		// under the TSA so time stamps it signed can be trusted.
		container.putTimeStampCertResult(tsa.cert, AdESValidationUtils.validateCertificate(tsa.cert,
				new AdESValidationMaterial(), container, settings(profile), false));

		AdESLevelValidationResult late = invalidLevel(container);
		// A single time stamp from one day ago is later than the revocation two days ago, so the
		// level stays INVALID.
		AdESValidationUtils.timeStampRevocationCheck(late, container, Collections.singletonList(timeStamp(ago(DAY))));
		assertEquals("INVALID", late.getResultCode());

		AdESLevelValidationResult rescued = invalidLevel(container);
		// Adding a time stamp from three days ago, before the revocation, turns the level VALID.
		AdESValidationUtils.timeStampRevocationCheck(rescued, container,
				Arrays.asList(timeStamp(ago(DAY)), timeStamp(ago(3 * DAY))));
		assertEquals("VALID", rescued.getResultCode());
	}

	/**
	 * A cryptographically valid level whose one mandatory property is INVALID, so it starts
	 * INVALID.
	 */
	private static AdESLevelValidationResult invalidLevel(PKIResultsContainer container) {
		AdESLevelValidationResult level = new AdESLevelValidationResult("B-T", container);
		level.setCrypoValidationResult(true);
		AdESPropertyValidationResult property = new AdESPropertyValidationResult("signer");
		property.addSubResult("Could not verify signer's certificate", "INVALID");
		level.addPropertyResult(property);
		return level;
	}

	private static AdESTimeStamp timeStamp(final Date genTime) {
		// A stub time stamp with a given generation time, always signed by the shared TSA;
		// getTimeStamp returns the stub itself.
		return new AdESTimeStamp() {
			public Date getGenTime() {
				return genTime;
			}

			public X509Certificate getSigningCertificate() {
				return tsa.cert;
			}

			public Object getTimeStamp() {
				return this;
			}
		};
	}
}
