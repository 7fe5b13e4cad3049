/*
 * Lets the user build a list of quantity-times-factor rows, shows each product and the running
 * total with a unit, and hands the total and a text breakdown back to the caller. onCreate reads
 * the title, unit and an earlier breakdown from the intent extras, parses that breakdown into the
 * parallel lists xValues and fValues, then appends a blank row and selects it. Edits in the two
 * entry fields are written into the selected row (currentRow), after which refreshEditor and
 * refreshList redraw the fields, the list and the total. Accepting writes the breakdown in the
 * same line format the parser reads, so a returned result can be passed in again later. The two
 * lists must always have the same length, and currentRow must index both.
 */
package ch.torsatec.mdc.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcEditText;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Summ1DActivity extends Activity {
  /**
   * Starting quantity of a new row, and the value a field falls back to when its text can't be
   * parsed.
   */
  private static final double DEFAULT_QUANTITY = 0.0;

  /**
   * Intent extra keys. The quantity extra carries the double total back, details carries the
   * breakdown in both directions, and title and Uom are only read from the incoming intent.
   */
  public static final String KEY_QUANTITY = "quantity";
  public static final String KEY_DETAILS = "details";
  public static final String KEY_TITLE = "title";
  public static final String KEY_UOM = "Uom";

  /**
   * First line of every breakdown. The parser skips exactly one line, so the header must stay a
   * single line.
   */
  private static final String HEADER = "Menge     Faktor\n";
  /**
   * Bundle keys under which the quantity and factor arrays are saved.
   */
  private static final String KEY_X = "x";
  private static final String KEY_F = "f";
  /**
   * Prefix of the breakdown's last line. Because it starts with letters, ENTRY_PATTERN does not
   * read it back as a row.
   */
  private static final String TOTAL0 = "Total               ";

  /**
   * Shows up to three decimals with no grouping: 7.5 gives "7.5", 2.0 gives "2" and 1.23456 gives
   * "1.235". The same format both shows and parses numbers, so the list, the fields and the
   * breakdown agree.
   */
  static final NumberFormat NF = new DecimalFormat("###0.###;-###0.###");

  private static final String TAG = Summ1DActivity.class.getSimpleName();
  /**
   * Matches lines written by returnResult. Example: "3       x 2.5     = 7.5" gives group 1 "3"
   * and group 2 "2.5". The separator may be any run of spaces and 'x'. Either number may carry a
   * minus.
   */
  private static final Pattern ENTRY_PATTERN = Pattern
      .compile("\\s*([-\\d\\.\\,]+)[\\sx]*([-\\d\\.\\,]+).*");

  /**
   * Row i is made of xValues[i] and fValues[i], so every add or remove must touch both lists.
   */
  final List<Double> xValues = new ArrayList<Double>();
  final List<Double> fValues = new ArrayList<Double>();

  /**
   * Unit appended after the total in the list header and in the breakdown.
   */
  private String uom;

  ListView entryList;
  ArrayAdapter<String> listAdapter;

  MdcEditText xEntry;
  MdcEditText fEntry;
  TextView sum;
  TextView total;

  /**
   * Row that the two text listeners write into and that refreshEditor shows.
   */
  int currentRow;

  private MdcKeyboard keyboard;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    keyboard = new NumericKeyboard(this, R.layout.keyboard, R.xml.keyboard_extended);

    final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.summ1d, null);

    // The root id of the inflated layout tells which variant was loaded. The sizing code needs
    // rootView.getWidth(), which is zero before the first layout, so it runs in a one-shot global
    // layout listener that removes itself afterwards.
    if (rootView.getId() == R.id.summ1d_large) {
      rootView
          .getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              layoutFragmentsLarge(rootView);
              rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
          });
    } else {
      rootView
          .getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              layoutFragmentsSmall(rootView);
              rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
          });
    }

    ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.main);

    InsetsHelper.handleInsets(rootView);

    // Places the keyboard bottom-right at first; the layout methods later replace these params
    // with sized ones.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    containerView.addView(keyboard.getKeyboardView(), params);

    setContentView(rootView);

    // title
    if (getIntent() != null && getIntent().getExtras().containsKey(KEY_TITLE)
        && getIntent().getExtras().getString(KEY_TITLE) != null) {
      setTitle(getIntent().getExtras().getString(KEY_TITLE));
    }

    // uom
    if (getIntent() != null && getIntent().getExtras().containsKey(KEY_UOM)
        && getIntent().getExtras().getString(KEY_UOM) != null) {
      uom = getIntent().getExtras().getString(KEY_UOM);
    }

    ImageButton acceptButton = (ImageButton) findViewById(R.id.btn_ok);
    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        returnResult();
      }
    });

    ImageButton discardButton = (ImageButton) findViewById(R.id.btn_cancel);
    discardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
      }
    });

    ImageButton addButton = (ImageButton) findViewById(R.id.btn_new);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addEntry();
      }
    });

    ImageButton optionsButton = (ImageButton) findViewById(R.id.btn_options);
    optionsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PopupMenu popup = new PopupMenu(Summ1DActivity.this, view);
        popup.inflate(R.menu.summ_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.menuitem_delete) {
              removeEntry();
            }
            return true;
          }
        });
        popup.show();
      }
    });

    xEntry = (MdcEditText) findViewById(R.id.x_entry);
    xEntry.enableIncrementer(Integer.MIN_VALUE, Integer.MAX_VALUE);
    xEntry.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
      @Override
      public void onTextChanged(View view, CharSequence value) {
        // Text the format can't parse, such as an empty field, makes the row's quantity zero.
        double newValue = DEFAULT_QUANTITY;
        try {
          newValue = NF.parse(value.toString()).doubleValue();
        } catch (Exception e) {
          // unparsable input counts as zero
        }
        // refreshEditor(false) does not rewrite the focused field, so the user's typing stays as
        // entered while the sum and the list update at once.
        xValues.set(currentRow, newValue);
        refreshEditor(false);
        refreshList();
      }
    });
    fEntry = (MdcEditText) findViewById(R.id.f_entry);
    fEntry.enableIncrementer(Integer.MIN_VALUE, Integer.MAX_VALUE);
    fEntry.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
      @Override
      public void onTextChanged(View view, CharSequence value) {
        // Unparsable factor text also becomes zero, unlike a new row's default factor of 1.
        double newValue = DEFAULT_QUANTITY;
        try {
          newValue = NF.parse(value.toString()).doubleValue();
        } catch (Exception e) {
          // unparsable input counts as zero
        }
        fValues.set(currentRow, newValue);
        refreshEditor(false);
        refreshList();
      }
    });
    sum = (TextView) findViewById(R.id.sum);
    total = (TextView) findViewById(R.id.total);

    // parse description for x/f values
    if (getIntent() != null && getIntent().getExtras().containsKey(KEY_DETAILS)
        && getIntent().getExtras().getString(KEY_DETAILS) != null) {
      String details = getIntent().getExtras().getString(KEY_DETAILS);
      try {
        // Each line after the header that matches ENTRY_PATTERN adds one row, and the total line
        // is passed over. Any failure is logged and ends the reading.
        BufferedReader reader = new BufferedReader(new StringReader(details));
        // skip header
        reader.readLine();
        String line = reader.readLine();
        while (line != null) {
          Matcher matcher = ENTRY_PATTERN.matcher(line);
          if (matcher.matches()) {
            xValues.add(NF.parse(matcher.group(1)).doubleValue());
            fValues.add(NF.parse(matcher.group(2)).doubleValue());
          }
          line = reader.readLine();
        }
      } catch (Exception e) {
        AcoLog.w(TAG, "error while parsing description", e);
      }
    }

    // entry list
    entryList = (ListView) findViewById(android.R.id.list);

    listAdapter = new ArrayAdapter<String>(this, R.layout.summ_list_item, R.id.line);
    entryList.setAdapter(listAdapter);
    // Selecting a row, by touch or through performItemClick, makes it current and forces both
    // fields to show its values.
    entryList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // select current row
        currentRow = position;
        refreshEditor(true);
      }
    });

    refreshList();

    // A blank row is always appended after any parsed rows and selected, so the user starts on a
    // new entry.
    addEntry();
    entryList.performItemClick(null, currentRow, 0);

    // Attached last, once the entry fields have been found and given listeners.
    keyboard.attachTo(rootView);
  }

  /**
   * Each row becomes a line such as "3       x 2.5     = 7.5", with both numbers padded to eight
   * columns, which is the form ENTRY_PATTERN reads. Rows whose product is zero, such as an
   * untouched blank row, are left out of the text and add nothing to the total.
   */
  protected void returnResult() {
    StringBuilder description = new StringBuilder(HEADER);
    double total = 0;

    for (int i = 0; i < xValues.size(); i++) {
      double sum = xValues.get(i) * fValues.get(i);
      if (sum != 0) {
        total += sum;
        description.append(String.format("%1$-8s", NF.format(xValues.get(i))));
        description.append("x ");
        description.append(String.format("%1$-8s", NF.format(fValues.get(i))));
        description.append("= ");
        description.append(NF.format(sum));
        description.append('\n');
      }
    }

    // With a total of 7.5 and uom "kg", the last line is "Total               7.5 kg".
    description.append(TOTAL0).append(NF.format(total)).append(" " + uom).append('\n');

    Intent intent = new Intent();
    intent.putExtra(KEY_QUANTITY, total);
    intent.putExtra(KEY_DETAILS, description.toString());
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * A new row has quantity 0 and factor 1, so typing only a quantity makes the product equal to
   * that quantity.
   */
  protected void addEntry() {
    xValues.add(DEFAULT_QUANTITY);
    fValues.add(1.0);
    currentRow = xValues.size() - 1;
    keyboard.setFocusToFirst();
    refreshList();
    // The click goes through the list listener, which selects the new row and fills both fields
    // with its values.
    entryList.performItemClick(null, currentRow, 0);
  }

  /**
   * Deletes the current row and selects the one above it. With rows 0..2 and row 0 removed,
   * currentRow becomes -1 and is reset to 0. Removing the only row leaves one fresh blank row, so
   * the list is never empty.
   */
  protected void removeEntry() {
    xValues.remove(currentRow);
    fValues.remove(currentRow);
    if (xValues.isEmpty()) {
      addEntry();
      return;
    }
    currentRow--;
    if (currentRow < 0 || currentRow > xValues.size() - 1) {
      currentRow = 0;
    }
    keyboard.setFocusToFirst();
    refreshList();
    entryList.performItemClick(null, currentRow, 0);
  }

  /**
   * Shows the current row in both fields, with a zero shown as an empty field. Without force, a
   * field that has focus is left as it is, so its text and cursor survive while the user types.
   * Force is used when another row is selected or state is restored.
   */
  protected void refreshEditor(boolean force) {
    if (force || !xEntry.hasAppFocus()) {
      xEntry.setText(xValues.get(currentRow) != 0 ? NF.format(xValues.get(currentRow)) : "");
    }
    if (force || !fEntry.hasAppFocus()) {
      fEntry.setText(fValues.get(currentRow) != 0 ? NF.format(fValues.get(currentRow)) : "");
    }
    // The sum of the current row is always rewritten, because it has no input of its own.
    sum.setText(NF.format(xValues.get(currentRow) * fValues.get(currentRow)));
  }

  /**
   * Splits the width in half. The list takes the left half less the margin, which becomes its
   * right gap; the editor takes the right half above the keyboard; the keyboard is half wide at
   * the bottom right. With width 1000 and margin 16 this gives list 484, editor 500 and keys 500.
   */
  protected void layoutFragmentsLarge(ViewGroup rootView) {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int keysWidth;
    int listWidth;
    int editorWidth;

    View summList = rootView.findViewById(R.id.summ_list);
    View summEntry = rootView.findViewById(R.id.summ_entry);
    View keysSection = keyboard.getKeyboardView();

    int staticMargin = getResources().getDimensionPixelSize(R.dimen.areaMargins);

    int minListW = (int) Math.round(rootView.getWidth() * 0.5);
    keysWidth = listWidth = minListW;
    editorWidth = minListW;

    // left
    RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(listWidth
        - staticMargin, ViewGroup.LayoutParams.MATCH_PARENT);
    listParams.addRule(RelativeLayout.BELOW, R.id.total_area);
    // An anchor of 0 turns these RelativeLayout rules off.
    listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    listParams.rightMargin = staticMargin;
    summList.setLayoutParams(listParams);
    rootView.recomputeViewAttributes(summList);

    // right
    RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(editorWidth,
        ViewGroup.LayoutParams.MATCH_PARENT);
    entryParams.addRule(RelativeLayout.RIGHT_OF, R.id.summ_list);
    entryParams.addRule(RelativeLayout.BELOW, R.id.total_area);
    entryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    entryParams.addRule(RelativeLayout.ABOVE, keysSection.getId());
    entryParams.bottomMargin = staticMargin;
    summEntry.setLayoutParams(entryParams);

    RelativeLayout.LayoutParams keysParams = new RelativeLayout.LayoutParams(keysWidth,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    keysParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    keysParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    keysSection.setLayoutParams(keysParams);

    rootView.recomputeViewAttributes(summList);
    rootView.recomputeViewAttributes(summEntry);
    rootView.recomputeViewAttributes(keysSection);
  }

  /**
   * The keyboard spans both columns, and the list and editor both sit above it. With width 1000
   * and margin 16 this gives list 484 with right and bottom gaps of 16, editor 500, and keys 484 +
   * 500 = 984.
   */
  protected void layoutFragmentsSmall(ViewGroup rootView) {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int keysWidth;
    int listWidth;
    int editorWidth;

    View summList = rootView.findViewById(R.id.summ_list);
    View summEntry = rootView.findViewById(R.id.summ_entry);
    View keysSection = keyboard.getKeyboardView();

    int staticMargin = getResources().getDimensionPixelSize(R.dimen.areaMargins);

    // adjust desired width
    int minListW = (int) Math.round(rootView.getWidth() * 0.5);
    listWidth = minListW - staticMargin;
    editorWidth = minListW;
    keysWidth = editorWidth + listWidth;

    // left
    RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(listWidth,
        ViewGroup.LayoutParams.MATCH_PARENT);
    leftParams.addRule(RelativeLayout.BELOW, R.id.total_area);
    leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    leftParams.addRule(RelativeLayout.ABOVE, keysSection.getId());
    leftParams.bottomMargin = staticMargin;
    leftParams.rightMargin = staticMargin;
    summList.setLayoutParams(leftParams);
    rootView.recomputeViewAttributes(summList);

    // right
    RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(editorWidth,
        ViewGroup.LayoutParams.MATCH_PARENT);
    rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.summ_list);
    rightParams.addRule(RelativeLayout.BELOW, R.id.total_area);
    rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    rightParams.addRule(RelativeLayout.ABOVE, keysSection.getId());
    rightParams.bottomMargin = staticMargin;
    summEntry.setLayoutParams(rightParams);

    // keyboard
    RelativeLayout.LayoutParams keysParams = new RelativeLayout.LayoutParams(keysWidth,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    keysParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    keysParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    keysSection.setLayoutParams(keysParams);

    rootView.recomputeViewAttributes(summList);
    rootView.recomputeViewAttributes(summEntry);
    rootView.recomputeViewAttributes(keysSection);
  }

  /**
   * Rebuilds every row line and the grand total from the two lists on each call, so it must run
   * after any change to them. Unlike returnResult, it also lists rows whose product is zero.
   */
  void refreshList() {
    listAdapter.clear();
    double grandTotal = 0;
    for (int i = 0; i < xValues.size(); i++) {
      String sx = NF.format(xValues.get(i));
      String sf = NF.format(fValues.get(i));
      double d = xValues.get(i) * fValues.get(i);
      String sd = NF.format(d);
      listAdapter.add(sx + " x " + sf + " = " + sd);
      grandTotal += d;
    }
    // Shown as, for example, "7.5 kg".
    total.setText(NF.format(grandTotal) + " " + uom);
  }

  @Override
  protected void onResume() {
    super.onResume();
    keyboard.setFocusIfNone();
  }

  /**
   * Only the row values, the unit and the title are saved. currentRow is not saved and is clamped
   * on restore instead.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    double[] xa = new double[xValues.size()];
    for (int i = 0; i < xValues.size(); i++) {
      xa[i] = xValues.get(i);
    }
    outState.putDoubleArray(KEY_X, xa);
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
    // This runs after onCreate, so the rows onCreate built, including its blank row, are replaced
    // by the saved lists. currentRow still holds the last index chosen in onCreate, so it is
    // clamped to the restored size before the list and fields are redrawn.
    if (savedInstanceState.containsKey(KEY_X) && savedInstanceState.containsKey(KEY_F)) {
      xValues.clear();
      double[] xa = savedInstanceState.getDoubleArray(KEY_X);
      for (double d : xa) {
        xValues.add(d);
      }
      fValues.clear();
      double[] fa = savedInstanceState.getDoubleArray(KEY_F);
      for (double d : fa) {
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
      // Restores a title that may have come from the intent, since the intent is not read again
      // here.
      setTitle(savedInstanceState.getString(KEY_TITLE));
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

}
