/*
 * Holds a date and time of day as six plain int fields. Setters store any value without range
 * checks. The copy constructor duplicates another instance field by field, and equals and hashCode
 * give value semantics over all six fields.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSDate implements Serializable
{
	private int m_year;
	private int m_monthWithJanuaryAsOne; // (1-12)
	private int m_day;
	private int m_hours;
	private int m_minutes;
	private int m_seconds;
	
	public WSDate()
	{
	}
	
	public WSDate(final WSDate date)
	{
		// A null argument leaves every field at 0.
		if (date != null) {
			m_year = date.m_year;
			m_monthWithJanuaryAsOne = date.m_monthWithJanuaryAsOne;
			m_day = date.m_day;
			m_hours = date.m_hours;
			m_minutes = date.m_minutes;
			m_seconds = date.m_seconds;
		}
	}
	
	public int getDay()
	{
		return m_day;
	}
	public void setDay(int day)
	{
		m_day = day;
	}
	public int getHours()
	{
		return m_hours;
	}
	public void setHours(int hours)
	{
		m_hours = hours;
	}
	public int getMinutes()
	{
		return m_minutes;
	}
	public void setMinutes(int minutes)
	{
		m_minutes = minutes;
	}
	public int getMonthWithJanuaryAsOne()
	{
		return m_monthWithJanuaryAsOne;
	}
	public void setMonthWithJanuaryAsOne(int monthWithJanuaryAsOne)
	{
		m_monthWithJanuaryAsOne = monthWithJanuaryAsOne;
	}
	public int getSeconds()
	{
		return m_seconds;
	}
	public void setSeconds(int seconds)
	{
		m_seconds = seconds;
	}
	public int getYear()
	{
		return m_year;
	}
	public void setYear(int year)
	{
		m_year = year;
	}
	
	/**
	 * Fields are printed without zero padding, so month 3 and minute 7 appear as '3' and '7'
	 * inside '[y-m-d, h:m:s]'.
	 */
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(m_year);
		sb.append("-");
		sb.append(m_monthWithJanuaryAsOne);
		sb.append("-");
		sb.append(m_day);
		sb.append(", ");
		sb.append(m_hours);
		sb.append(":");
		sb.append(m_minutes);
		sb.append(":");
		sb.append(m_seconds);
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Equal when all six fields match; hashCode is built from the same six fields.
	 */
	public boolean equals(Object o)
	{
		boolean result = false;
		// Null and objects of other types fail this test and give false.
		if(o instanceof WSDate)
		{
			WSDate compareDate = (WSDate)o;
			if(m_day == compareDate.m_day && 
					m_hours == compareDate.m_hours &&
					m_minutes == compareDate.m_minutes &&
					m_monthWithJanuaryAsOne == compareDate.m_monthWithJanuaryAsOne &&
					m_seconds == compareDate.m_seconds &&
					m_year == compareDate.m_year)
				result = true;
		}
		else
			result = false;
		return result;
	}

	public int hashCode()
	{
		// Polynomial in base 37 over the fields in order; for example year 1 with all other fields
		// 0 gives 37^5 = 69343957. Int arithmetic wraps silently on overflow.
		return ((((m_year * 37 + m_monthWithJanuaryAsOne) * 37 + m_day) * 37 + m_hours) * 37 + m_minutes) * 37 + m_seconds;
	}
}
