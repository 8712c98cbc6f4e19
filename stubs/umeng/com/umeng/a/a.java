// A do-nothing stand-in for the Umeng analytics SDK (com.umeng.a.a), which no
// served jar holds: MainActivity reports its start, resume and pause to it.
package com.umeng.a;

import android.content.Context;

public class a {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}
}
