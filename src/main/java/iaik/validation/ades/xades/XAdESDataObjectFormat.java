/*
 * Checks that every data object the signature covers has a matching DataObjectFormat with a
 * MIMEType and an ObjectReference. Loading reads the formats from the signed data object
 * properties. Validation gathers the nodes of the signature's ds:Reference elements, leaving out
 * the SignedProperties one, plus the nodes of references inside ds:Manifest objects. It then
 * removes one node for each format whose ObjectReference dereferences to it, and any nodes left
 * over mean an object has no format. The ds:Reference list comes from the XAdESReference unit of
 * the same driver.
 */
package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.xades.DataObjectFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Node;

public class XAdESDataObjectFormat extends XAdESProperty {

public static String NAME = "DataObjectFormat";
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESDataObjectFormat.class);
	}
	
	/**
	 * Kept to reach the sibling ds:Reference unit, the URI dereferencer and the validate context
	 * during validation.
	 */
	private XAdESValidationDriver validationDriver_;
	private List dataObjectFormats_; 
	
	
	public XAdESDataObjectFormat(XAdESValidationDriver validationDriver) {
		super(NAME, validationDriver.getXadesSignature());
		validationDriver_ =  validationDriver;
	}
	
	/**
	 * Walks every ds:Object and, inside it, every Manifest, returning the DOM node of each
	 * manifest reference. Objects without a Manifest add nothing.
	 */
	private List getManifestReferenceNodes() {
		List result = new ArrayList();
		ReferenceImpl ref;
		List objects = xadesSignature_.getObjects();
		if (!objects.isEmpty()) {
			Iterator objIt = objects.iterator();
			while (objIt.hasNext()) {
				Iterator refIt;
				List xmlObjContents = ((XMLObject) objIt.next()).getContent();
				Iterator cIt = xmlObjContents.iterator();
				while(cIt.hasNext()){
					Object tmp = cIt.next();
					if (tmp instanceof Manifest) {
						refIt = ((Manifest)tmp).getReferences().iterator();
						while(refIt.hasNext()) {
							ref = (ReferenceImpl) refIt.next();
							result.add(ref.getNode());
						}
					}
				}				
			}
		}
		return result;
	}

	@Override
	protected boolean internLoad() {
		// A missing level in the chain and a null list both end as an empty list, so validation
		// never sees null here.
		try {
			dataObjectFormats_ = xadesSignature_.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats();
			if (dataObjectFormats_ == null) {
				dataObjectFormats_ = new ArrayList();
			}
		} catch (NullPointerException npe) {
			dataObjectFormats_ = new ArrayList();
		}
		return !dataObjectFormats_.isEmpty();
	}

	@Override
	protected void internValidate() throws CPXLevelValidationException {
		Iterator it;
		List referencedNodes = new  ArrayList();
		ReferenceImpl ref;
		it = ((XAdESReference)validationDriver_.getValidationUnit(XAdESReference.NAME)).getReferences().iterator();
		while(it.hasNext()) {
			ref = (ReferenceImpl) it.next();
			// Leaves out only a reference typed as SignedProperties; a reference with no Type is
			// kept.
			if (ref.getType() == null || !ref.getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
				referencedNodes.add(ref.getNode());
			}
		}
		referencedNodes.addAll(getManifestReferenceNodes());
		
		// With nothing to match the property passes. With more nodes than formats it stops early:
		// for example, 3 nodes and 2 formats give INCOMPLETE.
		if (referencedNodes.isEmpty()) {
			result_.addSubResult("No ds:Reference present except SignedProperties. Accepted unchecked", "VALID");
		} else if (referencedNodes.size() > dataObjectFormats_.size()) {
			result_.addSubResult("Not enough DataObjectFormats (shall be one for every ds:Reference, except SignedProperties)", "INCOMPLETE");
		} else {
			// Each flag switches its check off after the first miss, so its message is added once.
			// Once both are off the loop ends.
			boolean checkMIME = true, checkObjectReference = true; 
			it = dataObjectFormats_.iterator();
			DataObjectFormat dof;
			while(it.hasNext()) {
				dof = (DataObjectFormat) it.next();
				if (checkMIME && dof.getMIMEType() == null) {
					result_.addSubResult("MIMEType has to be present for all DataObjectFormats", "INCOMPLETE");
					checkMIME = false;
				}
				if (checkObjectReference) {
					URIReference uriRef =  dof.getObjectReference();
					if (uriRef == null) {
						result_.addSubResult("ObjectReference has to be present for all DataObjectFormats", "INCOMPLETE");
						checkObjectReference = false;
					} else {
						try {
							// The first node of the dereferenced node-set must still be in the
							// list. Because a match removes it, a second format pointing at the
							// same node finds nothing and is reported as a duplicate.
							if (!referencedNodes.remove((Node) ((NodeSetData) validationDriver_.getURIDereferencer().dereference(uriRef, validationDriver_.getValidateContext())).iterator().next())) {
								//Wrong - SEMANTIC ERROR!
								result_.addSubResult("Duplicate DataObjectFormat or referencing not known ds:Reference!", "INCOMPLETE");
							}
						} catch (ClassCastException cce) {
							//This library doesn't support referencing outside the scope of the document.
							 result_.addSubResult("DataObjectFormar references outside the document", "INCOMPLETE");
							 // A dereferenced result that is not a node-set makes the cast fail,
							 // and validation ends without the final completeness verdict.
							 checkObjectReference = false;
							 return;
						} catch (URIReferenceException e) {
							result_.addSubResult("Not possible to dereference " + uriRef.getURI(), "INCOMPLETE");
							checkObjectReference = false;
							return;
						}
					}						
				}
				if (!checkMIME && !checkObjectReference) {
					return;
				}
			}

			// Example: two references and two formats pointing at both of them empty the list,
			// which gives VALID.
			if (referencedNodes.isEmpty()) {
				result_.addSubResult("All signed data objects are referenced by an instance of DataObjectFormat (except the " +
						"SignedProperties)", "VALID");
			} else {
				result_.addSubResult("Not enough DataObjectFormats (shall be one for every ds:Reference, except SignedProperties)", "INCOMPLETE");
			}
		}
	}
}
