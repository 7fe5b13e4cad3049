package ch.torsatec.mdc.reporting.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowContentResolver;

/** Closing a contract on the server's request (ContractCloser), then syncing it. */
@RunWith(BackendTestRunner.class)
public class ContractCloserTest {
	private ProviderFixture f;
	private Account account;

	@Before
	public void setUp() throws Exception {
		f = new ProviderFixture();
		account = f.sync();
	}

	private Uri contractWithPosition(String type) {
		Uri contract = f.contract(type, "Muster Anna", System.currentTimeMillis());
		f.position(contract, "product-a");
		return contract;
	}

	@Test
	public void closesPositionsAndContractAndSyncs() {
		Uri contract = contractWithPosition("type-timeclock");
		ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, "ch.torsatec.content.contract", true);
		int requested = sync.syncRequests;   // the syncs that f.sync() ran may have asked for more
		ContractCloser.closeContract(f.string(contract, "serverId"), f.context);

		Uri position = Contracts.Position.contentUri(contract);
		assertEquals("0", f.string(position, "quantity"));
		assertEquals(String.valueOf(Contracts.Position.PositionState.CLOSED.ordinal()), f.string(position, "positionState"));
		assertEquals(String.valueOf(ContractState.CLOSED.ordinal()), f.string(contract, "contractState"));
		assertTrue(sync.syncRequests > requested);
	}

	@Test
	public void leavesAMessageWhenASignatureIsRequired() {
		Uri contract = contractWithPosition("c-signed");
		ContentValues v = new ContentValues();
		v.put("comment", "earlier");
		f.cr.update(contract, v, null, null);
		ContractCloser.closeContract(f.string(contract, "serverId"), f.context);

		assertEquals("Unterschrift erforderlich\nearlier", f.string(contract, "comment"));
		assertEquals(String.valueOf(ContractState.OPEN.ordinal()), f.string(contract, "contractState"));
	}
}
