package ch.torsatec.mdc.provider.tasks;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An open transportation group as LoadOpenRepository collects it: the net quantity on the group and
 * one Loading per load or unload position booked on it.
 */
public class TransportRepository {
	String repositoryKey;
	long repositoryNumber;
	String name;
	String productId;
	String uom;
	double quantity;
	final List<Loading> loadings = new ArrayList<>();

	public String getRepositoryKey() {
		return repositoryKey;
	}

	public String getName() {
		return name;
	}

	public String getProductId() {
		return productId;
	}

	public String getUom() {
		return uom;
	}

	/**
	 * Loads minus unloads. Anything but 0 means the group is not empty or overdrawn.
	 */
	public double getQuantity() {
		return quantity;
	}

	public List<Loading> getLoadings() {
		return loadings;
	}

	/**
	 * A wrong group quantity can be fixed on closing only through a scheduled unload, whose
	 * quantity may still be adjusted.
	 */
	public boolean canFixQuantity() {
		for (Loading l : loadings) {
			if (l.fixableUnload) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One position on the group. quantity is positive for a load and negative for an unload.
	 */
	public static class Loading {
		Date loadedAt;
		String partner;
		Uri contractUri;
		Uri positionUri;
		double quantity;
		boolean fixableUnload;

		public Date getLoadedAt() {
			return loadedAt;
		}

		public String getPartner() {
			return partner;
		}

		public Uri getContractUri() {
			return contractUri;
		}

		public double getQuantity() {
			return quantity;
		}
	}
}
