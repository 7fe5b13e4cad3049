/*
 * Creates or updates entries of a code value container, where each entry holds per-language short
 * and long text lists. The public overloads only build the text lists and hand them to
 * addEntryInternal or addOrUpdateEntryInternal. The update path first calls findEntry, then either
 * creates a new entry or overwrites the leading texts of the one it found. Keying depends on
 * cv.isApplicationTexts(): application containers store the key as the only short text under a
 * generated qualifier, and other containers use the key as the qualifier.
 */
package net.welvobex.model.code1.cci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jdo.JDOHelper;

import net.welvobex.utils.Utils;
import org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueEntryQuery;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueContainer;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry;

public class CodeUpdater {

	public static AcoCodeValueEntry addEntry(final AcoCodeValueContainer cv, final Object key, final String text) {
		return addEntry(cv, key, text, null, null);
	}

	/**
	 * Texts are stored in the order English, German, French, and a missing English or French text
	 * falls back to German. For example, addEntry(cv, 5, "Kuh") stores Kuh three times as both the
	 * short and the long text.
	 */
	public static AcoCodeValueEntry addEntry(final AcoCodeValueContainer cv, final Object key, final String deText, final String frText, final String enText) {
		final List<String> lcds = translatedTexts(deText, frText, enText);
		return addEntryInternal(cv, key, lcds, lcds);
	}

	/**
	 * Puts the same short text into all three slots, and the same long text likewise.
	 */
	public static AcoCodeValueEntry addEntry(final AcoCodeValueContainer cv, final Object key, final String shortText, final String longText) {
		final List<String> shortCodes = repeatText(shortText, 3);
		final List<String> longCodes = repeatText(longText, 3);
		return addEntryInternal(cv, key, shortCodes, longCodes);
	}

	public static AcoCodeValueEntry addOrUpdateEntry(final AcoCodeValueContainer cv, final Object key, final String text) {
		return addOrUpdateEntry(cv, key, text, null, null);
	}

	public static AcoCodeValueEntry addOrUpdateEntry(final AcoCodeValueContainer cv, final Object key, final String deText, final String frText, final String enText) {
		final List<String> lcds = translatedTexts(deText, frText, enText);
		return addOrUpdateEntryInternal(cv, key, lcds, lcds);
  	}

	public static AcoCodeValueEntry addOrUpdateEntry(final AcoCodeValueContainer cv, final Object key, final String shortText, final String longText) {
		final List<String> shortCodes = repeatText(shortText, 3);
		final List<String> longCodes = repeatText(longText, 3);
		return addOrUpdateEntryInternal(cv, key, shortCodes, longCodes);
  	}
	
	/**
	 * The container is loaded from two levels above the entry's path. The long text list keeps the
	 * entry's first three values and gets txt appended as a fourth, so any values the entry held
	 * beyond index 2 are dropped.
	 */
	public static void setJavaTexts(AcoCodeValueEntry e, String txt, String... prep){
		AcoCodeValueContainer cv = JDOHelper.getPersistenceManager(e).getObjectById(
				AcoCodeValueContainer.class, 
				e.refGetPath().getParent().getParent() 
			);
		List<String> shortTexts = new ArrayList<String>();
		List<String> longTexts = new ArrayList<String>();
		for(int i=0;i<3;i++){
			try{
				longTexts.add(e.getLongText().get(i));
			}
			catch(IndexOutOfBoundsException ex){
				// A missing slot is filled with the entry's second value.
				longTexts.add(e.getLongText().get(1));
			}
		}
		longTexts.add(txt);
		e.setLongText(longTexts);
		// Short texts change only for non-application containers, and only when prep values are
		// given.
		if(!cv.isApplicationTexts() && prep.length > 0){
			for(int i=0;i<3;i++){
				try{
					shortTexts.add(e.getShortText().get(i));
				}
				catch(IndexOutOfBoundsException ex){
					shortTexts.add(e.getShortText().get(1));
				}
			}
			boolean f = true;
			StringBuilder s = new StringBuilder();
			// Joins the prep values with semicolons and writes null as empty, so prep a, null, c
			// gives a;;c.
			for(String x: prep){
				if(!f){
					 s.append(";");
				}
				else{
					f = false;
				}
				if(x==null){ x = ""; }
				s.append(x);
			}
			shortTexts.add(s.toString());			
			e.setShortText(shortTexts);
		}
	}
	
	/**
	 * Application containers are searched for an entry whose short text equals the key, and the
	 * first hit is taken. Other containers are read by qualifier, and any exception from that read
	 * counts as not found.
	 */
	private static AcoCodeValueEntry findEntry(final AcoCodeValueContainer cv, final Object key) {
		if (cv.isApplicationTexts()) {
			AcoCodeValueEntryQuery qry = (AcoCodeValueEntryQuery) JDOHelper.getPersistenceManager(cv).newQuery(AcoCodeValueEntry.class);
			qry.thereExistsShortText().equalTo(key.toString());
			List<AcoCodeValueEntry> existing = cv.getEntry(qry);
			return existing.isEmpty() ? null : existing.get(0);
		} else {
			try {
				return cv.getEntry(key.toString());
			} catch (final Exception e) {
				return null;
			}
		}
	}
	
	private static AcoCodeValueEntry addEntryInternal(final AcoCodeValueContainer cv, final Object key, final List<String> shortTexts, final List<String> longTexts) {
		final AcoCodeValueEntry e = JDOHelper.getPersistenceManager(cv).newInstance(AcoCodeValueEntry.class);
		e.getLongText().addAll(longTexts);
		e.getShortText().addAll(resolveShortTexts(cv, key, shortTexts));
		// Application entries get a generated qualifier because findEntry finds them through their
		// short text instead.
		if (cv.isApplicationTexts()) {
			cv.addEntry(Utils.getUidAsString(), e);  
		} else {
			cv.addEntry(key.toString(), e);
		}
		return e;
	}

	private static AcoCodeValueEntry addOrUpdateEntryInternal(final AcoCodeValueContainer cv, final Object key, final List<String> shortTexts, final List<String> longTexts) {
		AcoCodeValueEntry e = findEntry(cv, key);
		if (e == null) {
			return addEntryInternal(cv, key, shortTexts, longTexts);
		} else {
			e.setLongText(replaceLeadingTexts(e.getLongText(), longTexts));
			e.setShortText(replaceLeadingTexts(e.getShortText(), resolveShortTexts(cv, key, shortTexts)));
			return e;
		}
	}

	/**
	 * Application containers always get the key itself as their only short text, which is the
	 * value findEntry queries for.
	 */
	private static List<String> resolveShortTexts(final AcoCodeValueContainer cv, final Object key, final List<String> shortTexts) {
		return cv.isApplicationTexts() ? List.of(key.toString()) : shortTexts;
	}

	/**
	 * The replacements come first, and any existing values past their length are kept. For
	 * example, existing a, b, c, d with replacement x, y, z gives x, y, z, d.
	 */
	private static List<String> replaceLeadingTexts(final List<String> existingTexts, final List<String> replacementTexts) {
		List<String> result = new ArrayList<String>(replacementTexts);
		if (existingTexts != null && existingTexts.size() > replacementTexts.size()) {
			result.addAll(existingTexts.subList(replacementTexts.size(), existingTexts.size()));
		}
		return result;
	}

	private static List<String> translatedTexts(final String deText, final String frText, final String enText) {
		return Arrays.asList(enText == null ? deText : enText, deText, frText == null ? deText : frText);
	}

	private static List<String> repeatText(final String text, final int times) {
		List<String> value = new ArrayList<String>();
		for (int i = 0; i < times; i++) {
			value.add(text);
		}
		return value;
	}
	
}
