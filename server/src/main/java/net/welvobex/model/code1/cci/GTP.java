/*
 * Builds the structured parameter objects passed to segment, container and entry operations of the
 * code package. Each method wraps its arguments into the matching Params type with
 * Structures.create, using one Datatypes.member per field, and has no other logic.
 */
package net.welvobex.model.code1.cci;

import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueContainerValueParams;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntryCdTextParams;
import org.melmetra.lifestock.kernel.code1.jmi1.SegmentCodesParams;
import org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetAppTextParams;
import org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetCdTextParams;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public final class GTP {

	public static SegmentGetCdTextParams getCdText(String feature, short code, short lang){
		return Structures.create(SegmentGetCdTextParams.class,
			Datatypes.member(SegmentGetCdTextParams.Member.feature, feature),
			Datatypes.member(SegmentGetCdTextParams.Member.code, code),
			Datatypes.member(SegmentGetCdTextParams.Member.lang, lang)
		);
	};
	
	public static SegmentGetAppTextParams getAppText(String textTable, String key, short lang){
		return Structures.create(SegmentGetAppTextParams.class,
			Datatypes.member(SegmentGetAppTextParams.Member.textTable, textTable),
			Datatypes.member(SegmentGetAppTextParams.Member.key, key),
			Datatypes.member(SegmentGetAppTextParams.Member.lang, lang)
		);
	};
	
	public static SegmentCodesParams codes(String feature){
		return Structures.create(
			SegmentCodesParams.class,
			Datatypes.member(SegmentCodesParams.Member.feature, feature)
		);
	};
	
	/**
	 * The code is typed Object, so a key of any type reaches the container's value operation
	 * unconverted.
	 */
	public static AcoCodeValueContainerValueParams value(Object code){
		return Structures.create(
			AcoCodeValueContainerValueParams.class,
			Datatypes.member(AcoCodeValueContainerValueParams.Member.code, code)
		);
	}; 
	
	/**
	 * The only builder with a single short argument, used for an entry's cdText operation.
	 */
	public static AcoCodeValueEntryCdTextParams cdText(short lang){
		return Structures.create(
			AcoCodeValueEntryCdTextParams.class,
			Datatypes.member(AcoCodeValueEntryCdTextParams.Member.lang, lang)
		);
	}; 
	
	
}
