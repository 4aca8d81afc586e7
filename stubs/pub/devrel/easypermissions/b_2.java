// Stand-in for the permission helper that the app calls under this name; not served by any
// registry here. It hands on to the support library's ContextCompat and ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2 {
	private b_2() {
	}

	/** True when every permission is granted. */
	public static boolean a(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks for the permissions with the given request code. */
	public static void a(Activity activity, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
