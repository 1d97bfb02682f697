/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package st.ws_pge.conector.agesic.exceptions;

public class NoAssertionFoundException extends Exception {

	private static final long serialVersionUID = -5368377819332253830L;
}
