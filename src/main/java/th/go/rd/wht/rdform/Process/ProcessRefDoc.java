/*
 * Declares a class whose entry point takes command-line arguments and does nothing.
 */
package th.go.rd.wht.rdform.Process;

public class ProcessRefDoc {
    
    public static void main(String[] args) {
    }
}
