/*
 * Declares an entry point whose main method does nothing.
 */
package th.go.rd.wht.rdform.Process;

public class SVSgetRefDocNo {
	
	public static void main(String[] args){
	}
}
