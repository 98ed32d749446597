/*
 * Shows an about dialog titled with the app name, whose OK button only closes it.
 */
package fennenix.lib;

import android.app.Activity;
import android.app.AlertDialog;

public class KSoft {

	public static void aboutBox(Activity activity, String name, String version) { // the app's name and version, with OK
		new AlertDialog.Builder(activity).setTitle(name).setMessage("Version " + version).setPositiveButton("OK", null).show();
	}
}
