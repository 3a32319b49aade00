package iaik.validation;

import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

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
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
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
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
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

	/**
	 * The long literal keeps all derived durations in long. For example, 3650 * DAY =
	 * 315,360,000,000 ms, which would overflow an int.
	 */
	public static final long HOUR = 3600 * 1000L;

	public static final long DAY = 24 * HOUR;

	/**
	 * The counter is seeded from the clock so serials differ between runs. It is shared by
	 * certificates and time-stamp tokens, so each serial is unique within the JVM.
	 */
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

	/**
	 * All validity periods are relative to the current clock, so the material is valid whenever
	 * the tests run.
	 */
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
		// Not before is now minus 365 days and not after is now plus 3650 days, so it covers every
		// end entity issued below.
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
		// The issuer name is copied from the issuer certificate's subject so that it matches
		// exactly when the chain is built by name.
		X500Name issuerName = (issuer == null) ? subject
				: new JcaX509CertificateHolder(issuer.cert.toJDK()).getSubject();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
				BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, notAfter, subject, keys.getPublic());
		// Both extensions are critical. CAs get keyCertSign and cRLSign; end entities get
		// digitalSignature and nonRepudiation.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (purpose != null) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		}
		// A self-signed certificate is signed with its own key, any other with the issuer's key.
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
		// For example, thisUpdate a day ago gives nextUpdate six days from now.
		builder.setNextUpdate(new Date(thisUpdate.getTime() + 7 * DAY));
		// Arguments are read in certificate/date pairs. An empty list gives a CRL with no entries,
		// an odd count throws ArrayIndexOutOfBoundsException, and a wrong type throws
		// ClassCastException.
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
		// The CertID hashes the issuer's name and key with SHA-1.
		CertificateID id = new CertificateID(digests.get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(issuer.cert.getEncoded()), cert.getSerialNumber());
		// The responder is identified by the issuer's name, and the response is signed with the
		// issuer's own key.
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
	 * given data, digested with SHA-256, generated at the given time, with the
	 * TSA's certificate.
	 */
	public static byte[] timeStampToken(Entity tsa, byte[] data, Date genTime) throws Exception {
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withECDSA", tsa.keys.getPrivate(),
						tsa.cert.toJDK()),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		generator.addCertificates(new JcaCertStore(Arrays.asList(tsa.cert.toJDK())));
		// The imprint must be SHA-256 to match the TSPAlgorithms.SHA256 declared in the request.
		byte[] imprint = MessageDigest.getInstance("SHA-256").digest(data);
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		// Requesting certificates makes the generator embed the TSA certificate added above.
		request.setCertReq(true);
		return generator.generate(request.generate(TSPAlgorithms.SHA256, imprint),
				BigInteger.valueOf(SERIAL.incrementAndGet()), genTime).getEncoded();
	}

	/**
	 * Configures the PKI store with the given certificates and CRLs and gives
	 * the profile trusting the given anchor.
	 */
	public static PKIProfile configurePKI(X509Certificate anchor, X509Certificate[] certificates, X509CRL... crls) {
		// The configuration is process-wide, so it affects every later validation in the JVM.
		PKIFactory.getInstance().configure(Arrays.asList(certificates), Arrays.asList(crls));
		return new PKIProfile(anchor);
	}

	/** A blank one-page PDF. */
	public static byte[] pdf() throws Exception {
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			document.addPage(new PDPage());
			document.save(out);
			return out.toByteArray();
		}
	}

	/** What a signature's or time stamp's /Contents holds, made from the bytes it covers. */
	public interface Contents {
		byte[] over(byte[] signedBytes) throws Exception;
	}

	/**
	 * Adds a signature dictionary of the type (Sig or DocTimeStamp) with the
	 * SubFilter in an incremental update, its contents made over the byte range.
	 */
	public static byte[] addSignature(byte[] pdf, String type, String subFilter, Contents contents) throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDSignature signature = new PDSignature();
			signature.setType(COSName.getPDFName(type));
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(COSName.getPDFName(subFilter));
			signature.setSignDate(Calendar.getInstance());
			document.addSignature(signature);
			// The ExternalSigningSupport content is the byte-range bytes. The result of
			// contents.over is written into the /Contents placeholder, so it must fit the space
			// PDFBox reserves for it.
			ExternalSigningSupport external = document.saveIncrementalForExternalSigning(out);
			external.setSignature(contents.over(external.getContent().readAllBytes()));
			return out.toByteArray();
		}
	}

	/**
	 * A detached CMS of the signer over the content: SHA-256,
	 * signing-certificate-v2, the given signed attributes, signing-time only if
	 * asked, the signer's and the issuer's certificates; with a TSA, a
	 * signature-time-stamp of two hours ago over the signature value, or over
	 * the given data instead.
	 */
	public static CMSSignedData cms(byte[] content, Entity signer, X509Certificate issuer, final boolean signingTime,
			Entity tsa, byte[] stampedData, Attribute... signed) throws Exception {
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		// The ESSCertIDv2 is built without an algorithm, which means the default SHA-256. It must
		// therefore carry the SHA-256 digest of the signer's certificate.
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(
				new SigningCertificateV2(new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(
						signer.cert.getEncoded()))))));
		attributes.addAll(signed);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()).setSignedAttributeGenerator(
				new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)) {
					// The default generator adds signing-time itself, so it is removed from the
					// finished table unless it was asked for.
					public AttributeTable getAttributes(@SuppressWarnings("rawtypes") Map parameters) {
						AttributeTable table = super.getAttributes(parameters);
						return signingTime ? table : table.remove(CMSAttributes.signingTime);
					}
				}).build(signer(signer.keys), signer.cert.toJDK()));
		generator.addCertificates(new JcaCertStore(Arrays.asList(signer.cert.toJDK(), issuer.toJDK())));
		// false makes the CMS detached: the content is digested but not encapsulated.
		CMSSignedData cms = generator.generate(new CMSProcessableByteArray(content), false);
		if (tsa != null) {
			// Only the first signer is time-stamped.
			SignerInformation info = cms.getSignerInfos().iterator().next();
			// Any stamped data other than the signature value gives a token whose imprint does not
			// match that value.
			byte[] token = timeStampToken(tsa, stampedData != null ? stampedData : info.getSignature(),
					ago(2 * HOUR));
			// This replaces all unsigned attributes with the time stamp alone. SignerInformation
			// is immutable, so the CMS is rebuilt around the new signer.
			info = SignerInformation.replaceUnsignedAttributes(info, new AttributeTable(new Attribute(
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(token)))));
			cms = CMSSignedData.replaceSigners(cms, new SignerInformationStore(info));
		}
		return cms;
	}

	/** Signs the PDF with {@link #cms} over the byte range, under the SubFilter. */
	public static byte[] signPDF(byte[] pdf, String subFilter, Entity signer, X509Certificate issuer,
			boolean signingTime, Entity tsa, byte[] stampedData, Attribute... signed) throws Exception {
		// The content handed to the lambda is the byte-range bytes of the incremental update.
		return addSignature(pdf, "Sig", subFilter,
				content -> cms(content, signer, issuer, signingTime, tsa, stampedData, signed).getEncoded());
	}

	/**
	 * Adds an archive-time-stamp-v3 of the TSA to the signer of the CMS over the
	 * content, its imprint as ETSI EN 319 122-1 defines it, with the
	 * ats-hash-index-v2 (over the certificates and unsigned attributes) carried
	 * in the token.
	 */
	public static CMSSignedData archiveTimeStamp(CMSSignedData cms, byte[] content, Entity tsa) throws Exception {
		SignerInformation info = cms.getSignerInfos().iterator().next();
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		ASN1EncodableVector certificates = new ASN1EncodableVector(), unsigned = new ASN1EncodableVector();
		// getMatches(null) returns every certificate in the CMS.
		for (X509CertificateHolder certificate : cms.getCertificates().getMatches(null)) {
			certificates.add(new DEROctetString(sha256.digest(certificate.getEncoded())));
		}
		// A signer with no unsigned attributes is hashed as an empty table.
		AttributeTable unsignedAttributes = (info.getUnsignedAttributes() == null)
				? new AttributeTable(new ASN1EncodableVector()) : info.getUnsignedAttributes();
		for (ASN1Encodable attribute : unsignedAttributes.toASN1Structure().getAttributes()) {
			unsigned.add(new DEROctetString(sha256.digest(attribute.toASN1Primitive().getEncoded(ASN1Encoding.DER))));
		}
		// The hash index holds three sequences: certificate hashes, an empty sequence for
		// revocation data, and unsigned attribute hashes.
		DERSequence hashIndex = new DERSequence(new ASN1Encodable[] { new DERSequence(certificates),
				new DERSequence(), new DERSequence(unsigned) });
		ByteArrayOutputStream imprinted = new ByteArrayOutputStream();
		// The imprint concatenates, in order: the content type OID, the content digest, the
		// SignerInfo fields, and the hash index.
		imprinted.write(new ASN1ObjectIdentifier(cms.getSignedContentTypeOID()).getEncoded());
		imprinted.write(sha256.digest(content));
		for (ASN1Encodable field : ASN1Sequence.getInstance(info.toASN1Structure())) {
			// The field tagged [1] holds the unsigned attributes. It is left out because the new
			// time stamp is added there afterwards.
			if (!(field instanceof ASN1TaggedObject) || ((ASN1TaggedObject) field).getTagNo() != 1) {
				imprinted.write(field.toASN1Primitive().getEncoded(ASN1Encoding.DER));
			}
		}
		imprinted.write(hashIndex.getEncoded());
		CMSSignedData token = new CMSSignedData(timeStampToken(tsa, imprinted.toByteArray(), ago(HOUR)));
		// The hash index goes into the token's unsigned attributes, which leaves the token's
		// signature intact.
		token = CMSSignedData.replaceSigners(token, new SignerInformationStore(SignerInformation
				.replaceUnsignedAttributes(token.getSignerInfos().iterator().next(), new AttributeTable(new Attribute(
						new ASN1ObjectIdentifier("0.4.0.19122.1.4"), new DERSet(hashIndex))))));
		// AttributeTable.add keeps the existing unsigned attributes and appends the token. The
		// hashes above were taken before this step, so they cover only the earlier attributes.
		info = SignerInformation.replaceUnsignedAttributes(info, unsignedAttributes.add(new ASN1ObjectIdentifier(
				"0.4.0.1733.2.4"), ASN1Primitive.fromByteArray(token.getEncoded())));
		return CMSSignedData.replaceSigners(cms, new SignerInformationStore(info));
	}

	/** Adds a document time stamp of the TSA, generated an hour ago, in an incremental update. */
	public static byte[] addDocumentTimeStamp(byte[] pdf, Entity tsa) throws Exception {
		// Unlike a Sig, the token covers the byte range directly, with no CMS signer of its own.
		return addSignature(pdf, "DocTimeStamp", "ETSI.RFC3161", content -> timeStampToken(tsa, content, ago(HOUR)));
	}

	/** Adds a DSS dictionary with the certificates, CRLs and OCSP responses in an incremental update. */
	public static byte[] addDSS(byte[] pdf, X509Certificate[] certificates, X509CRL[] crls, OCSPResponse... responses)
			throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			COSDictionary dss = new COSDictionary();
			// entries and keys are parallel arrays: keys[i] gets the streams of entries[i].
			Object[][] entries = { certificates, crls, responses };
			String[] keys = { "Certs", "CRLs", "OCSPs" };
			for (int i = 0; i < keys.length; i++) {
				COSArray array = new COSArray();
				for (Object entry : entries[i]) {
					COSStream stream = document.getDocument().createCOSStream();
					try (OutputStream streamOut = stream.createOutputStream()) {
						streamOut.write(entry instanceof OCSPResponse ? ((OCSPResponse) entry).getEncoded()
								: entry instanceof X509CRL ? ((X509CRL) entry).getEncoded() : ((X509Certificate) entry).getEncoded());
					}
					// saveIncremental writes only objects flagged for update. Without these flags
					// the DSS, its arrays or its streams would be missing from the output.
					stream.setNeedToBeUpdated(true);
					array.add(stream);
				}
				array.setNeedToBeUpdated(true);
				dss.setItem(keys[i], array);
			}
			dss.setNeedToBeUpdated(true);
			document.getDocumentCatalog().getCOSObject().setItem("DSS", dss);
			// The catalog must be flagged too, or the new /DSS entry is not written.
			document.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
			document.saveIncremental(out);
			return out.toByteArray();
		}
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
		// Target "#sig" matches the signature Id given below. The markup has no whitespace, so
		// SignedProperties is the first child of QualifyingProperties.
		Document doc = parse(("<xades:QualifyingProperties" + XADES_NS + " Target=\"#sig\"><xades:SignedProperties Id=\"sp\">"
				+ signedProperties + "</xades:SignedProperties><xades:UnsignedProperties><xades:UnsignedSignatureProperties/>"
				+ "</xades:UnsignedProperties></xades:QualifyingProperties>").getBytes("UTF-8"));
		Element qp = doc.getDocumentElement();
		// The element is detached so it can be moved into a ds:Object. The empty document then
		// takes ds:Signature as its root element.
		doc.removeChild(qp);
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = factory.newDigestMethod(DigestMethod.SHA256, null);
		List<Reference> references = new ArrayList<Reference>();
		List<XMLObject> objects = new ArrayList<XMLObject>();
		for (int i = 0; i < data.length; i++) {
			// Each reference URI "#data-i" points at the ds:Object of the same index.
			references.add(factory.newReference("#data-" + i, sha256, null, null, "ref-data-" + i));
			objects.add(factory.newXMLObject(Collections.singletonList(new DOMStructure(doc.createTextNode(data[i]))),
					"data-" + i, "text/plain", null));
		}
		references.add(factory.newReference("#sp", sha256, null, "http://uri.etsi.org/01903#SignedProperties", null));
		objects.add(factory.newXMLObject(Collections.singletonList(new DOMStructure(qp)), null, null, null));
		KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
		DOMSignContext context = new DOMSignContext(signer.keys.getPrivate(), doc);
		// Registering Id as an ID attribute lets "#sp" resolve during signing. This relies on
		// SignedProperties being qp's first child.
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
		// DocumentBuilderFactory is not namespace aware by default.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The document written out and parsed again, as a validator gets it. */
	public static Document reparse(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reparsing drops the ID registrations made while signing, so a validator has to resolve
		// Ids on its own.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return parse(out.toByteArray());
	}

	/** Appends the XML elements (prefixes as in XADES_NS) to the document's xades:UnsignedSignatureProperties. */
	public static void addUnsigned(Document doc, String xml) throws Exception {
		// If the document has no UnsignedSignatureProperties, item(0) is null and the append
		// throws NullPointerException.
		Node usp = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);
		// The wrapper element carries the namespace declarations so the prefixes in the fragment
		// resolve. Every top-level node, including text, is copied over.
		for (Node n = parse(("<w" + XADES_NS + ">" + xml + "</w>").getBytes("UTF-8")).getDocumentElement()
				.getFirstChild(); n != null; n = n.getNextSibling()) {
			usp.appendChild(doc.importNode(n, true));
		}
	}

	/** The nodes, each canonicalized with C14N 1.0, concatenated. */
	public static byte[] c14n(Node... nodes) throws Exception {
		// After the first call, Init.init() returns at once.
		org.apache.xml.security.Init.init();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Node node : nodes) {
			// Each node is canonicalized on its own and the results are concatenated, so inherited
			// namespaces are rendered once per node.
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
}
