/*
 * Extends LinearLayout with helpers that create a child view, give it an id and append it in call
 * order. Static helpers act on an activity's window, screen size and soft keyboard. The ids set
 * here are what callers later pass to findViewById.
 */
package fennenix.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A LinearLayout that adds its own views, and the screen and keyboard helpers.
 */
public class KLayout extends LinearLayout {

	public KLayout(Context context) { // the whole screen, vertical
		this(context, "v");
	}

	public KLayout(Context context, String orientation) { // "v" is vertical
		super(context);
		// Any orientation string other than exactly "v" gives a horizontal layout.
		setOrientation(orientation.equals("v") ? VERTICAL : HORIZONTAL);
	}

	/**
	 * Adds an EditText with the given id. width and height are in pixels or a LayoutParams size such as MATCH_PARENT.
	 */
	public EditText addEditText(int id, String hint, int width, int height, String text) {
		EditText e = new EditText(getContext());
		e.setId(id);
		e.setHint(hint);
		e.setText(text);
		addView(e, new LayoutParams(width, height));
		return e;
	}

	public EditText addEditText(int id, String text) { // full width, its own height
		return addEditText(id, null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, text);
	}

	public Button addButton(int id, String text) {
		Button b = new Button(getContext());
		b.setId(id);
		b.setText(text);
		addView(b);
		return b;
	}

	/**
	 * Call before setContentView. "Fullscreen" hides the status bar; the action bar is kept.
	 */
	public static void setScreenStyle(Activity activity, String style) {
		// Matching is by substring, so a style such as "NoTitle Fullscreen" also hides the status
		// bar.
		if (style.contains("Fullscreen")) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static Point getScreenSize(Activity activity) { // in pixels
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static void showKeyboard(Activity activity, View view) {
		// Focus comes first because showSoftInput targets the view that is to receive the typing.
		view.requestFocus();
		((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Any view in the window will do, since only its window token is used.
	 */
	public static void hideKeyboard(Activity activity, View view) {
		((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void exitApp(Activity activity) {
		// Only the given activity is finished; nothing else in the app is stopped here.
		activity.finish();
	}
}
