/*
 * Mutable holder for one OpenSAML Credential, which stays null until setCredential is called.
 */
package st.ws_pge.conector.agesic.beans;

import org.opensaml.xml.security.credential.Credential;

public class ClientCredential {

    Credential credential;

    public Credential getCredential() {
        return credential;
    }

    public void setCredential(Credential credential) {
        this.credential = credential;
    }
}
