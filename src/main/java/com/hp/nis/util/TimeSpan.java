package com.hp.nis.util;

/**
 * A span of time in which an access rule applies: from a start date to an end date (or with no
 * end), on the days of a week-day pattern, all day or not, on holidays or not.
 */
public class TimeSpan
{
	private boolean m_allDay;
	private long m_startDate;
	private long m_endDate;
	private boolean m_noEndDate;
	private String m_weekDayPattern;
	private boolean m_holidays;

	public TimeSpan(boolean allDay, long startDate, long endDate, boolean noEndDate, String weekDayPattern,
			boolean holidays) throws TimeSpanException
	{
		if(!noEndDate && endDate < startDate)
			throw new TimeSpanException("end date " + endDate + " is before start date " + startDate);
		m_allDay = allDay;
		m_startDate = startDate;
		m_endDate = endDate;
		m_noEndDate = noEndDate;
		m_weekDayPattern = weekDayPattern;
		m_holidays = holidays;
	}

	public String toString()
	{
		return "from " + m_startDate + " to " + (m_noEndDate ? "no end" : String.valueOf(m_endDate)) + " days "
				+ m_weekDayPattern + (m_allDay ? " all day" : "") + (m_holidays ? " holidays" : "");
	}
}
