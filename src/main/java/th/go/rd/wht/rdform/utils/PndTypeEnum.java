/*
 * A fixed set of form names; valueOf maps a matching prefix text to its constant.
 */
package th.go.rd.wht.rdform.utils;

/**
 * The nine return forms, spelled as the first part of a return's file name.
 */
public enum PndTypeEnum {
    PND1, PND1A, PND1AS, PND2, PND2A, PND3, PND3A, PND53, DB01
}
