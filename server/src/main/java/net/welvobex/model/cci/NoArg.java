/*
 * Provides inst(), which creates the kernel NoArg structure with Structures.create and sets its
 * nothing member to the string Nothing.
 */
package net.welvobex.model.cci;

import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public class NoArg {

	public static org.melmetra.lifestock.kernel.base.jmi1.NoArg inst(){
		return Structures.create(
				org.melmetra.lifestock.kernel.base.jmi1.NoArg.class, 
				Datatypes.member(org.melmetra.lifestock.kernel.base.cci2.NoArg.Member.nothing, "Nothing")
			);
	}
}
