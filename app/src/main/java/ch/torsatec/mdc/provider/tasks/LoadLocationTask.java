/*
 * Loads locations together with the number specifications attached to each, off the main thread.
 * doInBackground derives the query URI and selection from its first argument, reads matching
 * location rows sorted by name, and runs one child query per location for its numbers. Each number
 * row is turned into a NumberPrefixes.NR through NumberPrefixes.getLocationSpec, and null results
 * are dropped. loadLocation reuses the same logic synchronously for a single location URI.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.products.Products;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.model.interface1.cci.LocationType;

public class LoadLocationTask extends AsyncTask<Object, Void, List<LoadLocationTask.LocationData>> {
    private final Context context;

    public LoadLocationTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<LocationData> doInBackground(Object ... args) {
        StringBuilder selection = new StringBuilder();
        final List<String> selectionArgs = new ArrayList<>();
        final Uri uri;
        if (args.length > 0 && args[0] != null) {
            // An Integer is used directly as the locationType value, whereas the List branch
            // converts each LocationType to its ordinal.
            if (args[0] instanceof Integer) {
                selection.append("locationType = ?");
                selectionArgs.add(args[0].toString());
                uri = Products.Location.CONTENT_URI;
            } else if (args[0] instanceof List) {
                @SuppressWarnings("unchecked")
				final List<LocationType> locationTypes = (List<LocationType>) args[0];
                // For a list of two types this builds "locationType IN (?,?)" with their two
                // ordinals as arguments, the separator being empty only before the first
                // placeholder.
                selection.append("locationType IN (");
                String separator = "";
                for (LocationType locationType : locationTypes) {
                    selection.append(separator + "?");
                    selectionArgs.add(Integer.toString(locationType.ordinal()));
                    separator = ",";
                }
                selection.append(")");
                uri=Products.Location.CONTENT_URI;
            } else if (args[0] instanceof Uri) {
                // A Uri argument adds no selection, so the query below gets a null selection and
                // the URI alone decides which rows come back.
                uri = (Uri) args[0];
            }else{
                uri=Products.Location.CONTENT_URI;
            }
        } else {
            uri=Products.Location.CONTENT_URI;
        }
        try(Cursor c = context.getContentResolver().query(
                uri,
                new String[]{"name", "ean", "_id"},
                (selection.length() == 0) ? null : selection.toString(),
                selectionArgs.toArray(new String[] {}),
                "name ASC"
        )) {
            final List<LocationData> locationData = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // The child URI is always built on Products.Location.CONTENT_URI with the row _id,
                // even when a caller-supplied URI was queried.
                final Uri locationUri = ContentUris.withAppendedId(Products.Location.CONTENT_URI, c.getLong(2));
                final List<NumberPrefixes.NR> numberSpecs = new ArrayList<>();
                try(Cursor n = context.getContentResolver().query(
                        Products.LocationNumber.contentUri(locationUri),
                        new String[]{ "number", "prefix" },
                        null,
                        null,
                        null
                )) {
                    while (n.moveToNext()) {
                        final NumberPrefixes.NR spec = NumberPrefixes.getLocationSpec(n.getString(0), n.getString(1), context);
                        if (spec != null) {
                            numberSpecs.add(spec);
                        }
                    }
                }
                // Column 1 is ean, which is stored as the serverId of the LocationData.
                locationData.add(new LocationData(c.getString(0), c.getString(1), numberSpecs));
            }
            return locationData;
        }
    }

    public static class LocationData {
        private final String name;
        private final String serverId;
        private final List<NumberPrefixes.NR> numbers;

        public LocationData(String name, String serverId, List<NumberPrefixes.NR> numbers) {
            this.name = name;
            this.serverId = serverId;
            this.numbers = numbers;
        }

        public String getName() {
            return name;
        }

        public String getServerId() {
            return serverId;
        }

        public List<NumberPrefixes.NR> getNumbers() {
            return numbers;
        }
    }

    /**
     * Calls doInBackground directly, so the queries run on the calling thread; returns the first
     * row or null when nothing matched.
     */
    public static LocationData loadLocation(Uri locationUri, Context context) {
        final List<LocationData> locationData = new LoadLocationTask(context).doInBackground(locationUri);
        return locationData.isEmpty() ? null : locationData.get(0);
    }
}
