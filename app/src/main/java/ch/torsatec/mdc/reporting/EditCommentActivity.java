/*
 * Lets the user edit a comment and returns it to the caller through setResult: on OK the text goes
 * under COMMENT_KEY, and on cancel RESULT_CANCELED is returned with an empty Intent. Business
 * keyword lists load in the background. The spinner picks a list, which fills both the tappable
 * ListView and the autocomplete adapter that the Tokenizer splits on spaces and newlines. Typing a
 * newline, or the newline button, starts a "- " bullet line, and a comma button inserts ", " at
 * the cursor.
 */
package ch.torsatec.mdc.reporting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Edit a comment.
 * <p/>
 * The edited comment is returned via setResult, so launch with startActivityForResult.
 */
public class EditCommentActivity extends Activity {
    /**
     * COMMENT_KEY names both the incoming extra that preloads the editor and the extra carrying
     * the result back.
     */
    public static final String COMMENT_KEY       = "comment";
    private static final String TAG              = "editComment";
    /**
     * Optional extra naming the contract type whose keyword list the spinner preselects.
     */
    public static final String  CONTRACT_TYPE_NAME  = "contractType";

    /**
     * Starts empty and is refilled on each keyword-list selection by initBusinessKeywordList.
     */
    private ArrayAdapter<String> autoCompleteAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation comes from preferences here, and onResume reapplies it if the preference
        // changed meanwhile.
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        View view = getLayoutInflater().inflate(R.layout.edit_comment, null);
        setContentView(view);

        InsetsHelper.handleInsets(view);

        final View businessKeywordGroup = findViewById(R.id.keywords_container);

        ArrayList<String> list = new ArrayList<>();
        autoCompleteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list);

        final MultiAutoCompleteTextView textViewComment = (MultiAutoCompleteTextView) findViewById(R.id.comment);

        textViewComment.setAdapter(autoCompleteAdapter);
        textViewComment.setTokenizer(new Tokenizer());

        // A preloaded comment puts the cursor at its end, so editing continues after the existing
        // text.
        if (getIntent() != null && getIntent().hasExtra(COMMENT_KEY)) {
            String value = getIntent().getExtras().getString(COMMENT_KEY);

            textViewComment.setText(value);
            if (value != null && value.length() > 0)
                textViewComment.setSelection(value.length());
        }

        // Suggestions appear after a single typed character of the current token.
        textViewComment.setThreshold(1);

        // Auto-bullets new lines: doIt is set only when characters were added (count > 0), so
        // deleting text never inserts a bullet. Typing Enter after "abc" leaves '\n' just before
        // the cursor, and "- " is inserted there, giving "abc\n- ".
        textViewComment.addTextChangedListener(new TextWatcher() {
            boolean doIt = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doIt = count > 0;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A negative selection start (no cursor) falls back to position 0.
                int sel = textViewComment.getSelectionStart() >= 0 ? textViewComment.getSelectionStart() : 0;

                if (doIt && sel-1 >=0 && s.charAt(sel-1)=='\n') {
                    s.insert(sel, "- ");
                }
            }
        });

        final ListView listView = (ListView) findViewById(android.R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AcoLog.d(TAG, "click");

                // The list has no adapter until a keyword list has been chosen, hence the null
                // check.
                ArrayAdapter<String> adapter = (ArrayAdapter<String>)listView.getAdapter();

                if (adapter != null) {
                    String value = adapter.getItem(position);
                    int sel = textViewComment.getSelectionStart() >=0 ? textViewComment.getSelectionStart() : 0;
                    Editable ed = textViewComment.getEditableText();

                    // insert a space before and after the item
                    if (sel-1>= 0 && ed.charAt(sel - 1) != ' ') {
                        ed.insert(sel, " ");
                        sel++;
                    }
                    ed.insert(sel, value + " ");
                }
            }
        });

        final ImageButton btnOk = (ImageButton) findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) EditCommentActivity.this.findViewById(R.id.comment);
                AcoLog.d(TAG, "return " + tv.getText().toString());

                Intent data = new Intent();

                data.putExtra(COMMENT_KEY, tv.getText().toString());

                EditCommentActivity.this.setResult(RESULT_OK, data);
                finish();
            }
        });

        final ImageButton btnCancel = (ImageButton) findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                EditCommentActivity.this.setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        final ImageButton btnComma = (ImageButton) findViewById(R.id.btn_comma);
        btnComma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sel = textViewComment.getSelectionStart() >= 0 ? textViewComment.getSelectionStart() : 0;
                Editable ed = textViewComment.getEditableText();
                ed.insert(sel, ", ");
            }
        });

        final ImageButton btnCr = (ImageButton) findViewById(R.id.btn_cr);
        btnCr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sel = textViewComment.getSelectionStart() >= 0 ? textViewComment.getSelectionStart() : 0;
                Editable ed = textViewComment.getEditableText();
                ed.insert(sel, "\n- ");
            }
        });

        // Runs on the thread pool; onPostExecute runs on the UI thread, showing the keyword
        // container only when the business data has keywords, so the spinner and list stay hidden
        // otherwise.
        new LoadBusinessTask(this) {

            @Override
            protected void onPostExecute(LoadBusinessTask.BusinessData data) {
                if (data.hasKeywords()) {
                    businessKeywordGroup.setVisibility(View.VISIBLE);
                    initBusinessKeywordListList(data);
                }
                else
                    businessKeywordGroup.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fills the spinner with the keyword list names; the listener registered here turns each
     * selection into initBusinessKeywordList with that list.
     */
    void initBusinessKeywordListList(final LoadBusinessTask.BusinessData data) {
        final Spinner spinner = (Spinner) findViewById(R.id.keyword_selector);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, data.getKeywordListNames());

        spinner.setAdapter(adapter);

       spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               String[] kw = data.getKeywordList(i);
               initBusinessKeywordList(kw);
           }

           @Override
           public void onNothingSelected(AdapterView<?> adapterView) {

           }
       });

        // The initial selection is the index resolved from the contract-type extra, or the first
        // list when no type was passed.
        if (getIntent() != null && getIntent().hasExtra(CONTRACT_TYPE_NAME)) {
            spinner.setSelection(data.getKeywordListIndex(getIntent().getExtras().getString(CONTRACT_TYPE_NAME)));
        }
        else
            spinner.setSelection(0);
    }

    /**
     * The ListView shows the keywords in the given order, duplicates included. The autocomplete
     * adapter gets a TreeSet copy instead: sorted and without duplicates, so "b, a, b" becomes "a,
     * b".
     */
    protected void initBusinessKeywordList(String[] kws) {
        ListView lv = (ListView) findViewById(android.R.id.list);

        lv.setAdapter(new ArrayAdapter<>(this, R.layout.business_keyword_list_item, kws));

        TreeSet<String> set = new TreeSet<>(Arrays.asList(kws));

        autoCompleteAdapter.clear();
        autoCompleteAdapter.addAll(set);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Orientation is set only when it differs from the preference, so an unchanged preference
        // leaves the activity as it is.
        int orientation = getRequestedOrientation();
        int screenOrientation = Preferences.getScreenOrientation(this);

        if (orientation != screenOrientation)
            setRequestedOrientation(screenOrientation);
    }

    /**
     * Tokens start after a space or newline but end at any character in the wider isWhitespace
     * set.
     */
    static final class Tokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks left from the cursor to just past the previous space or newline: in "red car"
            // with the cursor at 7, the token starts at 4.
            int i = cursor;

            while (i > 0 && !isDelimiter(text.charAt(i - 1))) {
                i--;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Walks right to the first space, newline or punctuation mark: in "car, red" from 0,
            // the end is 3, before the comma.
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (isWhitespace(text.charAt(i))) {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }
        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && isDelimiter(text.charAt(i - 1)) && isWhitespace(text.charAt(i - 1))) {
                i--;
            }

            if (i > 0 && isDelimiter(text.charAt(i - 1))) {
                return text;
            } else {
                // Adds a trailing space after the chosen suggestion; for styled text the spans are
                // copied onto the longer copy so they survive.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
        private static boolean isDelimiter(char c) {
            // Only space and newline delimit a token's start, so a word typed right after a comma
            // still counts as part of the preceding token.
            return c == ' ' || c=='\n';
        }
        private static boolean isWhitespace(char c) {
            // This set includes every delimiter plus punctuation, so token ends also stop at , . ?
            // ! : and -.
            return c == ',' || c == '.' || c == ' ' || c== '?' || c == '!' || c == ':' || c=='-' || c=='\n';
        }
    }

}
