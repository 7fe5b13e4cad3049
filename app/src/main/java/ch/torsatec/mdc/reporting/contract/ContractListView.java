/*
 * Wires the contract list screen's header buttons and expandable list to a ContractListController,
 * and gives the controller setters to toggle buttons and refresh labels. init must run once the
 * child views are inflated and before any other instance method, because it assigns the button
 * fields those methods dereference. update fills the header from the current filter and rewrites
 * the item count. When given a server id, update also scans the cursor to scroll to the matching
 * row and expand it. The numberOfItems text, shaped "position/count", is shared state: update
 * rewrites the count, and the position-indicator methods rewrite the position, each by splitting
 * on "/".
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.NavigationButton;

public  class ContractListView extends RelativeLayout {

    private static final String TAG = ContractListView.class.getSimpleName();

    private ImageButton openContractsButton ;
    private ImageButton newButton;
    private ImageButton completeButton;
    private ImageButton invalidContractButton;
    private ImageButton printButton;
    private ImageButton naviButton;
    /**
     * Held as a plain View rather than an ImageButton because only its visibility and click
     * listener are used.
     */
    private View navButton;
    private ImageButton optionButton;

    public ContractListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContractListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContractListView(Context context) {
        super(context);
    }

    /**
     * Every listener only forwards to the controller. Complete, invalid, print, navi and options
     * start disabled and stay so until the controller calls the matching enable method.
     */
    protected void init(final ContractListController controller){
        findViewById(R.id.contractList_filter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AcoLog.d(TAG, "view " +view.getId()+ " " + view.getClass().getSimpleName());
                controller.openContractFilter();
            }
        });
        navButton = findViewById(R.id.navButton);
        navButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.navRight();
            }
        } );
        TextView numberOfItemsField = (TextView) findViewById(R.id.numberOfItems);
        // Seeds the indicator so that every later split on "/" yields two tokens;
        // clearPositionIndicator and updatePositionIndicator read tokens[1] and would fail on text
        // without a slash.
        numberOfItemsField.setText("-/0");
        openContractsButton = (ImageButton) findViewById(R.id.warning_button);
        openContractsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                controller.showOpenContracts();
            }
        } );
        newButton = (ImageButton)findViewById(R.id.newContract_button);
        newButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.newContract();
            }
        } );
        completeButton = (ImageButton)findViewById(R.id.completeContract_button);
        completeButton.setEnabled( false );
        completeButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.completeContract();
            }
        } );
        invalidContractButton = (ImageButton)findViewById(R.id.invalidContract_button);
        invalidContractButton.setEnabled( false );
        // Starts hidden; setContractValid swaps it with completeButton so that exactly one of the
        // two is visible, and both trigger completeContract.
        invalidContractButton.setVisibility( View.GONE );
        invalidContractButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.completeContract();
            }
        } );
        printButton = (ImageButton)findViewById(R.id.print_button);
        printButton.setEnabled( false );
        printButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.printContract();
            }
        } );
        // The print button is shown only when a printing device is configured; showPrinting can
        // later override this.
        printButton.setVisibility( (Preferences.getPrintingDevice(getContext()) != null) ? View.VISIBLE : View.GONE );
        naviButton = (ImageButton)findViewById(R.id.navi_button);
        naviButton.setEnabled( false );
        naviButton.setVisibility( View.GONE );
        naviButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.startNavigation();
            }
        } );
        optionButton = (ImageButton)findViewById(R.id.contractActions_button);
        optionButton.setEnabled( false );
        optionButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                controller.contractOptions( view );
            }
        } );
        final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
        // Expanding one group collapses every other expanded group, so this path keeps at most one
        // group open. collapseGroups also resets the indicator to "-/count" before the controller
        // is notified.
        listView.setOnGroupExpandListener( new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int position) {
                AcoLog.d(TAG, "expand "+position);
                collapseGroups( position );
                controller.groupExpanded(position);
            }
        } );
        listView.setOnGroupCollapseListener( new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int position) {
                AcoLog.d(TAG, "collapse "+position);
                controller.groupCollapsed();
            }
        });
        listView.setOnScrollListener( new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Once scrolling stops, the adapter is told to rebind the visible rows. The cast
                // requires the list's adapter to be a ListWithExpandableDetailAdapter.
                if( i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    ((ListWithExpandableDetailAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
                }
            }

            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        } );

    }

    /**
     * When value is true, the integer resource nav_arrow_visibility can still keep the button
     * hidden: a value of 2 gives GONE, and any other value gives VISIBLE.
     */
    protected void enableNavRight( boolean value ){
        if( value ) {
            int nav = getContext().getResources().getInteger(R.integer.nav_arrow_visibility);
            navButton.setVisibility((nav == 2) ? View.GONE : View.VISIBLE);
        }
        else
            navButton.setVisibility(View.GONE);

    }

    /**
     * Returns true only when serverId is found in the cursor. It returns false when the filter has
     * no reporting mode (the view is left untouched), when no row matches, or when serverId is
     * null. The filter's concrete class must match its mode, or the casts below throw.
     */
    protected boolean update( Cursor data, String serverId, int idColumnPosition, ContractModel.Filter filter ){
        boolean result = false;
        if( filter.getReportingMode() == null )
            return result;

        TextView contractDate = (TextView)findViewById(R.id.contractdate);
        TextView contractType = (TextView)findViewById(R.id.contractType);
        TextView numberOfItems = (TextView)findViewById(R.id.numberOfItems);
        TextView transportationGroup = (TextView)findViewById(R.id.transportationGroup);
        switch( filter.getReportingMode() ){
            case TRANSPORTATION -> {
                ContractModel.TransportationFilter f = (ContractModel.TransportationFilter) filter;
                contractDate.setVisibility(View.GONE);
                contractType.setVisibility(View.GONE);
                transportationGroup.setVisibility(View.VISIBLE);
                String text = "";
                switch (f.getFilterOn()) {
                    case DAY -> {
                        text = DateHelper.toShortDisplayString(f.getDate());
                    }
                    case GROUP -> {
                        text = f.getTransportationGroupName();
                    }
                    case OPEN -> {
                        text = getContext().getResources().getString(R.string.current_group);
                    }
                }
                transportationGroup.setText(text);
                // Complete is enabled only with at least one row and either the OPEN filter or a
                // GROUP filter whose group is not closed; DAY never enables it. For example, GROUP
                // with a closed group and 5 rows leaves it disabled.
                enableComplete( data.getCount() > 0 && ( f.getFilterOn() == ContractModel.FilterOn.OPEN ||
                        ( f.getFilterOn() == ContractModel.FilterOn.GROUP && !f.isTransportationGroupClosed()) ));
            }
            // Every mode other than TRANSPORTATION lands here and is treated as a StandardFilter.
            default -> {
                ContractModel.StandardFilter f = (ContractModel.StandardFilter) filter;
                contractDate.setVisibility(View.VISIBLE);
                contractType.setVisibility(View.VISIBLE);
                transportationGroup.setVisibility(View.GONE);
                contractDate.setText(DateHelper.toShortDisplayString(f.getDate()));
                // Without a contract type id the generic "all types" string is shown, even if a
                // type name is set.
                contractType.setText(f.getContractTypeId() != null ? f.getContractTypeName() : getContext().getResources().getString(R.string.all_contract_types));
            }
        }
        // Keeps the current position token and replaces only the count. For example, "3/10" with a
        // 12-row cursor becomes "3/12", and "-/0" with 4 rows becomes "-/4".
        String[] tokens = numberOfItems.getText().toString().split("\\/");
        numberOfItems.setText(tokens[0] + "/" + Integer.toString(data.getCount()));


        ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
        // The serverId parameter is reused below as the per-row value, so the searched id is kept
        // here.
        final String searchedServerId = serverId;
        if( searchedServerId != null ) {
            AcoLog.d(TAG, "try to highlight " + searchedServerId);
            // Linear scan that uses the cursor row index directly as the list group position.
            boolean next = data.moveToFirst();
            while( next ) {
                int position = data.getPosition();
                serverId = data.getString( idColumnPosition )    ;
                AcoLog.d(TAG, "compare " + serverId + " with " + searchedServerId);
                if ( searchedServerId.equals(serverId) ){
                    AcoLog.d(TAG, "set selection to pos " +position + " + for serverId " +serverId );
                    // If the group is already expanded, nothing is scrolled or expanded, but the
                    // method still returns true.
                    if( !listView.isGroupExpanded(position)) {
                        listView.smoothScrollToPosition(position);
                        final int fpos = position;
                        // expand the group after a short delay
                        Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                                listView.expandGroup(fpos);
                            }
                        };
                        handler.sendMessageDelayed( Message.obtain(handler, 1), 500);
                    }
                    // The cursor is left positioned on the matching row.
                    return true;
                }
                next = data.moveToNext();
            }
            // No match: the cursor is rewound to its first row before returning false.
            data.moveToFirst();
        }
        return result;
    }

    /**
     * Sets the row's name and state icon. A REJECTED sync state takes precedence and shows the
     * warning icon whatever the contract state is. A state not matched by any case leaves the
     * ImageView's current image unchanged.
     */
    protected static void bindGroupView(View view, String contractTypeName, Contracts.Contract.ContractState state, Contracts.Contract.SyncState syncState ) {
        TextView nameField = (TextView)view.findViewById(R.id.name);
        nameField.setText(contractTypeName);
        ImageView position = (ImageView)view.findViewById(R.id.state);
        if( syncState == Contracts.Contract.SyncState.REJECTED ){
            position.setImageResource(R.drawable.state_warning);
            return;
        }
        switch( state ){
            case OPEN:
            case READY:
                position.setImageResource(R.drawable.state_open);
                break;
            case LOCKED:
            case CLOSED:
                position.setImageResource(R.drawable.state_closed);
                break;
            case CANCELED:
                position.setImageResource(R.drawable.state_canceled);
                break;
        }
    }

    /**
     * -1 matches no group index, so every expanded group is collapsed.
     */
    protected void collapseGroups(){
        collapseGroups( -1 );
    }

    /**
     * Requires an adapter to be set on the list. After collapsing, the position indicator is
     * always reset, even when no group was expanded.
     */
    private void collapseGroups(int dontCollapseGroup ){
        ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);

        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        for (int group = 0; group < listAdapter.getGroupCount(); group++) {
            if(listView.isGroupExpanded(group) &&  group != dontCollapseGroup)
                listView.collapseGroup(group);
        }
        clearPositionIndicator();
    }

    protected void clearPositionIndicator(){
        TextView numberOfItems = (TextView)findViewById(R.id.numberOfItems);
        String[] tokens = numberOfItems.getText().toString().split("\\/");
        // For example, "4/12" becomes "-/12".
        numberOfItems.setText("-/"+tokens[1]);
    }

    protected void updatePositionIndicator(int position){
        TextView numberOfItems = (TextView)findViewById(R.id.numberOfItems);
        String[] tokens = numberOfItems.getText().toString().split("\\/");
        // Converts a zero-based group position to one-based text. For example, position 0 on
        // "-/12" gives "1/12".
        numberOfItems.setText(Integer.toString(position + 1) +"/"+tokens[1]);
    }

    /**
     * Enabled state and visibility move together, so a disabled button is also removed from the
     * layout.
     */
    protected void enableOpenContracts( boolean value ){
        openContractsButton.setEnabled(value);
        openContractsButton.setVisibility( value ? View.VISIBLE : View.GONE );
    }

    protected void enableNavi( boolean value){
        enableNavi( value, false);
    }

    /**
     * alternative selects which drawable NavigationButton supplies; the one-argument overload
     * always passes false.
     */
    protected void enableNavi( boolean value, boolean alternative){
        naviButton.setImageDrawable(NavigationButton.drawable( getContext(), alternative ));
        naviButton.setEnabled( value);
        naviButton.setVisibility( value ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides only visibility. enableComplete sets the enabled state on both buttons, so whichever
     * is visible is already in the right state.
     */
    protected void setContractValid( boolean value ){
        if( !value ) {
            completeButton.setVisibility( View.GONE );
            invalidContractButton.setVisibility( View.VISIBLE );
        }
        else{
            completeButton.setVisibility( View.VISIBLE );
            invalidContractButton.setVisibility( View.GONE );
        }
    }

    /**
     * Visibility and enabled state of the print button are set independently by this method and
     * enablePrinting.
     */
    protected void showPrinting( boolean value){
        printButton.setVisibility( value ?  View.VISIBLE : View.GONE);
    }

    protected void enablePrinting( boolean value){
        printButton.setEnabled( value );
    }

    protected void enableNew( boolean value){
        newButton.setEnabled( value );
    }

    protected void enableOptions(boolean value ){
        optionButton.setEnabled(value);
    }

    protected void enableComplete( boolean value){
        completeButton.setEnabled( value );
        invalidContractButton.setEnabled( value );
    }
}
