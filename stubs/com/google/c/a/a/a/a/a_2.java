// Stand-in for the stack-trace printer that the app calls under this name; not served by any
// registry here. It prints the throwable's stack trace.
package com.google.c.a.a.a.a;

public final class a_2 {
	private a_2() {
	}

	public static void a(Throwable throwable) {
		throwable.printStackTrace();
	}
}
