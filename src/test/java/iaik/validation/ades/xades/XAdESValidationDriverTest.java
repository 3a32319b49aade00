/*
 * Builds XAdES signatures over a shared test PKI as XML strings, adds unsigned properties,
 * reparses them, and runs the named validation units of XAdESValidationDriver on the result.
 * driver() first asserts the core XML signature and registers the signer's certificate and any
 * extra certificates as validation material. check() then runs one unit and matches the start and
 * content of its result text. The time-stamped fixtures must be built in order, because each time
 * stamp's input is computed from the elements already present when it is created.
 */
package iaik.validation.ades.xades;

import static iaik.validation.TestPKI.HOUR;
import static iaik.validation.TestPKI.addUnsigned;
import static iaik.validation.TestPKI.ago;
import static iaik.validation.TestPKI.c14n;
import static iaik.validation.TestPKI.digestXml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.pki.PKIProfile;
import iaik.validation.TestPKI;
import iaik.validation.TestPKI.Entity;
import iaik.validation.ades.ValidationOfSignersCertificate;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESValidationDriverTest {

	/**
	 * Namespace used by xades() to find v1.3.2 elements; xadesv141 elements are only written as
	 * text, never looked up by it.
	 */
	private static final String V132 = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Built once per class and shared by every test. tsa chains through ca, while tsa2 chains
	 * through tsaCA, whose certificate and CRL the time stamp tests put only inside the v1.4.1
	 * TimeStampValidationData.
	 */
	private static Entity root, ca, signer, tsa, tsaCA, tsa2, aa;

	/**
	 * One CRL per CA, each issued an hour ago.
	 */
	private static X509CRL rootCRL, caCRL, tsaCACRL;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createPKI() throws Exception {
		root = TestPKI.rootCA("Root");
		// Both intermediate CAs are valid from 300 days ago to 900 days ahead, so every
		// certificate below them is current at test time.
		ca = TestPKI.issue(root, "CA", ago(300 * TestPKI.DAY), new Date(System.currentTimeMillis() + 900 * TestPKI.DAY),
				true, null);
		tsaCA = TestPKI.issue(root, "TSA CA", ago(300 * TestPKI.DAY), new Date(System.currentTimeMillis() + 900
				* TestPKI.DAY), true, null);
		signer = TestPKI.endEntity(ca, "Signer", null);
		// Only the two time stamping authorities carry the time stamping extended key usage.
		tsa = TestPKI.endEntity(ca, "TSA", KeyPurposeId.id_kp_timeStamping);
		tsa2 = TestPKI.endEntity(tsaCA, "TSA 2", KeyPurposeId.id_kp_timeStamping);
		aa = TestPKI.endEntity(ca, "Attribute Authority", null);
		rootCRL = TestPKI.crl(root, ago(HOUR));
		caCRL = TestPKI.crl(ca, ago(HOUR));
		tsaCACRL = TestPKI.crl(tsaCA, ago(HOUR));
	}

	private static XAdESValidationDriver driver(Document doc, PKIProfile profile, X509Certificate... material)
			throws Exception {
		// The key selector always yields the signer's public key, so cryptographic verification
		// does not depend on the KeyInfo content.
		DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(signer.cert
				.getPublicKey()), doc.getDocumentElement());
		XAdESSignature signature = XAdESSignature.unmarshal(context);
		// Asserting core validity here makes a broken fixture fail before any XAdES unit runs, so
		// unit results reflect only the property under test.
		assertTrue(signature.validate(context));
		XAdESValidationDriver driver = new XAdESValidationDriver(signature, new ValidationSettings.Builder(profile)
				.build(), context, false);
		driver.setSignersCertificate(signer.cert);
		// Extra certificates, such as the CA's, become validation material that units may use
		// alongside what the document carries.
		driver.getValidationMaterial().registerCertificates(Arrays.asList(material));
		return driver;
	}

	private static String check(XAdESValidationDriver driver, String unit, String code, String text)
			throws Exception {
		// A unit's result text must begin with its name, a space and the code, for example "X
		// VALID". An empty text matches any result; the full text is returned for further
		// assertions.
		String result = driver.getValidationUnit(unit).validate().toString();
		assertTrue(result, result.startsWith(unit + " " + code) && result.contains(text));
		return result;
	}

	private static String cert(X509Certificate cert, String uri) throws Exception {
		// The URI attribute is written only when a URI is given; the digest covers the
		// certificate's DER encoding.
		return "<xades:Cert" + (uri == null ? "" : " URI=\"" + uri + "\"") + ">"
				+ digestXml("CertDigest", cert.getEncoded()) + "</xades:Cert>";
	}

	private static String signedProperties(String signingCertificate, X509Certificate cert, int formats)
			throws Exception {
		// The signingCertificate suffix picks the element: "" gives SigningCertificate and "V2"
		// gives SigningCertificateV2. The CertID digests the given certificate, so passing a
		// certificate other than the signer's yields a foreign reference.
		String result = "<xades:SignedSignatureProperties><xades:SigningCertificate" + signingCertificate + ">"
				+ cert(cert, null) + "</xades:SigningCertificate" + signingCertificate
				+ "></xades:SignedSignatureProperties><xades:SignedDataObjectProperties>";
		// One DataObjectFormat per data object index, for example formats = 1 gives one pointing
		// at #ref-data-0.
		for (int i = 0; i < formats; i++) {
			result += "<xades:DataObjectFormat ObjectReference=\"#ref-data-" + i
					+ "\"><xades:MimeType>text/plain</xades:MimeType></xades:DataObjectFormat>";
		}
		return result + "</xades:SignedDataObjectProperties>";
	}

	/**
	 * A values property: certificates, CRLs (in CRLValues) and OCSP responses (in OCSPValues); a String gives the
	 * next value's Id.
	 */
	private static String values(String name, Object... values) throws Exception {
		// Certificates come first, then one CRLValues and one OCSPValues wrapper, each written
		// only when it has content. For example, values("RevocationValues", caCRL, rootCRL) gives
		// two EncapsulatedCRLValue elements in a single CRLValues.
		String certs = "", crls = "", ocsps = "", id = "";
		for (Object value : values) {
			if (value instanceof String) {
				// continue skips the reset below, so the Id attaches to the next value only; OCSP
				// values never receive it.
				id = " Id=\"" + value + "\"";
				continue;
			} else if (value instanceof X509CRL) {
				crls += "<xades:EncapsulatedCRLValue" + id + ">" + base64(((X509CRL) value).getEncoded())
						+ "</xades:EncapsulatedCRLValue>";
			} else if (value instanceof OCSPResponse) {
				ocsps += "<xades:EncapsulatedOCSPValue>" + base64(((OCSPResponse) value).getEncoded())
						+ "</xades:EncapsulatedOCSPValue>";
			} else {
				// Any value that is not a String, CRL or OCSP response is cast to a certificate.
				certs += "<xades:EncapsulatedX509Certificate" + id + ">"
						+ base64(((X509Certificate) value).getEncoded()) + "</xades:EncapsulatedX509Certificate>";
			}
			// Clearing here limits an Id to a single value.
			id = "";
		}
		return "<xades:" + name + ">" + certs + (crls.isEmpty() ? "" : "<xades:CRLValues>" + crls + "</xades:CRLValues>")
				+ (ocsps.isEmpty() ? "" : "<xades:OCSPValues>" + ocsps + "</xades:OCSPValues>") + "</xades:" + name + ">";
	}

	private static String base64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	private static String timeStamp(String name, Entity tsa, byte[] data) throws Exception {
		// The token is generated over the given bytes with the current time as its generation
		// time.
		return "<" + name + "><xades:EncapsulatedTimeStamp>"
				+ Base64.getEncoder().encodeToString(TestPKI.timeStampToken(tsa, data, new Date()))
				+ "</xades:EncapsulatedTimeStamp></" + name.replaceAll(" .*", "") + ">";
	}

	private static Element ds(Document doc, String name) {
		// Returns the first matching element, or null when none exists, because NodeList.item
		// yields null past the end.
		return (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", name).item(0);
	}

	private static Element xades(Document doc, String name) {
		return (Element) doc.getElementsByTagNameNS(V132, name).item(0);
	}

	/** The input of an ArchiveTimeStamp appended now (XAdES 1.4.1 clause 8.2.1, 1.3.2 clause 7.7.1). */
	private static byte[] archiveInput(Document doc, boolean v141) throws Exception {
		// Only the first ds:Object is taken.
		Element data = ds(doc, "Object");
		List<Node> nodes = new ArrayList<Node>(Arrays.asList(data, xades(doc, "SignedProperties"),
				ds(doc, "SignedInfo"), ds(doc, "SignatureValue"), ds(doc, "KeyInfo")));
		// Unsigned signature properties are read as they stand now, so this must run after the
		// earlier properties are added and before the new time stamp is added.
		for (Node n = xades(doc, "UnsignedSignatureProperties").getFirstChild(); n != null; n = n.getNextSibling()) {
			// The v1.3.2 input leaves out TimeStampValidationData; the v1.4.1 input includes it.
			if (v141 || !n.getLocalName().equals("TimeStampValidationData")) {
				nodes.add(n);
			}
		}
		if (v141) {
			nodes.add(data); // every ds:Object but the QualifyingProperties'; v1.3.2: only unreferenced ones
		}
		return c14n(nodes.toArray(new Node[0]));
	}

	@Test
	public void referencesKeyInfoSigningCertificatesAndDataObjectFormat() throws Exception {
		// Runs once per SigningCertificate version, and the unit name checked below is chosen to
		// match.
		for (String version : new String[] { "", "V2" }) {
			// One data object and one DataObjectFormat, so the format unit finds every object
			// referenced.
			Document doc = TestPKI.reparse(TestPKI.xades(signer, signedProperties(version, signer.cert, 1), "hi"));
			XAdESValidationDriver driver = driver(doc, new PKIProfile(root.cert));
			check(driver, XAdESReference.NAME, "VALID", "Sufficient ds:References in signature");
			check(driver, XAdESKeyInfoX509Data.NAME, "VALID", "Signer's certificate is incorporated");
			check(driver, version.isEmpty() ? XAdESExtendedSigningCertificateV1.NAME
					: XAdESExtendedSigningCertificateV2.NAME, "VALID",
					"The first reference is the reference to the signer's certificate");
			check(driver, XAdESDataObjectFormat.NAME, "VALID", "All signed data objects are referenced");
		}
	}

	/** Faults: a CertID not of the signer's certificate, a data object without DataObjectFormat. */
	@Test
	public void foreignSigningCertificateAndTooFewDataObjectFormatsAreIncomplete() throws Exception {
		// Two data objects but only one DataObjectFormat, and the CertID digests the CA's
		// certificate instead of the signer's.
		Document doc = TestPKI.reparse(TestPKI.xades(signer, signedProperties("V2", ca.cert, 1), "hi", "there"));
		XAdESValidationDriver driver = driver(doc, new PKIProfile(root.cert));
		check(driver, XAdESExtendedSigningCertificateV2.NAME, "INCOMPLETE",
				"The first reference is NOT the reference to the signer's certificate");
		check(driver, XAdESDataObjectFormat.NAME, "INCOMPLETE", "Not enough DataObjectFormats");
	}

	/**
	 * A signature with a RefsOnlyTimeStamp (TSA validated on the signature's values), a v1.4.1 ArchiveTimeStamp
	 * whose TSA only its TimeStampValidationData lets validate, and a v1.3.2 ArchiveTimeStamp.
	 */
	private static Document timeStamped() throws Exception {
		Document doc = TestPKI.xades(signer, signedProperties("V2", signer.cert, 1), "hi");
		// The CRLRefs list only the CA's CRL, while the CertRefs name the CA and the root.
		addUnsigned(doc, "<xades:CompleteCertificateRefs><xades:CertRefs>" + cert(ca.cert, null) + cert(root.cert, null)
				+ "</xades:CertRefs></xades:CompleteCertificateRefs><xades:CompleteRevocationRefs><xades:CRLRefs>"
				+ "<xades:CRLRef>" + digestXml("DigestAlgAndValue", caCRL.getEncoded())
				+ "</xades:CRLRef></xades:CRLRefs></xades:CompleteRevocationRefs>");
		// The RefsOnlyTimeStamp covers the canonical form of both reference properties, so it is
		// computed only after they are added.
		byte[] refs = c14n(xades(doc, "CompleteCertificateRefs"), xades(doc, "CompleteRevocationRefs"));
		// The values carry the CA's certificate and both CRLs, which the refs-only time stamp's
		// TSA, issued by the CA, can be validated on.
		addUnsigned(doc, timeStamp("xades:RefsOnlyTimeStamp", tsa, refs) + values("CertificateValues", ca.cert)
				+ values("RevocationValues", caCRL, rootCRL));
		// The v1.4.1 input is computed before this time stamp and its validation data are added,
		// so it covers everything before them.
		addUnsigned(doc, timeStamp("xadesv141:ArchiveTimeStamp", tsa2, archiveInput(doc, true))
				+ "<xadesv141:TimeStampValidationData>" + values("CertificateValues", tsaCA.cert)
				+ values("RevocationValues", tsaCACRL) + "</xadesv141:TimeStampValidationData>");
		// The v1.3.2 archive time stamp also covers the v1.4.1 one, but not its
		// TimeStampValidationData.
		addUnsigned(doc, timeStamp("xades:ArchiveTimeStamp", tsa, archiveInput(doc, false)));
		return TestPKI.reparse(doc);
	}

	private static XAdESValidationDriver timeStampDriver(Document doc) throws Exception {
		// The profile has only the root as anchor; the CA's certificate and CRLs come in as
		// material. Nothing here carries tsaCA, so tsa2 can validate only through the document's
		// TimeStampValidationData.
		XAdESValidationDriver driver = driver(doc, TestPKI.configurePKI(root.cert, new X509Certificate[0]), ca.cert);
		driver.getValidationMaterial().registerCRLs(Arrays.asList(caCRL, rootCRL));
		return driver;
	}

	@Test
	public void refsOnlyAndArchiveTimeStampsOfBothVersionsAreValid() throws Exception {
		XAdESValidationDriver driver = timeStampDriver(timeStamped());
		// Expects both archive time stamps in one unit's result, numbered 1 and 2. The v1.3.2
		// stamp still has a correct imprint, yet is reported as not to be used.
		check(driver, XAdESRefsOnlyTimeStamp.NAME, "VALID", "TimeStamp 1 got correct imprint");
		String archive = check(driver, XAdESArchiveTimeStamp.NAME, "VALID", "TimeStamp 1 got correct imprint");
		assertTrue(archive, archive.contains("TimeStamp 2 got correct imprint")
				&& archive.contains("TimeStamp 2 ArchiveTimeStamp v1.3.2 shall not be used"));
		// tsa2's certificate is expected valid, which only the TimeStampValidationData material
		// can supply.
		assertTrue(driver.getPkiResults().getTSTValidationResult(tsa2.cert).isCertificateValid());
	}

	/** Fault: an element the time stamps cover is changed. */
	@Test
	public void tamperedTimeStampedElementInvalidatesTheTimeStamps() throws Exception {
		Document doc = timeStamped();
		Element refs = xades(doc, "CertRefs");
		// Removing the root's Cert changes bytes covered by the refs-only time stamp and by both
		// archive time stamps.
		refs.removeChild(refs.getLastChild());
		XAdESValidationDriver driver = timeStampDriver(doc);
		check(driver, XAdESRefsOnlyTimeStamp.NAME, "INCOMPLETE", "TimeStamp 1 is invalid --> INVALID");
		String archive = check(driver, XAdESArchiveTimeStamp.NAME, "INCOMPLETE", "TimeStamp 1 is invalid");
		assertTrue(archive, archive.contains("TimeStamp 2 is invalid"));
	}

	private File file(String name, byte[] content) throws Exception {
		// The TemporaryFolder rule deletes the file after each test.
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * A driver, with the signer's certificate validated, on a signature with the given CompleteCertificateRefs and
	 * AttributeCertificateRefs CertIDs, CompleteCertificateRefsV2, AttributeCertificateRefsV2, CertificateValues
	 * (the root's certificate with Id cert-root) and AttrAuthoritiesCertValues (the attribute authority's), and
	 * the signer's, the CA's and the attribute authority's certificates in the validation material.
	 */
	private static XAdESValidationDriver certificateRefs(String completeRefs, String attributeRefs) throws Exception {
		// Uses SigningCertificate version 1.
		Document doc = TestPKI.xades(signer, signedProperties("", signer.cert, 1), "hi");
		addUnsigned(doc, "<xades:CompleteCertificateRefs><xades:CertRefs>" + completeRefs
				+ "</xades:CertRefs></xades:CompleteCertificateRefs><xades:CompleteCertificateRefsV2><xades:CertRefs>"
				+ cert(ca.cert, null) + cert(root.cert, null) + "</xades:CertRefs></xades:CompleteCertificateRefsV2>"
				+ "<xades:AttributeCertificateRefs><xades:CertRefs>" + attributeRefs
				+ "</xades:CertRefs></xades:AttributeCertificateRefs><xades:AttributeCertificateRefsV2><xades:CertRefs>"
				+ cert(aa.cert, null) + "</xades:CertRefs></xades:AttributeCertificateRefsV2>"
				+ values("CertificateValues", "cert-root", root.cert) + values("AttrAuthoritiesCertValues", aa.cert));
		// Fails early unless the signer's certificate validates against a profile holding the CA's
		// certificate and both CRLs.
		XAdESValidationDriver driver = driver(TestPKI.reparse(doc), TestPKI.configurePKI(root.cert,
				new X509Certificate[] { ca.cert }, rootCRL, caCRL), signer.cert, ca.cert, aa.cert);
		check(driver, ValidationOfSignersCertificate.NAME, "VALID", "Signer's certificate is valid");
		return driver;
	}

	@Test
	public void completeAndAttributeCertificateRefsOfBothVersionsAreCompleteAndFetched() throws Exception {
		// A file URI makes the CA's certificate fetchable from disk, while "#cert-root" points at
		// the root's EncapsulatedX509Certificate inside the document.
		String uri = file("ca.cer", ca.cert.getEncoded()).toURI().toString();
		XAdESValidationDriver driver = certificateRefs(cert(ca.cert, uri) + cert(root.cert, "#cert-root"),
				cert(aa.cert, null));
		for (String unit : new String[] { XAdESCompleteCertificateRefsV1.NAME, XAdESCompleteCertificateRefsV2.NAME,
				XAdESAttributeCertificateRefsV1.NAME, XAdESAttributeCertificateRefsV2.NAME }) {
			check(driver, unit, "VALID", "All necessary references are incorporated into the signature");
		}
		// Expects one certificate fetched from the file and one from the document. The comparison
		// is made as a set, so order does not matter.
		Collection<X509Certificate> fetched = ((XAdESAbstractCertificateRefs) driver
				.getValidationUnit(XAdESCompleteCertificateRefsV1.NAME)).fetchCertificates();
		assertEquals(new HashSet<X509Certificate>(Arrays.asList(ca.cert, root.cert)), fetched);
	}

	/**
	 * Faults: CompleteCertificateRefs misses the CA's certificate, AttributeCertificateRefs the attribute
	 * authority's.
	 */
	@Test
	public void missingReferencesInCompleteAndAttributeCertificateRefsAreIncomplete() throws Exception {
		// CompleteCertificateRefs names only the root, and AttributeCertificateRefs names the CA
		// instead of the attribute authority.
		XAdESValidationDriver driver = certificateRefs(cert(root.cert, null), cert(ca.cert, null));
		for (String unit : new String[] { XAdESCompleteCertificateRefsV1.NAME, XAdESAttributeCertificateRefsV1.NAME }) {
			check(driver, unit, "INCOMPLETE", "NOT all necessary references are incorporated into the signature");
		}
	}

	/**
	 * Also a CRL fetched from the same document, and the fault of a fetched CRL whose digest doesn't match its
	 * CRLRef.
	 */
	@Test
	public void valuesAndAttributeRevocationRefsAreReadAndFetched() throws Exception {
		OCSPResponse ocsp = TestPKI.ocsp(ca, aa.cert, null);
		// The file holds the root's CRL, but its CRLRef below carries the CA CRL's digest.
		String otherURI = file("root.crl", rootCRL.getEncoded()).toURI().toString();
		String ocspURI = file("aa.ocsp", ocsp.getEncoded()).toURI().toString();
		String caCRLDigest = digestXml("DigestAlgAndValue", caCRL.getEncoded());
		Document doc = TestPKI.xades(signer, signedProperties("", signer.cert, 1), "hi");
		addUnsigned(doc, values("CertificateValues", ca.cert, root.cert) + values("AttrAuthoritiesCertValues", aa.cert)
				+ values("AttributeRevocationValues", "crl-ca", caCRL, ocsp)
				+ "<xades:AttributeRevocationRefs><xades:CRLRefs>"
				+ "<xades:CRLRef>" + caCRLDigest + "<xades:CRLIdentifier URI=\"#crl-ca\"/></xades:CRLRef>"
				+ "<xades:CRLRef>" + caCRLDigest + "<xades:CRLIdentifier URI=\"" + otherURI + "\"/></xades:CRLRef>"
				+ "</xades:CRLRefs><xades:OCSPRefs><xades:OCSPRef><xades:OCSPIdentifier URI=\"" + ocspURI + "\"/>"
				+ digestXml("DigestAlgAndValue", ocsp.getEncoded()) + "</xades:OCSPRef></xades:OCSPRefs>"
				+ "</xades:AttributeRevocationRefs>");
		XAdESValidationDriver driver = driver(TestPKI.reparse(doc), new PKIProfile(root.cert));

		// An empty text only requires the VALID code.
		check(driver, XAdESCertificateValues.NAME, "VALID", "");
		assertEquals(Arrays.asList(ca.cert, root.cert), ((XAdESCertificateValues) driver
				.getValidationUnit(XAdESCertificateValues.NAME)).getCertificates());
		check(driver, XAdESAttrAuthoritiesCertValues.NAME, "VALID", "");
		assertEquals(Arrays.asList(aa.cert), ((XAdESAttrAuthoritiesCertValues) driver
				.getValidationUnit(XAdESAttrAuthoritiesCertValues.NAME)).getAttrAuthoritiesCertificates());
		check(driver, XAdESAttributeRevocationValues.NAME, "VALID", "");
		XAdESAttributeRevocationValues values = (XAdESAttributeRevocationValues) driver
				.getValidationUnit(XAdESAttributeRevocationValues.NAME);
		assertEquals(Arrays.asList(caCRL), values.getAttributeCRLs());
		assertEquals(Arrays.asList(ocsp), values.getAttributeOCSPs());

		XAdESAttributeRevocationRefs refs = (XAdESAttributeRevocationRefs) driver
				.getValidationUnit(XAdESAttributeRevocationRefs.NAME);
		// Only the matching CRL is expected back; the mismatched one appears instead as a message
		// in the unit's result. Copying into an ArrayList lets the collections be compared with
		// list equality.
		assertEquals(Arrays.asList(caCRL), new ArrayList<Object>(refs.fetchCRLs()));
		assertEquals(Arrays.asList(ocsp), new ArrayList<Object>(refs.fetchOCSPs()));
		assertTrue(refs.getResult().toString(), refs.getResult().toString().contains(
				"Digest from the fetched CRL " + otherURI + " doesn't match"));
	}
}
