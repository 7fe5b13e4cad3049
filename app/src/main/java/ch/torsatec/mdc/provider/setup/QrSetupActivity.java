package ch.torsatec.mdc.provider.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.sync.rest.LocalBackendOrigin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets the device up from a setup QR code: the code is scanned with the camera or read from an
 * image, resolved to the business and employee it was issued for, and activated with the six digit
 * code the employee got. The result (RESULT_OK) carries "qr.login", "qr.token", "qr.typeIds" and
 * "qr.typeNames" for AccountSetupActivity; "use login instead" ends with RESULT_CANCELED.
 */
public class QrSetupActivity extends Activity {
	private static final String TAG = "QrSetupActivity";
	private static final int PICK_IMAGE_REQUEST = 1952;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private QrSetupClient client;
	private String reference;
	private QrSetupClient.Details details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_setup);
		setTitle(R.string.qr_setup_title);
		client = new QrSetupClient(LocalBackendOrigin.from((String) BuildConfigUtil.getBuildConfigValue(this, "WELVOBEX_ORIGIN")));
		findViewById(R.id.qr_camera).setOnClickListener(v -> new IntentIntegrator(this)
				.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setBeepEnabled(false).initiateScan());
		findViewById(R.id.qr_gallery).setOnClickListener(v -> startActivityForResult(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST));
		findViewById(R.id.qr_legacy).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		findViewById(R.id.qr_code_back).setOnClickListener(v -> showSelection(null));
		findViewById(R.id.qr_activate).setOnClickListener(v -> activate());
		showSelection(null);
	}

	@Override
	protected void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE_REQUEST) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				showBusy(R.string.qr_resolving);
				executor.execute(() -> {
					String text = decodeImage(data);
					runOnUiThread(() -> {
						if (text == null) {
							showSelection(getString(R.string.qr_err_image));
						} else {
							resolve(text);
						}
					});
				});
			}
			return;
		}
		IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scan != null && scan.getContents() != null) {
			resolve(scan.getContents());
		}
	}

	/**
	 * The text of the QR code in the picked image, or null.
	 */
	private String decodeImage(Intent data) {
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			bitmap.recycle();
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception | OutOfMemoryError e) {
			AcoLog.w(TAG, "no QR code in image", e);
			return null;
		}
	}

	private void resolve(String qrText) {
		try {
			reference = QrSetupClient.parseQr(qrText);
		} catch (QrSetupClient.Failure failure) {
			showSelection(message(failure.error));
			return;
		}
		showBusy(R.string.qr_resolving);
		executor.execute(() -> {
			try {
				QrSetupClient.Details resolved = client.resolve(reference);
				runOnUiThread(() -> showDetails(resolved));
			} catch (QrSetupClient.Failure failure) {
				runOnUiThread(() -> showSelection(message(failure.error)));
			}
		});
	}

	private void activate() {
		String code = ((EditText) findViewById(R.id.qr_code)).getText().toString().trim();
		String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String login = details.login;
		showBusy(R.string.qr_activating);
		executor.execute(() -> {
			try {
				QrSetupClient.Activation activation = client.activate(reference, code, device, login);
				String[] ids = new String[activation.reporttypes.size()];
				String[] names = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = activation.reporttypes.get(i).id;
					names[i] = activation.reporttypes.get(i).name;
				}
				Intent result = new Intent().putExtra("qr.login", activation.login).putExtra("qr.token", activation.jwtToken)
						.putExtra("qr.typeIds", ids).putExtra("qr.typeNames", names);
				runOnUiThread(() -> {
					setResult(RESULT_OK, result);
					finish();
				});
			} catch (QrSetupClient.Failure failure) {
				runOnUiThread(() -> showDetails(details, message(failure.error)));
			}
		});
	}

	private String message(QrSetupClient.Error error) {
		switch (error) {
			case INVALID_QR:
			case QR_INVALID:
				return getString(R.string.qr_err_invalid);
			case UNSUPPORTED:
				return getString(R.string.qr_err_unsupported);
			case CODE_INVALID:
				return getString(R.string.qr_err_code);
			case QR_EXPIRED:
				return getString(R.string.qr_err_expired);
			case QR_USED:
				return getString(R.string.qr_err_used);
			case QR_LOCKED:
				return getString(R.string.qr_err_locked);
			case QR_APP_MISMATCH:
				return getString(R.string.qr_err_app_mismatch);
			case ACTIVATION_FAILED:
				return getString(R.string.qr_err_activation);
			case INVALID_RESPONSE:
				return getString(R.string.qr_err_response);
			case NETWORK:
				return getString(R.string.qr_err_network);
			default:
				return getString(R.string.qr_err_unknown);
		}
	}

	private void show(boolean selection, boolean busy, boolean detailsShown, String message) {
		findViewById(R.id.qr_selection_group).setVisibility(selection ? View.VISIBLE : View.GONE);
		findViewById(R.id.qr_progress).setVisibility(busy ? View.VISIBLE : View.GONE);
		findViewById(R.id.qr_details_group).setVisibility(detailsShown ? View.VISIBLE : View.GONE);
		TextView text = findViewById(R.id.qr_message);
		text.setText(message);
		text.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	private void showSelection(String error) {
		reference = null;
		details = null;
		show(true, false, false, error);
	}

	private void showBusy(int message) {
		show(false, true, false, getString(message));
	}

	private void showDetails(QrSetupClient.Details resolved) {
		showDetails(resolved, null);
	}

	private void showDetails(QrSetupClient.Details resolved, String error) {
		details = resolved;
		((TextView) findViewById(R.id.qr_business_name)).setText(resolved.businessName);
		((TextView) findViewById(R.id.qr_employee_name)).setText(resolved.employeeName);
		((TextView) findViewById(R.id.qr_login_name)).setText(resolved.login);
		show(false, false, true, error);
	}
}
