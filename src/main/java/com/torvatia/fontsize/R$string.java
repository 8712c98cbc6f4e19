/*
 * Integer resource ids for the app's string resources, such as its full and short names.
 */
package com.torvatia.fontsize;

public final class R$string {
        public static final int app_name = 2131034112;
        public static final int app_short_name = 2131034113;
        public static final int preview_chn = 2131034114;
    }
