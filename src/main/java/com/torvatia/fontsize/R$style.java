/*
 * Integer resource id of the app's MyTheme style.
 */
package com.torvatia.fontsize;

public final class R$style {
		public static final int MyTheme = 2131099648;
}
