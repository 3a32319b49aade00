/*
 * Holds the signature's SignedInfo ds:Reference list, requires at least two references, and
 * records each transform as accepted without checking it. It also keeps the set of reference URIs
 * so other units can ask whether a given URI is signed.
 */
package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;

public class XAdESReference extends XAdESProperty {
	
	public static String NAME = "ds:Reference";
	
	private static final Set CAN_METHOD_WITH_COMMENTS;
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESReference.class);
		
		CAN_METHOD_WITH_COMMENTS = new HashSet();
		CAN_METHOD_WITH_COMMENTS.add("http://www.w3.org/2006/12/xml-c14n11#WithComments");
		CAN_METHOD_WITH_COMMENTS.add("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
		CAN_METHOD_WITH_COMMENTS.add("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
	}

	private List references_;
	private Set referencedUris_ = new HashSet();
	
	public XAdESReference(XAdESValidationDriver validationDriver) {
		super(NAME, validationDriver.getXadesSignature());
	}

	@Override
	protected boolean internLoad() {
		// Copies the SignedInfo list and gathers each reference's URI into the set used by
		// isReferenced.
		references_ = new ArrayList(xadesSignature_.getSignedInfo().getReferences());
		for (Object ref : references_) {
			referencedUris_.add(((Reference) ref).getURI());
		}
		return !references_.isEmpty();
	}

	@Override
	protected void internValidate() throws CPXLevelValidationException {
		// A signature with a single reference, or none, gets INCOMPLETE and its transforms are not
		// listed.
		if (references_.size() < 2) { 
			result_.addSubResult("There shall be at least 2 ds:References", "INCOMPLETE");
		} else {
			result_.addSubResult("Sufficient ds:References in signature", "VALID");
			Iterator it = references_.iterator();
			Reference ref;
			while(it.hasNext()) {
				ref = (Reference) it.next();
				List trans = ref.getTransforms();
				Iterator tIt = trans.iterator();
				
				while (tIt.hasNext()) {
					result_.addSubResult("Transformation " + ((Transform)tIt.next()).getAlgorithm() +" accepted unchecked", "VALID");
				}
			}
		}
	}
	
	/**
	 * Loads on demand and hands out a read-only view, so callers cannot change the stored list.
	 */
	public List getReferences() {
		load();
		return Collections.unmodifiableList(references_);
	}
	
	/**
	 * A null uri is never referenced. With isSamePage the uri is treated as a fragment, so
	 * isReferenced("obj1", true) looks up "#obj1".
	 */
	public boolean isReferenced(String uri, boolean isSamePage) {
		if (uri == null) {
			return false;
		} 
		load();
		if (isSamePage) {
			uri = "#".concat(uri);
		}
		return referencedUris_.contains(uri);
	}
}
