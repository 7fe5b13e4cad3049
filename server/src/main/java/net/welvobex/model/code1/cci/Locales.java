/*
 * Maps each Language to a Swiss German, Swiss French or British English Locale; any value other
 * than FRENCH or ENGLISH gives de_CH.
 */
package net.welvobex.model.code1.cci;

import java.util.Locale;

import net.welvobex.base.codes.Language;

public final class Locales {

	public static Locale ofLanguage(Language l){
		switch(l){
			default:
			case GERMAN:
				return new Locale("de","CH");
			case FRENCH:
				return new Locale("fr","CH");
			case ENGLISH:
				return new Locale("en","GB");
		}
	}
	
}
