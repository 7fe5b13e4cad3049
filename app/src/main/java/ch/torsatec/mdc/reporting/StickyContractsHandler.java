package ch.torsatec.mdc.reporting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.reporting.contract.ContractListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the reports of sticky contract types going: while MainActivity runs, each partner's latest
 * report of a sticky type that has been closed gets a new open report of the same type for today,
 * which the contract list then selects on the current day.
 */
public class StickyContractsHandler {
    private static final String TAG = "StickyContractsHandler";

    private final Context context;

    private ContentObserver contractObserver;

    public StickyContractsHandler(Context context) {
        this.context = context;
    }

    public void startHandlingStickyContracts() {
        contractObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                renewClosedStickyContracts();
            }
        };
        context.getContentResolver().registerContentObserver(Contracts.Contract.CONTENT_URI, true, contractObserver);
        renewClosedStickyContracts();
    }

    public void stopHandlingStickyContracts() {
        if (contractObserver != null) {
            context.getContentResolver().unregisterContentObserver(contractObserver);
            contractObserver = null;
        }
    }

    private void renewClosedStickyContracts() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            for (Uri created : renewClosedStickyContracts(context)) {
                Intent intent = new Intent(ContractListFragment.CONTRACT_CREATED_ACTION);
                intent.setDataAndType(created, "vnd.android.cursor.item/vnd.torsatec.contract");
                try (Cursor c = context.getContentResolver().query(created, new String[]{Contracts.Contract.SERVER_ID}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        intent.putExtra("serverId", c.getString(0));
                    }
                }
                intent.putExtra("switchToCurrentDay", true);
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * @return the reports created, one for each partner whose latest report of a sticky type is
     * closed or locked
     */
    static synchronized List<Uri> renewClosedStickyContracts(Context context) {
        List<Uri> created = new ArrayList<>();
        List<String> stickyTypes = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Configuration.ContractType.CONTENT_URI,
                new String[]{"serverId"}, "sticky = ?", new String[]{"1"}, null)) {
            while (c != null && c.moveToNext()) {
                stickyTypes.add(c.getString(0));
            }
        }
        for (String contractType : stickyTypes) {
            Set<String> seenPartners = new HashSet<>();
            try (Cursor c = context.getContentResolver().query(Contracts.Contract.CONTENT_URI,
                    new String[]{Contracts.Contract.PARTNER_ID, Contracts.Contract.CONTRACT_NAME, Contracts.Contract.CONTRACT_STATE},
                    Contracts.Contract.CONTRACT_TYPE + " = ? AND " + Contracts.Contract.CONTRACT_STATE + " <> ?",
                    new String[]{contractType, Integer.toString(ContractState.CANCELED.ordinal())},
                    Contracts.Contract.CONTRACT_DATE1 + " DESC, " + Contracts.Contract.ID + " DESC")) {
                while (c != null && c.moveToNext()) {
                    String partnerId = c.getString(0);
                    if (!seenPartners.add(String.valueOf(partnerId))) {
                        continue;
                    }
                    ContractState state = ContractState.values()[c.getInt(2)];
                    if (state == ContractState.CLOSED || state == ContractState.LOCKED) {
                        ContentValues values = new ContentValues();
                        values.put(Contracts.Contract.CONTRACT_TYPE, contractType);
                        values.put(Contracts.Contract.PARTNER_ID, partnerId);
                        values.put(Contracts.Contract.CONTRACT_NAME, c.getString(1));
                        values.put(Contracts.Contract.CONTRACT_DATE1, System.currentTimeMillis());
                        AcoLog.d(TAG, "renew sticky report of " + partnerId + " type " + contractType);
                        created.add(context.getContentResolver().insert(Contracts.Contract.CONTENT_URI, values));
                    }
                }
            }
        }
        return created;
    }
}
