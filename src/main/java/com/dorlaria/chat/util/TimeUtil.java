/*
 * Turns epoch milliseconds and Date values into display text for chat lists, chat details, logs,
 * photo albums and elapsed-time labels, and converts between strings, Dates and epoch
 * milliseconds. Most display methods compare the input with the current moment, either through
 * Calendar year and day-of-year fields or by truncating both dates to yyyy-MM-dd and counting
 * whole days between them, then pick a SimpleDateFormat pattern for the case found. Words such as
 * yesterday or just now come from string resources read through the VPClient singleton's
 * application context, so those methods need the application to be running. Each call builds its
 * own SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.dorlaria.chat.util;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 * 
 */
public class TimeUtil {

	/**
	 * The pattern constants are joined by plain concatenation, so PATTERN_YMD+PATTERN_HM gives
	 * yyyy-MM-ddHH:mm with no space between date and time.
	 */
	public static final String PATTERN_YMD = "yyyy-MM-dd";
	public static final String PATTERN_HM = "HH:mm";
	public static final String PATTERN_MD = "MM-dd";
	
	public static final String PATTERN_HMS = "HH:mm:ss";
	
	public static final String PATTERN_YMDH = "yyMMddHH";
	
	/**
	 * 解析时间为普通时间
	 * @param timeInMillion : new Date().getTime()
	 * @return 
	 * 		今天	12:33:20
	 * 		今年	05-0712:33
	 *      其他	2014-05-0712:33
	 */
	public static String parseTimeDefault(long timeInMillion) {
		
		// The year is checked before the day of year, because day of year alone would match the
		// same date in any year.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillion);
		Calendar curCalendar= Calendar.getInstance();
		if(isSameYear(calendar, curCalendar)){
			if(isSameDayOfYear(calendar, curCalendar)){
				return formatTime(PATTERN_HMS, timeInMillion);
			}else{
				return formatTime(PATTERN_MD+PATTERN_HM, timeInMillion);
			}
		}else{
			return formatTime(PATTERN_YMD+PATTERN_HM, timeInMillion);
		}
	}
	
	// 今天 09:05 / 昨天 09:05 / 09-02 09:05 / 2012-03-0509:05
	public static String parseTimeNormal(long time) {
		String s;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		Calendar curCalendr = Calendar.getInstance();

		if (isSameYear(calendar, curCalendr)) {
			if (isSameDayOfYear(calendar, curCalendr)) {
				// 今天
				s = "今天 " + formatTime(PATTERN_HM, time);
			} else {
				// The yesterday test is a plain day-of-year difference inside one year, so Dec 31
				// seen on Jan 1 takes the other-year branch and shows the full date, and a future
				// day this year shows MM-dd HH:mm.
				int dayofYear = calendar.get(Calendar.DAY_OF_YEAR);
				int curDayOfYear = curCalendr.get(Calendar.DAY_OF_YEAR);
				if (curDayOfYear - dayofYear == 1) {// 昨天
					s = "昨天 " + formatTime(PATTERN_HM, time);
				} else {
					// 今年
					s = formatTime(PATTERN_MD+" "+PATTERN_HM, time);
				}
			}
		} else {
			s = formatTime(PATTERN_YMD+PATTERN_HM, time);
		}

		return s;
	}
	
	public static String logTime(long timeInMillion) {
		return formatTime("yyyy-MM-dd HH:mm:ss", timeInMillion);
	}
	
	public static String formatTime(String pattern, long timeInMillion){
		// A new formatter is built on every call and uses the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(timeInMillion));
	}
	
	public static boolean isSameYear(Calendar calendar, Calendar calendar2) {
		return calendar.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR);
	}
	
	/**
	 * Only DAY_OF_YEAR is compared, so callers check isSameYear first, as both parse methods above
	 * do.
	 */
	public static boolean isSameDayOfYear(Calendar calendar, Calendar calendar2) {
		return calendar.get(Calendar.DAY_OF_YEAR)==calendar2.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 获取年份
	 * 
	 * @return
	 */
	public static String getCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		return "" + calendar.get(Calendar.YEAR);
	}

	
	/**
	 * 聊天详情的时间显示
	 */
	
	public static String getConversationDate(Date date ) {
		if (date == null) {
			return "";
		}
		Date today = new Date();
		int hour = date.getHours();
	
		// Both dates are formatted to yyyy-MM-dd and parsed back, which moves each to local
		// midnight, so the distance below counts calendar days rather than 24-hour spans.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(date);
		
		sdf =  new SimpleDateFormat("yyyy-MM-dd");
		String ds2 = sdf.format(today);
		
		String dateStr = "";
		try {
			Date d1 = sdf.parse(ds1);
			Date d2 = sdf.parse(ds2);
			// Dividing by a day in milliseconds as a double and rounding absorbs 23- or 25-hour
			// days; abs treats past and future alike, e.g. two days ago at 23:59 seen today at
			// 00:01 gives distime 2.
			long distime = Math.abs(Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0)));
			// More than 6 days shows a weekday name, 2 to 6 days a formatted date, 1 day the
			// yesterday resource and 0 days HH:mm.
			if(distime > 1){
				if(distime >6){
					// With dayNum 0 this yields the weekday of the date itself.
					dateStr = getBeforeDayWeek(date, 0);
				}
				else{
					String formatStr = String.format("yyyy-MM-dd", VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate) );
					sdf =  new SimpleDateFormat(formatStr);
					dateStr = sdf.format(date);
					sdf = new SimpleDateFormat("HH:mm");
				}
			}
			else{
				if(distime == 1) {     //昨天		
					dateStr = VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate_yesterday);
				}  else {
					
					sdf = new SimpleDateFormat("HH:mm");
					dateStr = sdf.format(date);
				}
			}
		} catch (ParseException e1) {
			dateStr = "";
		}		
		 
		return dateStr;
	}
	/**
	 * 根据日期返回几天前星期几
	 * 
	 * @param date
	 * @return
	 */
	public static String getBeforeDayWeek(Date date,int dayNum) {
		// The array is indexed by DAY_OF_WEEK minus 1, so Sunday maps to 0 and Saturday to 6; the
		// resource needs seven entries in that order.
		String[] weekDatas = VPClient.getInstance().getApplicationContext().getResources().getStringArray(R.array.datetime_week);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date);
		int week_index = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
		// The date is moved back dayNum days before its weekday is read again, e.g. a Wednesday
		// with dayNum 2 gives Monday.
		calendar1.add(Calendar.DATE, -dayNum);  
		week_index = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
		if(week_index<0)
			week_index =0;
		return weekDatas[week_index];
	}
	
	
	public static String getChatDateTime(Date date )
	{
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String setTime = time.format(date);
		return "";
	}
	private boolean isCurrentYear(Date date)
	{
		return true;
	}
	/**
	 * 聊天条目的时间显示：
	 * 
	 * 昨天 HH:mm 
	 * 今天 HH:mm 
	 * 其他 MM-dd HH:mm
	 * 
	 * @param date
	 * @return
	 */
	public static String getChatItemDate(Date date) { 
		// Only a day-of-year difference of -1 or 0 within the current year gets a relative label;
		// every other case, other years included, ends in MM-dd HH:mm.
		Calendar pre = Calendar.getInstance();
		Date predate = new Date( System.currentTimeMillis() );
		pre.setTime(predate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
			SimpleDateFormat time = null;
			String setTime = "";
	
			int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
	
			if (diffDay == -1) { // 昨天
				// The Chinese characters are not pattern letters, so SimpleDateFormat copies them
				// into the output unchanged.
				time = new SimpleDateFormat("昨天 HH:mm");
				setTime = time.format(date);
				return setTime;
			} else if (diffDay == 0) { // 今天
				time = new SimpleDateFormat("HH:mm");
				setTime = time.format(date);
				return setTime;
			} else if (diffDay < -2) {
				time = new SimpleDateFormat("MM-dd HH:mm");
				setTime = time.format(date);
				return setTime;
			}
	
		}
		// Dates from other years reach this line too, and they show no year.
		SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
		String setTime = time.format(date);
		return setTime;
	}
	
	public static SimpleDateFormat getDateFormat(){

        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	/**
	 * 对话列表的时间显示：往年 yyyy-MM-dd，今年 MM-dd HH:mm
	 * 
	 * @param date
	 * @return 返回 昨天 13:00
	 */
	public static String getConversationSimpleDate(Date date) {

		if (date == null) {
			return "";
		}
		Date today = new Date();
		
		int hour = date.getHours();
	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(date);
		
		sdf =  new SimpleDateFormat("yyyy-MM-dd");
		String ds2 = sdf.format(today);

		
		// Date.getYear returns the year minus 1900 on both sides, so the comparison still matches
		// whole years.
		int year = date.getYear();
		int year1 = today.getYear();
		
		if(year!=year1)
		{
			// A date from another year returns its yyyy-MM-dd text with no time.
			return ds1;
		}else{
			 
			
			try {
				Date d1 = sdf.parse(ds1);
				Date d2 = sdf.parse(ds2);
				
			    
			    long distime = Math.abs(Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0)));
			    String dateStr = "";
			    // Within the current year: more than 1 day gives MM-dd HH:mm, 1 day gives the
			    // yesterday resource plus HH:mm, and 0 days gives HH:mm.
			    if(distime > 1){
			    	String formatStr = String.format("MM-dd");
					sdf =  new SimpleDateFormat(formatStr);
				    dateStr = sdf.format(date);
					sdf = new SimpleDateFormat("HH:mm");
				    dateStr += " " + sdf.format(date);
			    }
			    else{
			    	if(distime == 1) { 
			    		//昨天
						dateStr = VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate_yesterday);
						sdf = new SimpleDateFormat("HH:mm");
						dateStr += " " + sdf.format(date);
					}else{
						sdf = new SimpleDateFormat("HH:mm");
						dateStr = sdf.format(date);
					}
			    }
				return dateStr;
			} catch (ParseException e1) {
			
			}		
		}
		// Reached only when parsing the truncated dates fails.
		return "";

	}

	
	public static String getTimeStrForString(String str){
		
		// parseDate returns null for null, empty or unparsable text, and getTimeStr then returns
		// null as well.
		Date date = parseDate(str);
		return getTimeStr(date);
	}
	/**
	 * 时间显示
	 * @param date
	 * @return [上午]HH:mm:ss；12月01日 [下午]HH:mm
	 */
	public static String getTimeStr(Date date) {
		if(date == null){
			return null;
		}
		Date today = new Date();
		int hour = date.getHours();
		//上午下午
		String ampmValues ="";
		// Hours are bucketed as 0-5, 6-11, 12, 13-17, 18 and 19-23, e.g. 12:30 becomes 中午12:30 and
		// 18:40 becomes 傍晚18:40.
		if (hour >= 0 && hour < 6){
			ampmValues = "凌晨";
		}else if (hour >= 6 && hour < 12){
			ampmValues = "上午";
		}else if (hour >= 12 && hour < 13){
			ampmValues = "中午";
		}else if (hour >= 13 && hour < 18){
			ampmValues = "下午";
		}else if (hour >= 18 && hour < 19){
			ampmValues = "傍晚";
		}else{
			ampmValues = "晚上";
		}
	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(date);
		
		sdf =  new SimpleDateFormat("yyyy-MM-dd");
		String ds2 = sdf.format(today);		
		try {
			Date d1 = sdf.parse(ds1);
			Date d2 = sdf.parse(ds2);
			
		    
		    // Same whole-day distance as getConversationDate, found by truncating both dates to
		    // local midnight.
		    long distime = Math.abs(Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0)));
		    String dateStr = "";
		    // Older dates read like 12月01日 下午14:05; yesterday reads 昨天 plus period and HH:mm;
		    // today adds seconds.
		    if(distime > 1){
				sdf =  new SimpleDateFormat("MM月dd日");
				
			    dateStr = sdf.format(date);
				sdf = new SimpleDateFormat("HH:mm");
			    dateStr += " " +ampmValues + sdf.format(date);
		    }
		    else{
		    	if(distime == 1) { 
		    		//昨天
					sdf = new SimpleDateFormat("HH:mm");
					dateStr = "昨天 " + ampmValues + sdf.format(date);
				}else{
					sdf = new SimpleDateFormat("HH:mm:ss");
					dateStr = ampmValues + sdf.format(date);
				}
		    }
			return dateStr;
		} catch (ParseException e1) {
		}	 	 
		// Reached only when parsing the truncated dates fails.
		return null; 

	}
	
	public static Date parseDate(String str){
		// Null or empty text returns null without parsing; text that cannot be parsed also returns
		// null, and any text after a parsed prefix is ignored.
		if(str != null && !"".equals(str)){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return sdf.parse(str);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static String getCircleAlbumTimeFormat(Date date)
	{
		String todySDF = "" + "MM" + " HH:mm";
		// # is not a pattern letter, so a date in May on the 7th renders as 05#07.
		String otherSDF = "" + "MM" + "#" +  "dd";
		
		Calendar dateCalendar =Calendar.getInstance(); 
		dateCalendar.setTime( date );
		
		
		Date now = new Date();
		Calendar targetCalendar =Calendar.getInstance(); 
		targetCalendar.setTime( now );
		// Hour and minute are set to zero while seconds and milliseconds keep their current
		// values, so the cut-off falls just past midnight today.
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		
		String time = "";
		
		// Any date after that cut-off, future ones included, returns 今天.
		if(dateCalendar.after(targetCalendar)){
			
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
			time = "今天" ;
		}else{
			SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
			time = sfd.format(date);
		}
		  
		return time;
	}
	/**
	 * 获取时间差
	 * 
	 * @param date
	 * @return
	 */
	public static String getTimeBefore(Date date) {
		// The units are in milliseconds; a day is 86,400,000, which fits in an int.
		int minute = 60 * 1000;
		int hour = 60 * minute;
		int day = 24 * hour;
		
		// 本地 时差 显示
		String time = "";
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			// A future date gives a negative distance, which falls into the first branch.
			long distance = calendar.getTimeInMillis() - date.getTime();
			if (distance < minute) {
				// Under one second gives just_now; e.g. 90 minutes gives before_hour with 1, and
				// 47 hours gives before_day with 1, since each division truncates.
				if ((distance / 1000) == 0) {
					time = VPClient.getInstance().getApplicationContext().getString(R.string.just_now);
				} else {
					time = VPClient.getInstance().getApplicationContext().getString(R.string.before_second, (distance / 1000));
				}
			} else if (distance < hour) {
				time = VPClient.getInstance().getApplicationContext().getString(R.string.before_minute, (distance / minute));
			} else if (distance < day) {
				time = VPClient.getInstance().getApplicationContext().getString(R.string.before_hour, (distance / hour));
			} else {
				time = VPClient.getInstance().getApplicationContext().getString(R.string.before_day, (distance / day));
			}
		}
		return time;
	}
	
	public static String turnToHour(long minute){
		String time="";
		// Zero or negative input returns an empty string; 120 gives 2 plus the hour text, 125
		// gives 2 hours and 5 minutes, and 45 gives 45 plus the minute text.
		if(minute > 0 ){
			int hours = (int) (minute/60);
			if(minute%60 == 0){
				time = hours+VPClient.getInstance().getApplicationContext().getString(R.string.meeting_hour_str);
			}else{
				if(hours > 0){
					time = hours+VPClient.getInstance().getApplicationContext().getString(R.string.meeting_hour_str)+minute%60+VPClient.getInstance().getApplicationContext().getString(R.string.meeting_minute_str);
				}else{
					time = minute+VPClient.getInstance().getApplicationContext().getString(R.string.meeting_minute_str);
				}
			}
		}
		return time;
	}
	
	/** 
	 * 将字符串 转为时间戳
	 * @param strTime
	 * @param formatType
	 * @return
	 */
	public static long stringToLong(String strTime,String formatType) throws ParseException {
		// A parse failure in stringToDate is thrown as ParseException to the caller.
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	/** 
	 * 将Date转为时间戳
	 * @param date
	 * @return
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * 将时间戳按指定格式转为Date
	 * 
	 * @param currentTime
	 * @param formatType
	 * @return Date
	 */

	public static Date longToDate(long currentTime, String formatType)
			throws ParseException {
		// The round trip through formatType drops every field the pattern lacks, e.g. yyyy-MM-dd
		// turns any time into local midnight of that day.
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
		return date;
	}

	
	/** 
	 * 将字符串转为Date
	 * 
	 * @param formatType
	 * @return Date
	 */
	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		// Throws ParseException when no leading part of strTime matches formatType.
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = formatter.parse(strTime);
		return date;
	}

	/**
	 * 对时间转化成制定格式
	 * 
	 * @param formatType
	 *            格式化的类型
	 * @return
	 */
	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	public static long dateStringToLong(String dateStr){
		// Input must start with yyyy-MM-dd HH:mm; extra text such as trailing seconds is ignored
		// by parse, so 2014-05-07 12:33:20 yields 12:33.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// unparsable input yields 0
		return date == null ? 0 : date.getTime();
	}
}
