/*
 * Checked exception built either from a message or by wrapping another exception as its cause.
 */
package st.ws_pge.conector.agesic.exceptions;

public class RequestException extends Exception {
	private static final long serialVersionUID = 7230871535650935860L;

	public RequestException(String message) {
		super(message);
	}

	public RequestException(Exception e) {
		super(e);
	}
}
