package com.hp.nis.idm.agent.dcmgr;

/**
 * Settings and log of the cache manager. Committed caches are logged when the system property
 * dmcache.log is true.
 */
public class DMStarter
{
	public static boolean getLogDMCache()
	{
		return Boolean.getBoolean("dmcache.log");
	}

	public static void log(int level, String message)
	{
		System.out.println("DM" + level + " " + message);
	}
}
