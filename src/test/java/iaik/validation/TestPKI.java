package iaik.validation;

import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaRespID;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Shared test material, made with BouncyCastle: EC keys, certificates, CRLs,
 * OCSP responses and RFC 3161 time-stamp tokens, and the PKI configuration.
 */
public final class TestPKI {

	public static final long HOUR = 3600 * 1000L;

	public static final long DAY = 24 * HOUR;

	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	/** A key pair with the certificate issued for it. */
	public static final class Entity {
		public final KeyPair keys;
		public final X509Certificate cert;

		Entity(KeyPair keys, X509Certificate cert) {
			this.keys = keys;
			this.cert = cert;
		}
	}

	private TestPKI() {
	}

	public static Date ago(long millis) {
		return new Date(System.currentTimeMillis() - millis);
	}

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}

	public static ContentSigner signer(KeyPair keys) throws Exception {
		return new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate());
	}

	/** A self-signed root CA, valid from a year ago for ten years. */
	public static Entity rootCA(String cn) throws Exception {
		return issue(null, cn, ago(365 * DAY), new Date(System.currentTimeMillis() + 3650 * DAY), true, null);
	}

	/** An end entity certificate, valid from ten days ago for a year. */
	public static Entity endEntity(Entity issuer, String cn, KeyPurposeId purpose) throws Exception {
		return issue(issuer, cn, ago(10 * DAY), new Date(System.currentTimeMillis() + 365 * DAY), false, purpose);
	}

	/**
	 * Issues a certificate; a null issuer makes it self-signed. A purpose
	 * gives it that extended key usage, critical.
	 */
	public static Entity issue(Entity issuer, String cn, Date notBefore, Date notAfter, boolean ca,
			KeyPurposeId purpose) throws Exception {
		KeyPair keys = keyPair();
		X500Name subject = new X500Name("CN=" + cn + ",O=CPX Test,C=AT");
		X500Name issuerName = (issuer == null) ? subject
				: new JcaX509CertificateHolder(issuer.cert.toJDK()).getSubject();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
				BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, notAfter, subject, keys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (purpose != null) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		}
		X509CertificateHolder holder = builder.build(signer(issuer == null ? keys : issuer.keys));
		return new Entity(keys, new X509Certificate(holder.getEncoded()));
	}

	/**
	 * A CRL of the issuer, issued at the given time and next updated a week
	 * later, listing the given certificates as revoked at the given dates
	 * (certificate, date, certificate, date, ...).
	 */
	public static X509CRL crl(Entity issuer, Date thisUpdate, Object... revoked) throws Exception {
		X509v2CRLBuilder builder = new X509v2CRLBuilder(
				new JcaX509CertificateHolder(issuer.cert.toJDK()).getSubject(), thisUpdate);
		builder.setNextUpdate(new Date(thisUpdate.getTime() + 7 * DAY));
		for (int i = 0; i < revoked.length; i += 2) {
			builder.addCRLEntry(((X509Certificate) revoked[i]).getSerialNumber(), (Date) revoked[i + 1],
					CRLReason.keyCompromise);
		}
		return new X509CRL(builder.build(signer(issuer.keys)).getEncoded());
	}

	/**
	 * An OCSP response of the issuer for the certificate, produced an hour ago
	 * and next updated in a week: good, or revoked at the given date if it is not null.
	 */
	public static OCSPResponse ocsp(Entity issuer, X509Certificate cert, Date revokedAt) throws Exception {
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		CertificateID id = new CertificateID(digests.get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(issuer.cert.getEncoded()), cert.getSerialNumber());
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new JcaRespID(issuer.cert.toJDK()
				.getSubjectX500Principal()));
		CertificateStatus status = (revokedAt == null) ? CertificateStatus.GOOD
				: new RevokedStatus(revokedAt, CRLReason.keyCompromise);
		builder.addResponse(id, status, ago(HOUR), new Date(System.currentTimeMillis() + 7 * DAY));
		byte[] encoded = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				builder.build(signer(issuer.keys), null, ago(HOUR))).getEncoded();
		return new OCSPResponse(encoded);
	}

	/**
	 * An RFC 3161 time-stamp token (a CMS ContentInfo) of the TSA over the
	 * given data, digested with SHA-256, generated at the given time.
	 */
	public static byte[] timeStampToken(Entity tsa, byte[] data, Date genTime) throws Exception {
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withECDSA", tsa.keys.getPrivate(),
						tsa.cert.toJDK()),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		generator.addCertificates(new JcaCertStore(Arrays.asList(tsa.cert.toJDK())));
		byte[] imprint = MessageDigest.getInstance("SHA-256").digest(data);
		return generator.generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, imprint),
				BigInteger.valueOf(SERIAL.incrementAndGet()), genTime).getEncoded();
	}

	/**
	 * Configures the PKI store with the given certificates and CRLs and gives
	 * the profile trusting the given anchor.
	 */
	public static PKIProfile configurePKI(X509Certificate anchor, X509Certificate[] certificates, X509CRL... crls) {
		PKIFactory.getInstance().configure(Arrays.asList(certificates), Arrays.asList(crls));
		return new PKIProfile(anchor);
	}

	/** The XAdES namespace declarations (prefixes ds, xades, xadesv141) that xades() puts on QualifyingProperties. */
	public static final String XADES_NS = " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
			+ " xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" xmlns:xadesv141=\"http://uri.etsi.org/01903/v1.4.1#\"";

	/**
	 * An enveloping XAdES signature of the signer, made with the JDK's XMLSignatureFactory (ECDSA, SHA-256, C14N 1.0):
	 * a ds:Object "data-i" per text, referenced with Id "ref-data-i", and a ds:Object holding xades:QualifyingProperties
	 * whose xades:SignedProperties (Id "sp", referenced with the SignedProperties type) hold the given XML and whose
	 * xades:UnsignedSignatureProperties are empty. ds:KeyInfo/ds:X509Data holds the signer's certificate.
	 */
	public static Document xades(Entity signer, String signedProperties, String... data) throws Exception {
		Document doc = parse(("<xades:QualifyingProperties" + XADES_NS + " Target=\"#sig\"><xades:SignedProperties Id=\"sp\">"
				+ signedProperties + "</xades:SignedProperties><xades:UnsignedProperties><xades:UnsignedSignatureProperties/>"
				+ "</xades:UnsignedProperties></xades:QualifyingProperties>").getBytes("UTF-8"));
		Element qp = doc.getDocumentElement();
		doc.removeChild(qp);
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = factory.newDigestMethod(DigestMethod.SHA256, null);
		List<Reference> references = new ArrayList<Reference>();
		List<XMLObject> objects = new ArrayList<XMLObject>();
		for (int i = 0; i < data.length; i++) {
			references.add(factory.newReference("#data-" + i, sha256, null, null, "ref-data-" + i));
			objects.add(factory.newXMLObject(Collections.singletonList(new DOMStructure(doc.createTextNode(data[i]))),
					"data-" + i, "text/plain", null));
		}
		references.add(factory.newReference("#sp", sha256, null, "http://uri.etsi.org/01903#SignedProperties", null));
		objects.add(factory.newXMLObject(Collections.singletonList(new DOMStructure(qp)), null, null, null));
		KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
		DOMSignContext context = new DOMSignContext(signer.keys.getPrivate(), doc);
		context.setIdAttributeNS((Element) qp.getFirstChild(), null, "Id");
		factory.newXMLSignature(factory.newSignedInfo(factory.newCanonicalizationMethod(
				CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null), factory.newSignatureMethod(
				SignatureMethod.ECDSA_SHA256, null), references), keyInfos.newKeyInfo(Collections.singletonList(
				keyInfos.newX509Data(Collections.singletonList(signer.cert.toJDK())))), objects, "sig", null).sign(context);
		return doc;
	}

	/** Parses XML, namespace aware. */
	public static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The document written out and parsed again, as a validator gets it. */
	public static Document reparse(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return parse(out.toByteArray());
	}

	/** Appends the XML elements (prefixes as in XADES_NS) to the document's xades:UnsignedSignatureProperties. */
	public static void addUnsigned(Document doc, String xml) throws Exception {
		Node usp = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);
		for (Node n = parse(("<w" + XADES_NS + ">" + xml + "</w>").getBytes("UTF-8")).getDocumentElement()
				.getFirstChild(); n != null; n = n.getNextSibling()) {
			usp.appendChild(doc.importNode(n, true));
		}
	}

	/** The nodes, each canonicalized with C14N 1.0, concatenated. */
	public static byte[] c14n(Node... nodes) throws Exception {
		org.apache.xml.security.Init.init();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Node node : nodes) {
			Canonicalizer.getInstance(CanonicalizationMethod.INCLUSIVE).canonicalizeSubtree(node, out);
		}
		return out.toByteArray();
	}

	/** A XAdES digest element of the given name (e.g. CertDigest) with the SHA-256 digest of the data. */
	public static String digestXml(String name, byte[] data) throws Exception {
		return "<xades:" + name + "><ds:DigestMethod Algorithm=\"" + DigestMethod.SHA256 + "\"/><ds:DigestValue>"
				+ Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data))
				+ "</ds:DigestValue></xades:" + name + ">";
	}

	/** A token as timeStampToken() makes it, carrying the TSA's certificate (as a request with certReq gets it). */
	public static byte[] timeStampTokenWithCertificate(Entity tsa, byte[] data, Date genTime) throws Exception {
		return CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(timeStampToken(tsa, data, genTime)),
				new JcaCertStore(Arrays.asList(tsa.cert.toJDK())), null, null).getEncoded();
	}
}
