/*
 * Collects a product name, an optional serial number and an optional comment, and returns them to
 * the starting activity as extras of a RESULT_OK intent. Cancel returns RESULT_CANCELED with no
 * data. The OK button stays enabled only while the name field is non-empty. The comment is edited
 * in EditCommentActivity and comes back through onActivityResult. The contract type name passed in
 * by the caller is only forwarded to that comment editor.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.EditCommentActivity;
import ch.torsatec.mdc.reporting.R;

/**
 * Class used to create a product
 *
 * An activity returns {@link Activity#setResult(int, Intent)}
 */
public class CreateProductActivity extends Activity {

    public static final String PRODUCT_NAME_KEY = "orderName";
    public static final String PRODUCT_SERIALNUMBER_KEY = "serialNumber";
    public static final String PRODUCT_COMMENT_KEY = "comment";

    /**
     * Optional extra read in onCreate; absent, contractTypeName stays null.
     */
    public static final String CONTRACT_TYPE_NAME_KEY = "contractTypeName";

    /**
     * Request code that onActivityResult matches to recognise the comment editor's result.
     */
    private static final int EDIT_COMMENT = 2;

    EditText nameView;
    EditText serialNumberView;
    MdcTextView commentView;
    ImageButton okButton;

    /**
     * Stays null until the comment editor returns RESULT_OK.
     */
    String comment = null;

    String contractTypeName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( Preferences.getScreenOrientation(this) );
        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.create_product, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);
       if( getIntent() != null)
            contractTypeName = getIntent().getStringExtra(CONTRACT_TYPE_NAME_KEY);
        nameView = (EditText)findViewById(R.id.product_name);
        nameView.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated after every edit, so clearing the name disables OK at once.
                okButton.setEnabled( okEnabled() );
            }
        });
        serialNumberView = (EditText)findViewById(R.id.product_serialnumber);
        commentView = (MdcTextView)findViewById(R.id.comment);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CreateProductActivity.this,EditCommentActivity.class);
                // The current comment is passed only if one exists, so the editor opens prefilled;
                // the contract type is forwarded even when null.
                intent.putExtra("contractType", contractTypeName);
                if( comment != null )
                    intent.putExtra("comment", comment );
                startActivityForResult( intent, EDIT_COMMENT);
            }
        });
        okButton = (ImageButton) findViewById(R.id.ok_button);
        // The name starts empty, so OK begins disabled.
        okButton.setEnabled( okEnabled() );

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( okEnabled() ) {
                    Intent intent = new Intent();
                    // comment is null if it was never edited, and an empty serial number field is
                    // sent as null rather than "", so the caller receives null for every value the
                    // user left out.
                    intent.putExtra(PRODUCT_COMMENT_KEY, comment );
                    intent.putExtra(PRODUCT_NAME_KEY, nameView.getText().toString());
                    intent.putExtra(PRODUCT_SERIALNUMBER_KEY, serialNumberView.length() > 0 ? serialNumberView.getText().toString() : null);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        } );
        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } );
    }

    /**
     * Only length is checked, so a name of spaces counts as filled in.
     */
    boolean okEnabled(){
        return nameView.getText() != null && nameView.getText().length() > 0;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data){
        // A cancelled comment edit keeps the previous comment.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case EDIT_COMMENT:
                // If the result carries no "comment" extra, the stored comment becomes null.
                comment = data.getStringExtra("comment" );
                commentView.setText( comment );
                break;
        }
    }
}
