/*
 * Encoding choices kept by Settings; cloneValues returns a copy of values().
 */
package unnamed;

public enum Encoding {
	ASCII, Unicode, UTF8;
	
	public static Encoding[] cloneValues(){
		return Encoding.values().clone();
	}
}
