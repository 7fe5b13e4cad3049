package ch.torsatec.mdc.provider.tools;

import android.content.ContentProviderOperation;
import android.net.Uri;

import org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT;

/**
 * Helpers shared by the sync managers.
 */
public final class SyncUtils {

	private SyncUtils() {
	}

	/**
	 * An insert of one configuration item into a config collection (contract type or product).
	 * The columns are those ConfigData reads; dates are stored as epoch milliseconds and flags as
	 * 0/1, as the cursor readers expect.
	 */
	public static ContentProviderOperation createAddConfigItemOperation(Uri configUri, ConfigItemT item) {
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(configUri);
		b.withValue("configType", item.getConfigurationType());
		b.withValue("datatype", item.getDataType());
		b.withValue("configEditor", item.getEditor());
		b.withValue("booleanValue", item.isBooleanValue() == null ? null : (item.isBooleanValue() ? 1 : 0));
		b.withValue("stringValue", item.getStringValue());
		b.withValue("integerValue", item.getIntegerValue());
		b.withValue("decimalValue", item.getDecimalValue() == null ? null : item.getDecimalValue().doubleValue());
		b.withValue("datetimeValue", item.getDateTimeValue() == null ? null : item.getDateTimeValue().getTime());
		b.withValue("label", item.getLabel());
		b.withValue("need", item.getNeed());
		b.withValue("needL", item.getNeedLoad());
		b.withValue("needU", item.getNeedUnload());
		b.withValue("priority", item.getPriority());
		b.withValue("uom", item.getUom());
		b.withValue("inputMask", item.getInputMask());
		b.withValue("valueMap", item.getValueMap());
		b.withValue("minLen", item.getMinLen());
		b.withValue("maxLen", item.getMaxLen());
		b.withValue("lastEnteredAsDefault", Boolean.TRUE.equals(item.isLastEnteredAsDefault()) ? 1 : 0);
		b.withYieldAllowed(true);
		return b.build();
	}
}
