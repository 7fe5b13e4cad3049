/*
 * Loads the persistent root segment objects of each model package through one PersistenceManager.
 * A caller gets an instance from welvobex(pm) and then calls any accessor. Each accessor builds a
 * Path from a package base path plus provider and segment components and loads the object with
 * pm.getObjectById, so nothing is cached and every call does a fresh lookup. Most segments sit
 * under provider TORSATEC and segment Lifestock, while the code, uom, identity and authentication
 * segments and the realms sit under segment Root.
 */
package net.welvobex.model.cci;

import javax.jdo.PersistenceManager;

import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealm;
import org.openmdx.lifestock.security.realm1.jmi1.LoginRealm;
import org.openmdx.security.realm1.jmi1.Realm;

public final class Segments {
	
	/**
	 * Private, so instances come only from welvobex; the manager is kept for every later lookup,
	 * and the loaded objects belong to it.
	 */
	private Segments(final PersistenceManager pm) {
		this.pm = pm;
	}
	private final PersistenceManager pm;

	/**
	 * Provider component shared by every path built here, so changing it moves all lookups at
	 * once.
	 */
	public static final String providerName = "TORSATEC";
	/**
	 * Segment component for the data segments, and also the realm name that welvobexRealm selects.
	 */
	public static final String segmentName = "Lifestock";
	
	public static Segments welvobex(final PersistenceManager pm) {
		return new Segments(pm);
	}
	
	/**
	 * Loads the account segment from the account1 base path followed by the components provider,
	 * TORSATEC, segment and Lifestock.
	 */
	public org.melmetra.lifestock.kernel.account1.jmi1.Segment accounts() {
        return this.pm.getObjectById(
        	org.melmetra.lifestock.kernel.account1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.kernel.account1").getDescendant(
            	new String[]{"provider", providerName, "segment", segmentName}
            )
        );		
	}

	/**
	 * Unlike accounts, the code segment is looked up under segment Root rather than Lifestock.
	 */
	public org.melmetra.lifestock.kernel.code1.jmi1.Segment codes() {
        return this.pm.getObjectById(
        	org.melmetra.lifestock.kernel.code1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.kernel.code1").getDescendant(
             	new String[]{"provider", providerName, "segment", "Root"}
            )
        );		
	}

	public org.melmetra.kernel.activity1.jmi1.Segment activities() {
        return this.pm.getObjectById(
        	org.melmetra.kernel.activity1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.kernel.activity1").getDescendant(
             	new String[]{"provider", providerName, "segment", segmentName}
           )
        );		
	}

	
	public org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment admin() {
		return this.pm.getObjectById(
           	org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment.class,
				new Path("xri:@openmdx:org.melmetra.kernel.admin1").getDescendant(
				new String[]{"provider", providerName, "segment", segmentName}
			)
		);
	}

	public org.melmetra.lifestock.kernel.contract1.jmi1.Segment contracts() {
        return this.pm.getObjectById(
        	org.melmetra.lifestock.kernel.contract1.jmi1.Segment.class, 
            new Path("xri:@openmdx:org.melmetra.kernel.contract1").getDescendant(
             	new String[]{"provider", providerName, "segment", segmentName}
           )
        );		
	}
	
	public org.melmetra.kernel.building1.jmi1.Segment buildings() {
        return this.pm.getObjectById(
           	org.melmetra.kernel.building1.jmi1.Segment.class,
			new Path("xri://@openmdx*org.melmetra.kernel.building1").getDescendant(
				new String[]{"provider", providerName, "segment", segmentName}
		)
		);		
	}
	
	public org.melmetra.kernel.depot1.jmi1.Segment depots() {
        return this.pm.getObjectById(
           	org.melmetra.kernel.depot1.jmi1.Segment.class,
			new Path("xri://@openmdx*org.melmetra.kernel.depot1").getDescendant(
				new String[]{"provider", providerName, "segment", segmentName}
		)
		);		
	}

	/**
	 * The only accessor that declares ServiceException; its body does the same kind of lookup as
	 * the others.
	 */
	public org.melmetra.kernel.document1.jmi1.Segment documents() throws ServiceException {
        return this.pm.getObjectById(
        	org.melmetra.kernel.document1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.kernel.document1").getDescendant(
             	new String[]{"provider", providerName, "segment", segmentName}
           )
        );		
	}
	
	public org.melmetra.lifestock.kernel.product1.jmi1.AcoSegment products() {
        return this.pm.getObjectById(
        	org.melmetra.lifestock.kernel.product1.jmi1.AcoSegment.class, 
            new Path("xri:@openmdx:org.melmetra.kernel.product1").getDescendant(
             	new String[]{"provider", providerName, "segment", segmentName}
           )
        );		
	}

	/**
	 * Units of measure also live under segment Root.
	 */
	public org.melmetra.kernel.uom1.jmi1.Segment uoms () {
        return this.pm.getObjectById( 
        	org.melmetra.kernel.uom1.jmi1.Segment.class,
            new Path("xri:@openmdx:org.melmetra.kernel.uom1").getDescendant(
                new String[]{"provider", providerName, "segment", "Root"}
             )
        );		
	}
	
	public org.melmetra.kernel.home1.jmi1.Segment homes() {
        return this.pm.getObjectById(
        	org.melmetra.kernel.home1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.kernel.home1").getDescendant(
             	new String[]{"provider", providerName, "segment", segmentName}
           )
        );		
	}

	public net.welvobex.webapi.jmi1.Segment webapi() {
		return this.pm.getObjectById(
			net.welvobex.webapi.jmi1.Segment.class,
			new Path("xri://@openmdx*net.welvobex.webapi").getDescendant(
				new String[]{"provider", providerName, "segment", segmentName}
		)
		);
	}
	
	/**
	 * Like codes and uoms, the identity and authentication segments are addressed under segment
	 * Root.
	 */
	public org.melmetra.security.identity1.jmi1.Segment identity() {
        return this.pm.getObjectById(
        	org.melmetra.security.identity1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.melmetra.security.identity1").getDescendant(
             	new String[]{"provider", providerName, "segment", "Root"}
           )
        );		
	}
	
	public org.openmdx.security.authentication1.jmi1.Segment authentication() {
        return this.pm.getObjectById(
        	org.openmdx.security.authentication1.jmi1.Segment.class, 
            new Path("xri://@openmdx*org.openmdx.security.authentication1").getDescendant(
             	new String[]{"provider", providerName, "segment", "Root"}
           )
        );		
	}
	
	/**
	 * Realm paths go one level deeper than segment paths: provider, TORSATEC, segment, Root, then
	 * realm and the realm name, here Lifestock taken from segmentName.
	 */
	public WelvobexRealm welvobexRealm(){
        return this.pm.getObjectById(
            WelvobexRealm.class,
            new Path("xri://@openmdx*org.openmdx.security.realm1") .getDescendant(
	            	new String[]{"provider", providerName, "segment", "Root", "realm", segmentName}
            	)
        );	
	}

	/**
	 * Uses the same realm segment as welvobexRealm but selects the realm named Default.
	 */
	public LoginRealm loginRealm(){
        return this.pm.getObjectById(
            LoginRealm.class,
            new Path("xri://@openmdx*org.openmdx.security.realm1") .getDescendant(
	            	new String[]{"provider", providerName, "segment", "Root", "realm", "Default"}
            	)
        );	
	}
	
	/**
	 * Selects the realm named Root, requesting it with the LoginRealm class and returning it as a
	 * Realm.
	 */
	public Realm rootRealm(){
        return this.pm.getObjectById(
            LoginRealm.class,
            new Path("xri://@openmdx*org.openmdx.security.realm1") .getDescendant(
	            	new String[]{"provider", providerName, "segment", "Root", "realm", "Root"}
            	)
        );	
	}
	
}
