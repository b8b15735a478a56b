package com.hp.nis.idm.agent.dcmgr;

import java.util.Hashtable;

/**
 * Holds the live cache of each realm, by lower-cased realm name, for the access requests.
 */
public class AccessRequestRunner
{
	private static Hashtable<String, DMCache> m_caches = new Hashtable<String, DMCache>();

	public static DMCache getCacheForRealm(String realm)
	{
		return m_caches.get(realm.toLowerCase());
	}

	/**
	 * @return a copy of the map from realm to live cache, safe to iterate while caches change
	 */
	public static Hashtable getAllCaches()
	{
		return new Hashtable<String, DMCache>(m_caches);
	}

	/**
	 * Makes the cache the live cache of its realm, in place of the earlier one.
	 */
	public static void newCacheReady(DMCache cache)
	{
		m_caches.put(cache.getRealm().toLowerCase(), cache);
	}
}
