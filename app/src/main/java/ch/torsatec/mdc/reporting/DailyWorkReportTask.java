/*
 * Builds an HTML table that sums, for one day, the quantities worked per employee, off the UI
 * thread. collectWorkItems first gathers the serverIds of products flagged worktime. It then
 * queries the day's contracts, skipping canceled ones, and reads each contract's positions. Each
 * position's employee comes from its "employee" config entry or, failing that, for a flagged
 * product, from the contract's reporter. doInBackground sorts the resulting WorkItems and walks
 * them once, writing rows from one StringBuilder: an employee heading row, a row per product with
 * its summed quantity, and a bold per-unit total row.
 */
package ch.torsatec.mdc.reporting;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DailyWorkReportTask extends AsyncTask<Calendar, Void, String> {

	private final Context context;
	/**
	 * Shared two-decimal pattern with grouping: a summed quantity of 1234.5 prints as 1,234.50,
	 * with separators taken from the default locale.
	 */
	private static final NumberFormat NF = new DecimalFormat(
			"###,##0.00");

	DailyWorkReportTask(Context context) {
		this.context = context;
	}

	/**
	 * Only params[0], the report day, is read; when that day yields no work items the result is an
	 * empty string, with no heading or table at all.
	 */
	@Override
	protected String doInBackground(Calendar... params) {
		// collect all workItems
		List<WorkItem> workItems = collectWorkItems(params[0]);

		String body = "";

		if (workItems.isEmpty())
			return body;

		Collections.sort(workItems);

		StringBuilder sb = new StringBuilder();
		sb.append("<h2>")
				.append(context.getResources().getString(
						R.string.title_work_summary)).append("</h2>");
		sb.append("<table>");
		// Sentinel keys that no real id or unit is expected to equal, so the first item opens a
		// new employee, unit and product group at once.
		String prevEmpId = "****";
		String prevUom = "****";
		String prevProdId = "****";
		String prevProdName = null;
		double prodSum = 0;
		double uomSum = 0;
		int totalCount = 0;
		int empCount = 0;

		for (final WorkItem item : workItems) {
			// The flags cascade: a new employee forces a new unit group and a new unit forces a
			// new product group, so subtotals are closed whenever any outer key changes.
			boolean newEmp = !item.employeeId.equals(prevEmpId);
			boolean newUom = newEmp || !item.uom.equals(prevUom);
			boolean newProd = newUom || !item.productId.equals(prevProdId);

			// Writes the finished product's row before resetting; prevProdName is null only before
			// the first item, so no empty row is emitted then.
			if (newProd) {
				if (prevProdName != null) {
					sb.append(
							"<tr><td style=\"padding-left:5px;\">")
							.append(TextUtils.htmlEncode(prevProdName)).append("</td>");
					sb.append(
							"<td align=\"right\" style=\"padding-left:3px;\">")
							.append(NF.format(prodSum)).append("</td>");
					sb.append(
							"<td align=\"left\"  style=\"padding-left:3px;\">")
							.append(prevUom).append("</td>");
					sb.append("</tr>");
				}

				prevProdName = item.productName;
				prevProdId = item.productId;
				prodSum = 0;
			}

			if (newUom) {
				// totalCount counts items, not products, so a unit group with a single item gets
				// no total row. Two items in unit h with 1.5 and 2.0 produce their product rows
				// plus a bold total of 3.50 h.
				if (totalCount > 1) {
					sb.append(
							"<tr>"
									+ "<td style=\"padding-left:5px;\"><b>")
							.append(context.getResources().getString(
									R.string.label_total)).append("</b></td>");
					sb.append(
							"<td align=\"right\" style=\"padding-left:3px;\"><b>")
							.append(NF.format(uomSum)).append("</b></td>");
					sb.append(
							"<td align=\"left\"  style=\"padding-left:3px;\"><b>")
							.append(prevUom).append("</b></td>");
					sb.append("</tr>");
				}

				prevUom = item.uom;
				uomSum = 0;
				totalCount = 0;
			}

			// The heading comes after the previous group's product and total rows are flushed.
			// Every employee after the first gets 25px of top padding to separate the blocks.
			if (newEmp) {
				sb.append("<tr>");
				if (empCount > 0)
					sb.append("<td colspan=\"3\" style=\"padding-top:25px;\">");
				else
					sb.append("<td colspan=\"3\">");

				sb.append("<b>").append(TextUtils.htmlEncode(item.employeeName))
						.append("</b></td></tr>");
				empCount++;
				prevEmpId = item.employeeId;
			}

			// Accumulation runs after the flushes, so the current item counts toward the groups it
			// has just opened.
			totalCount++;
			uomSum += item.quantity;
			prodSum += item.quantity;
		}

		// The loop only flushes on a key change, so the last product row and the last unit total
		// are written here.
		if (prevProdName != null) {
			sb.append("<tr><td style=\"padding-left:5px;\">")
					.append(TextUtils.htmlEncode(prevProdName)).append("</td>");
			sb.append("<td align=\"right\" style=\"padding-left:3px;\">")
					.append(NF.format(prodSum)).append("</td>");
			sb.append("<td align=\"left\"  style=\"padding-left:3px;\">")
					.append(prevUom).append("</td>");
			sb.append("</tr>");
		}

		if (totalCount > 1) {
			sb.append("<tr><td style=\"padding-left:5px;\"><b>")
					.append(context.getResources().getString(
							R.string.label_total)).append("</b></td>");
			sb.append(
					"<td align=\"right\" style=\"padding-left:3px;\"><b>")
					.append(NF.format(uomSum)).append("</b></td>");
			sb.append("<td align=\"left\"  style=\"padding-left:3px;\"><b>")
					.append(prevUom).append("</b></td>");
			sb.append("</tr>");
		}
		sb.append("</table>");

		body = sb.toString();
		return body;
	}

	/**
	 * Returns the items unsorted, one per position with a quantity and a resolved employee;
	 * positions that have neither an employee entry nor a worktime product are dropped.
	 */
	private List<WorkItem> collectWorkItems(final Calendar reportDay) {
		// Caches employee id to display name, so each employee's name is looked up only once per
		// report.
		Map<String, String> map = new HashMap<String, String>();
		List<WorkItem> workItems = new ArrayList<WorkItem>();

		// collect all Products with the worktime flag set. all contracts with that prodId for
		// the given day will be reported

		HashSet<String> prodMap = new HashSet<String>();
		Cursor cursor = null;

		try {
			// The serverIds of products whose worktime flag is 1; these products fall back to the
			// reporter when a position has no employee entry.
			cursor = context.getContentResolver().query(
					Products.Product.CONTENT_URI,
					new String[] { "serverId" },
					"worktime = 1", null, null);
			while (cursor.moveToNext()) {
				prodMap.add(cursor.getString(0));
			}
		} finally {
			try {
				cursor.close();
			} catch (Exception ignore) {
			}
		}

		try {
			final StringBuilder selection = new StringBuilder();

			final String[] selectionArgs;

			// The day window runs from the start of reportDay up to, but not including, the start
			// plus one day.
			final long startOfDay = DateHelper.bod(reportDay.getTime())
					.getTime();

			selection
					.append("contractDate1 >= ? AND contractDate1 < ?")
					.append(" AND contractState NOT IN (?)");

			// The canceled state is passed as the string of its enum ordinal, since contractState
			// is compared against that number.
			selectionArgs = new String[] { Long.toString(startOfDay),
					Long.toString(startOfDay + DateHelper.ONE_DAY),
					Integer.toString(Contracts.Contract.ContractState.CANCELED.ordinal()) };

			cursor = context.getContentResolver().query(
					Contracts.Contract.CONTENT_URI,
					new String[] { "_id", "reporterId" },
					selection.toString(), selectionArgs, null);

			// Outer cursor columns are 0 = contract _id and 1 = reporterId; the reporter is read
			// later, inside the position loop.
			while (cursor.moveToNext()) {
				// get the products for this contract
				Uri productsUri = ContentUris.withAppendedId(
						Contracts.Contract.CONTENT_URI, cursor.getLong(0));

				Uri positionUri = Contracts.Position.contentUri(productsUri);

				Cursor cursor2 = null;

				try {
					cursor2 = context
							.getContentResolver()
							.query(positionUri,
									new String[] {
											"_id",
											"productId",
											"productName",
											"quantity",
											"uom",
											"productSortkey" },
									null, null, null);

					while (cursor2.moveToNext()) {
						// Positions with a null quantity are skipped before any employee lookup.
						if (cursor2.isNull(3))
							continue;

						String employeeId = null;
						final Uri configUri = ContentUris.withAppendedId(
								positionUri,
								cursor2.getLong(0));
						// config entry of the position's "employee" setting
						Uri empPosUri = Contracts.ConfigPosition
								.contentUri(configUri);
						// Targets the "employee" config entry of this one position; only the first
						// row's stringValue is used, and a null value leaves employeeId unset.
						empPosUri = Uri.withAppendedPath(empPosUri, "employee");
						Cursor empCursor = null;
						try {
							empCursor = context.getContentResolver().query(
									empPosUri,
									new String[] { "stringValue" },
									null, null, null);
							if (empCursor.moveToNext()) {
								if (!empCursor.isNull(0))
									employeeId = empCursor.getString(0);
							}
						} finally {
							try {
								empCursor.close();
							} catch (final Exception ignore) {
							}
						}
						
						// The reporter is used only when no employee was configured and the
						// product is in the worktime set; otherwise the position is dropped.
						if (employeeId == null) {
							// check if we have this product for WorkTime recording 
							// and take the reporter as the employee
							String prodId = cursor2.getString(1);
							
							if (prodMap.contains(prodId))
								employeeId = cursor.getString(1); // reporter
						}

						if (employeeId != null) {
							// store the work item for this employee and position
							if (!map.containsKey(employeeId))
								map.put(employeeId,
										ContactHelper
												.getDisplayName(employeeId,
														context));

							// Arguments map position columns: productId is 1, productName 2,
							// productSortkey 5, quantity 3 and uom 4.
							WorkItem workItem = new WorkItem(
									employeeId,
									map.get(employeeId),
									cursor2.getString(1),
									cursor2.getString(2),
									cursor2.getString(5),
									cursor2.getDouble(3),
									cursor2.getString(4));
							workItems.add(workItem);
						}
					}
				} finally {
					try {
						cursor2.close();
					} catch (final Exception ignore) {
					}
				}
			}
		} finally {
			try {
				cursor.close();
			} catch (final Exception ignore) {
			}
		}

		return workItems;
	}

	/**
	 * One reported position, ordered for grouping by employee name, then unit, then product sort
	 * key, then product name.
	 */
	private static class WorkItem implements Comparable<WorkItem> {
		final String employeeId;
		final String employeeName;
		final String productId;
		final String productName;
		final String productSort;
		final double quantity;
		final String uom;

		protected WorkItem(String empId, String empName, String prodId,
				String prodName, String prodSort, double quantity, String uom) {
			employeeId = empId;
			// Null names fall back to the id, so sorting and HTML output always have text to work
			// with.
			employeeName = empName != null ? empName : empId;
			productId = prodId;
			productName = prodName != null ? prodName : prodId;
			// A missing sort key becomes "zzzz", which places such items after keys that compare
			// lower, such as "a10".
			productSort = prodSort != null ? prodSort : "zzzz";
			this.quantity = quantity;
			this.uom = uom;
		}

		private String getEmployeeName() {
			return employeeName;
		}

		private String getProductName() {
			return productName;
		}
		
		private String getProductSort() {
			return productSort;
		}

		@Override
		public int compareTo(WorkItem another) {
			int employeeComp = getEmployeeName().compareTo(
					another.getEmployeeName());
			int uomComp = uom.compareTo(another.uom);
			int prodComp = getProductName().compareTo(
					another.getProductName());
			int prodSortComp = getProductSort().compareTo(
					another.getProductSort());

			if (employeeComp != 0)
				return employeeComp;
			if (uomComp != 0)
				return uomComp;
			if (prodSortComp != 0)
				return prodSortComp;

			return prodComp;
		}
	}

}
