/*
 * Lombok @Data bean: every field is a String with generated getters, setters, equals, hashCode and
 * toString.
 */
package th.go.rd.wht.rdform.RequestCert;

import lombok.Data;

/**
 * The fields of a request for a new certificate, as the desktop front end fills them.
 */
@Data
public class RequestDto {
    private String regRefNo;
    private String nid;
    private String serialNo;
    private String causeFlag;
    private String cause;
    private String passphase;
    private String email;
    private String username;
    private String password;
}
