package com.hp.nis.util;

/**
 * Thrown when the values given to a TimeSpan do not describe a span of time.
 */
public class TimeSpanException extends Exception
{
	public TimeSpanException(String message)
	{
		super(message);
	}
}
