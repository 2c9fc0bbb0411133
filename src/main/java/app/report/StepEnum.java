/*
 * Enum with no constants that holds a static array of six ints, copied into a new array when the
 * class loads.
 */
package app.report;

public enum StepEnum {
	;
	public static final int[] values;

	static {
		int[] arr = new int[6];
		System.arraycopy(new int[] { 1, 2, 3, 4, 5, 6 }, 0, arr, 0, 6);
		values = arr;
	}
}
