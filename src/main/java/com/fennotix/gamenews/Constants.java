/*
 * Holds no members; the private constructor stops instances from being made.
 */
package com.fennotix.gamenews;

public class Constants {

	private Constants() {}
}
