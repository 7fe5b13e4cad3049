package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;
import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** Closing a contract on the server's request (ContractCloser), then syncing it. */
@RunWith(RobolectricTestRunner.class)
public class ContractCloserTest {
	private final Account account = new Account("user", "ch.torsatec.account");
	private ProviderFixture f;
	private Uri type;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		shadowOf(AccountManager.get(f.context)).addAccount(account);
		type = f.contractType("CT1", ReportType.STANDARD.ordinal());
		f.product("P1", "Feed");
	}

	private Uri contractWithPosition() {
		Uri contract = f.contract("CT1", "Farm A", System.currentTimeMillis());
		f.position(contract, "P1");
		return contract;
	}

	@Test
	public void closesPositionsAndContractAndSyncs() {
		Uri contract = contractWithPosition();
		ContractCloser.closeContract(f.string(contract, "serverId"), f.context);

		Uri position = Contracts.Position.contentUri(contract);
		assertEquals("0", f.string(position, "quantity"));
		assertEquals(String.valueOf(Contracts.Position.PositionState.CLOSED.ordinal()), f.string(position, "positionState"));
		assertEquals(String.valueOf(ContractState.CLOSED.ordinal()), f.string(contract, "contractState"));
		assertTrue(ShadowContentResolver.getStatus(account, "ch.torsatec.content.contract").syncRequests > 0);
	}

	@Test
	public void leavesAMessageWhenASignatureIsRequired() {
		f.config(Configuration.ConfigContractType.contentUri(type), "signature", ConfigEditor.SIGNATURE_IMG, DataType.STRING,
				"stringValue", null);
		Uri contract = contractWithPosition();
		ContentValues v = new ContentValues();
		v.put("comment", "earlier");
		f.cr.update(contract, v, null, null);
		ContractCloser.closeContract(f.string(contract, "serverId"), f.context);

		assertEquals("Unterschrift erforderlich\nearlier", f.string(contract, "comment"));
		assertEquals(String.valueOf(ContractState.OPEN.ordinal()), f.string(contract, "contractState"));
	}
}
