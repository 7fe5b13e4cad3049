/*
 * Hosts the position list screen: a header with a "current/total" counter, an expandable list of
 * positions and the new, complete and options buttons, all of which report to a
 * PositionListController. init must run first, because it looks up the child views, stores the
 * buttons in fields and installs the listeners. When a group is expanded, every other group is
 * collapsed, so at most one stays open. The counter text is shared state: each indicator method
 * splits it on "/" and rewrites only its own half, keeping the other half.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.ReportType;

public class PositionListView extends RelativeLayout {
	private static final String TAG = PositionListView.class.getSimpleName();
	/**
	 * Index of the group most recently expanded; -1 until the first expansion.
	 */
	private int lastPos = -1;
	private ViewGroup buttonsGroup;
	private ImageButton newButton;
	private ImageButton completeButton;
	private ImageButton optionButton;

	public PositionListView(Context context) {
		super(context);
	}

	public PositionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PositionListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Needs the layout's children to be inflated, since everything is found by id. It assigns the
	 * button fields that the enable methods, setPositionValid and showButtons use, so those
	 * methods throw a NullPointerException if called before it. Seeding the counter with "-/0"
	 * gives the later splits on "/" a second part to read.
	 */
	protected void init(final PositionListController controller) {
		((TextView) findViewById(R.id.numberOfItems)).setText("-/0");
		AcoLog.d(TAG, "init: -/0");
		findViewById(R.id.navButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.navLeft();
            }
        });
		buttonsGroup = findViewById(R.id.positionList_buttons);
		newButton = findViewById(R.id.newPosition_button);
		// Each action button starts disabled until the controller enables it through enableNew,
		// enableComplete or enableOptions.
		newButton.setEnabled(false);		
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.startPositionWf(null, null);
			}
		});

		
		completeButton = findViewById(R.id.completePosition_button);
		completeButton.setEnabled(false);		
		completeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.completePosition();
			}
		});
		
		optionButton = findViewById(R.id.positionActions_button);
		optionButton.setEnabled(false);
		optionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.positionOptions(v);
			}
		});
		
		final ExpandableListView listView = findViewById(android.R.id.list);
		// Collapsing the others before notifying the controller keeps a single position open.
		// collapseGroups also resets the counter to "-/n", so the controller is notified after
		// that reset.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int pos) {
				AcoLog.d(TAG, "expand " + pos);
				collapseGroups(pos);
				controller.groupExpanded(pos);
				lastPos = pos;
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int pos) {
                AcoLog.d(TAG, "collapse " + pos);
                controller.groupCollapsed();
            }
        });
		// Only once scrolling has stopped is the adapter told to redraw its rows. The cast
		// requires the list's adapter to be a ListWithExpandableDetailAdapter.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    ((ListWithExpandableDetailAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
                }
            }
        } );
	}

	/**
	 * Transportation load and unload reports hide the state icon. Otherwise CLOSED shows the
	 * closed icon, and OPEN or PENDING_PRODUCT_CHOICE shows the open icon. Any other state leaves
	 * whatever image the recycled row view already had.
	 */
	protected static void bindGroupView(View view, String name, Contracts.Position.PositionState positionState, ReportType reportType) {
		((TextView) view.findViewById(R.id.product)).setText(name);
		ImageView state = view.findViewById(R.id.state);
		if (reportType == ReportType.TRANSPORTATION_LOAD || reportType == ReportType.TRANSPORTATION_UNLOAD)
			state.setVisibility(View.GONE);
		else {
			state.setVisibility(View.VISIBLE);
			switch (positionState) {
			case CLOSED:
				state.setImageResource(R.drawable.state_closed);
				break;
			case OPEN:
			case PENDING_PRODUCT_CHOICE:
				state.setImageResource(R.drawable.state_open);
				break;
			}
		}
	}

	/**
	 * A negative index such as -1 is ignored, so a caller can pass "no position" without expanding
	 * anything.
	 */
	protected void expandGroup(int pos) {
		if (pos >= 0) {
			ExpandableListView listView = findViewById(android.R.id.list);
			listView.expandGroup(pos);
		}
	}

	protected void collapseGroups() {
		collapseGroups(-1);
	}
	
	/**
	 * Collapses every expanded group except pos; with -1 no index matches, so all groups collapse.
	 * Each collapse also fires the collapse listener, which calls controller.groupCollapsed.
	 */
	private void collapseGroups(int pos) {
		ExpandableListView listView = findViewById(android.R.id.list);
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		for (int counter = 0; counter < adapter.getGroupCount(); ++counter) {
			if (listView.isGroupExpanded(counter) && counter != pos) {
				listView.collapseGroup(counter);
			}
		}
		clearPositionIndicator();
	}
	

	/**
	 * Keeps the total and blanks the current part, e.g. "3/7" becomes "-/7".
	 */
	protected void clearPositionIndicator() {
		TextView indicator = findViewById(R.id.numberOfItems);
		String c = indicator.getText().toString();
		c = "-/" + c.split("\\/")[1];
		indicator.setText(c);
		AcoLog.d(TAG, "clearPositionIndicator: " + c);
	}

	/**
	 * pos is zero-based: pos 2 on "-/7" gives "3/7".
	 */
	protected void updatePositionIndicator(int pos) {
		TextView indicator = findViewById(R.id.numberOfItems);
		String c = indicator.getText().toString();
		String split[] = c.split("\\/");
		c = Integer.toString(pos + 1) + "/" + split[1];
		indicator.setText(c);
		AcoLog.d(TAG, "updatePositionIndicator: " + c);
	}

	/**
	 * First replaces the total with the cursor's row count, e.g. "3/7" with 9 rows becomes "3/9".
	 * If id is given, it walks the cursor and compares column 0 with id, using the row index as
	 * the group index. It expands the matching group only if it is not already open, and scrolls
	 * only when expandGroup reports a change. The cursor is left on its first row afterwards,
	 * whatever position it had before.
	 */
	protected void update(Cursor cursor, Long id, int report) {
		TextView indicator = findViewById(R.id.numberOfItems);
		String c = indicator.getText().toString();
		String split[] = c.split("\\/");
		c = split[0] + "/" + Integer.toString(cursor.getCount());
		indicator.setText(c);
		AcoLog.d(TAG, "update: " + c);
		
		int counter = 0;
		ExpandableListView listView = findViewById(android.R.id.list);
		if (id != null) {
			AcoLog.d(TAG, "try to highlight " + id);
			boolean cont = cursor.moveToFirst();
			while (cont) {
				long iid = cursor.getLong(0);
				AcoLog.d(TAG, "compare " + iid + " with " + id);
				// The Long id is unboxed for this comparison.
				if (iid == id) {
					AcoLog.d(TAG, "set selection to pos " + counter + " + for id " + iid);
					if (! listView.isGroupExpanded(counter)) {
						// Expanding runs the expand listener, which collapses the other groups and
						// resets the counter to "-/n".
						if (listView.expandGroup(counter))
							listView.smoothScrollToPosition(counter);
					}
					break;
				}
				counter += 1;
				cont = cursor.moveToNext();
			}
			cursor.moveToFirst();
		}
	}

	/**
	 * Returns the header to a blank state: all three buttons disabled, empty title, and the
	 * counter reset to "-/n" with its total kept.
	 */
	protected void clear() {
		enableNew(false);
		enableOptions(false);
		enableComplete(false);
		setTitle("");
		clearPositionIndicator();
	}
	
	protected void setTitle(String title) {
		((TextView)findViewById(R.id.partner)).setText(title);
	}
	
	protected void enableNew(boolean enabled) {
		newButton.setEnabled(enabled);
	}

	protected void enableComplete(boolean enabled) {
		completeButton.setEnabled(enabled);
	}
	
	/**
	 * false switches the complete button to its error image, and true restores the normal one.
	 */
	protected void setPositionValid(boolean positionsValid) {
		if (!positionsValid)
			completeButton.setImageResource(R.drawable.btn_close_err);
		else
			completeButton.setImageResource(R.drawable.btn_close);
	}
	
	/**
	 * INVISIBLE hides the buttons but keeps their space in the layout.
	 */
	protected void showButtons(boolean show) {
		if (show)
			buttonsGroup.setVisibility(VISIBLE);
		else
			buttonsGroup.setVisibility(INVISIBLE);
	}

	protected void enableOptions(boolean enabled) {
		optionButton.setEnabled(enabled);
	}
}
