/*
 * Checked exception carrying either a given message or a wrapped exception, whose toString then
 * becomes the message.
 */
package st.ws_pge.conector.agesic.exceptions;

public class RequestSecurityTokenException extends Exception {
	private static final long serialVersionUID = -2950374211486137015L;

	public RequestSecurityTokenException(String message) {
		super(message);
	}

	public RequestSecurityTokenException(Exception e) {
		super(e);
	}
}
