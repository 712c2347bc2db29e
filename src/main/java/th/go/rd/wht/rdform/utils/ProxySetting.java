/*
 * Reads config/config.xml on every call and, when enabled, sets JVM-wide system properties so HTTP
 * and HTTPS traffic both go through one proxy host and port. When proxy authentication is also
 * enabled, it installs a ProxyAuthenticator as the default Authenticator and copies its user and
 * password into the proxy user properties.
 */
package th.go.rd.wht.rdform.utils;

import java.net.Authenticator;
import java.util.Properties;

/**
 * Applies the proxy settings of config/config.xml to this JVM, the way TestConnection applies its
 * arguments: only "Y" turns the proxy, and its authentication, on.
 */
public class ProxySetting {

    public static void setUpProxy() {
        ResourcesFactory config = new ResourcesFactory("config/config.xml");
        // The check is exact and case-sensitive: "y" or null leaves every property untouched.
        if ("Y".equals(config.getUseSystemProxies())) {
            Properties systemProperties = System.getProperties();
            systemProperties.setProperty("java.net.useSystemProxies", "true");
            // Both schemes share one host and port; a null value from the config throws
            // NullPointerException, since Properties rejects nulls.
            systemProperties.setProperty("http.proxyHost", config.getProxyHost());
            systemProperties.setProperty("http.proxyPort", config.getProxyPort());
            systemProperties.setProperty("https.proxyHost", config.getProxyHost());
            systemProperties.setProperty("https.proxyPort", config.getProxyPort());
            if ("Y".equals(config.getProxyAuthenticationRequired())) {
                ProxyAuthenticator auth = new ProxyAuthenticator(config.getProxyUser(), config.getProxyPassword());
                // Replaces the default for the whole JVM, so every later credential request gets
                // these values.
                Authenticator.setDefault(auth);
                System.setProperty("http.proxyUser", auth.getUser());
                System.setProperty("http.proxyPassword", auth.getPassword());
                System.setProperty("https.proxyUser", auth.getUser());
                System.setProperty("https.proxyPassword", auth.getPassword());
            }
        }
    }
}
