/*
 * Integer resource ids for the app's color resources, used in code in place of literal colors.
 */
package com.torvatia.fontsize;

public final class R$color {
        public static final int black=0x7f040002;
        public static final int red=0x7f040000;
        public static final int cnt=0x7f040004;
        public static final int subtitle=0x7f040003;
        public static final int btpress=0x7f040001;
    }
