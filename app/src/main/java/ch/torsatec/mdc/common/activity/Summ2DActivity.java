/*
 * An Android screen for building a list of rows, each holding a length, a width and a factor, and
 * returning the sum of their products as a quantity plus a plain-text breakdown. onCreate inflates
 * the layout, adds a numeric keyboard, and reads the title, unit and any earlier breakdown from
 * the intent extras, parsing that breakdown back into three parallel lists. The lists share one
 * index per row, and currentRow marks the row shown in the three edit fields. Each edit in those
 * fields writes into the lists, then refreshes the editor and the list view. OK calls
 * returnResult, which writes the breakdown and total; cancel finishes with RESULT_CANCELED, and
 * the rows survive recreation through the instance state bundle.
 */
package ch.torsatec.mdc.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcEditText.OnTextChangedListener;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Summ2DActivity extends Activity {

    /** activity intent extra: String title */
    public static final String KEY_TITLE = "title";

    /** activity intent extra: double quantity (returned) */
    public static final String KEY_QUANTITY = "quantity";

    /** activity intent extra: String details (returned) */
    public static final String KEY_DETAILS = "details";

    /** activity intent extra: unit of measure */
    public static final String KEY_UOM = "Uom"; //NOTE: case-sensitive camel case

    private static final String TAG = "Summ2DActivity";

    /**
     * First line of the returned details; the parser in onCreate skips the first line without
     * reading it, so this header must stay exactly one line.
     */
    private static final String HEADER = "Länge     Breite    Faktor\n";
    /**
     * Padded prefix of the total line; because it starts with a letter, ENTRY_PATTERN never reads
     * the total back as a row.
     */
    private static final String TOTAL0 = "Total                         ";

    /**
     * Used both to show and to parse numbers, with at most three decimals and no grouping, e.g.
     * 10.0 formats as "10", 2.5 as "2.5" and -2.5 as "-2.5".
     */
    static final NumberFormat NF = new DecimalFormat("###0.###;-###0.###");

    /**
     * Reads back one row of the details text written by returnResult, e.g. "2.5     x 4       x 1
     * = 10". Each number may carry a minus sign. The total line starts with a letter, so it never
     * matches.
     */
    private static final Pattern ENTRY_PATTERN = Pattern
                    .compile("\\s*([-\\d\\.\\,]+)[\\sx]*([-\\d\\.\\,]+)[\\sx]*([-\\d\\.\\,]+).*");
    /**
     * Bundle keys for the three value arrays saved in onSaveInstanceState.
     */
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_F = "f";

    
    /**
     * Parallel lists: index i in all three is one row, so every add or remove must touch all three
     * in the same order.
     */
    final List<Double> xValues = new ArrayList<Double>();
    final List<Double> yValues = new ArrayList<Double>();
    final List<Double> fValues = new ArrayList<Double>();

    MdcEditText xEntry;
    MdcEditText yEntry;
    MdcEditText fEntry;
    TextView sum;
    TextView total;

    ArrayAdapter<String> listAdapter;
    ListView entryList;

    /**
     * Index of the row in the editor; refreshEditor and the field listeners read the lists at this
     * index, so it must stay within their size.
     */
    int currentRow;
    private String uom;
    private MdcKeyboard keyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Created before the layout so its view can be added to the main layout below.
		keyboard = new NumericKeyboard(this, R.layout.keyboard, R.xml.keyboard_extended);
		
        final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.summ2d, null);
        // The layout resource has two variants, told apart by the root id; column widths depend on
        // the root width, which is only known after the first layout pass, so each listener runs
        // once and then removes itself.
        if (rootView.getId() == R.id.summ2d_large) {
			ViewTreeObserver vto = rootView.getViewTreeObserver();  
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    public void onGlobalLayout() {
			    	layoutFragmentsLarge(rootView);
					ViewTreeObserver obs = rootView.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
			    }
			}); 
        } else {
			ViewTreeObserver vto = rootView.getViewTreeObserver();  
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    public void onGlobalLayout() {
			    	layoutFragmentsSmall(rootView);
					ViewTreeObserver obs = rootView.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
			    }
			}); 
        }
        
        ViewGroup mainLayout = (ViewGroup) rootView.findViewById(R.id.main);
        InsetsHelper.handleInsets(rootView);

        // Initial bottom-right placement; layoutFragmentsLarge or layoutFragmentsSmall later
        // replace these parameters.
        RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(keyboard.getKeyboardView(), keyboardParams);
        setContentView(rootView);

        // An optional title extra overrides the activity title.
        if (getIntent() != null 
                && getIntent().getExtras().containsKey(KEY_TITLE) 
                && getIntent().getExtras().getString(KEY_TITLE) != null) {
            setTitle(getIntent().getExtras().getString(KEY_TITLE));
        }
        
        // Unit shown after the total in the list view and in the returned details.
        if (getIntent() != null 
                && getIntent().getExtras().containsKey(KEY_UOM) 
                && getIntent().getExtras().getString(KEY_UOM) != null) {
            uom = getIntent().getExtras().getString(KEY_UOM);
        }

        {
            ImageButton b = (ImageButton) findViewById(R.id.btn_ok);
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    returnResult();
                }
            });
        }
        {
            // Cancel returns an empty result intent, so the caller gets no quantity or details.
            ImageButton b = (ImageButton) findViewById(R.id.btn_cancel);
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }
            });
        }
        {
        
            ImageButton b = (ImageButton) findViewById(R.id.btn_new);
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    addEntry();
                }

            });
        }
        {
        
            ImageButton b = (ImageButton) findViewById(R.id.btn_options);
            b.setOnClickListener(new OnClickListener() {

                public void onClick(final View v) {
                    // The options popup offers delete, which removes the row currently in the
                    // editor.
                    PopupMenu menu = new PopupMenu(Summ2DActivity.this, v);
                    menu.inflate(R.menu.summ_menu);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
                    		if (item.getItemId() == R.id.menuitem_delete) {
                        		removeEntry();
                        	}
							return true;
						}
					});
                    menu.show();
                }

            });
        }


        {
            xEntry = (MdcEditText) findViewById(R.id.x_entry);
            xEntry.enableIncrementer(Integer.MIN_VALUE, Integer.MAX_VALUE);
            xEntry.setOnTextChangedListener(new OnTextChangedListener() {

                public void onTextChanged(View view, CharSequence s) {
                    // Empty or unparsable text is stored as 0, so clearing a field zeroes that
                    // value; refreshEditor(false) then leaves the field the user is typing in
                    // untouched and updates only the others and the row sum.
                    Double x = 0d;
                    try {
                        x = NF.parse(s.toString()).doubleValue();
                    } catch (Exception e) {//exception ignored
                    }
                    xValues.set(currentRow, x);
                    refreshEditor(false);
                    refreshList();
                }

            });

        }
        {
            yEntry = (MdcEditText) findViewById(R.id.y_entry);
            yEntry.enableIncrementer(Integer.MIN_VALUE, Integer.MAX_VALUE);
            yEntry.setOnTextChangedListener(new OnTextChangedListener() {

                public void onTextChanged(View view, CharSequence s) {
                    Double y = 0d;
                    try {
                        y = NF.parse(s.toString()).doubleValue();
                    } catch (Exception e) {//exception ignored
                    }
                    yValues.set(currentRow, y);
                    refreshEditor(false);
                    refreshList();
                }

            });
        }

        {
            fEntry = (MdcEditText) findViewById(R.id.f_entry);
            fEntry.enableIncrementer(Integer.MIN_VALUE, Integer.MAX_VALUE);
            fEntry.setOnTextChangedListener(new OnTextChangedListener() {

                public void onTextChanged(final View view, CharSequence s) {
                    Double f = 0d;
                    try {
                        f = NF.parse(s.toString()).doubleValue();
                    } catch (Exception e) {//exception ignored
                    }
                    fValues.set(currentRow, f);
                    refreshEditor(false);
                    refreshList();
                }

            });
        }
        sum = (TextView) findViewById(R.id.sum);
        total = (TextView) findViewById(R.id.total);
        // Rebuilds rows from an earlier breakdown: the header line is skipped, and each following
        // line that matches ENTRY_PATTERN adds one x, y and factor. The total line never matches;
        // rows with a zero product were never written, so they do not come back. Parsing stops at
        // the first exception, which is logged.
        if (getIntent() != null) {
            if (getIntent().getExtras().containsKey(KEY_DETAILS)
                    && getIntent().getExtras().getString(KEY_DETAILS) != null) {
                String details = getIntent().getExtras().getString(KEY_DETAILS);
    
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new StringReader(details));
                    reader.readLine(); // skip header
                    String line = reader.readLine();
                    while (line != null) {
                        Matcher m = ENTRY_PATTERN.matcher(line);
                        if (m.matches()) {
                            xValues.add(NF.parse(m.group(1)).doubleValue());
                            yValues.add(NF.parse(m.group(2)).doubleValue());
                            fValues.add(NF.parse(m.group(3)).doubleValue());
                        }
                        line = reader.readLine();
                    }
                } catch (Exception e) {
                    AcoLog.w(TAG, "error while parsing description", e);
                }
            }
        }
        entryList = (ListView) findViewById(android.R.id.list);
        listAdapter = new ArrayAdapter<String>(this, R.layout.summ_list_item, R.id.line);
        entryList.setAdapter(listAdapter);
        // Selecting a list line makes it the current row and reloads all three fields, including
        // the focused one.
        entryList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentRow = position;
                refreshEditor(true);
            }
        });

        // If no rows were parsed, one blank row is added so the editor always has a row to show.
        refreshList();
        if (xValues.isEmpty()) {
            addEntry();
        }
        // Selects the current row as if tapped, which fills the edit fields through onItemClick.
        entryList.performItemClick(null, currentRow, 0);
        
        keyboard.attachTo(rootView);
    }

    /**
     * Builds the details text and the total from rows whose product is non-zero; zero rows are
     * dropped from both. Each number is left-justified to 8 characters, so x=2.5, y=4, f=1 gives
     * "2.5     x 4       x 1       = 10", the form ENTRY_PATTERN reads back. The total goes out as
     * the quantity extra, and the text as the details extra.
     */
    protected void returnResult() {

        StringBuilder sb = new StringBuilder(HEADER);
        double totalValue = 0;
        for (int i = 0; i < xValues.size(); i++) {
            double factor = xValues.get(i) * yValues.get(i) * fValues.get(i);
            if (factor != 0) {
                totalValue += factor;
                sb.append(String.format("%1$-8s", new Object[] { NF
                        .format(xValues.get(i)) }));
                sb.append("x ");
                sb.append(String.format("%1$-8s", new Object[] { NF
                        .format(yValues.get(i)) }));
                sb.append("x ");
                sb.append(String.format("%1$-8s", new Object[] { NF
                        .format(fValues.get(i)) }));
                sb.append("= ");
                sb.append(NF.format(factor));
                sb.append('\n');
            }
        }
        // Closing line: the padded TOTAL0 prefix, the formatted total and the unit.
        sb.append(TOTAL0 + NF.format(totalValue) + " " + uom).append('\n');
        Intent data = new Intent();
        data.putExtra(KEY_QUANTITY, totalValue);
        data.putExtra(KEY_DETAILS, sb.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * A new row starts as 0 x 0 x 1 and becomes current. Because refreshEditor shows zeros as
     * empty, the fields read "", "" and "1" once performItemClick selects the row.
     */
    protected void addEntry() {
        xValues.add(0d);
        yValues.add(0d);
        fValues.add(1d);
        currentRow = xValues.size() - 1;
        keyboard.setFocusToFirst();
        refreshList();
        entryList.performItemClick(null, currentRow, 0);
    }

    /**
     * Removes the current row from all three lists. If none remain, a blank row is added, so the
     * lists are never empty while the screen is in use. Otherwise the previous row is selected,
     * with a fallback to 0: removing row 2 of three selects row 1, and removing row 0 selects the
     * new row 0.
     */
    protected void removeEntry() {
        xValues.remove(currentRow);
        yValues.remove(currentRow);
        fValues.remove(currentRow);
        if (xValues.isEmpty()) {
            addEntry();
        } else {
            currentRow--;
            if (currentRow < 0 || currentRow > xValues.size() - 1) {
                currentRow = 0;
            }
            keyboard.setFocusToFirst();
            refreshList();
            entryList.performItemClick(null, currentRow, 0);
        }
    }

    /**
     * Fields that report app focus are rewritten only when refreshFocused is true, so typing is
     * not overwritten by the reformatted value. Zero shows as an empty field, and the sum shows
     * the product of the current row, e.g. 2.5 x 4 x 1 shows "10".
     */
    protected void refreshEditor(boolean refreshFocused) {
        if (refreshFocused || !xEntry.hasAppFocus()) {
            xEntry.setText(xValues.get(currentRow) == 0 ? "" : NF
                    .format(xValues.get(currentRow)));
        }
        if (refreshFocused || !yEntry.hasAppFocus()) {
            yEntry.setText(yValues.get(currentRow) == 0 ? "" : NF
                    .format(yValues.get(currentRow)));
        }
        if (refreshFocused || !fEntry.hasAppFocus()) {
            fEntry.setText(fValues.get(currentRow) == 0 ? "" : NF
                    .format(fValues.get(currentRow)));
        }
        sum.setText(NF.format(xValues.get(currentRow) * yValues.get(currentRow)
                * fValues.get(currentRow)));
    }

    /**
     * Splits the root width into two halves. The list fills the left half below the total area
     * down to the bottom, and the entry area fills the right half between the total area and the
     * keyboard. The keyboard takes the right half at the bottom. With width 1000 and a margin of
     * 16, the list is 984 / 2 = 484 wide plus a 16 right margin, and the entry area and keyboard
     * are 500 each.
     */
    protected void layoutFragmentsLarge(ViewGroup area) {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    	View list = area.findViewById(R.id.summ_list);
    	View entry = area.findViewById(R.id.summ_entry);
    	View kbd = keyboard.getKeyboardView();

    	int margin = getResources().getDimensionPixelSize(R.dimen.areaMargins);

    	int width = (int)Math.round(area.getWidth() * .5);

    	LayoutParams params = new LayoutParams(width - margin, LayoutParams.MATCH_PARENT);
    	params.addRule(RelativeLayout.BELOW, R.id.total_area);
    	// A rule with subject 0 leaves that rule off for this view.
    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    	params.rightMargin = margin;
    	list.setLayoutParams(params);
    	area.recomputeViewAttributes(list);
    	

    	LayoutParams params2 = new LayoutParams(width, LayoutParams.MATCH_PARENT);
    	params2.addRule(RelativeLayout.RIGHT_OF, R.id.summ_list);
    	params2.addRule(RelativeLayout.BELOW, R.id.total_area);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    	params2.addRule(RelativeLayout.ABOVE, kbd.getId());
    	params2.bottomMargin = margin;
    	entry.setLayoutParams(params2);
    	
    	LayoutParams params3 = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	kbd.setLayoutParams(params3);
    	
    	area.recomputeViewAttributes(list);
    	area.recomputeViewAttributes(entry);
    	area.recomputeViewAttributes(kbd);
    }

    /**
     * Like the large layout, but the list also stops above the keyboard. The keyboard spans both
     * columns: with width 1000 and a margin of 16, the list is 484, the entry area 500 and the
     * keyboard 984, aligned right.
     */
    protected void layoutFragmentsSmall(ViewGroup area) {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    	View list = area.findViewById(R.id.summ_list);
    	View entry = area.findViewById(R.id.summ_entry);
    	View kbd = keyboard.getKeyboardView();

    	int margin = getResources().getDimensionPixelSize(R.dimen.areaMargins);


    	int listWidth = (int)Math.round(area.getWidth() * .5) - margin;
    	int rightWidth = (int)Math.round(area.getWidth() * .5);
    	LayoutParams params1 = new LayoutParams(listWidth, LayoutParams.MATCH_PARENT);
    	params1.addRule(RelativeLayout.BELOW, R.id.total_area);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    	params1.addRule(RelativeLayout.ABOVE, kbd.getId());
    	params1.rightMargin = margin;
    	params1.bottomMargin = margin;
    	list.setLayoutParams(params1);
    	area.recomputeViewAttributes(list);
    	

    	LayoutParams params2 = new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
    	params2.addRule(RelativeLayout.RIGHT_OF, R.id.summ_list);
    	params2.addRule(RelativeLayout.BELOW, R.id.total_area);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    	params2.addRule(RelativeLayout.ABOVE, kbd.getId());
    	params2.bottomMargin = margin;
    	entry.setLayoutParams(params2);
    	
    	LayoutParams params3 = new LayoutParams(rightWidth + listWidth, LayoutParams.WRAP_CONTENT);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	kbd.setLayoutParams(params3);
    	
    	area.recomputeViewAttributes(list);
    	area.recomputeViewAttributes(entry);
    	area.recomputeViewAttributes(kbd);
    }
    
    /**
     * Rebuilds every list line and the total from the three lists on each call. Unlike
     * returnResult it also shows rows with a zero product, e.g. "0 x 0 x 1 = 0" next to "2.5 x 4 x
     * 1 = 10".
     */
    void refreshList() {
        listAdapter.clear();
        double totalValue = 0;
        for (int i = 0; i < xValues.size(); i++) {
            String x = NF.format(xValues.get(i));
            String y = NF.format(yValues.get(i));
            String f = NF.format(fValues.get(i));
            double factor = xValues.get(i) * yValues.get(i) * fValues.get(i);
            String factorStr = NF.format(factor);
            String entry = (x + " x " + y + " x " + f + " = " + factorStr);
            listAdapter.add(entry);
            totalValue += factor;
        }
        total.setText(NF.format(totalValue) + " " + uom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the keyboard pick a focused field when none has focus on return to the screen.
        keyboard.setFocusIfNone();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lists are copied into primitive arrays because the bundle stores double arrays; the unit
        // and the current title go alongside, but currentRow is not saved.
        double[] xa = new double[xValues.size()];
        for (int i = 0; i < xValues.size(); i++) {
            xa[i] = xValues.get(i);
        }
        outState.putDoubleArray(KEY_X, xa);
        double[] ya = new double[yValues.size()];
        for (int i = 0; i < yValues.size(); i++) {
            ya[i] = yValues.get(i);
        }
        outState.putDoubleArray(KEY_Y, ya);
        double[] fa = new double[fValues.size()];
        for (int i = 0; i < fValues.size(); i++) {
            fa[i] = fValues.get(i);
        }
        outState.putDoubleArray(KEY_F, fa);
        outState.putString(KEY_UOM, uom);
        outState.putString(KEY_TITLE, getTitle().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so restored rows replace any rows parsed from the intent details.
        // The rows are restored only when all three arrays are present. currentRow keeps the value
        // onCreate left and is capped to the last restored index before the list and all three
        // fields are refreshed.
        if (savedInstanceState.containsKey(KEY_X) && savedInstanceState.containsKey(KEY_Y) && savedInstanceState.containsKey(KEY_F)) {
            xValues.clear();
            for (double d : savedInstanceState.getDoubleArray(KEY_X)) {
                xValues.add(d);
            }
            yValues.clear();
            for (double d : savedInstanceState.getDoubleArray(KEY_Y)) {
                yValues.add(d);
            }
            fValues.clear();
            for (double d : savedInstanceState.getDoubleArray(KEY_F)) {
                fValues.add(d);
            }
            if (currentRow > xValues.size() - 1) {
                currentRow = xValues.size() - 1;
            }
            refreshList();
            refreshEditor(true);
        }
        if (savedInstanceState.containsKey(KEY_UOM)) {
            uom = savedInstanceState.getString(KEY_UOM);
        }
        if (savedInstanceState.containsKey(KEY_TITLE)) {
            setTitle(savedInstanceState.getString(KEY_TITLE));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
 
}
