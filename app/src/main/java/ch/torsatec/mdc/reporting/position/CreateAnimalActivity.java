/*
 * Screen for entering a new animal number on a numeric on-screen keyboard and returning it to the
 * caller. OK stays disabled until exactly 11 characters are entered. On OK the number is checked
 * against product names: an unused number is returned under ANIMAL_NUMBER_KEY with RESULT_OK,
 * while an existing one shows a dialog and keeps the screen open. Cancel returns RESULT_CANCELED.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.R;

public class CreateAnimalActivity extends Activity {

	private MdcKeyboard keyboard;
	private MdcEditText numberView;
	private ImageButton okButton;

	public static final String ANIMAL_NUMBER_KEY = "animalNumber";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keyboard = new NumericKeyboard(this, R.layout.keyboard,
				R.xml.keyboard_numeric);
		setRequestedOrientation(Preferences.getScreenOrientation(this));

		ViewGroup main = ViewGroup.class.cast(getLayoutInflater().inflate(
				R.layout.create_animal, null));
		ViewGroup content = ViewGroup.class.cast(main.findViewById(R.id.main));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.content);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The keyboard view goes below the content block, right-aligned, before the layout becomes
		// the content view.
		content.addView(keyboard.getKeyboardView(), params);
		setContentView(main);
		InsetsHelper.handleInsets(main);

		numberView = findViewById(R.id.animal_number);
		// Enables OK only at exactly 11 characters; 10 or 12 keep it disabled.
		numberView.setOnTextChangedListener((sender, text) -> okButton.setEnabled(text.length() == 11));

		okButton = findViewById(R.id.ok_button);
		okButton.setEnabled(false);
		okButton.setOnClickListener(view -> validateAndReturn());

		ImageButton cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(view -> {
			setResult(Activity.RESULT_CANCELED);
			finish();
		});

		keyboard.attachTo(main);
		keyboard.setFocusToFirst();
	}

	void validateAndReturn() {
		final String number = numberView.getText().toString();
		final boolean exists;
		// A number counts as taken when any product row's name equals it.
		try (Cursor c = getContentResolver().query(Products.Product.CONTENT_URI,
				new String[] { BaseColumns._ID }, "name = ?", new String[] { number },
				null)) {
			exists = c.moveToNext();
		}
		if (!exists) {
			Intent ret = new Intent();
			ret.putExtra(ANIMAL_NUMBER_KEY, number);
			setResult(Activity.RESULT_OK, ret);
			finish();
		} else {
			// Title and message use the same string; closing the dialog leaves the number editable
			// for another try.
			AlertDialog.Builder builder = new MdcAlertDialogBuilder(this);
			builder.setTitle( R.string.animal_exists);
			builder.setMessage(R.string.animal_exists);
			builder.setNegativeButton( R.string.close, null);
			builder.show();
		}
	}

}
