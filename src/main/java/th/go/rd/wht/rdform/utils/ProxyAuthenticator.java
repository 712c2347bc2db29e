/*
 * Holds one user and password and hands them to the JVM's network code whenever this Authenticator
 * is asked for credentials, whatever host or request type asks.
 */
package th.go.rd.wht.rdform.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers a proxy's credential challenge with the configured user and password.
 */
public class ProxyAuthenticator extends Authenticator {

    private final String user;
    private final String password;

    public ProxyAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A new char array is made on each call; a null password fails here with
        // NullPointerException.
        return new PasswordAuthentication(user, password.toCharArray());
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
