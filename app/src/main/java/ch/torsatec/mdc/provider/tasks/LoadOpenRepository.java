/*
 * Builds the list of open transportation groups, each with its load and unload entries and a
 * running quantity. Contract type ids are first mapped to report types through
 * LoadContractTypeTask. Unclosed groups are then read ordered by closedAt into a LinkedHashMap
 * keyed by group key, so the result keeps that order. Every group position row is attached to its
 * group as a Loading whose quantity is positive for loads and negative for unloads. Rows whose
 * group is not open or whose contract type is unknown are skipped. emptyRepository creates a group
 * without reading the provider.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.welvobex.model.interface1.cci.ReportType;

public class LoadOpenRepository extends AsyncTask<Void, Void, TransportRepository[]> {
    private static final String TAG = LoadOpenRepository.class.getSimpleName();

    private final Context context;

    protected LoadOpenRepository(Context context) {
        this.context = context;
    }

    @Override
    protected  TransportRepository[] doInBackground(Void... voids) {
        Cursor repQuery=null;
        Cursor posQuery=null;
        // Insertion order of this map determines the order of the returned array.
        Map<String, TransportRepository> rMap=new LinkedHashMap<>();
        ContractTypeData [] ctd=LoadContractTypeTask.getContractTypeData(this.context);
        Map<String, ReportType> rTypes=new HashMap<>();
        // If two contract types share an id, the later one in the array replaces the earlier one.
        for(ContractTypeData c:ctd){
            rTypes.put(c.getContractTypeId(),c.getReportType());
        }
        try{
            repQuery=context.getContentResolver().query(
                    Contracts.TransportationGroup.CONTENT_URI,
                    new String[]{"_id", "key",
                            "name","productId"},
                    "isClosed = 0",
                    null,
                    "closedAt"
            );
            // A repeated group key replaces the earlier group, so only one repository per key is
            // returned.
            while(repQuery.moveToNext()){
                TransportRepository r=new TransportRepository();
                r.repositoryKey=repQuery.getString(1);//GROUP_KEY
                r.repositoryNumber=repQuery.getLong(0);
                r.name=repQuery.getString(2);
                r.productId=repQuery.getString(3);
                rMap.put(r.repositoryKey,r);
            }

            posQuery=context.getContentResolver().query(
                    Contracts.TransportationGroupPosition.CONTENT_URI,
                    new String[]{
                            "position.transportationGroup",//0
                            "position.quantity",//1
                            "position.uom",//2
                            "contract.contractType",//3
                            "contract.partnerName",//4
                            "contract.partnerId",//5 not used
                            "contract.contractDate1",//6
                            "position.productId",//7
                            "position.productName",//8
                            "contract._id",//9
                            "position._id",//10

                    },
                    null,
                    null,
                    null
            );
            while(posQuery.moveToNext()){
                // The position query has no filter, so positions of closed groups are read as well
                // and dropped here because their key was never stored.
                TransportRepository r=rMap.get(posQuery.getString(0));
                if(r==null){
                    AcoLog.w(TAG,"no repository found for Position");
                    continue;
                }
                if(!rTypes.containsKey(posQuery.getString(3))){
                    AcoLog.w(TAG,"Transportation Groups position neither loading nor unloading type");
                    continue;
                }
                // uom is overwritten by each accepted position, so the unit of the last one read
                // is the one kept.
                r.uom=posQuery.getString(2);
                TransportRepository.Loading l=new TransportRepository.Loading();
                l.loadedAt=new Date(posQuery.getLong(6));
                l.partner=posQuery.getString(4);
                l.contractUri= ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI,posQuery.getLong(9));
                l.positionUri= ContentUris.withAppendedId(Contracts.Position.contentUri(l.contractUri),posQuery.getLong(10));

                // Example: a load of 5 followed by an unload of 2 leaves r.quantity at 3 and
                // loadings with quantities 5 and -2.
                switch (rTypes.get(posQuery.getString(3))){
                    case TRANSPORTATION_LOAD:
                    case SCHEDULED_TRANSPORTATION_LOAD:
                        r.quantity+=posQuery.getDouble(1);
                        l.quantity=posQuery.getDouble(1);
                        break;

                    case SCHEDULED_TRANSPORTATION_UNLOAD:
                        // Falls through into TRANSPORTATION_UNLOAD, so a scheduled unload is
                        // negated and subtracted like a plain unload and differs only by
                        // fixableUnload.
                        l.fixableUnload=true;
                    case TRANSPORTATION_UNLOAD:
                        l.quantity=posQuery.getDouble(1) * (-1);
                        r.quantity-=posQuery.getDouble(1);
                        break;
                    default:
                        AcoLog.w(TAG,"invalid reporttype "+rTypes.get(posQuery.getString(3)).toString());
                        break;
                }
                // The entry is added for every accepted position, including those that reached the
                // default branch, which leave r.quantity unchanged.
                r.loadings.add(l);
            }
            return rMap.values().toArray(new TransportRepository[0]);
        }
        finally {
            try{repQuery.close();}catch(Exception e){}
            try{posQuery.close();}catch(Exception e){}
        }
    }
    /**
     * Creates a repository with the given name, key and product id; its number, quantity, unit and
     * loadings keep the defaults of TransportRepository.
     */
    public static TransportRepository emptyRepository(String name, String key, String productId){
        TransportRepository r=new TransportRepository();
        r.name=name;
        r.repositoryKey=key;
        r.productId=productId;
        return r;
    }
}
