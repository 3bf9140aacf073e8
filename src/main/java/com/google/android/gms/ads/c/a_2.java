/*
 * Holds seven public static final int constants in one nested class, with consecutive values, for
 * other code to reference by name.
 */
package com.google.android.gms.ads.c;

public final class a_2 {
    public static final class a_3 {
        public static final int s1 = 2131558447;
        public static final int s2 = 2131558448;
        public static final int s3 = 2131558449;
        public static final int s4 = 2131558450;
        public static final int s5 = 2131558451;
        public static final int s6 = 2131558452;
        public static final int s7 = 2131558453;
    }
}
