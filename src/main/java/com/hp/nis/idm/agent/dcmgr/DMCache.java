package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.Map;

/**
 * The access cache of one realm: its profiles, policy groups, users, times, locations, ACLs and
 * realm rules. Profiles and groups are kept by name, users by user name, locations by name, times
 * and ACLs by dbid.
 */
public class DMCache
{
	private String m_realm;
	private boolean m_isDefaultRealm = false;
	private DMHashtable m_profiles = new DMHashtable();
	private DMHashtable m_groups = new DMHashtable();
	private DMHashtable m_users = new DMHashtable();
	private DMHashtable m_times = new DMHashtable();
	private DMHashtable m_locations = new DMHashtable();
	private DMHashtable m_acls = new DMHashtable();
	private ArrayList<DMGlobalPolicyRule> m_globalRules = new ArrayList<DMGlobalPolicyRule>();

	public DMCache(String realm)
	{
		m_realm = realm;
	}

	/**
	 * Copies every table, so that edits to the clone leave the original as it is. Users are
	 * copied too, as a new policy group rebinds them; they stay bound to the same group objects.
	 */
	public static DMCache cloneDMCache(DMCache cache)
	{
		DMCache clone = new DMCache(cache.m_realm);
		clone.m_isDefaultRealm = cache.m_isDefaultRealm;
		clone.m_profiles.putAll(cache.m_profiles);
		clone.m_groups.putAll(cache.m_groups);
		for(Map.Entry<Object, Object> user : cache.m_users.entrySet())
			clone.m_users.put(user.getKey(), new DMUser((DMUser) user.getValue()));
		clone.m_times.putAll(cache.m_times);
		clone.m_locations.putAll(cache.m_locations);
		clone.m_acls.putAll(cache.m_acls);
		clone.m_globalRules.addAll(cache.m_globalRules);
		return clone;
	}

	public String getRealm()
	{
		return m_realm;
	}

	public void setIsDefaultRealm(boolean isDefault)
	{
		m_isDefaultRealm = isDefault;
	}

	public DMHashtable getprofilesTable()
	{
		return m_profiles;
	}

	public DMHashtable getgroupsTable()
	{
		return m_groups;
	}

	public DMHashtable getUsers()
	{
		return m_users;
	}

	public DMHashtable getTimesTable()
	{
		return m_times;
	}

	public DMHashtable getlocationsTable()
	{
		return m_locations;
	}

	public DMHashtable getaclTable()
	{
		return m_acls;
	}

	public ArrayList<DMGlobalPolicyRule> getGlobalRules()
	{
		return m_globalRules;
	}

	/**
	 * Removes the object with this dbid from every table: times and ACLs by their key, the
	 * others by the dbid they hold.
	 */
	public void deleteObject(String dbid)
	{
		m_times.remove(dbid);
		m_acls.remove(dbid);
		for(DMHashtable table : new DMHashtable[] {m_profiles, m_groups, m_users, m_locations})
			table.values().removeIf(object -> dbid.equals(((DMObject) object).getDbid()));
	}

	public String print()
	{
		return "realm: " + m_realm + " default: " + m_isDefaultRealm
				+ "\nprofiles: " + m_profiles
				+ "\ngroups: " + m_groups
				+ "\nusers: " + m_users
				+ "\nlocations: " + m_locations
				+ "\ntimes: " + m_times
				+ "\nacls: " + m_acls
				+ "\nglobal rules: " + m_globalRules;
	}
}
