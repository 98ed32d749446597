/*
 * Drives MainActivity and the file browser it starts through Robolectric, checking actions, menus,
 * dialogs and file handling end to end. The tests work on files written under the emulated
 * external storage root. After any action the helpers idle the main looper so posted dialog work
 * runs, then fetch and drive the latest dialog. Started activities aren't launched on their own:
 * browser builds the requested KFile from the recorded intent, and result hands its outcome back
 * to onActivityResult by hand.
 */
package fennenix.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fennenix.lib.KFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Every file the tests write goes under this folder, the same one KFile opens first.
	 */
	File root = new File(KFile.getRootFolder());

	static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	File write(String name, String text) throws Exception {
		File f = new File(root, name);
		// Parent folders are made so names with a folder part, such as the Settings.txt path, can
		// be written.
		f.getParentFile().mkdirs();
		// write and read both use the platform default charset, so multi-byte text survives the
		// round trip.
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	static Dialog dialog() {
		// Idling first lets dialogs shown by posted work appear before the latest one is taken; it
		// is null when none was ever shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void press(int button) { // a button of the latest AlertDialog
		((AlertDialog)dialog()).getButton(button).performClick();
		// Idling again lets whatever the click started, such as a follow-up dialog or a splash,
		// appear.
		dialog();
	}

	static void appMenu(MainActivity a, int item) { // the back key's menu
		a.onBackPressed();
		ListView list = ((AlertDialog)dialog()).getListView();
		// The row is passed as both position and id, and KDialog.click forwards it unchanged, so
		// in these tests row 0 is Exit, 1 is Save and 2 is Save as.
		list.performItemClick(null, item, item);
		dialog();
	}

	static void action(MainActivity a, int id) { // an action bar item
		Menu menu = shadowOf(a).getOptionsMenu();
		// onOptionsItemSelected is called directly with the activity's own menu item, as a tap
		// would.
		a.onOptionsItemSelected(menu.findItem(id));
	}

	static KFile browser(MainActivity a, int requestCode) { // the file browser that a started
		// Each call takes the next recorded start, and its request code must be the menu id of the
		// action that started it.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(KFile.class, started.intent).setup().get();
	}

	static ListView list(KFile b) {
		// The content's first child is the KLayout, and the list is its last child because KFile
		// adds the name field and Save button before it.
		ViewGroup layout = (ViewGroup)((ViewGroup)b.findViewById(android.R.id.content)).getChildAt(0);
		return (ListView)layout.getChildAt(layout.getChildCount()-1);
	}

	static String items(ListView list) {
		String s = "";
		// Each row is followed by "|", so rows a, b and c give "a|b|c|".
		for (int i = 0; i < list.getCount(); i++) s += list.getItemAtPosition(i) + "|";
		return s;
	}

	static void result(MainActivity a, int requestCode, KFile browser) {
		// The browser must have called finish, meaning pick ran; its result code and intent are
		// then passed on by hand.
		assertTrue(browser.isFinishing());
		a.onActivityResult(requestCode, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		dialog();
	}

	@Test
	public void startShowsEmptyEditorAndFiveActions() {
		MainActivity a = start();
		assertEquals("", a.te.getText().toString());
		Menu menu = shadowOf(a).getOptionsMenu();
		assertEquals(5, menu.size());
		assertEquals("Open", menu.getItem(0).getTitle());
		assertEquals("About", menu.getItem(4).getTitle());
	}

	@Test
	public void openSentFileKeepsLongAndMultiByteText() throws Exception {
		// 9000 characters after a two-byte é check that loading neither cuts the text short nor
		// splits a character.
		String text = "é\n" + "x".repeat(9000);
		File f = write("long.txt", text);
		MainActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		assertEquals(text, a.te.getText().toString());
		assertEquals(f.getPath(), a.currentFile);
	}

	@Test
	public void openListsFoldersAndTextFilesAndLoadsThePick() throws Exception {
		write("a.txt", "alpha");
		write("C.TXT", "");
		write("b.jpg", "");
		new File(root, "dir").mkdir();
		MainActivity a = start();
		action(a, R.id.action_open);
		KFile b = browser(a, R.id.action_open);
		assertNull(b.findViewById(1)); // read-only: no name field
		ListView list = list(b);
		// The way up, then folders, then matching files; b.jpg is not listed, and C.TXT matches
		// despite its case.
		assertEquals("..|dir/|C.TXT|a.txt|", items(list));
		// Row 3 is a.txt.
		list.performItemClick(null, 3, 3);
		result(a, R.id.action_open, b);
		assertEquals("alpha", a.te.getText().toString());

		// a file that can't be read changes nothing
		a.onActivityResult(R.id.action_open, Activity.RESULT_OK, new Intent().putExtra("RESULT", root + "/gone.txt"));
		assertEquals("alpha", a.te.getText().toString());
		// currentFile stays on the last file that loaded.
		assertEquals(root + "/a.txt", a.currentFile);
	}

	@Test
	public void saveAsAsksForANameAndConfirms() throws Exception {
		MainActivity a = start();
		a.te.setText("hello");
		// Back-menu row 2 is Save as, which starts the browser under the save request code.
		appMenu(a, 2);
		KFile b = browser(a, R.id.action_save);
		EditText name = b.findViewById(1);
		Button save = b.findViewById(2);
		save.performClick(); // an empty name returns nothing
		assertFalse(b.isFinishing());
		name.setText("notes");
		save.performClick();
		result(a, R.id.action_save, b);
		// The name was typed as notes and the question shows notes.txt, while A.TXT below keeps
		// its own ending.
		assertEquals("Save file as:\n\nnotes.txt ?", shadowOf((AlertDialog)dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE); // Yes
		assertEquals("hello", read(new File(root, "notes.txt")));
		assertEquals(root + "/notes.txt", a.currentFile);

		// Even with a current file, the action bar's Save goes through the browser, unlike Save on
		// the back menu below.
		action(a, R.id.action_save);
		b = browser(a, R.id.action_save);
		((EditText)b.findViewById(1)).setText("A.TXT");
		b.findViewById(2).performClick();
		result(a, R.id.action_save, b);
		assertEquals("Save file as:\n\nA.TXT ?", shadowOf((AlertDialog)dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE); // No
		assertFalse(new File(root, "A.TXT").exists());
	}

	@Test
	public void saveWritesTheCurrentFileAndSplashesItsName() throws Exception {
		MainActivity a = start();
		a.onBackPressed(); // no current file: Save is greyed, and neither a tap nor a key picks it
		ListView menu = ((AlertDialog)dialog()).getListView();
		assertFalse(menu.getAdapter().isEnabled(1));
		// The key press ends on row 2 and never on greyed row 1.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(2, menu.getSelectedItemPosition());

		File f = write("n.txt", "old");
		a = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		a.te.setText("new");
		appMenu(a, 1);
		assertEquals("old", read(f)); // not before Yes
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("new", read(f));
		// Once the save is done, the splash is the latest dialog.
		Dialog splash = dialog();
		assertTrue(splash.isShowing());
		assertTrue(shadowOf(splash.getWindow().getDecorView()).innerText().contains("Saved as n.txt"));
		// Two seconds of looper time run the posted dismiss, so the splash lasts no longer than
		// that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(splash.isShowing());
	}

	@Test
	public void closeEmptiesTheEditor() {
		MainActivity a = start();
		a.te.setText("text");
		action(a, R.id.action_close);
		assertEquals("", a.te.getText().toString());
	}

	@Test
	public void findGoesFromMatchToMatchAndResets() {
		MainActivity a = start();
		a.te.setText("one\nTwo\nthree two");
		action(a, R.id.action_find);
		Dialog d = dialog();
		// The find dialog's views are looked up by the fixed ids MainActivity gives them.
		EditText query = d.findViewById(84);
		Button find = d.findViewById(70), reset = d.findViewById(82);
		assertFalse(find.isEnabled() || reset.isEnabled());
		query.setText("two");
		// Pressing Done on the query locks it and enables Find and Reset, both of which start
		// disabled.
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(find.isEnabled() && reset.isEnabled() && !query.isEnabled());
		find.performClick();
		assertEquals("Found on line 2.\nFind next", find.getText().toString());
		find.performClick();
		assertEquals("Found on line 3.\nFind next", find.getText().toString());
		find.performClick(); // no more matches
		assertEquals("Find", find.getText().toString());
		// Whatever this extra Find does, Reset must return the label to Find and restart the
		// search from the top.
		find.performClick();
		reset.performClick();
		assertEquals("Find", find.getText().toString());
		find.performClick(); // from the top again
		assertEquals("Found on line 2.\nFind next", find.getText().toString());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity a = start();
		action(a, R.id.action_about);
		ShadowAlertDialog about = shadowOf((AlertDialog)dialog());
		assertEquals("Fennenix Text", about.getTitle());
		assertEquals("Version 1.0", about.getMessage());
	}

	@Test
	public void exitFinishes() {
		MainActivity a = start();
		appMenu(a, 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void dbsTextIsAppendedAndFromIsRelaunched() {
		// no action, and FROM names no installed package
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DBS", "one;").putExtra("FROM", "no.such.app")).setup();
		// The DBS text is appended to the editor, and nothing is started because that package
		// isn't installed.
		assertEquals("one;", c.get().te.getText().toString());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// A second DBS delivered while running is added after the first rather than replacing it,
		// and FROM naming fennenix.text starts MainActivity.
		c.newIntent(new Intent().putExtra("DBS", "two;").putExtra("FROM", "fennenix.text"));
		assertEquals("one;two;", c.get().te.getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dbsFilePromptLoadsOrDeletesWhenTheSettingIsOn() throws Exception {
		// #dbs.txt under the root is the file the prompt offers to load, keep or delete.
		File dbs = write("#dbs.txt", "log");
		start();
		assertNull(dialog()); // no Settings.txt: no prompt
		// The #dbs=1 line in this settings file turns the prompt on at startup.
		write("(FennenixZone)/Settings.txt", "#dbs=1\n");
		MainActivity a = start();
		assertEquals("#dbs file exists", shadowOf((AlertDialog)dialog()).getTitle());
		press(DialogInterface.BUTTON_POSITIVE); // Load
		assertEquals("log", a.te.getText().toString());
		// Each start shows the prompt again while the file remains; Ignore leaves it in place and
		// Delete removes it.
		start();
		press(DialogInterface.BUTTON_NEUTRAL); // Ignore
		assertTrue(dbs.exists());
		start();
		press(DialogInterface.BUTTON_NEGATIVE); // Delete
		assertFalse(dbs.exists());
	}

	@Test
	public void recreatingKeepsTheCurrentFile() throws Exception {
		File f = write("r.txt", "");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Opening through onActivityResult sets currentFile; recreate builds a new instance, which
		// must still report it.
		c.get().onActivityResult(R.id.action_open, Activity.RESULT_OK, new Intent().putExtra("RESULT", f.getPath()));
		assertEquals(f.getPath(), c.recreate().get().currentFile);
	}
}
