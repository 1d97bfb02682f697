/*
 * Checked exception that carries only a message, with no cause constructor.
 */
package st.ws_pge.conector.agesic.exceptions;

public class MarshalException extends Exception {

	public MarshalException(String msg) {
		super(msg);

	}

	private static final long serialVersionUID = 7411714122638796945L;
}
