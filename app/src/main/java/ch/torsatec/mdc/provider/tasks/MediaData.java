package ch.torsatec.mdc.provider.tasks;

import android.net.Uri;

import java.util.Objects;

/**
 * One media entry of an order, contact, product or the business: its row URI, the file that holds
 * it and how to show it. Equal entries describe the same row and file, so sets of them can be
 * compared to see whether a list changed.
 */
public final class MediaData {
	private final String name;
	private final Uri uri;
	private final String mimeType;
	private final String fileName;
	private final String serverId;
	private final boolean details;

	public MediaData(String name, Uri uri, String mimeType, String fileName, String serverId) {
		this(name, uri, mimeType, fileName, serverId, false);
	}

	public MediaData(String name, Uri uri, String mimeType, String fileName, String serverId, boolean details) {
		this.name = name;
		this.uri = uri;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.serverId = serverId;
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public Uri getUri() {
		return uri;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * The absolute path of the media file (the row's _data column).
	 */
	public String getFileName() {
		return fileName;
	}

	public String getServerId() {
		return serverId;
	}

	public boolean isDetails() {
		return details;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MediaData)) {
			return false;
		}
		MediaData other = (MediaData) o;
		return details == other.details && Objects.equals(name, other.name) && Objects.equals(uri, other.uri)
				&& Objects.equals(mimeType, other.mimeType) && Objects.equals(fileName, other.fileName)
				&& Objects.equals(serverId, other.serverId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, uri, mimeType, fileName, serverId, details);
	}
}
