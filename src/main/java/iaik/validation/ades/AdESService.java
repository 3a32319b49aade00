package iaik.validation.ades;

/**
 * Super class for an AdES service: a validation unit that is no property of
 * the signature and so has nothing to load.
 */
public abstract class AdESService extends AdESProperty {

	protected AdESService(String name) {
		super(name);
	}

	/**
	 * A service has nothing to load.
	 * 
	 * @return always true
	 */
	@Override
	protected boolean internLoad() {
		return true;
	}

}
