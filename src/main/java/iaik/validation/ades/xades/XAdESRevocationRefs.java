/*
 * Base for properties that point to revocation data by reference: subclasses supply the CRL and
 * OCSP references, and this class fetches the items they point to. Each fetch method loads the
 * property, dereferences each identifier's URI through the driver, and parses the bytes. It keeps
 * an item only when its digest matches the reference. The property itself is not validated, so its
 * result only collects digest mismatch messages produced while fetching.
 */
package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;

public abstract class XAdESRevocationRefs extends XAdESProperty {
	
	private XAdESValidationDriver validationDriver_;
	
	/**
	 * Read by the fetch methods only after load() returns true, so a subclass's loading step has
	 * to set both lists.
	 */
	protected List crlRefs_;
	protected List ocspRefs_;
	

	protected XAdESRevocationRefs(String name, XAdESValidationDriver validationDriver) {
		super(name, validationDriver.getXadesSignature());
		validationDriver_ = validationDriver;
	}

	// this property is not to be validated
	@Override
	protected void internValidate() throws CPXLevelValidationException {
		//do nothing
	}

	/**
	 * Returns a HashSet of the CRLs whose digests match their references. If loading fails or
	 * there are no CRL references, it returns the shared empty list.
	 */
	public Collection fetchCRLs() {
		if (load() && !crlRefs_.isEmpty()) {
			Collection result = new HashSet();
			
			Iterator it = crlRefs_.iterator();
			CRLRef crlRef;
			CRLIdentifier crlIdentifier;
			while (it.hasNext()) {
				crlRef = (CRLRef) it.next();
				crlIdentifier = crlRef.getCRLIdentifier();
				// A reference without a URI cannot be fetched, so it is skipped.
				if (crlIdentifier.getURI() == null) {
					continue;
				}
				X509CRL crl;
				try {
					OctetStreamData crlData = XAdESValidationUtils.dereferenceURI((URIReference) crlIdentifier, validationDriver_);
					// The try-with-resources block closes the stream whether parsing succeeds or
					// throws.
					try (InputStream crlStream = crlData.getOctetStream()) {
						crl = new X509CRL(crlStream);
					}
					if (!XAdESValidationUtils.validateCRLRef(
							validationDriver_.getValidateContext(),
							crlRef, crl)) {
						result_.addSubResult("Digest from the fetched CRL " + crlIdentifier.getURI() +" doesn't match", "INCOMPLETE", false);
						continue;
					}
					result.add(crl);
				} catch (Exception e) {
					continue; //exceptions are suppressed => return list of valid items
				}
				
			}
			return result;
			
		} 
		
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Works like fetchCRLs, but parses OCSPResponse objects and checks them with validateOCSPRef.
	 */
	public Collection fetchOCSPs() {
		if (load() && !ocspRefs_.isEmpty()) {
			Collection result = new HashSet();
			
			Iterator it = ocspRefs_.iterator();
			OCSPRef ocspRef;
			OCSPIdentifier ocspIdentifier;
			while (it.hasNext()) {
				ocspRef = (OCSPRef) it.next();
				ocspIdentifier = ocspRef.getOCSPIdentifier();
				// Only references with a URI can be dereferenced; the others are passed over.
				if (ocspIdentifier.getURI() == null) {
					continue;
				}
				OCSPResponse ocsp;
				try {
					OctetStreamData ocspData = XAdESValidationUtils.dereferenceURI((URIReference) ocspIdentifier, validationDriver_);
					
					try (InputStream ocspStream = ocspData.getOctetStream()) {
						ocsp = new OCSPResponse(ocspStream);
					}
					if (!XAdESValidationUtils.validateOCSPRef(
							validationDriver_.getValidateContext(),
							ocspRef, ocsp)) {
						// A digest mismatch is recorded on this property's result without failing
						// it, and the response is left out.
						result_.addSubResult("Digest from the fetched OCSP response " + ocspIdentifier.getURI() +" doesn't match", "INCOMPLETE", false);
						continue;
					}
					result.add(ocsp);
				} catch (Exception e) {
					continue; //exceptions are suppressed => return list of valid items
				} 
			}
			return result;
			
		} 
		
		return Collections.EMPTY_LIST;
	}
	
}
