// Stand-in for the permission helper that the app calls; the registry serves it only built on
// AndroidX, which this support-library app doesn't use. It hands on to the support library's
// ContextCompat and ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {
	private EasyPermissions() {
	}

	/** True when every permission is granted. */
	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks for the permissions with the given request code. */
	public static void requestPermissions(Activity activity, int requestCode, String... perms) {
		// Unlike EasyPermissions, this stub always asks the system, even with all granted, and
		// never shows a rationale.
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
