/*
 * Launches MainActivity under Robolectric, optionally viewing a file, and prints its title,
 * current file and text.
 */
package fennenix.text;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the editor: mvn -q test -Dtest=Launch [-Dfile=notes.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		String file = System.getProperty("file");
		// The path is made absolute first so a relative name from the command line still gives a
		// full file URI.
		Intent intent = file == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		System.out.println(a.getTitle() + (a.currentFile == null ? "" : " - " + a.currentFile));
		System.out.println(a.te.getText());
	}
}
