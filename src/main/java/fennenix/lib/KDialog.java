/*
 * Builds AlertDialogs and a splash dialog that closes by itself, and sends every list pick and
 * button press through click. click turns the platform's button constants into 0, 1 and 2 before
 * the caller's single-int listener runs. The list form greys items by color alone: an item whose
 * color is Color.LTGRAY is disabled. colors is read per row, so it needs an entry for every item.
 */
package fennenix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Dialogs that report the picked item or button by its index.
 */
public class KDialog {

	public interface OnClickListener {
		void onClick(int which);
	}

	/**
	 * A list of items, item i shown in colors[i]. An item in Color.LTGRAY can't be picked.
	 */
	public static void dlg(Context context, Drawable icon, String title, String[] items, final int[] colors, boolean cancelable, OnClickListener listener) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView)super.getView(position, convertView, parent);
				v.setTextColor(colors[position]);
				return v;
			}

			@Override
			public boolean areAllItemsEnabled() { // so that keys, too, skip a greyed item
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return colors[position] != Color.LTGRAY;
			}
		};
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setAdapter(adapter, click(listener)).setCancelable(cancelable).show();
	}

	/**
	 * A message with up to three buttons, 0, 1 and 2 in the order given. A null label leaves its button out.
	 */
	public static void dlg(Context context, Drawable icon, String title, String message, String b0, String b1, String b2, boolean cancelable, OnClickListener listener) {
		// One shared listener serves all three buttons; b0, b1 and b2 go to positive, neutral and
		// negative, which is what lets click report them as 0, 1 and 2.
		DialogInterface.OnClickListener click = click(listener);
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
			.setPositiveButton(b0, click).setNeutralButton(b1, click).setNegativeButton(b2, click).setCancelable(cancelable).show();
	}

	static DialogInterface.OnClickListener click(final OnClickListener listener) { // buttons become 0, 1, 2; list items keep their index
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The three button constants are negative while list rows arrive as their index
				// from 0 up, so only the button cases are remapped and any other value passes
				// through unchanged: BUTTON_NEUTRAL becomes 1, and list row 4 stays 4.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: which = 0; break;
				case DialogInterface.BUTTON_NEUTRAL:  which = 1; break;
				case DialogInterface.BUTTON_NEGATIVE: which = 2; break;
				}
				listener.onClick(which);
			}
		};
	}

	/**
	 * Shows text and closes it by itself after that many seconds.
	 */
	public static void splash(Activity activity, String text, double seconds, boolean cancelable) {
		final Dialog d = new Dialog(activity);
		TextView t = new TextView(activity);
		t.setText(text);
		t.setPadding(32, 32, 32, 32);
		d.setContentView(t);
		d.setCancelable(cancelable);
		d.show();
		// The dismissal is posted on the main looper after seconds*1000 milliseconds, cut to a
		// long, so 1.5 seconds waits 1500 ms.
		new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() { d.dismiss(); }
		}, (long)(seconds*1000));
	}
}
