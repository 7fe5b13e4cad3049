/*
 * Indexes a contract's animals twice: by the numeric group of their serverId, and by the first
 * four characters of their short number. This lets findAnimal resolve a typed number of varying
 * length. addAnimal must be called for each animal before addWeighting or removeWeighting, which
 * look animals up by full serverId and change the stored AnimalData in place. findAnimal returns
 * either the matching AnimalData or an AnimalAccessState telling the caller which longer input to
 * ask for.
 */
package ch.torsatec.mdc.reporting.scale.animals;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * special data class to hold the contract position data
 */
public class BusinessData {
	private final LoadContractTask.ContractData contractData;
	/**
	 * Keyed by the first four characters of numberShort; each array lists every animal sharing
	 * that key, in insertion order.
	 */
	private Map<String, AnimalData[]> shortNumberMap = new HashMap<String, AnimalData[]>();
	/**
	 * Keyed by the group captured by NR_PATTERN, such as 120.1234.5678.9.
	 */
	private Map<String, AnimalData> longNumberMap = new HashMap<String, AnimalData>();

	public BusinessData(LoadContractTask.ContractData contractData) {
		this.contractData = contractData;
	}

	public LoadContractTask.ContractData getContractData() {
		return contractData;
	}

	public void addAnimal(AnimalData data) {
		Matcher m = NR_PATTERN.matcher(data.getServerId());
		if (!m.matches()) {
			Exception ex = new Exception("invalid number format "
					+ data.getServerId());
			AcoLog.submitException(ex);
			AcoLog.e(TAG, "invalid number format", ex);
			return;
		}
		String longNumber = m.group(1);
		String shortNumber = data.getNumberShort().substring(0, 4);
		// The letters before the space are not part of the key, so serverIds that differ only
		// there collide; the later one is logged and dropped.
		if (longNumberMap.containsKey(longNumber)) {
			Exception ex = new Exception(
					"duplicate number (different country?) "
							+ data.getServerId());
			AcoLog.submitException(ex);
			AcoLog.e(TAG, "duplicate number", ex);
			return;
		}
		longNumberMap.put(longNumber, data);
		AnimalData[] old;
		AnimalData[] news;
		if (shortNumberMap.containsKey(shortNumber)) {
			old = shortNumberMap.get(shortNumber);
			news = new AnimalData[old.length + 1];
			for (int i = 0; i < old.length; i++)
				news[i] = old[i];
			news[old.length] = data;
		} else
			news = new AnimalData[] { data };
		shortNumberMap.put(shortNumber, news);
	}

	private static final Pattern NR_PATTERN = Pattern
			.compile("TVD:[A-Z]+ (\\d{3}\\.\\d{4}\\.\\d{4}\\.\\d{1})");

	/**
	 * Callers must test the result with instanceof, because it is either an AnimalData or an
	 * AnimalAccessState.
	 */
	public Object findAnimal(String number) {
		if (number == null)
			return AnimalAccessState.INVALID_NUMBER;
		Matcher m = NR_PATTERN.matcher(number);
		if (m.matches()) {
			if (longNumberMap.containsKey(m.group(1)))
				return longNumberMap.get(m.group(1));
			else
				return AnimalAccessState.NO_SUCH_ANIMAL;
		}
		switch (number.length()) {
		case 4:
			// simple identifier
			if (!shortNumberMap.containsKey(number))
				return AnimalAccessState.NO_SUCH_ANIMAL;
			// any duplicate?
			if (shortNumberMap.get(number).length == 1)
				return shortNumberMap.get(number)[0];
			else
				return AnimalAccessState.CONTINUE_WITH_CHECK_DIGIT;
		// Six characters match a full numberShort including its dot, e.g. 5678.9. Its first four
		// characters, 5678, pick the candidates, and a second exact match means only the long
		// number can decide.
		case 6:
			// simple identifier with check digit
			if (!shortNumberMap.containsKey(number.substring(0, 4)))
				return AnimalAccessState.NO_SUCH_ANIMAL;
			AnimalData targetData = null;
			for (AnimalData curData : shortNumberMap.get(number.substring(0, 4))) {
				if (curData.getNumberShort().equals(number)) {
					if (targetData != null)
						return AnimalAccessState.CONTINUE_WITH_LONG_NUMBER;
					else
						targetData = curData;
				}
			}
			if (targetData != null)
				return targetData;
			else
				return AnimalAccessState.NO_SUCH_ANIMAL;
		// Fifteen characters fit the bare group, e.g. 120.1234.5678.9.
		case 15:
			// long number without prefix
			if (longNumberMap.containsKey(number))
				return longNumberMap.get(number);
			else
				return AnimalAccessState.NO_SUCH_ANIMAL;
		default:
			return AnimalAccessState.INVALID_NUMBER;
		}
	}

	public Collection<AnimalData> getAllAnimals() {
		return longNumberMap.values();
	}

	/**
	 * Only a full serverId matching NR_PATTERN is accepted; other numbers are logged as unknown
	 * animals.
	 */
	public void addWeighting(String number, Double weight, String valuation,
			String bay, String group, String comment) {
		AnimalData ad = null;
		Matcher m = NR_PATTERN.matcher(number);
		if (m.matches()) {
			ad = longNumberMap.get(m.group(1));
		}
		if (ad == null) {
			Exception ex = new Exception("weight for unknown animal " + number);
			AcoLog.submitException(ex);
			AcoLog.e(TAG, "unknown animal", ex);
			return;
		}
		ad.currentWeight = weight;
		ad.currentBay = bay;
		ad.currentComment = comment;
		ad.currentGroup = group;
		ad.currentValuation = valuation;
	}

	public void removeWeighting(String number) {
		addWeighting(number, null, null, null, null, null);
	}

	private static final String TAG = BusinessData.class.getSimpleName();

	public static enum AnimalAccessState {
		CONTINUE_WITH_CHECK_DIGIT, CONTINUE_WITH_LONG_NUMBER, NO_SUCH_ANIMAL, INVALID_NUMBER;
	}
}
