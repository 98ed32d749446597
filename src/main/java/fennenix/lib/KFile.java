/*
 * Runs a file browser, started for a result, that shows one folder at a time. open fills the
 * list's names and the parallel files list in the same order, so a row's position indexes files
 * directly. A tap either opens a folder in place or picks a file, and pick returns the path and
 * finishes. In any mode other than read-only, a name field and a Save button let the user pick a
 * file that doesn't exist yet in the current folder.
 */
package fennenix.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file browser activity. It ends with RESULT_OK and the picked file's path as the extra "RESULT".
 */
public class KFile extends Activity implements AdapterView.OnItemClickListener {
	File folder;
	String[] extensions;
	ArrayList<File> files = new ArrayList<File>(); // what each row of the list opens
	ListView list;
	EditText name;

	public static String getRootFolder() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * options "read-only" picks an existing file; null also offers a name field and Save.
	 */
	public static void browseForFile(Activity activity, int requestCode, String options, String[] extensions) {
		activity.startActivityForResult(new Intent(activity, KFile.class).putExtra("options", options).putExtra("extensions", extensions), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extensions = getIntent().getStringArrayExtra("extensions");
		KLayout layout = new KLayout(this);
		// Any options value other than exactly "read-only", null included, adds the name field
		// with id 1 and the Save button with id 2.
		if (!"read-only".equals(getIntent().getStringExtra("options"))) {
			name = layout.addEditText(1, "File name", KLayout.LayoutParams.MATCH_PARENT, KLayout.LayoutParams.WRAP_CONTENT, "");
			layout.addButton(2, "Save").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name does nothing; otherwise the name is used as typed, with no
					// extension added, inside the folder being shown.
					if (name.length() > 0) pick(new File(folder, name.getText().toString()));
				}
			});
		}
		list = new ListView(this);
		list.setOnItemClickListener(this);
		layout.addView(list);
		setContentView(layout);
		open(new File(getRootFolder()));
	}

	void open(File dir) { // lists the way up, the folders, then the files with one of the extensions
		folder = dir;
		setTitle(dir.getPath());
		File[] all = dir.listFiles();
		// listFiles gives null for a folder it can't list; an empty array then shows only the way
		// up.
		if (all == null) all = new File[0];
		// File ordering compares paths, so upper-case names can come before lower-case ones, as
		// C.TXT before a.txt.
		Arrays.sort(all);
		ArrayList<String> names = new ArrayList<String>();
		files.clear();
		// At the root getParentFile is null, so no ".." row appears.
		if (dir.getParentFile() != null) { files.add(dir.getParentFile()); names.add(".."); }
		for (File f : all) if (f.isDirectory()) { files.add(f); names.add(f.getName() + "/"); }
		// Matching ignores case, so ".txt" shows both a.txt and C.TXT, and the break lists a file
		// once even if several extensions match.
		for (File f : all)
			for (String e : extensions)
				if (f.isFile() && f.getName().toLowerCase().endsWith(e.toLowerCase())) { files.add(f); names.add(f.getName()); break; }
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) open(f); else pick(f);
	}

	void pick(File f) {
		setResult(RESULT_OK, new Intent().putExtra("RESULT", f.getPath()));
		finish();
	}
}
