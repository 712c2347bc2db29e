/*
 * Holds one payee row of a PND53 return as strings, which FileUtils fills in field order.
 */
package th.go.rd.wht.rdform.svs.bean;

import lombok.Data;

/**
 * One row of a PND53_DET_&lt;nid&gt;_&lt;noOfSend&gt;.csv file; the fields are its columns, in order.
 */
@Data
public class Pnd53DetBean {
    /**
     * First column: chunked reads keep only rows whose FORM_SEQ parses to at least the start
     * sequence, so it must be an integer.
     */
    private String FORM_SEQ;
    private String NID_WHLD;
    private String TIN_WHLD;
    private String BRANCH_NO_WHLD;
    private String TITLE_NAME;
    private String FNAME_WHLD;
    private String SNAME_WHLD;
    private String BUILD_NAME;
    private String VILLAGE_NAME;
    private String FLOOR_NO;
    private String ROOM_NO;
    private String ADD_NO;
    private String MOO_NO;
    private String SOI;
    private String YAEK;
    private String STREET_NAME;
    private String TAMBON;
    private String AMPHUR;
    private String PROVINCE;
    private String POSTAL_CODE;
}
