package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks before a contract is completed, with their messages. */
@RunWith(RobolectricTestRunner.class)
public class StandardValidationTest {

	@Test
	public void reportsWhatIsMissingUntilTheContractIsComplete() {
		ProviderFixture f = new ProviderFixture();
		Uri type = f.contractType("CT1", ReportType.STANDARD.ordinal());
		ContentValues v = new ContentValues();
		v.put("productClassificationId", "C1");
		v.put("relatedProductClassificationId", "C2");
		f.cr.update(type, v, null, null);
		f.config(Configuration.ConfigContractType.contentUri(type), "weight", ConfigEditor.STANDARD, DataType.DECIMAL,
				"decimalValue", null);
		f.product("P1", "Feed");
		Uri contract = f.contract("CT1", "Farm A", System.currentTimeMillis());

		ValidationResult result = StandardValidation.validateContract(LoadContractTask.getContractData(contract, f.context), f.context);
		assertFalse(result.isValid());
		assertEquals("Keine Position erfasst\nZusatzprodukt fehlt\nweight fehlt\n", result.getMessage());

		Uri position = f.position(contract, "P1");
		v = new ContentValues();
		v.put("relatedProductId", "P1");
		f.cr.update(contract, v, null, null);
		v = new ContentValues();
		v.put("decimalValue", 12.5);
		f.cr.update(Contracts.ConfigContract.contentUri(contract), v, "configType = ?", new String[] { "weight" });
		assertEquals("Keine Position erfasst\n",   // the position is still open
				StandardValidation.validateContract(LoadContractTask.getContractData(contract, f.context), f.context).getMessage());

		f.cr.update(position, positionState(Contracts.Position.PositionState.CLOSED), null, null);
		assertTrue(StandardValidation.validateContract(LoadContractTask.getContractData(contract, f.context), f.context).isValid());
	}

	private static ContentValues positionState(Contracts.Position.PositionState state) {
		ContentValues v = new ContentValues();
		v.put("positionState", state.ordinal());
		return v;
	}
}
