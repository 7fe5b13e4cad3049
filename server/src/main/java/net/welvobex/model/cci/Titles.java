/*
 * Static entry points for title lookup that pass each call unchanged to TitlesImpl. getTitle
 * accepts any model object and a language, while the other two methods handle accounts and product
 * classifications.
 */
package net.welvobex.model.cci;

import java.util.logging.Logger;

import net.welvobex.base.codes.Language;

import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.accessor.jmi.cci.RefObject_1_0;

public final class Titles {
	
	static Logger logger = Logger.getLogger(Titles.class.getName());
	
	public static String getTitle(RefObject_1_0 obj, Language l) {
		return TitlesImpl.getTitle(obj, l);
	}
	
	public static String getAccountTitleOrNull(Account acc, Language l){
		return TitlesImpl.getAccountTitleOrNull(acc, l);
	}
	
	public static String getProductClassTitleOrNull(AcoProductClassification pcl) {
		return TitlesImpl.getProductClassTitleOrNull(pcl);
	}
}
