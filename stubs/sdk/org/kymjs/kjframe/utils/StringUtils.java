// Stand-in for KJFrame's StringUtils: only the check the app calls.
package org.kymjs.kjframe.utils;

public class StringUtils {

	/** True for null, "" or only white space. */
	public static boolean isEmpty(CharSequence input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			if (!Character.isWhitespace(input.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
