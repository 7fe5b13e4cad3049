/*
 * Holds one animal's identifiers, its last recorded weighing and its current weighing values. It
 * only has getters: LoadWeightingDataTask fills the package-private fields directly from a product
 * row, and BusinessData.addWeighting overwrites the current ones.
 */
package ch.torsatec.mdc.reporting.scale.animals;

import java.util.Date;

public class AnimalData {
	String serverId;
	String numberShort;
	String numberLong;
	/**
	 * Set together with lastWeightingDate only when the product row has a weighting date;
	 * otherwise both stay null.
	 */
	Double lastWeight;
	Date lastWeightingDate;
	String description;
	Double currentWeight;
	String currentBay;
	String currentGroup;
	String currentValuation;
	String currentComment;

	public String getServerId() {
		return serverId;
	}

	public String getNumberShort() {
		return numberShort;
	}

	public String getNumberLong() {
		return numberLong;
	}

	public Double getLastWeight() {
		return lastWeight;
	}

	public Date getLastWeightingDate() {
		return lastWeightingDate;
	}

	public String getDescription() {
		return description;
	}

	public Double getCurrentWeight() {
		return currentWeight;
	}

	public String getCurrentBay() {
		return currentBay;
	}

	public String getCurrentGroup() {
		return currentGroup;
	}

	public String getCurrentValuation() {
		return currentValuation;
	}

	public String getCurrentComment() {
		return currentComment;
	}
}
