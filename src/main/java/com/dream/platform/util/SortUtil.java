/*
 * Sorts a copy of Object[] rows by the cell at pos, ascending unless order is desc; the input list
 * is left as it was.
 */
package com.dream.platform.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * <pre>
 * Description: sorts table rows (Object[]) by one column; empty cells last
 * </pre>
 */
public class SortUtil {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> sort(List<T> rows, int pos, String order) {
		Comparator<Object> byCell = Comparator.nullsLast((a, b) -> {
			// Cells of other classes compare as strings, so Integer 10 and "9" put "10" first.
			if (a instanceof Comparable && a.getClass().isInstance(b)) {
				return ((Comparable) a).compareTo(b);
			}
			return String.valueOf(a).compareTo(String.valueOf(b));
		});
		// Wrapping the reversed comparator in nullsLast again keeps empty cells last when
		// descending.
		Comparator<T> comparator = Comparator.comparing(row -> ((Object[]) row)[pos], "desc".equalsIgnoreCase(order) ? Comparator.nullsLast(byCell.reversed()) : byCell);
		List<T> sorted = new ArrayList<T>(rows);
		sorted.sort(comparator);
		return sorted;
	}
}
