/*
 * Runs PAdES level validation the way a caller does, on PDFs signed in memory through TestPKI. A
 * root, an intermediate CA, a signer, a TSA and two empty CRLs are built once per class. The
 * global PKI store is reconfigured before each test. Each check parses the PDF with
 * PdfSignatureInstance and hands the first approval signature, the DSS and the document time
 * stamps to PAdESLevel.getLevel for the requested level. Outcomes are judged by result codes and
 * by substrings of the property reports.
 */
package iaik.validation.ades.cpades;

import static iaik.validation.TestPKI.DAY;
import static iaik.validation.TestPKI.HOUR;
import static iaik.validation.TestPKI.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iaik.pdf.signature.PdfSignatureInstance;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.validation.TestPKI;
import iaik.validation.TestPKI.Entity;
import iaik.validation.ades.ValidationDataSignerCertInLTV;
import iaik.validation.ades.ValidationDataTimeStampsInLTV;
import iaik.validation.ades.ValidationOfSignersCertificate;
import iaik.validation.results.AdESLevelValidationResult;
import iaik.validation.results.AdESPropertyValidationResult;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SPUserNotice;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** PAdES levels run as a caller runs them, on PDFs signed here. */
public class PAdESLevelTest {

	/**
	 * SubFilter for every CAdES-based signature here; a signature made with adbe.pkcs7.detached is
	 * expected to leave the signature-dictionary property INCOMPLETE at B-B.
	 */
	private static final String CADES = "ETSI.CAdES.detached";

	/**
	 * Created once in createPKI and shared by all tests. The signer and the TSA are both issued by
	 * ca, and the TSA alone carries the critical time-stamping extended key usage.
	 */
	private static Entity root, ca, signer, tsa;

	/**
	 * Both are issued an hour ago, next updated in a week, and list no revoked certificate.
	 */
	private static X509CRL rootCRL, caCRL;

	/**
	 * Reset before each test by storeWithCRLs; settings() reads it at call time, so a test that
	 * reassigns it changes every later validation in that test.
	 */
	private PKIProfile profile;

	@BeforeClass
	public static void createPKI() throws Exception {
		root = TestPKI.rootCA("Root");
		// The CA runs from 300 days ago to 900 days ahead, inside the root's year-ago to ten-years
		// window, and covers the end entities' window of ten days ago to a year ahead.
		ca = TestPKI.issue(root, "CA", ago(300 * DAY), new Date(System.currentTimeMillis() + 900 * DAY), true, null);
		signer = TestPKI.endEntity(ca, "Signer", null);
		tsa = TestPKI.endEntity(ca, "TSA", KeyPurposeId.id_kp_timeStamping);
		rootCRL = TestPKI.crl(root, ago(HOUR));
		caCRL = TestPKI.crl(ca, ago(HOUR));
	}

	@Before
	public void storeWithCRLs() {
		// The store gets the CA certificate and both CRLs, while the root is only the profile's
		// anchor; because PKIFactory is global, this resets whatever an earlier test configured.
		profile = TestPKI.configurePKI(root.cert, new X509Certificate[] { ca.cert }, rootCRL, caCRL);
	}

	/**
	 * Each call signs a fresh blank PDF. No stamped data is passed, so with a TSA the
	 * signature-time-stamp covers the signature value; the parameter tsa shadows the static field.
	 */
	private static byte[] sign(boolean signingTime, Entity tsa, Attribute... signed) throws Exception {
		return TestPKI.signPDF(TestPKI.pdf(), CADES, signer, ca.cert, signingTime, tsa, null, signed);
	}

	/** A DSS with the chain, the CRLs (if wanted) and an OCSP response for the signer. */
	private static byte[] withDSS(byte[] pdf, boolean revocationData, Date signerRevokedAt) throws Exception {
		// The signer's certificate is left out because the CMS already carries it together with
		// the CA's.
		X509Certificate[] chain = { ca.cert, root.cert };
		// Without revocation data the DSS holds only the chain, which is how baselineLT makes B-LT
		// incomplete; a null revocation date gives a good OCSP status.
		return revocationData ? TestPKI.addDSS(pdf, chain, new X509CRL[] { rootCRL, caCRL },
				TestPKI.ocsp(ca, signer.cert, signerRevokedAt)) : TestPKI.addDSS(pdf, chain, new X509CRL[0]);
	}

	private ValidationSettings.Builder settings() {
		return new ValidationSettings.Builder(profile);
	}

	private AdESLevelValidationResult validate(byte[] pdf, String level) throws Exception {
		return validate(pdf, level, settings().build());
	}

	private static AdESLevelValidationResult validate(byte[] pdf, String level, ValidationSettings settings)
			throws Exception {
		// Only the first approval signature is checked; the level string (B-B, B-T, B-LT or B-LTA)
		// picks the level to validate.
		PdfSignatureInstance document = new PdfSignatureInstance(pdf);
		return PAdESLevel.getLevel(document.getApprovalSignatures().get(0), document.getDSS(),
				document.getDocumentTimestamps(), settings, level).validate();
	}

	/**
	 * The whole result report is the failure message, so a failing assertion shows every property.
	 */
	private static void assertResult(String code, AdESLevelValidationResult result) {
		assertEquals(result.toString(), code, result.getResultCode());
	}

	/**
	 * The text match is by substring, so the expected texts are fragments of the property reports.
	 */
	private static void assertProperty(AdESLevelValidationResult result, String name, String code, String text) {
		AdESPropertyValidationResult property = result.getPropertyResult(name);
		assertEquals(result.toString(), code, property.getResultCode());
		assertTrue(property.toString(), property.toString().contains(text));
	}

	@Test
	public void baselineB() throws Exception {
		AdESLevelValidationResult result = validate(sign(false, null), "B-B");
		assertResult("VALID", result);
		assertEquals("B-B", result.getValidForm());
		assertProperty(result, PAdESEntriesInSignatureDirectory.NAME, "VALID", "Entry with key M");
		assertProperty(result, CAdESMessageDigest.NAME, "VALID", "correct digest");
		assertProperty(result, CAdESProtectionOfSigningCertificate.NAME, "VALID", "Signer's Certificate is protected");
		assertEquals(Arrays.asList(signer.cert, ca.cert, root.cert), result.getAdESPKIResults()
				.getSignersCertificatePKIResult().getPkiResult().getValidationResult().getCertificateChain());
	}

	@Test
	public void baselineBFaults() throws Exception {
		byte[] tampered = sign(false, null);
		tampered[7] ^= 1; // the header's version digit, inside the byte range
		// The flipped byte lies inside the signed byte range, so the CMS message digest no longer
		// matches and the signature is not cryptographically valid.
		AdESLevelValidationResult result = validate(tampered, "B-B");
		assertFalse(result.isCryptographicallyValid());
		assertResult("INVALID", result);

		result = validate(sign(true, null), "B-B");
		assertResult("INCOMPLETE", result);
		assertProperty(result, CAdESSigningTime.NAME, "INCOMPLETE", "shall not be present");

		result = validate(TestPKI.signPDF(TestPKI.pdf(), "adbe.pkcs7.detached", signer, ca.cert, false, null, null),
				"B-B");
		assertResult("INCOMPLETE", result);
		assertProperty(result, PAdESEntriesInSignatureDirectory.NAME, "INCOMPLETE", "but set to adbe.pkcs7.detached");

		// The DSS's OCSP response has the signer revoked a day ago; B-B has no trusted time, so
		// the certificate is judged at the present and fails.
		result = validate(withDSS(sign(false, null), true, ago(DAY)), "B-B");
		assertResult("INVALID", result);
		assertProperty(result, ValidationOfSignersCertificate.NAME, "INVALID", "Could not verify");
	}

	@Test
	public void baselineT() throws Exception {
		AdESLevelValidationResult result = validate(sign(false, tsa), "B-T");
		assertResult("VALID", result);
		assertEquals("B-T", result.getValidForm());
		assertProperty(result, PAdESProvideTrustedTime.NAME, "VALID", "provided by signature-time-stamps");
		assertTrue(result.getAdESPKIResults().getTSTValidationResult(tsa.cert).isCertificateValid());

		result = validate(TestPKI.addDocumentTimeStamp(sign(false, null), tsa), "B-T");
		assertResult("VALID", result);
		assertProperty(result, PAdESProvideTrustedTime.NAME, "VALID", "provided by document-time-stamps");
	}

	@Test
	public void baselineTFaults() throws Exception {
		AdESLevelValidationResult result = validate(sign(false, null), "B-T");
		assertResult("INCOMPLETE", result);
		assertProperty(result, PAdESProvideTrustedTime.NAME, "INCOMPLETE", "No trusted time provided!");

		// The token's imprint covers the single byte 1 instead of the signature value, so the
		// imprint check fails.
		result = validate(TestPKI.signPDF(TestPKI.pdf(), CADES, signer, ca.cert, false, tsa, new byte[] { 1 }), "B-T");
		assertResult("INCOMPLETE", result);
		assertProperty(result, PAdESProvideTrustedTime.NAME, "INCOMPLETE", "TimeStamp 1 got wrong imprint!");

		// revoked an hour ago, after the signature-time-stamp of two hours ago: B-B fails, B-T is rescued
		result = validate(withDSS(sign(false, tsa), true, ago(HOUR)), "B-T");
		// The lower form result is still reachable through getFormResult while B-T is validated.
		assertResult("INVALID", result.getFormResult("B-B"));
		assertResult("VALID", result);
	}

	@Test
	public void baselineLT() throws Exception {
		byte[] pdf = withDSS(sign(false, tsa), true, null);
		// The store now holds neither the CA certificate nor any CRL, so the chain and the
		// revocation data must come from the DSS, which isSupplementalOnly confirms.
		profile = TestPKI.configurePKI(root.cert, new X509Certificate[0]); // the signature's own material only
		AdESLevelValidationResult result = validate(pdf, "B-LT");
		assertResult("VALID", result);
		assertEquals("B-LT", result.getValidForm());
		assertProperty(result, ValidationDataSignerCertInLTV.NAME, "VALID", "All validation material");
		assertProperty(result, ValidationDataTimeStampsInLTV.NAME, "VALID", "All the validation material");
		assertTrue(result.getAdESPKIResults().getSignersCertificatePKIResult().isSupplementalOnly());

		// The store again supplies the chain and CRLs, so B-T completes, while the DSS built next
		// lacks the revocation data that B-LT asks for.
		storeWithCRLs();
		result = validate(withDSS(sign(false, tsa), false, null), "B-LT");
		assertResult("INCOMPLETE", result);
		assertProperty(result, ValidationDataSignerCertInLTV.NAME, "INCOMPLETE", "Not all validation material");
		assertEquals("B-T", result.getCompleteForm());
	}

	@Test
	public void baselineLTA() throws Exception {
		byte[] lt = withDSS(sign(false, tsa), true, null);
		// The document time stamp is added after the DSS, so its byte range covers the DSS as
		// well.
		AdESLevelValidationResult result = validate(TestPKI.addDocumentTimeStamp(lt, tsa), "B-LTA");
		assertResult("VALID", result);
		assertEquals("B-LTA", result.getValidForm());
		assertProperty(result, PAdESDocumentTimeStamps.NAME, "VALID", "TimeStamp 1 got correct imprint");

		result = validate(lt, "B-LTA");
		assertResult("INCOMPLETE", result);
		assertEquals("B-LT", result.getCompleteForm());
		assertProperty(result, PAdESDocumentTimeStamps.NAME, "INCOMPLETE", "not present");

		// This TSA chains to a root that the profile does not trust, so the time stamp's
		// certificate cannot be validated.
		Entity untrusted = TestPKI.endEntity(TestPKI.rootCA("Other"), "TSA", KeyPurposeId.id_kp_timeStamping);
		result = validate(TestPKI.addDocumentTimeStamp(lt, untrusted), "B-LTA");
		assertProperty(result, PAdESDocumentTimeStamps.NAME, "INCOMPLETE", "certificate of TimeStamp 1 failed");
	}

	@Test
	public void optionalPropertiesAreReportedApart() throws Exception {
		// A user-notice qualifier whose text the later assertion expects to find in the policy
		// property's report.
		SigPolicyQualifierInfo notice = new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_unotice,
				new SPUserNotice(null, new DisplayText("Test policy")));
		Attribute policy = new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, new DERSet(
				new SignaturePolicyIdentifier(new SignaturePolicyId(new ASN1ObjectIdentifier("1.2.3.4"),
						new OtherHashAlgAndValue(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
								new DEROctetString(new byte[32])), new SigPolicyQualifiers(
								new SigPolicyQualifierInfo[] { notice })))));
		// Properties named here are reported apart under OPTIONAL PROPERTIES; absent ones come out
		// INCOMPLETE without stopping the overall result from being VALID.
		ValidationSettings settings = settings().setOptionalProperties(Arrays.asList(
				CAdESSignaturePolicyIdentifier.NAME, CAdESSigningTime.NAME, CAdESArchiveTimeStampV3.NAME,
				CAdESSignedDataAttributeCertificates.NAME)).build();
		AdESLevelValidationResult result = validate(sign(false, null, policy), "B-B", settings);
		assertResult("VALID", result);
		assertTrue(result.toString().contains("OPTIONAL PROPERTIES"));
		assertProperty(result, CAdESSignaturePolicyIdentifier.NAME, "VALID", "user notice: Test policy");
		assertProperty(result, CAdESArchiveTimeStampV3.NAME, "INCOMPLETE", "not present");
		assertProperty(result, CAdESSignedDataAttributeCertificates.NAME, "INCOMPLETE", "not present");

		// The archive-time-stamp-v3 is added to the CMS before it is embedded, so the signer info
		// holds both the signature-time-stamp and the archive time stamp.
		byte[] archived = TestPKI.addSignature(TestPKI.pdf(), "Sig", CADES, content -> TestPKI.archiveTimeStamp(
				TestPKI.cms(content, signer, ca.cert, false, tsa, null), content, tsa).getEncoded());
		result = validate(archived, "B-T", settings);
		assertResult("VALID", result);
		assertProperty(result, CAdESArchiveTimeStampV3.NAME, "VALID", "TimeStamp 1 is valid");

	}

	@Test
	public void settingsAreHonoured() throws Exception {
		// crypto check off: a tampered document still fails its message-digest
		byte[] tampered = sign(false, null);
		tampered[7] ^= 1;
		// With the crypto check off, the signature counts as cryptographically valid, yet the
		// message-digest property still reports the mismatch as INCOMPLETE.
		AdESLevelValidationResult result = validate(tampered, "B-B", settings().performCryptoCheck(false).build());
		assertTrue(result.isCryptographicallyValid());
		assertProperty(result, CAdESMessageDigest.NAME, "INCOMPLETE", "DOESN'T contain");

		// before the signer's certificate was valid
		result = validate(sign(false, null), "B-B", settings().validationDate(ago(20 * DAY)).build());
		assertProperty(result, ValidationOfSignersCertificate.NAME, "INVALID", "Could not verify");

		// no revocation data anywhere, but the signer's certificate is given as validated
		profile = TestPKI.configurePKI(root.cert, new X509Certificate[] { ca.cert });
		assertResult("INVALID", validate(sign(false, null), "B-B"));
		// The given result is handed back unchanged as the signer's PKI result, replacing the
		// certificate validation that failed above.
		PKIResult validated = new PKIResult(true, null);
		result = validate(sign(false, null), "B-B", settings().setAlreadyValidated(
				Collections.singletonMap(signer.cert, validated)).build());
		assertResult("VALID", result);
		assertEquals(validated, result.getAdESPKIResults().getSignersCertificatePKIResult().getPkiResult());
	}
}
