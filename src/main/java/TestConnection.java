/*
 * Checks outbound web access from the command line, optionally through a proxy with credentials.
 * main copies six positional arguments into static fields and turns the first and fourth "Y" flags
 * into proxy system properties and a default Authenticator. It then connects to the fixed address
 * in url and prints the response code. A 407 or any other non-200 code becomes an exception whose
 * stack trace is printed, and the end marker prints in every case.
 */
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import th.go.rd.wht.rdform.utils.ProxyAuthenticator;

public class TestConnection
{
private static String useSystemProxies;
private static String proxyHost;
private static String proxyPort;
private static String proxyAuthenticationRequired;
private static String proxyUser;
private static String proxyPassword;
private static String url = "https://whtwss.rd.go.th/WHTSVSOnline/";

public static void main(String[] args)
  throws IOException
{
  System.out.println("[Start] TestConnection");
  useSystemProxies = args[0];
  proxyHost = args[1];
  proxyPort = args[2];
  proxyAuthenticationRequired = args[3];
  proxyUser = args[4];
  proxyPassword = args[5];
  // Only the exact string "Y" enables the proxy, so any other value, including "y", connects
  // directly. One host and port serve both http and https.
  if ("Y".equals(useSystemProxies)) {
    Properties systemProperties = System.getProperties();
    systemProperties.setProperty("java.net.useSystemProxies", "true");
    systemProperties.setProperty("http.proxyHost", proxyHost);
    systemProperties.setProperty("http.proxyPort", proxyPort);
    systemProperties.setProperty("https.proxyHost", proxyHost);
    systemProperties.setProperty("https.proxyPort", proxyPort);
    if ("Y".equals(proxyAuthenticationRequired)) {
      ProxyAuthenticator auth = new ProxyAuthenticator(proxyUser, proxyPassword);
      // The credentials are registered with the Authenticator, which answers proxy challenges, and
      // are also copied into system properties.
      Authenticator.setDefault(auth);
			System.setProperty("http.proxyUser", auth.getUser());
			System.setProperty("http.proxyPassword", auth.getPassword());
			System.setProperty("https.proxyUser", auth.getUser()); 
			System.setProperty("https.proxyPassword", auth.getPassword());
    }
  }
  try {
    URL server = new URL(url);
    HttpURLConnection connection = (HttpURLConnection)server.openConnection();

    connection.connect();
    System.out.println("Connecttion: " + connection.getResponseCode());
    // 407 is tested before the general non-200 check so that a proxy credential failure gets its
    // own message.
    if (HttpURLConnection.HTTP_PROXY_AUTH == connection.getResponseCode()) {
      System.out.println("Connection Message:" + connection.getResponseCode());
      throw new Exception("Please check ProxyUser and ProxyPassword");
    }if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
      System.out.println("Connection Message:" + connection.getResponseCode());
      throw new Exception("No INTERNET ACCESS");
    }
  }
  catch (Exception e)
  {
    e.printStackTrace();
  } finally {
    System.out.println("[End] TestConnection");
  }
}
}
