/*
 * Checked exception holding just a message string, with no wrapped cause.
 */
package st.ws_pge.conector.agesic.exceptions;

public class ParserException extends Exception {
	private static final long serialVersionUID = 3330612004909582974L;

	public ParserException(String message) {
		super(message);
	}
}
