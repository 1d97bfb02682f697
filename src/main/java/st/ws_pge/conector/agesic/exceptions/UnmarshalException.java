/*
 * Checked exception that holds only a message; no cause can be attached.
 */
package st.ws_pge.conector.agesic.exceptions;

public class UnmarshalException extends Exception {

	private static final long serialVersionUID = -6168258218183214478L;

	public UnmarshalException(String message) {
		super(message);
	}

}
