/*
 * Runs the device account setup as a screen that steps through login, role choice, user choice and
 * hiding of report types, or jumps ahead after a QR import. currentState picks which panel initUi
 * shows and what handleOk does next. Each network step runs as a Runnable on one single-thread
 * executor, calls the backend over HTTP and posts the parsed result to the main thread, where
 * handleRoles, handleUsers or handleReporttypes advance the state. selectedRole and selectedUser
 * carry choices from one step to the next, and qrAccountPending locks the screen while a QR
 * account import runs.
 */
package ch.torsatec.mdc.provider.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.rest.LocalBackendOrigin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountSetupActivity extends Activity {

	private static final String TAG = AccountSetupActivity.class.getSimpleName();

	/**
	 * Steps of the wizard in the order they are normally reached; handleRoles, handleUsers and
	 * handleReporttypes move forward, and initUi shows the one panel that belongs to the current
	 * value.
	 */
	private enum State {
		LOGIN, SELECT_ROLE, SELECT_USER, SELECT_REPORTTYPES
	}

	private State currentState = State.LOGIN;
	/**
	 * One background thread, so the login, user list and activation requests run one at a time in
	 * the order they are submitted, and never on the main thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Path segments appended to the backend origin: each request goes to the origin, then
	 * webappContext, then one of the three servlet names below.
	 */
	private static final String webappContext = "welvobex-mobilesetup-TORSATEC";
	private static final String loginServletName = "Login";
	private static final String activateDeviceServletName = "ActivateDevice";
	private static final String userListServletName = "UserList";
	/**
	 * The chosen role. Its token is the Bearer credential for both the user list and the
	 * activation, so it must outlive the role step. initUi resets it to null on entering
	 * SELECT_ROLE.
	 */
	private Role selectedRole = null;
	/**
	 * The chosen user. initUi clears it on entering SELECT_USER, and handleReporttypes reads its
	 * loginId for the dialog text.
	 */
	private User selectedUser = null;
	/**
	 * The OK/Cancel group. Its visibility also marks a busy screen: it is hidden while a request
	 * runs and shown again by initUi or handleError.
	 */
	private View buttonGroup = null;
	/**
	 * True from the moment a QR result is accepted until the import task posts its outcome. While
	 * it is set, initUi shows only the progress view, handleOk does nothing and Back is ignored.
	 */
	private boolean qrAccountPending;
	/**
	 * Request code that onActivityResult matches to recognise the QR setup result.
	 */
	private static final int QR_SETUP_REQUEST = 1951;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(Preferences.getScreenOrientation(this));
		final var root = getLayoutInflater().inflate(R.layout.application_setup, null);
		setContentView(root);
		InsetsHelper.handleInsets(root);

		final ListView roleList = findViewById(R.id.roleList);
		// Rows are matched to selectedRole by name, so calling invalidateViews after a click moves
		// the orange highlight to the chosen row.
		final ArrayAdapter<Role> roleAdapter = new ArrayAdapter<Role>(this, R.layout.simple_list_item, R.id.textView) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final Role role = getItem(position);
				if ((selectedRole == null) || !selectedRole.name.equals(role.name)) {
					view.setBackground(getResources().getDrawable(R.drawable.detail_background));
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.orange_light));
				}
				return view;
			}
		};
		roleList.setAdapter(roleAdapter);
		// A click only records the choice, and invalidateViews makes getView run again to repaint
		// the highlight. The request itself waits for OK.
		roleList.setOnItemClickListener((parent, view, position, id) -> {
			selectedRole = roleAdapter.getItem(position);
			roleList.invalidateViews();
		});

		final ListView userList = findViewById(R.id.userList);
		// Same highlighting as the role list, matched on loginId.
		final ArrayAdapter<User> userAdapter = new ArrayAdapter<User>(this, R.layout.simple_list_item, R.id.textView) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final User user = getItem(position);
				if ((selectedUser == null) || !selectedUser.loginId.equals(user.loginId)) {
					view.setBackground(getResources().getDrawable(R.drawable.detail_background));
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.orange_light));
				}
				return view;
			}
		};
		userList.setAdapter(userAdapter);
		userList.setOnItemClickListener((parent, view, position, id) -> {
			selectedUser = userAdapter.getItem(position);
			userList.invalidateViews();
		});

		final ListView reporttypeList = findViewById(R.id.reporttypeList);
		// Here orange marks a report type that is hidden, not a selection, so several rows can be
		// orange at once.
		final ArrayAdapter<Reporttype> reporttypeAdapter = new ArrayAdapter<Reporttype>(this, R.layout.simple_list_item, R.id.textView) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final Reporttype reporttype = getItem(position);
				if (reporttype.hidden) {
					view.setBackgroundColor(getResources().getColor(R.color.orange_light));
				} else {
					view.setBackground(getResources().getDrawable(R.drawable.detail_background));
				}
				return view;
			}
		};
		reporttypeList.setAdapter(reporttypeAdapter);
		// Toggles hidden on the item itself and repaints only the clicked row. The flags are read
		// back from the adapter when OK is pressed in SELECT_REPORTTYPES.
		reporttypeList.setOnItemClickListener((parent, view, position, id) -> {
			final Reporttype reporttype = reporttypeAdapter.getItem(position);
			if (reporttype.hidden) {
				reporttype.hidden = false;
				view.setBackground(getResources().getDrawable(R.drawable.detail_background));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.orange_light));
				reporttype.hidden = true;
			}
		});
		buttonGroup = findViewById(R.id.buttons);

		final ImageButton ok = findViewById(R.id.btn_ok);
		ok.setOnClickListener(v -> handleOk());

		final ImageButton cancel = findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(v -> handleCancel());

		// The Go action on the TOTP field submits the same way as the OK button.
		final TextView emailPassword = findViewById(R.id.totp);
		emailPassword.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				handleOk();
				return true;
			}
			return false;
		});

		// Opens the QR setup only on the login panel while no login request is running, because
		// handleOk hides the buttons for as long as a request runs.
		findViewById(R.id.qr_setup_entry).setOnClickListener(v -> {
			if (currentState == State.LOGIN && buttonGroup.getVisibility() == View.VISIBLE) {
				startActivityForResult(new Intent(this, QrSetupActivity.class), QR_SETUP_REQUEST);
			}
		});

		// currentState starts as LOGIN, so the login form is shown first.
		initUi();

		// A new instance starts with qrAccountPending false and state LOGIN, so the login form is
		// shown together with the error message.
		if (savedInstanceState != null && savedInstanceState.getBoolean("qrAccountPending")) {
			// A QR import was still running when the activity was recreated; its outcome is unknown here.
			handleError(getString(R.string.qr_err_unknown));
		}
	}

	/**
	 * Accepts a QR setup result and checks it, then imports the account on the executor and moves
	 * straight to report type selection.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled QR screen or a missing Intent are ignored without any
		// message.
		if (requestCode != QR_SETUP_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		final String login = data.getStringExtra("qr.login");
		final String token = data.getStringExtra("qr.token");
		final String[] ids = data.getStringArrayExtra("qr.typeIds");
		final String[] names = data.getStringArrayExtra("qr.typeNames");
		// The token is removed from the Intent once it has been read, so from here on only the
		// local variable holds it.
		data.removeExtra("qr.token");
		// ids and names are parallel arrays, where entry i of each makes one report type, so their
		// lengths must match. For example, ids {"7","9"} with names {"A","B"} give type A with id
		// 7 and type B with id 9. A length mismatch or a blank login or token shows the account
		// error and imports nothing.
		if (login == null || login.isEmpty() || token == null || token.isEmpty() || ids == null || names == null || ids.length != names.length) {
			handleError(getString(R.string.qr_err_account));
			return;
		}
		final List<Reporttype> reporttypes = new ArrayList<>();
		final Set<String> hidden = Collections.emptySet();
		for (int i = 0; i < ids.length; i++) {
			// A null entry in either array rejects the whole result before any import starts.
			if (ids[i] == null || names[i] == null) {
				handleError(getString(R.string.qr_err_response));
				return;
			}
			reporttypes.add(new Reporttype(names[i], ids[i], hidden.contains(ids[i])));
		}
		// The user is built from the QR login and marked same, so handleReporttypes can name it in
		// its dialog.
		selectedUser = new User(login, DeviceUsage.same);
		// Set before initUi so that initUi shows only the progress view and removes the buttons
		// for the duration of the import.
		qrAccountPending = true;
		initUi();
		executor.execute(() -> {
			// The activity may have been closed while the task waited in the queue; in that case
			// nothing is imported.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			try {
				// Import is blocking I/O and must never run on the Activity main thread.
				TorsatecAccount.replaceFromQr(this, login, token);
				// The import is checked by reading the account id back. A different or missing id
				// is turned into an exception, so it takes the same error path as a failed import.
				if (!login.equals(TorsatecAccount.getAccountId(this))) {
					throw new IllegalStateException("Account creation failed");
				}
				// The flag is cleared before the finishing check; only the UI update is skipped
				// for a closing activity.
				runOnUiThread(() -> {
					qrAccountPending = false;
					if (!isFinishing() && !isDestroyed()) {
						handleReporttypes(reporttypes);
					}
				});
			} catch (final RuntimeException e) {
				// Only unchecked exceptions are caught here. initUi runs with the flag already
				// false, so it returns to the login panel, and the error message is shown on top
				// of it.
				runOnUiThread(() -> {
					qrAccountPending = false;
					if (!isFinishing() && !isDestroyed()) {
						initUi();
						handleError(getString(R.string.qr_err_unknown));
					}
				});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the pending flag is saved; onCreate reads it to report an import whose result was
		// lost along with the old instance.
		outState.putBoolean("qrAccountPending", qrAccountPending);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Stops the executor from accepting new tasks; a task that was already submitted still
		// runs.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a QR import is pending.
		if (!qrAccountPending) {
			super.onBackPressed();
		}
	}

	/**
	 * Ends setup with RESULT_CANCELED. Used by the Cancel button and by the dialog shown when the
	 * existing account is missing from the chosen role.
	 */
	private void handleCancel() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Advances the wizard from the current state. It starts the request for LOGIN, SELECT_ROLE and
	 * SELECT_USER, or saves the hidden report types and finishes for SELECT_REPORTTYPES.
	 */
	private void handleOk() {
		// Ignored while a QR import runs, so a second setup path cannot start.
		if (qrAccountPending) {
			return;
		}
		// The buttons are hidden while a request runs so a second tap cannot queue another task.
		// handleError or the next step's initUi shows them again. With no role or user chosen no
		// request runs, so they stay.
		buttonGroup.setVisibility(currentState == State.SELECT_ROLE && selectedRole == null
				|| currentState == State.SELECT_USER && selectedUser == null ? View.VISIBLE : View.INVISIBLE);
		// For example, OK in SELECT_ROLE with nothing picked leaves the buttons visible and does
		// nothing. With a role picked, the buttons stay hidden until the user list is shown or an
		// error comes back.
		switch (currentState) {
			case LOGIN:
				// The fields are read here on the main thread, so LoginTask receives only plain
				// strings.
				final String username = ((EditText) findViewById(R.id.username)).getText().toString();
				final String password = ((EditText) findViewById(R.id.password)).getText().toString();
				final String totp = ((EditText) findViewById(R.id.totp)).getText().toString();
				executor.execute(new LoginTask(username, password, totp));
				break;
			case SELECT_ROLE:
				if (selectedRole != null) {
					executor.execute(new UserListTask(selectedRole));
				}
				break;
			case SELECT_USER:
				if (selectedUser != null) {
					final ActivateDeviceTask activateDeviceTask = new ActivateDeviceTask(selectedUser, selectedRole);
					// free and same activate at once; in_use first asks for confirmation in a
					// dialog and activates only on OK.
					switch (selectedUser.deviceUsage) {

						case free:
						case same:
							executor.execute(activateDeviceTask);
							break;
						case in_use:
							final AlertDialog.Builder builder = new MdcAlertDialogBuilder(this);
							builder.setTitle(getResources().getString(R.string.setup_title_login_in_use, selectedUser.loginId));
							builder.setMessage(getResources().getString(R.string.setup_msg_login_in_use, selectedUser.loginId));
							builder.setPositiveButton(R.string.ok, (dialog, which) -> {
								dialog.dismiss();
								executor.execute(activateDeviceTask);
							});
							// Cancel re-enters SELECT_USER through initUi, which clears
							// selectedUser and shows the buttons again so that another user can be
							// picked.
							builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
								dialog.dismiss();
								selectedUser = null;
								currentState = State.SELECT_USER;
								initUi();
							});
							builder.show();
					}
				}
				break;
			case SELECT_REPORTTYPES:
				//noinspection unchecked
				final ArrayAdapter<Reporttype> reporttypeAdapter = (ArrayAdapter<Reporttype>) ((ListView) findViewById(R.id.reporttypeList)).getAdapter();
				// Collects the id of every report type flagged hidden, stores that set in the
				// preferences and ends setup with RESULT_OK.
				final Set<String> hiddenReporttypes = new HashSet<>();
				for (var i = 0; i < reporttypeAdapter.getCount(); i++) {
					final Reporttype reporttype = reporttypeAdapter.getItem(i);
					if (reporttype.hidden) {
						hiddenReporttypes.add(reporttype.id);
					}
				}
				Preferences.getEditor(this).setHiddenReporttypes(hiddenReporttypes).apply();
				setResult(RESULT_OK, new Intent());
				finish();
		}
	}

	/**
	 * Hides the keyboard and every panel, then shows only what the current state needs. While
	 * qrAccountPending is set, it stops after showing the progress view, with the buttons gone. On
	 * entering SELECT_ROLE or SELECT_USER it clears the previous choice, so callers set the state
	 * first and fill the list afterwards.
	 */
	private void initUi() {
		final var currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			final var imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		findViewById(R.id.login).setVisibility(View.GONE);
		findViewById(R.id.messageGroup).setVisibility(View.GONE);
		findViewById(R.id.roleList).setVisibility(View.GONE);
		findViewById(R.id.userList).setVisibility(View.GONE);
		findViewById(R.id.reporttypeList).setVisibility(View.GONE);
		findViewById(R.id.qr_account_progress).setVisibility(qrAccountPending ? View.VISIBLE : View.GONE);
		if (qrAccountPending) {
			buttonGroup.setVisibility(View.GONE);
			setTitle(R.string.qr_setup_title);
			return;
		}
		setTitle("???");
		switch (currentState) {
			case LOGIN:
				findViewById(R.id.login).setVisibility(View.VISIBLE);
				setTitle(R.string.setup_login_title);
				break;
			case SELECT_ROLE:
				selectedRole = null;
				findViewById(R.id.roleList).setVisibility(View.VISIBLE);
				setTitle(R.string.setup_select_role_title);
				break;
			case SELECT_USER:
				selectedUser = null;
				findViewById(R.id.userList).setVisibility(View.VISIBLE);
				setTitle(R.string.setup_select_user_title);
				break;
			case SELECT_REPORTTYPES:
				findViewById(R.id.reporttypeList).setVisibility(View.VISIBLE);
				setTitle(R.string.setup_select_hidden_reporttypes);
		}
		buttonGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the message and the buttons again so the user can retry the current step; the state
	 * and the visible panel stay unchanged.
	 */
	void handleError(final String message) {
		((TextView) findViewById(R.id.message)).setText(message);
		findViewById(R.id.messageGroup).setVisibility(View.VISIBLE);
		buttonGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * A single role is chosen automatically and its user list is requested at once, without
	 * showing the role panel. With two or more roles, the panel is shown and filled so the user
	 * can pick one.
	 */
	void handleRoles(final List<Role> roles) {
		AcoLog.d(TAG, "roles: " + roles.size());
		if (roles.size() == 1) {
			selectedRole = roles.get(0);
			executor.execute(new UserListTask(selectedRole));
		} else {
			currentState = State.SELECT_ROLE;
			initUi();
			//noinspection unchecked
			final ArrayAdapter<Role> roleAdapter = (ArrayAdapter<Role>) ((ListView) findViewById(R.id.roleList)).getAdapter();
			roleAdapter.addAll(roles);
			roleAdapter.notifyDataSetChanged();
			buttonGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If no account exists yet, the user list is shown so the user can choose. If one exists, only
	 * that login can be activated: the matching user is picked and handleOk runs as if OK were
	 * pressed. With no match, a dialog explains this and setup is cancelled.
	 */
	void handleUsers(final List<User> users) {
		AcoLog.d(TAG, "users: " + users.size());
		final String accountId = TorsatecAccount.getAccountId(this);
		if (accountId == null) {
			currentState = State.SELECT_USER;
			initUi();
			//noinspection unchecked
			final ArrayAdapter<User> userAdapter = (ArrayAdapter<User>) ((ListView) findViewById(R.id.userList)).getAdapter();
			userAdapter.addAll(users);
			userAdapter.notifyDataSetChanged();
		} else {
			selectedUser = null;
			for (final User user : users) {
				if (user.loginId.equals(accountId)) {
					selectedUser = user;
					break;
				}
			}
			if (selectedUser != null) {
				// The state must be SELECT_USER before handleOk so that its switch takes the
				// activation branch. initUi is not called here, so selectedUser survives.
				currentState = State.SELECT_USER;
				handleOk();
			} else {
				final AlertDialog.Builder builder = new MdcAlertDialogBuilder(this);
				builder.setTitle(getResources().getString(R.string.setup_title_user_not_available_in_role));
				builder.setMessage(getResources().getString(R.string.setup_msg_user_not_available_in_role, accountId));
				builder.setPositiveButton(R.string.ok, (dialog, which) -> {
					dialog.dismiss();
					handleCancel();
				});
				builder.show();
			}
		}
	}

	/**
	 * Reached after activation or a QR import. Fills the report type list and shows a dialog
	 * naming the account. The positive button only closes the dialog, so types can then be hidden
	 * and saved with OK. The negative button ends setup with RESULT_OK without storing a hidden
	 * set.
	 */
	private void handleReporttypes(final List<Reporttype> reporttypes) {
		AcoLog.d(TAG, "rapporttypes: " + reporttypes.size());
		currentState = State.SELECT_REPORTTYPES;
		initUi();
		//noinspection unchecked
		final ArrayAdapter<Reporttype> reporttypeAdapter
				= (ArrayAdapter<Reporttype>) ((ListView) findViewById(R.id.reporttypeList)).getAdapter();
		reporttypeAdapter.addAll(reporttypes);
		reporttypeAdapter.notifyDataSetChanged();
		final AlertDialog.Builder builder = new MdcAlertDialogBuilder(this);
		builder.setTitle(getResources().getString(R.string.setup_title_account_created, selectedUser.loginId));
		builder.setMessage(getResources().getString(R.string.setup_msg_account_created, selectedUser.loginId));
		builder.setPositiveButton(R.string.hide_rt_btn, (dialog, which) -> dialog.dismiss());
		builder.setNegativeButton(R.string.close_btn, (dialog, which) -> {
			dialog.dismiss();
			setResult(RESULT_OK, new Intent());
			finish();
		});
		builder.show();
	}

	/**
	 * Background step for LOGIN. Sends the credentials with the TOTP code and posts either the
	 * parsed roles or an error message to the main thread.
	 */
	class LoginTask implements Runnable {

		private final String username;
		private final String password;
		private final String totp;

		public LoginTask(final String username, final String password, final String totp) {
			this.username = username;
			this.password = password;
			this.totp = totp;
		}

		@SuppressLint("HardwareIds")
		@Override
		public void run() {

			// Results go through a Handler on the main looper because handleError and handleRoles
			// change views.
			final var handler = new Handler(Looper.getMainLooper());
			try {
				// Basic credentials are "username:password" in UTF-8, Base64-encoded. NO_WRAP
				// keeps the value on one line, as a header value must be; for example, "a:b"
				// becomes "YTpi".
				final var credentials = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
				final Uri.Builder uri = LocalBackendOrigin.from((String) BuildConfigUtil.getBuildConfigValue(AccountSetupActivity.this, "WELVOBEX_ORIGIN")).uriBuilder();
				uri.appendPath(webappContext).appendPath(loginServletName);
				uri.appendQueryParameter("totp", totp);
				final var url = new URL(uri.build().toString());
				final var connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Authorization", "Basic " + credentials);
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Accept", "application/json");
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(30000);
				// getResponseCode performs the request. 401 and 403 share the unauthorized
				// message, 200 is parsed, and any other status is shown with its number.
				final int status = connection.getResponseCode();
				switch (status) {
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					case HttpURLConnection.HTTP_FORBIDDEN:
						handler.post(() -> handleError(getResources().getString(R.string.setup_err_unauthorized)));
						break;
					case HttpURLConnection.HTTP_OK:
						// The roles are parsed here on the background thread and only the finished
						// list is posted. The reader is closed by try-with-resources before
						// disconnect.
						try (final var jsonReader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
							final var roles = createRoleList(jsonReader);
							handler.post(() -> handleRoles(roles));
						}
						break;
					default:
						handler.post(() -> handleError(
								getResources().getString(R.string.setup_err_invalid_status, status)));
				}
				connection.disconnect();
			} catch (IOException exception) {
				AcoLog.w(TAG, "da ist etwas passiert", exception);
				// Network and read failures end up here and show the generic error, with the
				// buttons visible again for another try.
				handler.post(() -> handleError(getResources().getString(R.string.setup_err_exception)));
			}
		}

		/**
		 * Expects a top-level array holding one object whose "roles" key holds the list; other
		 * keys are skipped, and null is returned if "roles" is absent. For example,
		 * [{"roles":[{"displayName":"Admin","accessToken":"t1"}]}] gives one Role named Admin with
		 * token t1.
		 */
		private List<Role> createRoleList(final JsonReader reader) throws IOException {

			List<Role> result = null;
			reader.beginArray();
			reader.beginObject(); // Start processing the JSON object
			while (reader.hasNext()) { // Loop through all keys
				final var key = reader.nextName(); // Fetch the next key
				switch (key) {
					case "roles":
						result = readRoles(reader);
						break;
					default:
						reader.skipValue();
				}

			}
			reader.endObject();
			reader.endArray();
			return result;
		}

		/**
		 * Each object becomes one Role. A missing displayName or accessToken is kept as "?", so no
		 * entry is dropped.
		 */
		private List<Role> readRoles(final JsonReader reader) throws IOException {

			List<Role> result = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject(); // Start processing the JSON object
				var name = "?";
				var token = "?";
				while (reader.hasNext()) { // Loop through all keys
					final var key = reader.nextName(); // Fetch the next key
					switch (key) {
						case "displayName":
							name = reader.nextString();
							break;
						case "accessToken":
							token = reader.nextString();
							break;
						default:
							reader.skipValue();
					}

				}
				reader.endObject();
				result.add(new Role(name, token));
			}
			reader.endArray();
			return result;
		}
	}

	/**
	 * A role offered at login. toString supplies the name shown in the list, and token is sent as
	 * the Bearer credential in later requests.
	 */
	class Role {
		final String name;
		final String token;

		public Role(final String name, final String token) {
			this.name = name;
			this.token = token;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Background step after a role is chosen. Requests the user list for this device with the role
	 * token and posts it to handleUsers.
	 */
	class UserListTask implements Runnable {

		private final Role role;

		UserListTask(final Role role) {
			this.role = role;
		}

		@SuppressLint("HardwareIds")
		@Override
		public void run() {
			final var handler = new Handler(Looper.getMainLooper());
			try {
				// The device is identified by its ANDROID_ID; ActivateDeviceTask sends the same
				// value.
				final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				final Uri.Builder uri = LocalBackendOrigin.from((String) BuildConfigUtil.getBuildConfigValue(AccountSetupActivity.this, "WELVOBEX_ORIGIN")).uriBuilder();
				uri.appendPath(webappContext).appendPath(userListServletName);
				uri.appendQueryParameter("device", deviceId);
				final var url = new URL(uri.build().toString());
				final var connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Authorization", "Bearer " + role.token);
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Accept", "application/json");
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(30000);
				final int status = connection.getResponseCode();
				switch (status) {
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					case HttpURLConnection.HTTP_FORBIDDEN:
						handler.post(() -> handleError(getResources().getString(R.string.setup_err_unauthorized)));
						break;
					case HttpURLConnection.HTTP_OK:
						try (final var jsonReader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
							final var loginList = createUserList(jsonReader);
							handler.post(() -> handleUsers(loginList));
						}
						break;
					default:
						handler.post(() -> handleError(
								getResources().getString(R.string.setup_err_invalid_status, status)));
				}
				connection.disconnect();
			} catch (IOException exception) {
				AcoLog.w(TAG, "da ist etwas passiert", exception);
				handler.post(() -> handleError(getResources().getString(R.string.setup_err_exception)));
			}
		}

		/**
		 * Same envelope as the role response, with the list under "users"; returns null if that
		 * key is absent.
		 */
		private List<User> createUserList(final JsonReader reader) throws IOException {

			List<User> result = null;
			reader.beginArray();
			reader.beginObject(); // Start processing the JSON object
			while (reader.hasNext()) { // Loop through all keys
				final var key = reader.nextName(); // Fetch the next key
				switch (key) {
					case "users":
						result = readUsers(reader);
						break;
					default:
						reader.skipValue();
				}

			}
			reader.endObject();
			reader.endArray();
			return result;
		}

		private List<User> readUsers(final JsonReader reader) throws IOException {

			List<User> result = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject(); // Start processing the JSON object
				var id = "?";
				DeviceUsage deviceUsage = null;
				while (reader.hasNext()) { // Loop through all keys
					final var key = reader.nextName(); // Fetch the next key
					switch (key) {
						case "previousDevice":
							// previousDevice must spell one of the DeviceUsage constants exactly,
							// such as "in_use", because valueOf throws for any other text. Without
							// the key, deviceUsage stays null.
							deviceUsage = DeviceUsage.valueOf(reader.nextString());
							break;
						case "login":
							id = reader.nextString();
							break;
						default:
							reader.skipValue();
					}

				}
				reader.endObject();
				result.add(new User(id, deviceUsage));
			}
			reader.endArray();
			return result;
		}
	}

	/**
	 * How a login relates to this device, as read from previousDevice. handleOk activates at once
	 * for same and free, and asks first for in_use.
	 */
	enum DeviceUsage {
		same, in_use, free
	}

	/**
	 * A login offered for activation. toString shows it as, for example, "u1 (free)".
	 */
	class User {
		final String loginId;
		final DeviceUsage deviceUsage;

		User(final String id, final DeviceUsage deviceUsage) {
			this.loginId = id;
			this.deviceUsage = deviceUsage;
		}

		@Override
		public String toString() {
			return loginId + " (" + deviceUsage.name() + ")";
		}
	}

	/**
	 * A report type. hidden is its only mutable field; clicks in the list flip it before OK saves
	 * the set.
	 */
	class Reporttype {
		final String name;
		final String id;
		boolean hidden;

		public Reporttype(final String name, final String id, final boolean hidden) {
			this.name = name;
			this.id = id;
			this.hidden = hidden;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Background step for SELECT_USER. Activates this device for the chosen login, stores the
	 * returned JWT in the account and posts the report types.
	 */
	class ActivateDeviceTask implements Runnable {

		private final User user;
		private final Role role;

		ActivateDeviceTask(final User user, final Role role) {
			this.user = user;
			this.role = role;
		}

		@SuppressLint("HardwareIds")
		@Override
		public void run() {
			final var handler = new Handler(Looper.getMainLooper());
			try {
				final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				final Uri.Builder uri = LocalBackendOrigin.from((String) BuildConfigUtil.getBuildConfigValue(AccountSetupActivity.this, "WELVOBEX_ORIGIN")).uriBuilder();
				uri.appendPath(webappContext).appendPath(activateDeviceServletName);
				uri.appendQueryParameter("device", deviceId);
				// Besides the device id, the login to activate and a fixed app name go into the
				// query.
				uri.appendQueryParameter("loginid", user.loginId);
				uri.appendQueryParameter("appname", "welvobex-mobile");
				final var url = new URL(uri.build().toString());
				final var connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Authorization", "Bearer " + role.token);
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Accept", "application/json");
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(30000);
				final int status = connection.getResponseCode();
				switch (status) {
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					case HttpURLConnection.HTTP_FORBIDDEN:
						handler.post(() -> handleError(getResources().getString(R.string.setup_err_unauthorized)));
						break;
					case HttpURLConnection.HTTP_OK:
						try (final var jsonReader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
							final var activateResult = createReporttypeList(jsonReader);
							// The account is created with the login only when none exists;
							// otherwise only its password is replaced by the JWT. Both happen on
							// this background thread, before the result is posted.
							final var account = TorsatecAccount.getAccountId(AccountSetupActivity.this);
							if (account == null) {
								TorsatecAccount.create(AccountSetupActivity.this, user.loginId, activateResult.jwtToken);
							} else {
								TorsatecAccount.setPassword(AccountSetupActivity.this, activateResult.jwtToken);
							}
							handler.post(() -> handleReporttypes(activateResult.reporttypes));
						}
						break;
					default:
						handler.post(() -> handleError(
								getResources().getString(R.string.setup_err_invalid_status, status)));
				}
				connection.disconnect();
			} catch (IOException exception) {
				AcoLog.w(TAG, "da ist etwas passiert", exception);
				handler.post(() -> handleError(getResources().getString(R.string.setup_err_exception)));
			}
		}

		/**
		 * Reads the same one-object array envelope, taking "reporttypes" and "jwtToken"; either
		 * stays null if its key is missing.
		 */
		private ActivateResult createReporttypeList(final JsonReader reader) throws IOException {

			List<Reporttype> reporttypes = null;
			String jwtToken = null;
			reader.beginArray();
			reader.beginObject(); // Start processing the JSON object
			while (reader.hasNext()) { // Loop through all keys
				final var key = reader.nextName(); // Fetch the next key
				switch (key) {
					case "reporttypes":
						reporttypes = readReporttyes(reader);
						break;
					case "jwtToken":
						jwtToken = reader.nextString();
						break;
					default:
						reader.skipValue();
				}

			}
			reader.endObject();
			reader.endArray();
			return new ActivateResult(reporttypes, jwtToken);
		}

		private List<Reporttype> readReporttyes(final JsonReader reader) throws IOException {

			// Hidden flags start from the set stored in the preferences, so types hidden in an
			// earlier setup appear already marked, matched by id.
			final var hiddenReporttypes = Preferences.getHiddenReporttypes(AccountSetupActivity.this);
			List<Reporttype> result = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject(); // Start processing the JSON object
				var name = "?";
				var id = "?";
				while (reader.hasNext()) { // Loop through all keys
					final var key = reader.nextName(); // Fetch the next key
					switch (key) {
						case "name":
							name = reader.nextString();
							break;
						case "id":
							id = reader.nextString();
							break;
						default:
							reader.skipValue();
					}

				}
				reader.endObject();
				result.add(new Reporttype(name, id, hiddenReporttypes.contains(id)));
			}
			reader.endArray();
			return result;
		}
	}

	/**
	 * Pairs the report types and the JWT parsed from one activation response.
	 */
	class ActivateResult {

		final List<Reporttype> reporttypes;
		final String jwtToken;

		ActivateResult(final List<Reporttype> reporttypes, final String jwtToken) {
			this.reporttypes = reporttypes;
			this.jwtToken = jwtToken;
		}
	}
}
