/*
 * Loads an XML settings file into a DOM tree and copies the text of named tags into string fields,
 * which the getters hand out, most of them trimmed. Both constructors read the same tags in the
 * same order, with one exception. The server public key file name is not read from the XML: it is
 * chosen from the length of the serial number of a client certificate. The client certificate's
 * path is built from three fields that must already be loaded. The static helpers find the first
 * element with a given tag name and are also usable on their own. The passphrase is prompted for
 * lazily when the file leaves it empty.
 */
package th.go.rd.wht.rdform.utils;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import th.go.rd.wht.rdform.log.LoggerSQLite;

/**
 * Each instance parses its own copy of the file when constructed, and later changes through
 * setters only affect that instance's fields, not the file or the parsed tree.
 */
public class ResourcesFactory {

    static private Logger logger = Logger.getLogger(ResourcesFactory.class);   
    /**
     * The parsed tree the fields were read from; replacing it through setDoc does not re-read any
     * field.
     */
    private Document doc;
    private String pathHomeDir;
    private String pathExportPDF;
    private String pathExportEF;
    private String pathExportSVS;
    private String pathExportZip;
    private String pathImportTXT;
    private String pathImportXLS;
    private String pathImportCSV;
    private String pathImportXML;
    private String pathMasterXML;
    private String pathTemplate;
    private String pathExportRDX;
    private String pathWebServiceHome;
    private String pathWebHome;
    private String pathClientKey;
    private String pathServerKey;
    private String clientPriKeyName;
    private String clientPubKeyName;
    private String serverPriKeyName;
    private String serverPubKeyName;
    private String pathSessionKey;
    private String formatFolderName;
    /**
     * Kept as the raw tag text; nothing here checks that it is numeric.
     */
    private String fileSize;
    private String username;
    private String password;
    /**
     * May be empty in the XML, in which case getPassphase prompts for it on first use and stores
     * the answer here.
     */
    private String passphase;
    private String regRefNo;
    private String useSystemProxies;
    private String proxyHost;
    private String proxyPort;
    private String proxyAuthenticationRequired;
    private String proxyUser;
    private String proxyPassword;
    private String senderNid;
    /**
     * Not read from the XML: both constructors set it to a fixed file name, and getDBName prefixes
     * it with pathHomeDir.
     */
    private String dbName;

    public ResourcesFactory() {
        doc = ResourcesFactory.getConfigXML("config/config.xml");

        // pathHomeDir, pathClientKey and clientPubKeyName must be assigned before getSerialNumber
        // is called below, because that method builds the certificate path from them; moving these
        // lines after the serial lookup would make it use null fields.
        this.pathHomeDir = getElementValueByTagName(doc, "pathHomeDir");
        this.pathExportPDF = getElementValueByTagName(doc, "pathExportPDF");
        this.pathExportEF = getElementValueByTagName(doc, "pathExportEF");
        this.pathExportSVS = getElementValueByTagName(doc, "pathExportSVS");
        this.pathExportZip = getElementValueByTagName(doc, "pathExportZip");
        this.pathImportTXT = getElementValueByTagName(doc, "pathImportTXT");
        this.pathImportXLS = getElementValueByTagName(doc, "pathImportXLS");
        this.pathImportCSV = getElementValueByTagName(doc, "pathImportCSV");
        this.pathImportXML = getElementValueByTagName(doc, "pathImportXML");
        this.pathMasterXML = getElementValueByTagName(doc, "pathMasterXML");
        this.pathWebServiceHome = getElementValueByTagName(doc, "pathWebServiceHome");
        this.pathWebHome = getElementValueByTagName(doc, "pathWebHome");
        this.pathTemplate = getElementValueByTagName(doc, "pathTemplate");
        this.pathExportRDX = getElementValueByTagName(doc, "pathExportRDX");
        this.pathClientKey = getElementValueByTagName(doc, "pathClientKey");
        this.pathServerKey = getElementValueByTagName(doc, "pathServerKey");
        this.clientPriKeyName = getElementValueByTagName(doc, "clientPriKeyName");
        this.clientPubKeyName = getElementValueByTagName(doc, "clientPubKeyName");
        // The server private key name comes from the XML, but the matching public key name is
        // derived below instead.
        this.serverPriKeyName = getElementValueByTagName(doc, "serverPriKeyName");
        
        // Example: pathHomeDir "/opt/app/", pathClientKey "keys/" and clientPubKeyName
        // "client.cer" make getSerialNumber open "/opt/app/keys/client.cer".
        String serial = getSerialNumber();
        // A serial number string of 26 characters or more selects the ".crt" file; one of 25
        // characters or fewer selects the ".cer" file.
        if(serial.length() > 25)
            this.serverPubKeyName = "whtcas.crt";
        else
            this.serverPubKeyName = "whtcas.cer";
        
        this.pathSessionKey = getElementValueByTagName(doc, "pathSessionKey");
        this.formatFolderName = getElementValueByTagName(doc, "formatFolderName");
        this.fileSize = getElementValueByTagName(doc, "fileSize");
        this.username = getElementValueByTagName(doc, "username");
        this.password = getElementValueByTagName(doc, "password");
        this.passphase = getElementValueByTagName(doc, "passphase");
        this.regRefNo = getElementValueByTagName(doc, "regRefNo");
        this.useSystemProxies =  getElementValueByTagName(doc, "useSystemProxies");
        this.proxyHost = getElementValueByTagName(doc, "proxyHost");
        this.proxyPort = getElementValueByTagName(doc, "proxyPort");
        this.proxyAuthenticationRequired = getElementValueByTagName(doc, "proxyAuthenticationRequired");
        this.proxyUser = getElementValueByTagName(doc, "proxyUser");
        this.proxyPassword = getElementValueByTagName(doc, "proxyPassword");
        this.senderNid = getElementValueByTagName(doc, "senderNid");
        // Fixed regardless of the XML content; only setDBName changes it.
        this.dbName = "log.db";
    }

    /**
     * Same steps as the no-argument constructor, but reads from the caller's path; a tag added to
     * or removed from one constructor has to be changed in the other too, or the two will
     * disagree.
     */
    public ResourcesFactory(String XMLPath) {
        doc = ResourcesFactory.getConfigXML(XMLPath);

        this.pathHomeDir = getElementValueByTagName(doc, "pathHomeDir");
        this.pathExportPDF = getElementValueByTagName(doc, "pathExportPDF");
        this.pathExportEF = getElementValueByTagName(doc, "pathExportEF");
        this.pathExportSVS = getElementValueByTagName(doc, "pathExportSVS");
        this.pathExportZip = getElementValueByTagName(doc, "pathExportZip");
        this.pathImportTXT = getElementValueByTagName(doc, "pathImportTXT");
        this.pathImportXLS = getElementValueByTagName(doc, "pathImportXLS");
        this.pathImportCSV = getElementValueByTagName(doc, "pathImportCSV");
        this.pathImportXML = getElementValueByTagName(doc, "pathImportXML");
        this.pathMasterXML = getElementValueByTagName(doc, "pathMasterXML");
        this.pathWebServiceHome = getElementValueByTagName(doc, "pathWebServiceHome");
        this.pathWebHome = getElementValueByTagName(doc, "pathWebHome");
        this.pathTemplate = getElementValueByTagName(doc, "pathTemplate");
        this.pathExportRDX = getElementValueByTagName(doc, "pathExportRDX");
        this.pathClientKey = getElementValueByTagName(doc, "pathClientKey");
        this.pathServerKey = getElementValueByTagName(doc, "pathServerKey");
        this.clientPriKeyName = getElementValueByTagName(doc, "clientPriKeyName");
        this.clientPubKeyName = getElementValueByTagName(doc, "clientPubKeyName");
        this.serverPriKeyName = getElementValueByTagName(doc, "serverPriKeyName");
        
        // The certificate lookup relies on the same earlier field assignments as in the
        // no-argument constructor.
        String serial = getSerialNumber();
        if(serial.length() > 25)
            this.serverPubKeyName = "whtcas.crt";
        else
            this.serverPubKeyName = "whtcas.cer";
                
        this.pathSessionKey = getElementValueByTagName(doc, "pathSessionKey");
        this.formatFolderName = getElementValueByTagName(doc, "formatFolderName");
        this.fileSize = getElementValueByTagName(doc, "fileSize");
        this.username = getElementValueByTagName(doc, "username");
        this.password = getElementValueByTagName(doc, "password");
        this.passphase = getElementValueByTagName(doc, "passphase");
        this.regRefNo = getElementValueByTagName(doc, "regRefNo");
        this.useSystemProxies =  getElementValueByTagName(doc, "useSystemProxies");
        this.proxyHost = getElementValueByTagName(doc, "proxyHost");
        this.proxyPort = getElementValueByTagName(doc, "proxyPort");
        this.proxyAuthenticationRequired = getElementValueByTagName(doc, "proxyAuthenticationRequired");
        this.proxyUser = getElementValueByTagName(doc, "proxyUser");
        this.proxyPassword = getElementValueByTagName(doc, "proxyPassword");
        this.senderNid = getElementValueByTagName(doc, "senderNid");

        
        this.dbName = "log.db";
    }

    /**
     * Parses the file at filePath into a DOM Document, returning null when parsing or reading
     * fails after recording error code E0038 with the path in both the log4j log and the SQLite
     * log.
     */
    static public Document getConfigXML(String filePath) {
        Document doc = null;
        try {
            // The parser class is the Xerces copy bundled inside the JDK; the features must be set
            // before parse is called to take effect.
            DOMParser dom = new DOMParser();
            // Do not resolve external entities from the parsed file
            dom.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dom.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The argument is treated as a system identifier, so it can be a file path or a URI.
            dom.parse(filePath);
            // Returns the tree built by the parse call just above.
            doc = dom.getDocument();
        } catch (SAXException ex) {
            // Malformed XML and unreadable files are reported with the same code and message, so
            // the log does not tell which of the two happened.
            logger.error("[E0038] File [ " + filePath + " ]");
            // If writing to the SQLite log fails, that failure goes to java.util.logging instead
            // of being thrown, so the caller still just receives null.
            try {
                LoggerSQLite.log("E0038", "File [ " + filePath + " ]");
            } catch (ClassNotFoundException ex1) {
                java.util.logging.Logger.getLogger(ResourcesFactory.class.getName()).log(Level.SEVERE, null, ex1);
            } catch (SQLException ex1) {
                java.util.logging.Logger.getLogger(ResourcesFactory.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (IOException ex) {
            logger.error("[E0038] File [ " + filePath + " ]");
            try {
                LoggerSQLite.log("E0038", "File [ " + filePath + " ]");
            } catch (ClassNotFoundException ex1) {
                java.util.logging.Logger.getLogger(ResourcesFactory.class.getName()).log(Level.SEVERE, null, ex1);
            } catch (SQLException ex1) {
                java.util.logging.Logger.getLogger(ResourcesFactory.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        // Null here means the file could not be read or parsed; a non-null result may still lack
        // any of the expected tags.
        return doc;
    }

    /**
     * Get the first element in XML based on tagname
     *
     * @param doc XML Document
     * @param tagname tagname
     * @return value
     */
    public static String getElementValueByTagName(Document doc, String tagname) {
        // Starts as the empty string, so a missing tag yields "" rather than null and the trimming
        // getters do not fail for it.
        String ret = "";
        // getElementsByTagName searches every descendant in document order, so a tag nested at any
        // depth matches; when the name appears several times only the first occurrence is used.
        NodeList node = doc.getElementsByTagName(tagname);
        if (node.getLength() > 0) {
            Element tag = (Element) node.item(0);
            // getTextContent joins the text of the element and all of its descendants, including
            // surrounding whitespace and line breaks, which is why most getters trim the value.
            ret = tag.getTextContent();
        }
        return ret;
    }

    /**
     * Get the first element in XML based on tagname
     *
     * @param elem parent element
     * @param tagname tagname
     * @return value
     */
    public static String getElementValueByTagName(Element elem, String tagname) {
        String ret = "";
        // Only descendants of elem are searched; elem itself is not matched even if it has the
        // requested tag name.
        NodeList node = elem.getElementsByTagName(tagname);
        if (node.getLength() > 0) {
            Element tag = (Element) node.item(0);
            ret = tag.getTextContent();
        }
        return ret;
    }

    /**
     * Get the first element in XML based on tagname
     *
     * @param doc XML Document
     * @param tagname tagname
     * @return Element
     */
    public static Element getElementByTagName(Document doc, String tagname) {
        // Stays null when no element has the tag, so callers must check the result before use.
        Element elem = null;
        NodeList node = doc.getElementsByTagName(tagname);
        if (node.getLength() > 0) {
            elem = (Element) node.item(0);
        }
        return elem;
    }

    /**
     * Same as the Document version but limited to the descendants of parent; returns null when
     * none matches.
     */
    public static Element getElementByTagName(Element parent, String tagname) {
        Element elem = null;
        NodeList node = parent.getElementsByTagName(tagname);
        if (node.getLength() > 0) {
            elem = (Element) node.item(0);
        }
        return elem;
    }

    public Document getDoc() {
        return doc;
    }

    /**
     * Only swaps the stored tree; the string fields keep the values read in the constructor.
     */
    public void setDoc(Document doc) {
        this.doc = doc;
    }

    /**
     * Trimming happens on read, so setters store values exactly as given and the stored field may
     * still carry whitespace.
     */
    public String getPathHomeDir() {
        return pathHomeDir.trim();
    }

    public void setPathHomeDir(String pathHomeDir) {
        this.pathHomeDir = pathHomeDir;
    }

    public String getPathExportPDF() {
        return this.pathExportPDF.trim();
    }

    public void setPathExportPDF(String pathExportPDF) {
        this.pathExportPDF = pathExportPDF;
    }

    public String getPathExportEF() {
        return this.pathExportEF.trim();
    }

    public void setPathExportEF(String pathExportEF) {
        this.pathExportEF = pathExportEF;
    }

    public String getPathExportSVS() {
        return this.pathExportSVS.trim();
    }

    public void setPathExportSVS(String pathExportSVS) {
        this.pathExportSVS = pathExportSVS;
    }

    public String getPathExportZip() {
        return this.pathExportZip.trim();
    }

    public void setPathExportZip(String pathExportZip) {
        this.pathExportZip = pathExportZip;
    }

    public String getPathImportTXT() {
        return this.pathImportTXT.trim();
    }

    public void setPathImportTXT(String pathImportTXT) {
        this.pathImportTXT = pathImportTXT;
    }

    public String getPathImportXLS() {
        return this.pathImportXLS.trim();
    }

    public void setPathImportXLS(String pathImportXLS) {
        this.pathImportXLS = pathImportXLS;
    }

    public String getPathImportCSV() {
        return this.pathImportCSV.trim();
    }

    public void setPathImportCSV(String pathImportCSV) {
        this.pathImportCSV = pathImportCSV;
    }

    /**
     * Returned as stored, without trimming, unlike most other getters.
     */
    public String getPathTemplate() {
        return pathTemplate;
    }

    public void setPathTemplate(String pathTemplate) {
        this.pathTemplate = pathTemplate;
    }

    /**
     * Also returned untrimmed.
     */
    public String getPathExportRDX() {
        return pathExportRDX;
    }

    public void setPathExportRDX(String pathExportRDX) {
        this.pathExportRDX = pathExportRDX;
    }

    /**
     * Returned untrimmed, and it is used as-is when building the client certificate path in
     * getSerialNumber.
     */
    public String getPathClientKey() {
        return pathClientKey;
    }

    public void setPathClientKey(String pathClientKey) {
        this.pathClientKey = pathClientKey;
    }

    public String getPathServerKey() {
        return pathServerKey.trim();
    }

    public void setPathServerKey(String pathServerKey) {
        this.pathServerKey = pathServerKey;
    }

    public String getClientPriKeyName() {
        return clientPriKeyName.trim();
    }

    public void setClientPriKeyName(String clientPriKeyName) {
        this.clientPriKeyName = clientPriKeyName;
    }

    public String getClientPubKeyName() {
        return clientPubKeyName.trim();
    }

    public void setClientPubKeyName(String clientPubKeyName) {
        this.clientPubKeyName = clientPubKeyName;
    }

    /**
     * Holds the ".crt" or ".cer" name picked in the constructor unless a setter replaced it.
     */
    public String getServerPubKeyName() {
        return serverPubKeyName.trim();
    }

    public void setServerPubKeyName(String serverPubKeyName) {
        this.serverPubKeyName = serverPubKeyName;
    }

    public String getFormatFolderName() {
        return formatFolderName.trim();
    }

    public void setFormatFolderName(String formatFolderName) {
        this.formatFolderName = formatFolderName;
    }

    public String getUsername() {
        return username.trim();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password.trim();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPathImportXML() {
        return pathImportXML.trim();
    }

    public void setPathImportXML(String pathImportXML) {
        this.pathImportXML = pathImportXML;
    }

    public String getPathMasterXML() {
        return pathMasterXML.trim();
    }

    public void setPathMasterXML(String pathMasterXML) {
        this.pathMasterXML = pathMasterXML;
    }

    public String getFileSize() {
        // Trimmed text only; callers are left to convert it to a number.
        return fileSize.trim();
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPathWebServiceHome() {
        return pathWebServiceHome.trim();
    }

    public void setPathWebServiceHome(String pathWebServiceHome) {
        this.pathWebServiceHome = pathWebServiceHome;
    }

    public String getPathWebHome() {
        return pathWebHome.trim();
    }

    public void setPathWebHome(String pathWebHome) {
        this.pathWebHome = pathWebHome;
    }

    public String getServerPriKeyName() {
        return serverPriKeyName.trim();
    }

    public void setServerPriKeyName(String serverPriKeyName) {
        this.serverPriKeyName = serverPriKeyName;
    }

    public String getPathSessionKey() {
        return pathSessionKey.trim();
    }

    public void setPathSessionKey(String pathSessionKey) {
        this.pathSessionKey = pathSessionKey;
    }

    public String getPassphase() {

        // An empty passphrase makes this prompt on the console without echoing input, or read a
        // line of standard input when there is no console. The entered value is stored, so a
        // non-empty entry stops later calls from prompting again.
        if ("".equals(passphase) || passphase == null) {
            System.out.println("Please Enter Passphase");
            java.io.Console console = System.console();
            // Console.readPassword does not echo the typed characters; the Scanner fallback reads
            // a visible line from standard input.
            char[] passString = console != null ? console.readPassword()
                    : new java.util.Scanner(System.in).nextLine().toCharArray();
            String passPhase = new String(passString);
            setPassphase(passPhase);
        }
        // Returns the trimmed value, while the stored field keeps whatever was typed or
        // configured.
        return passphase.trim();
    }

    public void setPassphase(String passphase) {
        this.passphase = passphase;
    }

    public String getRegRefNo() {
        return regRefNo.trim();
    }

    public void setRegRefNo(String regRefNo) {
        this.regRefNo = regRefNo;
    }

    public String getUseSystemProxies() {
        return useSystemProxies.trim();
    }

    public void setUseSystemProxies(String useSystemProxies) {
        this.useSystemProxies = useSystemProxies;
    }

    public String getProxyHost() {
        return proxyHost.trim();
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort.trim();
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyAuthenticationRequired() {
        return proxyAuthenticationRequired.trim();
    }

    public void setProxyAuthenticationRequired(String proxyAuthenticationRequired) {
        this.proxyAuthenticationRequired = proxyAuthenticationRequired;
    }

    public String getProxyUser() {
        return proxyUser.trim();
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword.trim();
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getSenderNid() {
        return senderNid.trim();
    }

    public void setSenderNid(String senderNid) {
        this.senderNid = senderNid;
    }

    public String getDBName() {
        // The two parts are joined with no separator, so pathHomeDir needs its own trailing
        // separator: "/opt/app/" with "log.db" gives "/opt/app/log.db", but "/opt/app" gives
        // "/opt/applog.db".
        return pathHomeDir.trim() + dbName.trim();
    }

    /**
     * Takes only the file name part; getDBName still puts pathHomeDir in front of it.
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }
    
    /**
     * Called from both constructors before serverPubKeyName is assigned, and it reads pathHomeDir,
     * pathClientKey and clientPubKeyName, so those fields must already hold their values.
     */
    private String getSerialNumber() {
        // The three parts are concatenated with no separator added, so the configured values must
        // carry their own separators.
        String pathClientPublicKey = getPathHomeDir() + getPathClientKey() + getClientPubKeyName();
        X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
        String serialNumber = CertUtil.getCertSerialNumber(cert);
        // Writes the serial number to standard output each time an instance is constructed.
        System.out.println("serial: " + serialNumber);
        return serialNumber;
    }
}
