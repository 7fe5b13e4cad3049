/*
 * Lets the user edit one text and return it to the caller. The starting text, window title and
 * contract type arrive as intent extras. Confirming returns the edited text under TEXT_KEY with
 * RESULT_OK, and cancelling returns RESULT_CANCELED. Word completions come from the business
 * keyword list, which loads in the background and is added to the dropdown adapter when it
 * arrives, so there are no suggestions until then. The nested Tokenizer decides which stretch of
 * text around the cursor is completed and what follows an accepted suggestion.
 */
package ch.torsatec.mdc.reporting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Eine simple Form, die bei Aufruf einen String erwartet und in dieser
 * Activity editiert.
 */
public class EditSimpleTextActivity extends Activity {

    private final static String TAG = EditSimpleTextActivity.class.getSimpleName();

    /**
     * Initial zu bearbeitender Text.
     */
    public final static String TEXT_KEY = "text";
    /**
     * Titel.
     */
    public final static String TITLE_KEY = "title";

    /**
     * Extra key naming the contract type whose keyword list feeds the completions; without it the
     * first keyword list is used.
     */
    public final static String CONTRACT_TYPE_NAME = "contractType";

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.edit_simple_text);
    	MultiAutoCompleteTextView commentTextView = (MultiAutoCompleteTextView)findViewById(R.id.comment);
    	if (getIntent() != null && getIntent().getExtras().containsKey(TEXT_KEY)) {
    	    String initialText = getIntent().getExtras().getString(TEXT_KEY);
            commentTextView.setText(initialText);
            // Selecting the whole initial text lets the first keystroke replace it.
            commentTextView.selectAll();
        }

        // Starts empty because the keywords load asynchronously; the adapter built over it is
        // attached now and filled later in onPostExecute.
        List<String> kws = new ArrayList<>();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, kws);
    	commentTextView.setAdapter(adapter);
        commentTextView.setTokenizer(new Tokenizer());
        // Suggestions appear after one character of a word has been typed.
        commentTextView.setThreshold(1);

        String contractType = getIntent() != null && getIntent().getExtras().containsKey(CONTRACT_TYPE_NAME)
                ? getIntent().getExtras().getString(CONTRACT_TYPE_NAME) : null;

        new LoadBusinessTask(this) {

            @Override
            protected void onPostExecute(BusinessData data) {
                // Runs on the UI thread once loading finishes. Keywords of the list chosen by
                // contract type, or list 0 without one, pass through a TreeSet, so duplicates drop
                // out and the dropdown is sorted: [pump, valve, pump] becomes [pump, valve].
                if(data.hasKeywords()) {
                    int idx = contractType != null ? data.getKeywordListIndex(contractType) : 0;
                    TreeSet<String> s = new TreeSet<>(Arrays.asList(data.getKeywordList(idx)));
                    adapter.addAll(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (getIntent() != null && getIntent().getExtras().containsKey(TITLE_KEY)) {
            String title = getIntent().getExtras().getString(TITLE_KEY);
            setTitle(title);
        }

    	((ImageButton)findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                TextView commentTextView = (TextView)findViewById(R.id.comment);
                AcoLog.d(TAG, "return "+commentTextView.getText().toString());
            	Intent i = new Intent();
            	i.putExtra(TEXT_KEY, commentTextView.getText().toString());
        		setResult(RESULT_OK,i);
                finish();
			}
		});
        ((ImageButton)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(RESULT_CANCELED,i);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Token bounds differ at each end: a token starts after the last space or newline before the
     * cursor, but ends at the first space, newline or one of , . ? ! : - after it.
     */
    static final class Tokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            // For "fix pump" with the cursor at 8 this stops at 4, so "pump" is the token being
            // completed.
            while (i > 0 && !isDelimiter(text.charAt(i - 1))) {
                i--;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            // For "pump, valve" from cursor 0 this returns 4 at the comma; with no stop character
            // the token runs to the end.
            while (i < len) {
                if (isWhitespace(text.charAt(i))) {
                    return i;
                }

                i++;
            }

            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            // Trailing spaces and newlines are stepped over before the last remaining character is
            // checked.
            while (i > 0 && (isDelimiter(text.charAt(i - 1)) && isWhitespace(text.charAt(i - 1)))) {
                i--;
            }
            if (i > 0 && isDelimiter(text.charAt(i - 1))) {
                return text;
            } else {
                // One space is appended so the next word can follow directly; for styled input the
                // spans are copied onto the longer text so formatting survives.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned)text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                }
                else {
                    return text + " ";
                }
            }
        }
        private static boolean isDelimiter(char c) {
            return c == ' ' || c == '\n';
        }

        private static boolean isWhitespace(char c) {
            return c == ',' || c == '.' || c == ' ' || c == '?' || c == '!' || c == ':' || c == '-' || c == '\n';
        }
    }
}
