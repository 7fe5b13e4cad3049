/*
 * Builds one day's contract report as an HTML string on a background thread. createReportList
 * queries the day's contracts, leaving out canceled ones, and writes a table block for each
 * contract with its positions, prices and configuration values. It passes every position quantity
 * to add, which sums per-product grand totals and per-route totals into the instance maps.
 * createSummary then reads those maps to build the totals tables, and doInBackground puts them in
 * front of the list, so the list must be built first. Row helpers HTML-encode their cells through
 * esc, except the value cell of appendCfgRow, which appendConfig prepares itself.
 */
package ch.torsatec.mdc.reporting;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask.PositionData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ReportType;

public class DailyReportListTask extends AsyncTask<Calendar, Void, String> {

	/**
	 * Quantities and totals always get two decimals: 3 becomes "3.00", and grouping symbols follow
	 * the default locale.
	 */
	private static final NumberFormat NF = new DecimalFormat("###,##0.00");
	private final static DateFormat TF = new SimpleDateFormat("HH:mm");

	private final static DateFormat DATE_FMT = DateFormat.getDateInstance(DateFormat.MEDIUM);
	/**
	 * Up to two decimals, with trailing zeros dropped: 7.5 gives "7.5" and 8 gives "8".
	 */
	private final static NumberFormat DECIMAL_FMT = new DecimalFormat("###,###,##0.##");
	private final static NumberFormat PRICE_FMT = new DecimalFormat("###,###,##0.00");
	private final static NumberFormat INTEGER_FMT = new DecimalFormat("###,###,##0");

	private final static DateFormat DATETIME_FMT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	
	
	/**
	 * Product server id to summed quantity over all contracts of the day, filled only by add.
	 */
	Map<String, Double> grandTotals = new HashMap<String, Double>();
	/**
	 * Route id to (product id to summed quantity); only positions whose contract has a route id
	 * are counted here.
	 */
	Map<String, Map<String, Double>> routeTotals = new HashMap<String, Map<String, Double>>();
	
	/**
	 * Lookup tables written by add on each call, so the last position seen for an id decides its
	 * name, unit and sort key.
	 */
	Map<String, String> routeNames = new HashMap<String, String>();
	Map<String, String> productNames = new HashMap<String, String>();
	Map<String, String> productUoms = new HashMap<String, String>();
	Map<String, String> productSorts = new HashMap<String, String>();
	
	private final Context context;
	/**
	 * The context supplies string resources, the content resolver and the currency preference used
	 * throughout the report.
	 */
	DailyReportListTask(Context context){
		this.context = context;
	}

	@Override
	protected String doInBackground (Calendar... date) {
		String s = createReportList(date[0]);
		return createSummary() + s;
	}
	
	/**
	 * Products are ordered by sort key, then by name, and routes by name. One totals table lists
	 * every product, followed by one table for each route.
	 */
	private String createSummary() {
		StringBuilder sb = new StringBuilder();
		
		final List<Entry<String, String>> products = new ArrayList<Entry<String, String>>(productNames.entrySet());
		final List<Entry<String, String>> routes = new ArrayList<Entry<String, String>>(routeNames.entrySet());
		
		Collections.sort(products, new Comparator<Entry<String, String>>(){
			@Override
			public int compare(Entry<String, String> x, Entry<String, String> y) {
				// productSorts has an entry for every key in productNames because add always
				// writes both together.
				int r = productSorts.get(x.getKey()).compareTo(productSorts.get(y.getKey()));
				if(r != 0) return r;
				return x.getValue().compareTo(y.getValue());
			}
		});
		
		Collections.sort(routes, new Comparator<Entry<String, String>>(){
			@Override
			public int compare(Entry<String, String> x, Entry<String, String> y) {
				return x.getValue().compareTo(y.getValue());
			}
		});
		
		sb.append("<h2>").append(context.getResources().getString(R.string.title_report_totals)).append("</h2>");
		sb.append("<table>");
		for(Entry<String, String> prod : products) {
			appendRow(prod.getValue(), NF.format(grandTotals.get(prod.getKey())), productUoms.get(prod.getKey()), 0, sb);
		}
		sb.append("</table>");
		
		// Each key in routeNames also has a routeTotals map, since add writes both only when the
		// route id is non-null.
		for(Entry<String, String> route : routes) {
			Map<String, Double> totals = routeTotals.get(route.getKey());
			sb.append("<table>");
			sb.append("<h2>").append(esc(route.getValue())).append("</h2>");
			for(Entry<String, String> prod : products) {
				// A route table shows only the products that actually occurred on that route.
				if(!totals.containsKey(prod.getKey())) continue;
				appendRow(prod.getValue(), NF.format(totals.get(prod.getKey())), productUoms.get(prod.getKey()), 0, sb);
			}
			sb.append("</table>");
		}
		
		return sb.toString();
	}
	
	/**
	 * Writes a bold partner header for each contract, followed by indented rows for contract
	 * details, positions and amounts. As a side effect it feeds each position into add.
	 */
	private String createReportList(Calendar date) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<h2>").append(context.getResources().getString(R.string.title_report_summary)).append("</h2>");
		sb.append("<table>");
		
		Cursor cursor = null;
		
		try {
			// Half-open range [rd1, rd2): rd1 comes from DateHelper.bod and rd2 is one
			// DateHelper.ONE_DAY later, so a contract exactly at rd2 belongs to the next day.
			long rd1 = DateHelper.bod(date.getTime()).getTime();
			long rd2 = rd1 + DateHelper.ONE_DAY;
			
			cursor = context.getContentResolver().query(Contract.CONTENT_URI, new String[]{
					"_id", "partnerName", "contractType", "contractDate1",
				}, "contractDate1 >= ? AND contractDate1 < ? AND contractState NOT IN (?)", new String[]{
					Long.toString(rd1),								
					Long.toString(rd2),
					Integer.toString(ContractState.CANCELED.ordinal()),
				}, "sortKey COLLATE LOCALIZED ASC, contractDate1 ASC") ;
			
			// With no contracts the list is empty, without even its heading; the summary part
			// still appears with empty totals.
			if(cursor.getCount() == 0) {
				return "";
			}
			while(cursor.moveToNext()) {
				// Full contract data is loaded separately for each row through LoadContractTask.
				final Uri contractUri = ContentUris.withAppendedId(Contract.CONTENT_URI, cursor.getLong(0));
				final ContractData data = LoadContractTask.getContractData(contractUri, context);
				
				// A spacer row goes between contracts, never before the first one.
				if(!cursor.isFirst()) {
					sb.append("<tr><td style=\"padding-top: 25px;\"/></tr>");
				}
				sb.append("<tr>");
				sb.append("<td colspan=\"3\" style=\"border-top:1px solid; border-bottom:1px solid;\">");
				sb.append("<b>").append(esc(data.getPartnerName())).append("</b>");
				sb.append("</td>");
				sb.append("</tr>");
				
				// The contract type name sits in the key column and the time (HH:mm) in the value
				// column, with the time label shown in the unit column.
				appendRow(
						data.getContractType() != null ? data.getContractType().getName() : "???",
						TF.format(data.getContractDate()), context.getResources().getString(R.string.label_time), 0, sb);
				if(data.getResourceId() != null)
					appendRow(context.getResources().getString(R.string.label_equipment), data.getResourceName(), 1, sb);
				
				if(data.getOrderName() != null) 
					appendRow(context.getResources().getString(R.string.label_order), data.getOrderName(), 1, sb);
				
				if(data.getCarrierId() != null)
					appendRow(data.getContractType() != null ? data.getContractType().getThirdPartyLabel() : "???", data.getCarrierName(), 1, sb);
				
				if(data.getRelatedProductId() != null)
					appendRow(context.getString(R.string.label_relatedproduct), data.getRelatedProductName(), 1, sb);
				
				if(data.getContractType() != null)
					appendConfig(data.getConfigValues().getAll(), data.getContractType().getReportType(), 1, sb, context);
				
				if(data.getComment() != null) appendRow(data.getComment(), 1, sb); 
				
				PositionData[] positions = LoadPositionTask.getPositions(contractUri, context);
				
				boolean missingPrices = false;
				double totalPrice = 0;
				for(PositionData position:positions) {
					// A missing or zero position price falls back to the product's price. For
					// example, quantity 2 with a position price of 0 and a product price of 12.50
					// adds 25.00 to the estimate.
					Double ppu = position.getPricePerUnit() == null || position.getPricePerUnit() == 0.0 ? position.getProduct().getPricePerUnit() : position.getPricePerUnit();
					// Positions without a usable quantity or price count toward nothing in the
					// estimate and only set the flag that appends "(!)" to it.
					if(position.getQuantity() == null || ppu == null || ppu == 0.0) {
						missingPrices = true;
					} else {
						totalPrice += position.getQuantity() * ppu;
					}
					
					// Every position is passed on; add itself ignores positions whose quantity is
					// null.
					add(data.getRouteId(), data.getRouteName(), position.getProduct().getServerId(), position.getProduct().getName(), position.getProduct().getSortKey(), position.getUom(), position.getQuantity());
							
					sb.append("<tr><td style=\"padding-top: 6px;\"/></tr>");
					appendPosRow(
							position.getName(),
							position.getQuantity() == null ? "" : NF.format(position.getQuantity()),
							position.getUom(), 2, sb);

					final ConfigData priceConfig = position.getConfigValues().getWithEditor(ConfigEditor.PRICE);
					final ConfigData discountConfig = position.getConfigValues().getWithEditor(ConfigEditor.DISCOUNT);

					// With a calculation rule, price, discount, tax rate and amount are always
					// listed. Otherwise only the price and discount rows are shown, and only when
					// their configuration is not hidden for this report type.
					if(data.getContractType() != null && data.getContractType().getCalculationRule() != CalcRule.NO_RULE) {
						appendRow(context.getString(R.string.label_price_per_unit),
								position.getPricePerUnit() != null ? PRICE_FMT.format(position.getPricePerUnit()) : "",
								Preferences.getCurrency(context).getCurrencyCode()+"/"+position.getUom(), 2, sb);
						if(position.getDiscountPercent() != null && position.getDiscountPercent().intValue() != 0)
							appendRow(context.getString(R.string.label_discount),
									INTEGER_FMT.format(position.getDiscountPercent()), "%", 2, sb);
						appendRow(context.getString(R.string.label_salesTaxRate),
								position.getProduct().getSalesTaxRate() != null ? DECIMAL_FMT.format(position.getProduct().getSalesTaxRate()) : "", 
										"%", 2, sb);
						appendRow(context.getString(R.string.label_amount),
								position.getAmount() != null ? PRICE_FMT.format(position.getAmount()) : "", 
										Preferences.getCurrency(context).getCurrencyCode(), 2, sb);
					} else {
						if (priceConfig != null && data.getContractType() != null && priceConfig.getNeed(data.getContractType().getReportType()) != Need.HIDDEN) {
							appendPosRow(context.getString(R.string.label_price_per_unit),
									position.getPricePerUnit() != null ? PRICE_FMT.format(position.getPricePerUnit()) : "",
									Preferences.getCurrency(context).getCurrencyCode()+"/"+position.getUom(), 2, sb);
						}
						if (discountConfig != null && data.getContractType() != null && discountConfig.getNeed(data.getContractType().getReportType()) != Need.HIDDEN) {
							if (position.getDiscountPercent() != null && position.getDiscountPercent().intValue() != 0) {
								appendRow(context.getString(R.string.label_discount),
										INTEGER_FMT.format(position.getDiscountPercent()), "%", 2, sb);
							}
						}
					}
					if(data.getContractType() != null)
						appendConfig(position.getConfigValues().getAll(), data.getContractType().getReportType(), 2, sb, context);
					if(position.getAssignedEan() != null) appendRow(context.getString(R.string.label_ean), position.getAssignedEan(), 2, sb);
					if(position.getLocation() != null) {
						appendRow(context.getString(R.string.label_location), position.getLocationName(), 2, sb);
					}
				}
				// A contract with a calculation rule shows its stored totals. Otherwise the
				// estimate built above is shown, but only if it is non-zero.
				if(data.getContractType() != null && data.getContractType().getCalculationRule() != CalcRule.NO_RULE) {
					appendRow(context.getString(R.string.label_totalAmount),
							PRICE_FMT.format(data.getTotalBaseAmount()),
							Preferences.getCurrency(context).getCurrencyCode(), 1, sb);
					appendRow(context.getString(R.string.label_totalAmountIncludingTax),
							PRICE_FMT.format(data.getTotalAmountIncludingTax()),
							Preferences.getCurrency(context).getCurrencyCode(), 1, sb);
				} else if(totalPrice != 0) {
					appendRow(context.getString(R.string.label_estimated_amount),
							PRICE_FMT.format(totalPrice)+(missingPrices ? "(!)" : ""),
							Preferences.getCurrency(context).getCurrencyCode(), 1, sb);
				}
			}

		} finally {
			// Any exception from close is ignored, including the case where the query threw and
			// the cursor is still null.
			try { cursor.close(); } catch(Exception e){}
		}
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Rows are sorted by ascending priority on a clone, so the caller's array order is left as it
	 * was. Entries hidden for the report type, or with a null value, are skipped.
	 */
	private static void appendConfig(ConfigData[] orig, ReportType rt, final int l, StringBuilder sb, Context ctx) {
		ConfigData[] config = orig.clone();
		Arrays.sort(config, new Comparator<ConfigData>(){
			@Override
			public int compare(ConfigData lhs, ConfigData rhs) {
				return Short.valueOf(lhs.getPriority()).compareTo(Short.valueOf(rhs.getPriority()));
			}
		});
		for(ConfigData c:config) {
			if(c.getNeed(rt) != Need.HIDDEN && c.getValue() != null) {
				// Falls back to the config type when the entry has no label.
				String key = c.getLabel() != null ? c.getLabel() : c.getConfigType();
				String value = "";
				String uom = "";
				// Reverse lookup: the map key whose value equals the stored value is shown. If no
				// entry matches, the value cell stays empty and no unit is shown.
				if(c.hasValueMap()) {
					for(Entry<String, Object> e : c.getValueMap().entrySet()) {
						if(e.getValue().equals(c.getValue())) {
							value = esc(e.getKey());
							break;
						}
					}
				} else {
					switch(c.getDataType()) {
					case BOOLEAN:
						value = ctx.getString(((Boolean)c.getValue()) ? R.string.yes : R.string.no);
						break;
					// Midnight is checked in the default time zone of Calendar.getInstance().
					case DATETIME:
						Date d = (Date) c.getValue();
						
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(d);
						// midnight values are shown as plain dates
						if(
								calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
								calendar.get(Calendar.MINUTE) == 0 &&
								calendar.get(Calendar.SECOND) == 0 &&
								calendar.get(Calendar.MILLISECOND) == 0) {
							value = DATE_FMT.format(d);
						} else {
							value = DATETIME_FMT.format(d);
						}
						break;
					case DECIMAL:
						value = DECIMAL_FMT.format(c.getValue());
						break;
					case INTEGER:
						value = INTEGER_FMT.format(c.getValue());
						break;
					case STRING:
						String s = ((String)c.getValue()).trim();
						// Employee and location values are ids resolved to display names before
						// encoding.
						if(c.getConfigEditor() == ConfigEditor.EMPLOYEE) {
							s = esc(ContactHelper.getDisplayName(s, ctx));
						} else if(c.getConfigEditor() == ConfigEditor.LOCATION) {
							s = esc(Products.getLocationName(s, ctx));
						} else {
							// Escaping before inserting <br> keeps the inserted tags from being
							// encoded.
							s = esc(s).replace("\n", "<br>");
						}
						value = s;
						break;
					default:
						value = "";
						break;
					}
					
					// Units are added only for values that are not mapped.
					if(c.getUom() != null) uom = c.getUom();
				}
				// The value is passed already encoded or formatted; appendCfgRow does not encode
				// it again.
				appendCfgRow(key, value, uom, l, sb);
			}
		}
	}
	
	/**
	 * Returns null for null input, so callers that append the result write the text "null".
	 */
	private static String esc(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Three-column row where each level indents by 8px, so l = 2 gives padding-left:16px. The
	 * value is right-aligned next to a left-aligned unit.
	 */
	private static void appendRow(String key, String val, String uom, final int l, StringBuilder sb) {
		sb.append("<tr>");
		sb.append("<td style=\"padding-left:").append(Integer.toString(8*l)).append("px; ").append("\">");
		sb.append(esc(key));
		sb.append("</td>");
		sb.append("<td align=\"right\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append(esc(val));
		sb.append("</td>");
		sb.append("<td align=\"left\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append(esc(uom));
		sb.append("</td>");
		sb.append("</tr>");
	}
	
	/**
	 * Key and value row, with the value spanning the unit column too. A trailing colon is cut from
	 * the key, so "Order:" becomes "Order".
	 */
	private static void appendRow(String k, String v, final int l, StringBuilder sb) {
		sb.append("<tr>");
		sb.append("<td style=\"padding-left:").append(Integer.toString(8*l)).append("px; ").append("\">");
		sb.append(esc(k.endsWith(":") ? k.substring(0, k.length()-1) : k));
		sb.append("</td>");
		sb.append("<td align=\"left\" colspan=\"2\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append(esc(v));
		sb.append("</td>");
		sb.append("</tr>");
	}

	/**
	 * One full-width monospace cell for free text such as comments, with its line breaks kept as
	 * <br>.
	 */
	private static void appendRow(String k, final int l, StringBuilder sb) {
		sb.append("<tr>");
		sb.append("<td align=\"left\" colspan=\"3\"  style=\"padding-left:").append(Integer.toString(8*l)).append("px; ").append("font-family: monospace; ").append("\">");
		sb.append(esc(k).replace("\n", "<br>"));
		sb.append("</td>");
		sb.append("</tr>");
	}

	/**
	 * Same layout as the three-column row, but all cells are italic and the value is written as
	 * given.
	 */
	private static void appendCfgRow(String k, String v, String u, final int l, StringBuilder sb) {
		sb.append("<tr>");
		sb.append("<td style=\"padding-left:").append(Integer.toString(8*l)).append("px; ").append("\">");
		sb.append("<i>").append(esc(k.endsWith(":") ? k.substring(0, k.length()-1) : k)).append("</i>");
		sb.append("</td>");
		sb.append("<td align=\"right\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append("<i>").append(v).append("</i>");
		sb.append("</td>");
		sb.append("<td align=\"left\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append("<i>").append(esc(u)).append("</i>");
		sb.append("</td>");
		sb.append("</tr>");
	}
	
	/**
	 * Same layout as the three-column row, but with a bold key, used for position names.
	 */
	private static void appendPosRow(String k, String v, String u, final int l, StringBuilder sb) {
		sb.append("<tr>");
		sb.append("<td style=\"padding-left:").append(Integer.toString(8*l)).append("px; ").append("\">");
		sb.append("<b>").append(esc(k)).append("</b>");
		sb.append("</td>");
		sb.append("<td align=\"right\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append(esc(v));
		sb.append("</td>");
		sb.append("<td align=\"left\" ").append("style=\"padding-left:3px; ").append("\">");
		sb.append(esc(u));
		sb.append("</td>");
		sb.append("</tr>");
	}
	
	/**
	 * Adds one position quantity to the product's grand total and, when the contract has a route,
	 * to that route's total too.
	 */
	private void add(String routeId, String routeName, String productId, String productName,String sortKey, String uom, Double quantity) {
		// A null quantity leaves the product out of all totals and name tables.
		if(quantity == null) return;
		
		// Each total starts at 0.0 on first sight and is then increased. For example, quantities 2
		// and 3.5 of one product give 5.5.
		if(!grandTotals.containsKey(productId)) grandTotals.put(productId, 0.0);
		grandTotals.put(productId, grandTotals.get(productId)+quantity);
		
		productNames.put(productId, productName);
		productUoms.put(productId, uom);
		// products without sort key are listed last
		if(sortKey != null) productSorts.put(productId, sortKey); else productSorts.put(productId, "zzzz");
		
		if(routeId != null) {
			if(!routeTotals.containsKey(routeId)) {
				routeTotals.put(routeId, new HashMap<String, Double>());
			}
			if(!routeTotals.get(routeId).containsKey(productId)) {
				routeTotals.get(routeId).put(productId, 0.0);
			}
			routeTotals.get(routeId).put(productId, routeTotals.get(routeId).get(productId)+quantity);
			routeNames.put(routeId, routeName);
		}
	}

}
