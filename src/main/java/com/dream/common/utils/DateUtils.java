package com.dream.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import com.dream.field.domain.FieldDO;

/**
 * <pre>
 * Description: date parsing, formatting and arithmetics; weeks run from Monday to Sunday,
 * work days are Monday to Friday
 * </pre>
 */
public class DateUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// ----------------------------------------------------------------- formatting

	/**
	 * the date as yyyy-MM-dd, "" for null
	 */
	public static String format(Date date) {
		return getDateTime(DATE_PATTERN, date);
	}

	public static String formatDefaultDate(Date date) {
		return getDateTime(DATE_PATTERN, date);
	}

	/**
	 * a date value as yyyy-MM-dd HH:mm:ss, "" when empty
	 */
	public static String formatDefaultTime(Object value) {
		return getDateTime(TIME_PATTERN, parseDate(value));
	}

	/**
	 * the date in the given pattern, "" for null
	 */
	public static String getDateTime(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String getDateStr(Date date) {
		return getDateTime(DATE_PATTERN, date);
	}

	/**
	 * a date text (also with time) as yyyy-MM-dd
	 */
	public static String getDateStr(String value) {
		return getDateStr(getDate(value));
	}

	/**
	 * a date value as yyyy-MM-dd HH:mm, "" when empty
	 */
	public static String getTimeStr(Object value) {
		return getDateTime(MINUTE_PATTERN, parseDate(value));
	}

	/**
	 * the start and end day of a range: yyyy-MM-dd - yyyy-MM-dd
	 */
	public static String getDateScope(Date start, Date end) {
		return getDateStr(start) + " - " + getDateStr(end);
	}

	/**
	 * a date value in the pattern of a field date format rule
	 */
	public static String formatDateByFormatRule(String rule, Object value) {
		if (value instanceof Date) {
			return getDateTime(getPatternByFormatRule(rule), (Date) value);
		}
		return getTimeStrByDateFormat(rule, value == null ? null : String.valueOf(value));
	}

	/**
	 * a date text (or a range "a - b") in the pattern of a field date format rule
	 */
	public static String getTimeStrByDateFormat(String rule, String value) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		String pattern = getPatternByFormatRule(rule);
		String[] parts = value.split(" - ");
		if (parts.length == 2) {
			return getDateTime(pattern, parseDate(parts[0])) + " - "
					+ getDateTime(pattern, parseDate(parts[1]));
		}
		return getDateTime(pattern, parseDate(value));
	}

	/**
	 * the pattern of one date of a field date format rule (yyyy-MM-dd by default)
	 */
	private static String getPatternByFormatRule(String rule) {
		if (FieldDO.DATE_FORMAT_YMDHM.equals(rule)) {
			return MINUTE_PATTERN;
		} else if (FieldDO.DATE_FORMAT_YMDHMS.equals(rule) || FieldDO.DATE_FORMAT_YMDHMS_SCOPE.equals(rule)) {
			return TIME_PATTERN;
		} else if (FieldDO.DATE_FORMAT_YM.equals(rule)) {
			return "yyyy-MM";
		} else if (FieldDO.DATE_FORMAT_Y.equals(rule)) {
			return "yyyy";
		}
		return DATE_PATTERN;
	}

	/**
	 * seconds as days, hours and minutes: 1d 2h 3m
	 */
	public static String convertSecondToDate(long seconds) {
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("d ");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("h ");
		}
		return sb.append(minutes).append("m").toString();
	}

	// ----------------------------------------------------------------- parsing

	/**
	 * a yyyy-MM-dd text (any time part is left out) as a date, null when empty or not a date
	 */
	public static Date getDate(String value) {
		return getDate(DATE_PATTERN, value);
	}

	/**
	 * a text in the pattern as a date, null when empty or not a date
	 */
	public static Date getDate(String pattern, String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * a date value (a Date, or a date text with or without time) as a date
	 */
	public static Date getDate(Object value) {
		return parseDate(value);
	}

	/**
	 * a Date, or a text in yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd, as a date
	 */
	private static Date parseDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		Date date = null;
		if (StringUtils.isNotEmpty(value)) {
			for (String pattern : new String[] { TIME_PATTERN, MINUTE_PATTERN, DATE_PATTERN }) {
				date = getDate(pattern, String.valueOf(value));
				if (date != null) {
					break;
				}
			}
		}
		return date;
	}

	/**
	 * the date a period condition leads to: today moved by the condition's number of days
	 */
	public static Date getPeriodDateByCondition(String condition) {
		if (!StringUtils.isNumber(condition)) {
			return null;
		}
		return getAddDayDate(getYMDDate(new Date()), (int) Double.parseDouble(condition));
	}

	// ----------------------------------------------------------------- arithmetics

	public static Date getAddSecondDate(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	public static Date getAddDayDate(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date getAddMonthDate(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date getAddYearDate(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * the day of the date (time 00:00:00)
	 */
	public static Date getYMDDate(Date date) {
		return date == null ? null : toDate(toLocalDate(date));
	}

	public static Date getFirstDayOfWeek(Date date) {
		return toDate(toLocalDate(date).with(DayOfWeek.MONDAY));
	}

	public static Date getLastDayOfWeek(Date date) {
		return toDate(toLocalDate(date).with(DayOfWeek.SUNDAY));
	}

	public static Date getFirstDayOfMonth(Date date) {
		return toDate(toLocalDate(date).withDayOfMonth(1));
	}

	public static Date getLastDayOfMonth(Date date) {
		LocalDate d = toLocalDate(date);
		return toDate(d.withDayOfMonth(d.lengthOfMonth()));
	}

	public static Date getFirstDateOfQuarter(Date date) {
		LocalDate d = toLocalDate(date);
		return toDate(LocalDate.of(d.getYear(), (d.getMonthValue() - 1) / 3 * 3 + 1, 1));
	}

	public static Date getFirstDayOfYear(Date date) {
		return toDate(toLocalDate(date).withDayOfYear(1));
	}

	/**
	 * the later (MAX) or the earlier (MIN) of two dates; a null one is passed over
	 */
	public static Date getCompareDay(Date date1, Date date2, String type) {
		if (date1 == null || date2 == null) {
			return date1 == null ? date2 : date1;
		}
		boolean firstLater = date1.after(date2);
		return "MAX".equals(type) == firstLater ? date1 : date2;
	}

	// ----------------------------------------------------------------- differences

	/**
	 * days from start to end: end - start
	 */
	public static int getSubDays(Date start, Date end) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
	}

	/**
	 * days from start to end, both counted
	 */
	public static int getDays(Date start, Date end) {
		return getSubDays(start, end) + 1;
	}

	/**
	 * days between the dates: date1 - date2 (0 when one is missing)
	 */
	public static long getDiffDays(Date date1, Date date2) {
		return date1 == null || date2 == null ? 0 : getSubDays(date2, date1);
	}

	/**
	 * the day number of the date (days since 1970-01-01), to subtract dates
	 */
	public static int getDates(Date date) {
		return (int) toLocalDate(date).toEpochDay();
	}

	/**
	 * seconds between the two dates
	 */
	public static Long getDifferenceOfDate(Date date1, Date date2) {
		return Math.abs(date1.getTime() - date2.getTime()) / 1000;
	}

	/**
	 * hours from the first to the second time (yyyy-MM-dd HH:mm texts)
	 */
	public static float getDiffHourByTwoTime(String time1, String time2) {
		Date d1 = parseDate(time1);
		Date d2 = parseDate(time2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return (d2.getTime() - d1.getTime()) / 3600000f;
	}

	/**
	 * the day of the week, Sunday = 1 ... Saturday = 7
	 */
	public static int getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public static int getYear(Date date) {
		return toLocalDate(date).getYear();
	}

	/**
	 * the same day (both null counts as equal)
	 */
	public static boolean isEqual(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return date1 == date2;
		}
		return toLocalDate(date1).equals(toLocalDate(date2));
	}

	/**
	 * a weekend day; weekDays lists the weekend days (Sunday = 1 ... Saturday = 7, comma separated),
	 * empty for Saturday and Sunday
	 */
	public static boolean isWeekend(Date date, String weekDays) {
		String days = StringUtils.isEmpty(weekDays) ? "1,7" : weekDays;
		return StringUtils.isContain(days, String.valueOf(getDayOfWeek(date)));
	}

	// ----------------------------------------------------------------- work days

	/**
	 * work days from start to end, both counted
	 */
	public static int getWorkDays(Date start, Date end) {
		int count = 0;
		for (LocalDate d = toLocalDate(start); !d.isAfter(toLocalDate(end)); d = d.plusDays(1)) {
			if (isWorkDay(d)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * work days from the first date to the second (negative when the second is earlier), so that
	 * getDateByWorkDayOffset(date1, offset) is the second date when it is a work day
	 */
	public static int getWorkDayOffset(Date date1, Date date2) {
		LocalDate from = toLocalDate(date1);
		LocalDate to = toLocalDate(date2);
		int sign = to.isBefore(from) ? -1 : 1;
		int count = 0;
		for (LocalDate d = from; !d.equals(to);) {
			d = d.plusDays(sign);
			if (isWorkDay(d)) {
				count += sign;
			}
		}
		return count;
	}

	/**
	 * the date moved by a number of work days (backwards when negative); 0 gives the date itself
	 */
	public static Date getDateByWorkDayOffset(Date date, int offset) {
		if (date == null) {
			return null;
		}
		LocalDate d = toLocalDate(date);
		int sign = offset < 0 ? -1 : 1;
		for (int left = Math.abs(offset); left > 0;) {
			d = d.plusDays(sign);
			if (isWorkDay(d)) {
				left--;
			}
		}
		return toDate(d);
	}

	private static boolean isWorkDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	private static LocalDate toLocalDate(Date date) {
		if (date instanceof java.sql.Date) {
			return ((java.sql.Date) date).toLocalDate();
		}
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static Date toDate(LocalDate date) {
		return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
