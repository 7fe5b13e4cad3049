/*
 * Fills one product-detail view group from loaded product data. loadMedia queries the product's
 * media rows, and displayProductDetails sorts them into three groups: the main image (matched by
 * the image server id), one HTML details page, and everything else for the media list. It then
 * shows either the animal section or the standard section and hides the other. Every field in
 * those sections follows the same rule: the value and its label are made visible together when the
 * data has a value, and both are set to GONE otherwise, so a label never shows without its value.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadLocationTask;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.NavigationButton;
import ch.torsatec.mdc.reporting.navigation.Navigator;
import ch.torsatec.mdc.reporting.views.Medias;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.ProductType;

public final class ProductDetail {
	private static final String TAG = ProductDetail.class.getSimpleName();
	/**
	 * Groups thousands and always prints two decimals using the default locale's symbols, so
	 * 1234.5 becomes "1,234.50" in an English locale and 0 becomes "0.00".
	 */
	private static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("###,##0.00");
	/**
	 * Package-visible day-first pattern with dots, used here for the last weighing date.
	 */
	static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Static helpers only, so no instances are ever created.
	 */
	private ProductDetail() {
	}

	/**
	 * The holder must contain the media_list, image, detail_html, navi_button, animal and standard
	 * views. A null pd returns before any view is touched, which leaves the holder as inflated. A
	 * null navigator only means the navigation button stays hidden.
	 */
	public static void displayProductDetails(final LoadProductTask.ProductData pd, final ViewGroup productHolder,
			final Navigator navigator) {
		if (pd == null)
			return;
		final Context context = productHolder.getContext();
		final Medias medias = (Medias) productHolder.findViewById(R.id.media_list);
		final List<MediaData> otherMedia = new ArrayList<MediaData>();
		MediaData imageMedia = null;
		// Runs a content-provider query on the calling thread before any view is updated.
		final MediaData[] allMedia = loadMedia(pd.getUri(), context);
		MediaData detailsMedia = null;
		// Each media row goes to exactly one place. If several rows carry the image server id, or
		// several are flagged as details, the last one in name order wins. Only rows that are
		// neither end up in the media list.
		for (MediaData m : allMedia) {
			if (m.getServerId().equals(pd.getImageServerId())) {
				imageMedia = m;
			} else {
				if (m.isDetails()) {
					detailsMedia = m;
				} else {
					otherMedia.add(m);
				}
			}
		}
		medias.setMedias(otherMedia.toArray(new MediaData[0]));
		ImageView iv = (ImageView) productHolder.findViewById(R.id.image);
		// Without an image media, or when opening it fails, the image view is GONE, so no empty
		// frame is left behind.
		if (imageMedia != null) {
			try {
				iv.setVisibility(View.VISIBLE);
				// Opening and closing the descriptor checks that the content can be read before
				// the URI goes to the view. Any failure is logged and the image view is hidden.
				ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(imageMedia.getUri(), "r");
				fd.close();
				iv.setImageURI(imageMedia.getUri());
			} catch (Exception e) {
				AcoLog.w(TAG, "could not open image media", e);
				iv.setVisibility(View.GONE);
			}
		} else {
			iv.setVisibility(View.GONE);
		}
		WebView detailWv = (WebView) productHolder.findViewById(R.id.detail_html);
		// Reads the whole details document into one string. If reading fails, the page shows "???"
		// instead of being hidden, so the user can tell that details exist but could not be read.
		if (detailsMedia != null) {
			String data;

			try (InputStream is = context.getContentResolver().openInputStream(detailsMedia.getUri())) {
				data = Files.getStringFromInputStream(is);
			} catch (Exception e) {
				AcoLog.w(TAG, "could not read media content", e);
				data = "???";
			}
			detailWv.setVisibility(View.VISIBLE);
			// Applies the user's zoom preference before loading. The content is passed as UTF-8
			// HTML with no base URL, and requestLayout lets the holder resize to the new content
			// height.
			detailWv.setInitialScale(Preferences.getWebviewScale(context));
			detailWv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			detailWv.requestLayout();
		} else {
			detailWv.setVisibility(View.GONE);
		}
		final ImageButton navButton = (ImageButton) productHolder.findViewById(R.id.navi_button);
		final ViewGroup animalLayout = (ViewGroup) productHolder.findViewById(R.id.animal);
		final ViewGroup standardLayout = (ViewGroup) productHolder.findViewById(R.id.standard);
		// Animals never get a navigation button. Standard products get one only when a navigator
		// exists and Navigator.hasCoordinates accepts the coordinate arrays.
		if (pd.getProductType() == ProductType.ANIMAL) {
			standardLayout.setVisibility(View.GONE);
			navButton.setVisibility(View.GONE);
			animalLayout.setVisibility(View.VISIBLE);
			displayAnimal(pd, animalLayout);
		} else {
			standardLayout.setVisibility(View.VISIBLE);
			animalLayout.setVisibility(View.GONE);
			displayStandardProduct(pd, standardLayout);
			if (navigator != null && Navigator.hasCoordinates(pd.getLongitude(), pd.getLatitude())) {
				// The arrays are copied into final locals so the click listener can capture them.
				// The listener reads pd.getName() only when the button is tapped.
				final double[] longitude = pd.getLongitude();
				final double[] latitude = pd.getLatitude();
				navButton.setVisibility(View.VISIBLE);
				navButton.setImageDrawable(NavigationButton.drawable(context, true));
				navButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						navigator.startNavigation(longitude, latitude, pd.getName());
					}
				});
			} else {
				navButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The animal name comes from the external description and is shown only when that text is
	 * non-blank after trimming. The responsible name is checked for null only.
	 */
	private static void displayAnimal(LoadProductTask.ProductData pd, ViewGroup animalLayout) {
		final TextView animalName = (TextView) animalLayout.findViewById(R.id.animal_name);
		final TextView labelAnimalName = (TextView) animalLayout.findViewById(R.id.label_animal_name);
		if (pd.getDescriptionExternal() != null && pd.getDescriptionExternal().trim().length() > 0) {
			animalName.setVisibility(View.VISIBLE);
			animalName.setText(pd.getDescriptionExternal());
			labelAnimalName.setVisibility(View.VISIBLE);
		} else {
			animalName.setVisibility(View.GONE);
			labelAnimalName.setVisibility(View.GONE);
		}
		final TextView responsible = (TextView) animalLayout.findViewById(R.id.responsible);
		final TextView labelResponsible = (TextView) animalLayout.findViewById(R.id.label_responsible);
		if (pd.getResponsibleName() != null) {
			responsible.setText(pd.getResponsibleName());
			responsible.setVisibility(View.VISIBLE);
			labelResponsible.setVisibility(View.VISIBLE);
		} else {
			responsible.setVisibility(View.GONE);
			labelResponsible.setVisibility(View.GONE);
		}
		final TextView location = (TextView) animalLayout.findViewById(R.id.location1);
		final TextView labelLocation = (TextView) animalLayout.findViewById(R.id.label_location1);
		// Only the first location is shown for an animal. The standard section lists all of them.
		if (pd.getLocations().length > 0) {
			location.setVisibility(View.VISIBLE);
			location.setText(pd.getLocations()[0].getName());
			labelLocation.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
			labelLocation.setVisibility(View.GONE);
		}
		final TextView lastWeight = (TextView) animalLayout.findViewById(R.id.last_weight);
		final TextView labelLastWeight = (TextView) animalLayout.findViewById(R.id.label_last_weight);
		if (pd.getLastWeight() != null) {
			// The weight uses the shared two-decimal format with a fixed " kg" suffix, so 12.5 is
			// shown as "12.50 kg" in an English locale.
			lastWeight.setText(DECIMAL_FORMAT.format(pd.getLastWeight()) + " kg");
			lastWeight.setVisibility(View.VISIBLE);
			labelLastWeight.setVisibility(View.VISIBLE);
		} else {
			lastWeight.setVisibility(View.GONE);
			labelLastWeight.setVisibility(View.GONE);
		}
		final TextView lastWeightDate = (TextView) animalLayout.findViewById(R.id.last_weighting_date);
		final TextView labelLastWeightDate = (TextView) animalLayout.findViewById(R.id.label_last_weighting_date);
		if (pd.getLastWeightingDate() != null) {
			lastWeightDate.setText(DATE_FORMAT.format(pd.getLastWeightingDate()));
			lastWeightDate.setVisibility(View.VISIBLE);
			labelLastWeightDate.setVisibility(View.VISIBLE);
		} else {
			lastWeightDate.setVisibility(View.GONE);
			labelLastWeightDate.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the standard section field by field. Each field is decided on its own, so any mix of
	 * present and missing values is possible.
	 */
	private static void displayStandardProduct(LoadProductTask.ProductData pd, ViewGroup standardLayout) {
		final TextView number = (TextView) standardLayout.findViewById(R.id.number);
		final View labelNumber = standardLayout.findViewById(R.id.label_number);
		// Builds one line per number as prefix, colon, formatted value. The separator is set only
		// after the first append, so two numbers give exactly two lines with no leading or
		// trailing newline.
		if (!pd.getNumbers().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String pfx = "";
			for (NumberPrefixes.NR nr : pd.getNumbers()) {
				sb.append(pfx).append(nr.prefix).append(":").append(nr.formatted());
				pfx = "\n";
			}
			number.setText(sb);
			number.setVisibility(View.VISIBLE);
			labelNumber.setVisibility(View.VISIBLE);
		} else {
			number.setVisibility(View.GONE);
			labelNumber.setVisibility(View.GONE);
		}
		final TextView serialNumber = (TextView) standardLayout.findViewById(R.id.serialnumber);
		final View labelSerialNumber = standardLayout.findViewById(R.id.label_serialnumber);
		if (pd.getSerialNumber() != null) {
			serialNumber.setText(pd.getSerialNumber());
			serialNumber.setVisibility(View.VISIBLE);
			labelSerialNumber.setVisibility(View.VISIBLE);
		} else {
			serialNumber.setVisibility(View.GONE);
			labelSerialNumber.setVisibility(View.GONE);
		}
		final TextView price = (TextView) standardLayout.findViewById(R.id.price);
		final View labelPrice = standardLayout.findViewById(R.id.label_price);
		final TextView uom = (TextView) standardLayout.findViewById(R.id.uom);
		final TextView labelUom = (TextView) standardLayout.findViewById(R.id.label_uom);
		// Price and unit of measure are shown or hidden as one group. The unit label is rebuilt on
		// every call from the product_uom string with the currency code from the preferences
		// inserted.
		if (pd.getPricePerUnit() != null) {
			price.setText(DECIMAL_FORMAT.format(pd.getPricePerUnit()));
			uom.setText(pd.getUom());
			price.setVisibility(View.VISIBLE);
			labelPrice.setVisibility(View.VISIBLE);
			uom.setVisibility(View.VISIBLE);
			labelUom.setVisibility(View.VISIBLE);
			labelUom.setText(standardLayout.getContext().getResources()
					.getString(R.string.product_uom, Preferences.getCurrency(standardLayout.getContext()).getCurrencyCode()));
		} else {
			price.setVisibility(View.GONE);
			labelPrice.setVisibility(View.GONE);
			uom.setVisibility(View.GONE);
			labelUom.setVisibility(View.GONE);
		}
		final TextView concentration = (TextView) standardLayout.findViewById(R.id.concentration);
		final View labelConcentration = standardLayout.findViewById(R.id.label_concentration);
		final TextView uomConcentration = (TextView) standardLayout.findViewById(R.id.uomConcentration);
		final View labelUom1 = standardLayout.findViewById(R.id.label_uom1);
		// Concentration is hidden when the config entry is missing, marked Need.HIDDEN, or has no
		// value. The check order matters because getNeed and getValue are only called on a
		// non-null entry.
		final ConfigData concentrationData = pd.getConfigData().getWithType("concentration");
		if (concentrationData == null || concentrationData.getNeed() == Need.HIDDEN || concentrationData.getValue() == null) {
			concentration.setVisibility(View.GONE);
			labelConcentration.setVisibility(View.GONE);
			uomConcentration.setVisibility(View.GONE);
			labelUom1.setVisibility(View.GONE);
		} else {
			concentration.setText(DECIMAL_FORMAT.format(concentrationData.getValue()));
			uomConcentration.setText(concentrationData.getUom());
			concentration.setVisibility(View.VISIBLE);
			labelConcentration.setVisibility(View.VISIBLE);
			uomConcentration.setVisibility(View.VISIBLE);
			labelUom1.setVisibility(View.VISIBLE);
		}
		final TextView density = (TextView) standardLayout.findViewById(R.id.density);
		final View labelDensity = standardLayout.findViewById(R.id.label_density);
		final TextView uomDensity = (TextView) standardLayout.findViewById(R.id.uomDensity);
		final View labelUom2 = standardLayout.findViewById(R.id.label_uom2);
		// Density uses the same three-way hide rule as concentration, with its own unit view and
		// label.
		final ConfigData densityData = pd.getConfigData().getWithType("density");
		if (densityData == null || densityData.getNeed() == Need.HIDDEN || densityData.getValue() == null) {
			density.setVisibility(View.GONE);
			labelDensity.setVisibility(View.GONE);
			uomDensity.setVisibility(View.GONE);
			labelUom2.setVisibility(View.GONE);
		} else {
			density.setText(DECIMAL_FORMAT.format(densityData.getValue()));
			uomDensity.setText(densityData.getUom());
			density.setVisibility(View.VISIBLE);
			labelDensity.setVisibility(View.VISIBLE);
			uomDensity.setVisibility(View.VISIBLE);
			labelUom2.setVisibility(View.VISIBLE);
		}
		final TextView location = (TextView) standardLayout.findViewById(R.id.location);
		final TextView labelLocation = (TextView) standardLayout.findViewById(R.id.label_location);
		// All locations are listed, one per line, in the order of the product data.
		if (pd.getLocations().length > 0) {
			StringBuilder sb = new StringBuilder();
			String pfx = "";
			for (LoadLocationTask.LocationData l : pd.getLocations()) {
				sb.append(pfx + l.getName());
				pfx = "\n";
			}
			location.setVisibility(View.VISIBLE);
			location.setText(sb);
			labelLocation.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
			labelLocation.setVisibility(View.GONE);
		}
		final TextView owner = (TextView) standardLayout.findViewById(R.id.owner);
		final TextView labelOwner = (TextView) standardLayout.findViewById(R.id.label_owner);
		if (pd.getOwnerName() != null) {
			owner.setText(pd.getOwnerName());
			owner.setVisibility(View.VISIBLE);
			labelOwner.setVisibility(View.VISIBLE);
		} else {
			owner.setVisibility(View.GONE);
			labelOwner.setVisibility(View.GONE);
		}
		final TextView responsible = (TextView) standardLayout.findViewById(R.id.responsible1);
		final TextView labelResponsible = (TextView) standardLayout.findViewById(R.id.label_responsible1);
		if (pd.getResponsibleName() != null) {
			responsible.setText(pd.getResponsibleName());
			responsible.setVisibility(View.VISIBLE);
			labelResponsible.setVisibility(View.VISIBLE);
		} else {
			responsible.setVisibility(View.GONE);
			labelResponsible.setVisibility(View.GONE);
		}
		// The description views have no labels and are checked for null only, so an empty string
		// still makes the view visible with no text.
		final TextView descriptionInternal = (TextView) standardLayout.findViewById(R.id.descriptionInternal);
		if (pd.getDescriptionInternal() != null) {
			descriptionInternal.setText(pd.getDescriptionInternal());
			descriptionInternal.setVisibility(View.VISIBLE);
		} else {
			descriptionInternal.setVisibility(View.GONE);
		}
		final TextView descriptionExternal = (TextView) standardLayout.findViewById(R.id.descriptionExternal);
		if (pd.getDescriptionExternal() != null) {
			descriptionExternal.setText(pd.getDescriptionExternal());
			descriptionExternal.setVisibility(View.VISIBLE);
		} else {
			descriptionExternal.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries the media of the given product.
	 */
	private static MediaData[] loadMedia(final Uri productUri, final Context context) {
		// Media rows are addressed through a sub-URI derived from the product URI, and each row's
		// own URI is that sub-URI plus the row _id.
		final Uri mediaUri = Products.Media.contentUri(productUri);
		try (Cursor c = context.getContentResolver().query(mediaUri, new String[] { BaseColumns._ID,
				"name", "mimeType", "_data",
				"serverId", "isDetails" }, null, null, "name asc")) {
			// The array is sized from the cursor count and filled in name order. The getter
			// indexes 0 to 5 follow the projection order, so any change to the projection must be
			// made in both places. isDetails counts as true only when the stored integer is
			// exactly 1. The try-with-resources block closes the cursor once the array is built.
			MediaData[] result = new MediaData[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				Uri uri = ContentUris.withAppendedId(mediaUri, c.getLong(0));
				String name = c.getString(1);
				String mimeType = c.getString(2);
				String mediaPath = c.getString(3);
				String serverId = c.getString(4);
				boolean details = c.getInt(5) == 1;
				result[i++] = new MediaData(name, uri, mimeType, mediaPath, serverId, details);
			}
			return result;
		}
	}
}
