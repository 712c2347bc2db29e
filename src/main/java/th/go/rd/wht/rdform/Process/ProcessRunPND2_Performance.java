/*
 * Declares an empty class with no fields or methods.
 */
package th.go.rd.wht.rdform.Process;

public class ProcessRunPND2_Performance {
}
