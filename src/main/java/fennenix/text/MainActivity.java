package fennenix.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import fennenix.lib.KDatabase;
import fennenix.lib.KDialog;
import fennenix.lib.KFile;
import fennenix.lib.KLayout;
import fennenix.lib.KSoft;

public class MainActivity extends Activity {
	KLayout layout;
	EditText te;
	String currentFile=null;
	
	public void dbt(String s) { // Quick "debug toast" function
		KDialog.splash(this, s, 1.5, true);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLayout.setScreenStyle(this, "Fullscreen Actionbar");
        layout = new KLayout(this);
        
    	// add EditText box
    	te = layout.addEditText(0, null, KLayout.LayoutParams.MATCH_PARENT, KLayout.getScreenSize(this).y/2-16, "");
	    te.setSingleLine(false);
	    te.setGravity(Gravity.LEFT+Gravity.TOP); // Top of text in top left corner. No vertical centering when lines wrap.
	    te.setHorizontallyScrolling(true);    	
    	
		boolean handled=false;
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) { // if launched with filename, load
			loadFile(getIntent().getData().getPath());
			handled=true;
		} else {
			// Restores the file name saved in onSaveInstanceState.
			currentFile = savedInstanceState != null ? savedInstanceState.getString("FILE") : null;
        
			// Limit edit length to MAXTEXT chars
			te.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAXTEXT) });
			KLayout.showKeyboard(this, te);
		}
		
		// Check settings to see if the #dbs file check should be performed on start
		boolean getDBS = Integer.parseInt(new KDatabase(KFile.getRootFolder()+"/(FennenixZone)/Settings.txt").get(null,"#dbs","0"))==1;
		
		setContentView(layout);

		// The #dbs prompt is offered only on a fresh start that was not opening a file and only
		// when the setting is on, so recreating the activity does not prompt again.
		handleDBS(getIntent(), !handled && savedInstanceState==null && getDBS); // Check start intent for directives
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDBS(intent,false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FILE", currentFile);
    }
    
    @Override // back key shows the app menu dialog
    public void onBackPressed()
    {
    	// The order of these items must match the cases in the switch below. Save is greyed when
    	// no file is current.
    	KDialog.dlg(MainActivity.this, getResources().getDrawable(R.drawable.ic_launcher), getResources().getString(R.string.app_name), new String[]{"Exit app", currentFile != null ? "Save as \""+currentFile.substring(currentFile.lastIndexOf('/')+1)+'\"' : "Save", "Save as...", "Open new...", "Close", "Find...", "About"}, new int[]{Color.BLACK, currentFile == null ? Color.LTGRAY : Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, true,
				new KDialog.OnClickListener() {
					@Override
					public void onClick(int which) 
					{
						switch(which)
						{
						case 0: KLayout.exitApp(MainActivity.this);									break;
						case 1: saveFile(currentFile,true);											break;
						case 2: KFile.browseForFile(MainActivity.this, R.id.action_save, null, new String[]{".txt"});	break;
						case 3: KFile.browseForFile(MainActivity.this, R.id.action_open,"read-only", new String[]{".txt"});	break;
						case 4: te.setText("");														break;
						case 5: searchFile();														break;
						case 6: try { KSoft.aboutBox(MainActivity.this, getString(R.string.app_name), getPackageManager().getPackageInfo(getPackageName(),0).versionName); } catch (Exception e) {} break;
						}
					}
			});
    }
    

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.action_open: KFile.browseForFile(MainActivity.this, item.getItemId(), "read-only", new String[]{".txt"}); break;
		case R.id.action_save: KFile.browseForFile(MainActivity.this, item.getItemId(), null, new String[]{".txt"}); break;
		case R.id.action_close: te.setText("");    break;
		case R.id.action_find: searchFile();       break;
		case R.id.action_about: try { KSoft.aboutBox(MainActivity.this, getString(R.string.app_name), getPackageManager().getPackageInfo(getPackageName(),0).versionName); } catch (Exception e) {} break;
		default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
        	String filename = data.getStringExtra("RESULT");
            switch(requestCode)
            {
            case R.id.action_open:
            	loadFile(filename);
            	break;
            case R.id.action_save:
            	// The check ignores case, so "notes.TXT" is kept and "notes" becomes "notes.txt".
            	if (!filename.toLowerCase().endsWith(".txt")) filename+=".txt"; // Make sure file ends with .txt
            	saveFile(filename,true);
            	break;
            }
        }
    }
	
 // Functions
	int searchStart; // Hack to track where we are in file search
	
	/**
	 * 8192 chars, the default edit limit when no file is loaded.
	 */
	static final int MAXTEXT = 0x2000;

    /**
     * On any exception it says so, returns false and leaves currentFile and the edit box unchanged.
     */
    boolean loadFile(String filename) { // opens filename and loads it into edit box

        try
        {
            File f= new File(filename);
            char[] contents = new char[(int) f.length()]; // a char for each byte at most

            FileReader r = new FileReader(f);
            int n = 0, k; // fewer chars than bytes where a char takes several bytes
            while (n < contents.length && (k = r.read(contents, n, contents.length-n)) > 0) n += k; // a read may return fewer chars
            r.close(); // close file to release handle
            
            // The filter must be raised before setText, or the loaded text would be cut to the old
            // limit. A 5000-byte file gets a 10000-char limit, and a 100-byte file keeps MAXTEXT.
            te.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Math.max(MAXTEXT, (int)f.length()*2)) }); // Update buffer limit to length of newly loaded file
            te.setText(new String(contents, 0, n));
        }
        catch(Exception e) { dbt("Failed to Open!"); return false; }
    	currentFile=filename;
    	return true;
    }
    
    /**
     * With allowCancel this only asks for confirmation and returns false. The write happens on
     * "Yes" through the call with allowCancel false, and true is returned only after a successful
     * write.
     */
    boolean saveFile(final String filename, boolean allowCancel) {
    	
    	if (allowCancel)
    	{
        	KDialog.dlg(MainActivity.this, getResources().getDrawable(R.drawable.ic_launcher), getResources().getString(R.string.app_name), "Save file as:\n\n" + filename.substring(filename.lastIndexOf('/')+1) + " ?", "Yes", null, "No", false,
				new KDialog.OnClickListener() {
					@Override
					public void onClick(int which) 
					{
						switch(which)
						{
						case 0: saveFile(filename,false); break;
						}
					}
			});   		
    		return false;
    	} // if allow cancel            		
    	
    	boolean saved=false;
        try {
		        // Add error check
		        File f = new File(filename);
		        // An existing file is kept here and then truncated by the stream that follows.
		        f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				OutputStreamWriter fWrite = new OutputStreamWriter(fOut); 
			
				fWrite.append(te.getText()); 
				fWrite.close();
				fOut.flush();
				fOut.close();
				saved=true;
				dbt(String.format("Saved as %s", f.getName()));
        } catch(Exception e) { dbt("Failed to Save!"); return false; }
        // The current file changes only after a successful write.
        currentFile=filename;
        return saved;
   }

	void searchFile() {

		final EditText qe;
		    	
		final Dialog dlg = new Dialog(this);
		dlg.setTitle("Find in Text...");
		// This is a lowercased snapshot taken when the dialog opens, so matching ignores case and
		// edits made later are not searched.
		final String text=te.getText().toString().toLowerCase();
    	
		final KLayout dialogLayout = new KLayout(this,"v");
		
		qe = dialogLayout.addEditText(84, "");
    	qe.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                        // Done locks the query and enables Find and Reset. Returning false leaves
                        // the event to the default handling.
                        if (actionId==EditorInfo.IME_ACTION_DONE) {
                        	dialogLayout.findViewById(84).setEnabled(false);
                        	
                        	dialogLayout.findViewById(70).setEnabled(true);
                        	dialogLayout.findViewById(82).setEnabled(true);
                        }
                        return false;
                    }
                });
    	
    	Button b = dialogLayout.addButton(70, "Find"); b.setEnabled(false);
		b.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ready for next search iteration
					KLayout.hideKeyboard(MainActivity.this, dialogLayout.findViewById(84));
					String toFind=((EditText)dialogLayout.findViewById(84)).getText().toString().toLowerCase();
					if (toFind.isEmpty()) return;
					
					// When no match is found, indexOf gives -1, so searchStart drops back to 0,
					// the row loop counts nothing, the view scrolls to the top and the button
					// reads "Find" again. The next press searches from the start.
					int i = text.indexOf(toFind,searchStart);
					searchStart=i+1;
					int row = 0;
					while (--i >= 0 )
						if (text.charAt(i)=='\n') ++row;

					Rect curline=new Rect(0,0,0,0); te.getLineBounds(row,curline);
					// Scroll one text height above the line's top so the match is not flush with
					// the edge, clamped at 0.
					te.scrollTo(0, Math.max(0, curline.top-(int)te.getTextSize()));
		        	((Button)view).setText(searchStart==0?"Find":String.format("Found on line %d.\nFind next",row+1));
				}
		});
    	
    	b = dialogLayout.addButton(82, "Reset to top"); b.setEnabled(false);
    	b.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ready for next search iteration
					KLayout.hideKeyboard(MainActivity.this, dialogLayout.findViewById(84));
					searchStart = 0;
					te.scrollTo(0, 0);
					((Button)dialogLayout.findViewById(70)).setText("Find");
		    	}
    	});
		
		dlg.setContentView(dialogLayout);
		
		dlg.show();
		KLayout.showKeyboard(this, qe);
		// Each new dialog searches from the top.
		searchStart = 0;
	}
	
	/**
	 * A DBS extra is always appended, and FROM names a package to relaunch afterward. The checkFile
	 * flag only matters when there is no DBS extra.
	 */
	private void handleDBS(Intent intent, boolean checkFile) {
		String s = intent.getStringExtra("DBS");
		if (s!=null) {
			te.append(s); // Append DBS text to edit box where it can be viewed and saved
			s = intent.getStringExtra("FROM");
			Intent launch = s!=null ? getPackageManager().getLaunchIntentForPackage(s) : null;
			if (launch!=null) startActivity(launch); // null when the package is not installed or has no launcher
		} else
		if (checkFile) { // check if #dbs.txt exists and prompt asking if to load, ignore or delete - can be triggered by setting
			final File dbs = new File(Environment.getExternalStorageDirectory().getPath()+"/#dbs.txt");    		
			if (dbs.exists()) 
				KDialog.dlg(MainActivity.this, getResources().getDrawable(R.drawable.ic_launcher), "#dbs file exists", null,"Load\n#dbs file","Ignore\n#dbs file","Delete\n#dbs file", false,
					new KDialog.OnClickListener() {
						@Override
						public void onClick(int which) 
						{
							switch(which)
							{
							case 0: loadFile(dbs.getAbsolutePath()); break; 
							case 1: /*do nothing*/ break;
							case 2: dbs.delete(); break; 
							}
						}
						});
			
		}

	} // handleDBS
}
