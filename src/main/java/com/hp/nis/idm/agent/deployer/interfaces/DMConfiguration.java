/*
 * Stages configuration edits in per-realm copies of DMCache objects and commits them to
 * AccessRequestRunner as one batch. Each editing method first calls startDMTransaction. On the
 * first request for a realm, it clones the live cache and stores the clone in the shared static
 * table m_realms2caches under the lowercased realm name. Later calls in the same batch get that
 * same clone back. ACL, access profile, time, location and dbid-delete edits go to every realm
 * AccessRequestRunner knows, while group, user and realm-rule edits target one realm.
 * stopDMTransaction passes each staged clone to AccessRequestRunner.newCacheReady and empties the
 * table, and rollback empties it without passing anything on.
 */
package com.hp.nis.idm.agent.deployer.interfaces;

import com.hp.nis.idm.agent.dcmgr.AccessRequestRunner;
import com.hp.nis.idm.agent.dcmgr.DMAPGroup;
import com.hp.nis.idm.agent.dcmgr.DMAccessProfile;
import com.hp.nis.idm.agent.dcmgr.DMCache;
import com.hp.nis.idm.agent.dcmgr.DMCacheCreator;
import com.hp.nis.idm.agent.dcmgr.DMDevicePorts;
import com.hp.nis.idm.agent.dcmgr.DMGlobalPolicyRule;
import com.hp.nis.idm.agent.dcmgr.DMHashtable;
import com.hp.nis.idm.agent.dcmgr.DMHi;
import com.hp.nis.idm.agent.dcmgr.DMLocation;
import com.hp.nis.idm.agent.dcmgr.DMPolicyRule;
import com.hp.nis.idm.agent.dcmgr.DMStarter;
import com.hp.nis.idm.agent.dcmgr.DMUser;
import com.hp.nis.idm.agent.dcmgr.DMace;
import com.hp.nis.idm.agent.dcmgr.DMacl;
import com.hp.nis.idm.agent.deployer.DeployerAgentClientComponent;
import com.hp.nis.idm.agent.deployer.handlers.ACLXMLHandler;
import com.hp.nis.idm.common.IDMEventManager;
import com.hp.nis.idm.common.deployer.idmConfigFile;
import com.hp.nis.util.TimeSpan;
import com.hp.nis.util.TimeSpanException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * All staging state is static, so every instance and every caller shares the same set of staged
 * clones.
 */
public class DMConfiguration implements PNACConfiguration, IDMEventable{
	/* Strings used in the Hashtables for access profile realms etc. */
	public static String USER = "user";
	public static String ACCESSPOLICYGROUP = "AccessPolicyGroup";

	/**
	 * DEVICENAME, ALLPORTS, PORTSFROM and PORTSTO are the keys addLocation reads from each
	 * device-location Hashtable.
	 */
	public static String IPADDRESS = "IPADDRESS"; 
	public static String DEVICENAME = "DEVICENAME"; 
	public static String PORTSLIST = "PORTSLIST"; 
	public static String PORTRANGE = "PORTRANGE"; 
	public static String ALLPORTS = "ALLPORTS"; 
	public static String PORTSFROM = "PORTSFROM"; 
	public static String PORTSTO = "PORTSTO";

	public static String BSSID = "bssid"; 

	private static DMCache m_currentcache = null;

	/**
	 * Staged clones keyed by lowercased realm name. startDMTransaction fills it, stopDMTransaction
	 * and rollback empty it, and removeRealm drops one entry; each of these locks on the table
	 * itself.
	 */
	public static Hashtable m_realms2caches = new Hashtable();

	/**
	 * Set by the most recent constructor call; stopDMTransaction commits nothing while it is still
	 * null.
	 */
	private static DMConfiguration instance = null;
	
	public DMConfiguration()
	{
		instance = this;

	}

	public void init(Object arg)
	{
		return;
	}

	public String getFriendlyName() {
		return "DMConfiguration";
	}

	/**
	 * Asks AccessRequestRunner for the cache of realm "test", discards it, and always reports
	 * success.
	 */
	public boolean performAction() {
		AccessRequestRunner.getCacheForRealm("test");
		return true;
	}

	/**
	 * classname is not consulted: the dbid is deleted from a staged clone of every realm that has
	 * a live cache. A failure in one realm is traced and the loop goes on, so the result is always
	 * true.
	 */
	public boolean delObject(String classname, String dbid)
	{
		// What we have to do here is to iterate through all the caches
		// and see if the object with the matching dbid exists
		// this could affect other objects with the same dbid
		Hashtable caches = AccessRequestRunner.getAllCaches();
		// get all mappings to caches
		Iterator it = caches.keySet().iterator();
		while(it.hasNext())
		{
			String realm = (String) it.next();
			DMCache cache = (DMCache) caches.get(realm);
			if(cache != null)
			{
				try
				{
					// If this realm was already staged in the current batch, the existing clone is
					// returned, so edits made earlier in the batch are kept.
					DMCache acache = startDMTransaction(realm);
					acache.deleteObject(dbid);
				
				}	
				catch(Exception e)
				{
					DeployerAgentClientComponent.getTracer().trace3("Exception processing delete for  realm: " +
							realm + " dbid of object:" + dbid);
					DeployerAgentClientComponent.getTracer().trace3(e.getMessage());
				}
			}
			else
			{
				DeployerAgentClientComponent.getTracer().trace3("Could not find cache ref for realm: " +
						realm + " dbid of object:" + dbid); 
			}
		}
		return true;
	}

	public Hashtable getCaches()
	{
		return m_realms2caches;
	}

	public static DMConfiguration getInstance()
	{
		return instance;
	}

	// throws a new instance of the given exception class, with the text as message if it has a String constructor
	public static void throwThis(Class c, String text) throws Exception {
	    try {
	        // Only NoSuchMethodException is caught by the outer handler; the exception thrown on
	        // the next line, and any other reflective failure, propagates to the caller.
	        Constructor constructor = c.getConstructor(new Class[] {String.class});
	        throw (Exception)constructor.newInstance(new Object[] {text});
	    } catch (NoSuchMethodException nsme) {
	        try {
	            Constructor constructor = c.getConstructor(new Class[] {});
	            throw (Exception)constructor.newInstance(new Object[] {});
	        } catch (Exception e) {
	            DeployerAgentClientComponent.getTracer().trace3("error throwing an exception");
	        }   

	    }   
	}

	/**
	 * 
	 * this function returns a DMCache clone for a realm
	 * it expects that a DMCache for the realm exists already so that it can
	 * call AccessRequestRunner.getCacheForRealm()
	 * The DM Transaction ends by invoking DMConfiguration.stopDMTransaction()
	 * 
	 * calling stopDMTransaction will hand the written cache clones to AccessRequestRunner.newCacheReady()
	 * @param realm
	 * @return
	 * @throws Exception
	 */
	synchronized public static DMCache startDMTransaction(String realm) throws Exception
	{
		// The table is locked as well as the class, because rollback and removeRealm lock only the
		// table; this keeps the check and the put below atomic against them.
		synchronized(m_realms2caches)
		{
			// Lowercasing on every lookup and insert makes "Corp" and "corp" share one clone.
			if(m_realms2caches.get(realm.toLowerCase()) == null)
			{
				//we need to start a new cache clone
				DMCache oldcache = AccessRequestRunner.getCacheForRealm(realm.toLowerCase());
				if(oldcache == null)
				{
					// no cache for the realm: ask the server for a full deploy and report the missing cache
					DeployerAgentClientComponent.requestFullDeployFromServer();
					// When this throws, control leaves before the put below, so nothing is staged
					// for the realm.
					throwThis(DMCacheNotFoundException.class, realm.toLowerCase());
				}
				// Edits in this batch go to the object returned by cloneDMCache, which
				// stopDMTransaction later passes to newCacheReady.
				m_realms2caches.put(realm.toLowerCase(), DMCache.cloneDMCache(oldcache));
				
			}
		}
		return (DMCache) m_realms2caches.get(realm.toLowerCase());
	}
	
	// this will throw out the changes for all caches
	public static void rollback()
	{
		synchronized(m_realms2caches)
		{
			m_realms2caches.clear();
		}
	}
	
	/**
	 * Discards only this realm's staged edits; a realm that is not staged is a no-op.
	 */
	public static void removeRealm(String realm)
	{
		synchronized(m_realms2caches)
		{
			// first make sure it exists
			if(m_realms2caches.get(realm.toLowerCase()) == null)
			{
				return;
			}
			m_realms2caches.remove(realm.toLowerCase());
		}
	}
	
	
	
	/**
	 * Commits the batch: each staged clone goes to newCacheReady, optionally followed by its
	 * print() output when DMStarter.getLogDMCache() is on, and then the table is cleared and
	 * summarized events are reported.
	 */
	synchronized public static void stopDMTransaction()
	{
		// With no instance ever constructed, the staged clones remain in the table and only the
		// events are reported.
		if(getInstance() == null)
		{
			System.out.println("instance is null");
			IDMEventManager.reportSummarizedEvents();
			return;
		}
		if(getInstance().getCaches() == null)
		{
			System.out.println("caches is null");
			return;
		}
		
		try
		{
			// Holding the table lock keeps startDMTransaction, rollback and removeRealm from
			// changing the map while its iterator is in use, which would otherwise end in
			// ConcurrentModificationException.
			synchronized(m_realms2caches)
			{
				Iterator it = m_realms2caches.values().iterator();
				if(DMStarter.getLogDMCache())
					DMStarter.log(1, "**DMCONF STart of all transscation logging***");
				while(it.hasNext())
				{
					DMCache acache = (DMCache) it.next();
					AccessRequestRunner.newCacheReady(acache);
					if(DMStarter.getLogDMCache())
						DMStarter.log(1, "**DMCONF things this cache looks like:***");

					if(DMStarter.getLogDMCache())
						DMStarter.log(1, acache.print());
					
					if(DMStarter.getLogDMCache())
						DMStarter.log(1, "**END OF DMCONF view***");
				}
				if(DMStarter.getLogDMCache())
					DMStarter.log(1, "**DMCONF End of all transscation logging***");
			}
		}
		catch(Exception e)
		{
			DMStarter.log(1, "error committing transaction");
			e.printStackTrace();
		}
		// Clearing ends the batch, so the next startDMTransaction for any realm clones from the
		// live cache again.
		m_realms2caches.clear();
		IDMEventManager.reportSummarizedEvents();
	}

	/**
	 * Clones the live cache for the realm string exactly as given, without lowercasing and without
	 * storing it in m_realms2caches.
	 */
	private DMCache getClonedCacheForRealm(String realm)
	{
		DMCache oldcache = AccessRequestRunner.getCacheForRealm(realm);
		return DMCache.cloneDMCache(oldcache);
	}
	
	/**
	 * For each live realm, this builds one DMacl per IDMACL from its entries (command and
	 * priority), sorts the entries, and stores it under the ACL's dbid, replacing any entry with
	 * that dbid. A realm whose transaction fails is skipped.
	 */
	public boolean addACLs(ArrayList<ACLXMLHandler.IDMACL> acls)
	{
		Hashtable caches = AccessRequestRunner.getAllCaches();
		// get all mappings to caches
		Iterator it = caches.values().iterator();
		while(it.hasNext())
		{
			DMCache cache2clone = (DMCache) it.next();
			DMCache dmcache = null;


			try 
			{
				dmcache = startDMTransaction(cache2clone.getRealm());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				dmcache = null;
			}
			if(dmcache != null)
			{
				DMHashtable acltable = dmcache.getaclTable();
				for(int i = 0; i < acls.size(); i++)
				{
					ACLXMLHandler.IDMACL acl = acls.get(i);
					DMacl dmacl = new DMacl(acl.getName());
					for(int j = 0; j < acl.getAces().size(); j++)
					{
						ACLXMLHandler.IDMACE ace = acl.getAces().get(j);
						DMace dmace = new DMace(ace.getCmd(), ace.getPri());
						dmacl.addAce(dmace);
					}
					dmacl.sortACEs();
					acltable.put(acl.getDbid(), dmacl);
				}
			}
		}
		return true;
	}

	/**
	 * Builds one DMPolicyRule per rule Hashtable, in list order and at the same index, resolving
	 * profile, location and time by name in the realm's staged clone.
	 */
	public boolean addAPG(String name, String realm, ArrayList rulesList, String isDefault, String dbid)
	{
		DMPolicyRule[] rules = new DMPolicyRule[rulesList.size()];

		DMCache cache = null;
		try 
		{
			cache = startDMTransaction(realm);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		if(cache == null)
			return false;

		Hashtable profiles = cache.getprofilesTable();

		Hashtable times = cache.getTimesTable();
		Hashtable locations = cache.getlocationsTable();


		for(int i=0;i<rulesList.size();i++)
		{
			Hashtable rule = (Hashtable)rulesList.get(i);
			boolean anyTime = false;
			boolean anyLocation = false;

			DMAccessProfile dmap;
			if(profiles.get(rule.get(idmConfigFile.RULE_PROFILE_NAME)) != null)
			{
				dmap = (DMAccessProfile)profiles.get(rule.get(idmConfigFile.RULE_PROFILE_NAME));
			}
			else
			{
				/* we need to support standard reject profiles, which may or may not exist yet in the profile
				 *  list for the realm that this APG belongs in */
				String profile = (String)rule.get(idmConfigFile.RULE_PROFILE_NAME);

				// A rule naming REJECT in any letter case gets a fresh REJECT profile stored under
				// the upper-case key, so the lookup below finds it. For example, "reject" is
				// stored and looked up as "REJECT". Any other unknown name leaves dmap null.
				if(profile.equalsIgnoreCase("REJECT"))
				{
					cache.getprofilesTable().put("REJECT", new DMAccessProfile("REJECT","",0,0,0,0,0,""));
					profile = "REJECT";
				}
				dmap = (DMAccessProfile)profiles.get(profile);
			}
			
			DMLocation location = null;
			// Presence of the ANY_LOCATION key with any value marks the rule as any-location, and
			// RULE_LOCATION is then not read; ANY_TIME works the same way below.
			if(rule.get(idmConfigFile.ANY_LOCATION) == null)
			{
				location = (DMLocation)locations.get(rule.get(idmConfigFile.RULE_LOCATION));
			}
			else
				anyLocation = true;
			
			TimeSpan timespan = null;
			if(rule.get(idmConfigFile.ANY_TIME) == null)
			{
				// An unknown time name leaves timespan null rather than failing.
				if(times.get(rule.get(idmConfigFile.RULE_TIME)) != null)
					timespan = (TimeSpan)times.get(rule.get(idmConfigFile.RULE_TIME));
			}
			else
				anyTime = true;
			// Read under a literal key and parsed as decimal; a missing or non-numeric value
			// throws NumberFormatException, which is not caught here.
			int seqno = Integer.parseInt((String)rule.get("sequenceNum"));
			String system = "ANY";
			if(rule.get(idmConfigFile.RULE_SYSTEM) != null)
				system = (String)rule.get(idmConfigFile.RULE_SYSTEM);
			DMHi dmhi = null;
			if(rule.get(idmConfigFile.RULE_HI) != null)
			{
				dmhi = new DMHi((String)rule.get(idmConfigFile.RULE_HI));
			}

			String essid = (String)rule.get(idmConfigFile.ESSID);
			// The two flags pick one of four constructors. For example, ANY_LOCATION set and
			// ANY_TIME absent gives the (seqno, timespan, ...) form with no location.
			if(anyLocation)
			{
				if(anyTime)
					rules[i] = new DMPolicyRule(seqno,dmap,system,dmhi, essid);
				else
					rules[i] = new DMPolicyRule(seqno,timespan,dmap,system,dmhi, essid);
			}
			else
			{
				if(anyTime)
					rules[i] = new DMPolicyRule(seqno,location,dmap,system,dmhi, essid);
				else
					rules[i] = new DMPolicyRule(seqno,location,timespan,dmap,system,dmhi, essid);
			}
		}
		// Boolean.parseBoolean yields true only for "true" in any case; null or any other text
		// gives false.
		DMAPGroup dmapg = new DMAPGroup(name,rules,Boolean.parseBoolean(isDefault));
		dmapg.setDbid(dbid);
		// see if we have to attach any existing object to this APG
		DMHashtable users = cache.getUsers();
		Iterator it = users.values().iterator();
		while(it.hasNext())
		{
			DMUser user = (DMUser) it.next();
			DMAPGroup userapg = user.getAPG();
			if(userapg != null )
			{
				if(userapg.getName().equalsIgnoreCase(name))
				{
					user.setAPG(dmapg);
				}
			}
		}
		// Stored under the name exactly as given, replacing any previous group with that key.
		cache.getgroupsTable().put(name, dmapg);
		return true;
	}

	/**
	 * An unknown group name returns false with nothing removed; otherwise the group and all its
	 * users leave the staged cache.
	 */
	public boolean deleteAPG(String name, String realm)
	{
		DMCache cache = null;
		try 
		{
			cache = startDMTransaction(realm);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		if(cache == null)
			return false;
		Hashtable users = cache.getUsers();
		DMAPGroup dmapg = (DMAPGroup)cache.getgroupsTable().get(name);
		if(dmapg == null)
			return false;
		
		// users of this APG are collected first and removed after the iteration
		Iterator it = users.keySet().iterator();
		ArrayList dellist = new ArrayList();
	
		while(it.hasNext())
		{
			String username = (String) it.next();
			DMUser user = (DMUser) users.get(username);
			// Compared by reference, so a user attached to a different group object with the same
			// name is kept.
			if(user.getAPG() == dmapg)
				dellist.add(user.getName());
		}
		for(int i = 0; i < dellist.size(); i++)
		{
			users.remove(dellist.get(i));
		}
		cache.getgroupsTable().remove(name);
		return true;
	}
	
	
	/* Adds AccessProfile */
	public boolean addAccessProfile(String name, String vlanID, int qos,
			int bwInMin, int bwInMax, int bwOutMin, int bwOutMax, String acl, String dbid){
		Hashtable caches = AccessRequestRunner.getAllCaches();
		Iterator it = caches.keySet().iterator();
		
		DMAccessProfile apr = new DMAccessProfile(name, vlanID, qos, bwInMin, bwInMax, bwOutMin, bwOutMax, acl);
		apr.setDbid(dbid);
		while(it.hasNext())
		{
			String realm = (String) it.next();
			DMCache cache = (DMCache) caches.get(realm); // get all mappings to caches
			DMCache newcache = null;
			try 
			{
				newcache = startDMTransaction(cache.getRealm());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if(newcache != null)
				newcache.getprofilesTable().put(name,apr);
		}
		return true;		
	}
	
	/* Delete AccessProfile */
	public boolean deleteAccessProfile(String name, String vlanID, int qos,
			int bwInMin, int bwInMax, int bwOutMin, int bwOutMax, String acl){
		Hashtable caches = AccessRequestRunner.getAllCaches();
		Iterator it = caches.values().iterator();
		
		while(it.hasNext())
		{
			DMCache cache = (DMCache) it.next(); // get all mappings to caches
			DMCache newcache = null;
			try 
			{
				newcache = startDMTransaction(cache.getRealm());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
			if(newcache != null)
				newcache.getprofilesTable().remove(name);
		}
		return true;		
	}
	
	
	/* Adds User */
	public boolean addUser(String realm, String username, String APG, String systems, String dbid){
		DMCache cache = null;
		try 
		{
			cache = startDMTransaction(realm);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		//checks if APG exists
		Hashtable apgs = cache.getgroupsTable();
		if(apgs == null)
			return false;
		DMAPGroup apg  = (DMAPGroup)apgs.get(APG); 
		if(apg != null)
		{
			Hashtable users = cache.getUsers();
			DMUser user = new DMUser(username, apg, systems);
			user.setDbid(dbid);
			user.setAPG(apg);
			users.put(username, user);
		}
		else // we cant add a user for an APG that does not exist
		{
			DeployerAgentClientComponent.getTracer().trace1("Failure adding user for nonexistent APG"+ APG);
			return false;
		}
		return true;
	}	
	
	
	/* Updates User */
	public boolean updateUser(String realm, String username, String APG, String systems, String dbid){
		DMCache cache = null;
		try 
		{
			cache = startDMTransaction(realm);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		Hashtable apgs = cache.getgroupsTable();
		DMAPGroup apg  = (DMAPGroup)apgs.get(APG); 
		Hashtable users = cache.getUsers();

		if(users != null)
		{
			DMUser user = new DMUser(username, apg, systems);
			user.setDbid(dbid);
			
			users.put(username, user);
		}
		return true;
	}	
	
	/* Deletes User */
	public boolean delUser(String realm, String username){
		DMCache cache = null;
		try 
		{
			cache = startDMTransaction(realm);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		if(cache != null)
		{
			Hashtable users = cache.getUsers();
			
			users.remove(username);
		}
		return true;
	}	
	

	/**
	 * For each live realm, this builds a TimeSpan from string parameters and stores it under dbid.
	 * Missing keys default to allday false, dates 0, noEndDate false, pattern "" and holidays
	 * false.
	 */
	public boolean addTime(String dbid, Hashtable parms)
	{
		Hashtable caches = AccessRequestRunner.getAllCaches();
		// get all mappings to caches
		Iterator it = caches.values().iterator();
		while(it.hasNext())
		{
			DMCache cache2clone = (DMCache) it.next();
			DMCache dmcache = null;
			try 
			{
				dmcache = startDMTransaction(cache2clone.getRealm());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				dmcache = null;
			}
			
			if(dmcache != null)
			{
				DMHashtable times = dmcache.getTimesTable(); 

				boolean allday = false;
				if(parms.get(idmConfigFile.ALL_DAY) != null)
					allday = Boolean.parseBoolean((String)parms.get(idmConfigFile.ALL_DAY));
				long startDate = 0;
				if(parms.get(idmConfigFile.START_DATE) != null)
					startDate = Long.parseLong((String)parms.get(idmConfigFile.START_DATE));
				long endDate = 0;
				if(parms.get(idmConfigFile.END_DATE) != null)
					endDate =  Long.parseLong((String)parms.get(idmConfigFile.END_DATE));
				boolean noEndDate = false;
				if(parms.get(idmConfigFile.NO_END_DATE) != null)
					noEndDate = Boolean.parseBoolean((String)parms.get(idmConfigFile.NO_END_DATE));
				String pattern = "";
				if(parms.get(idmConfigFile.WEEK_DAY_PATTERN) != null)
					pattern =  (String)parms.get(idmConfigFile.WEEK_DAY_PATTERN);
				boolean holidays = false;
				if(parms.get(idmConfigFile.HOLIDAYS) != null)
					holidays = Boolean.parseBoolean((String)parms.get(idmConfigFile.HOLIDAYS));
				TimeSpan time = null;
				// A TimeSpanException returns false at once, so realms earlier in iteration order
				// keep the staged entry while later ones get none.
				try {
					time = new TimeSpan(allday, startDate, endDate, noEndDate, pattern, holidays);
				} 
				catch (TimeSpanException tse)
				{
					tse.printStackTrace();
					return false;
				}
				times.put(dbid, time);
			}
		}
		return true;
	}
	/**
	 * A separate DMLocation is built for each live realm from the BSSIDs, AP MACs and device
	 * entries, then stored under name.
	 */
	public boolean addLocation(String name, String dbid, ArrayList deviceLocations, ArrayList bssids, ArrayList apmacs)
	{
		Hashtable caches = AccessRequestRunner.getAllCaches();
		// get all mappings to caches
		Iterator it = caches.values().iterator();
		while(it.hasNext())
		{
			DMCache cache2clone = (DMCache) it.next();
			DMCache dmcache = null;
			try 
			{
				dmcache = startDMTransaction(cache2clone.getRealm());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				dmcache = null;
			}
			if(dmcache != null)
			{
				DMLocation dmlocation = new DMLocation(name);
				
				dmlocation.setDbid(dbid);
				if(bssids != null && bssids.size() > 0)
				{
					for(int j = 0; j < bssids.size(); j++)
					{
						dmlocation.includeBssId((String)bssids.get(j));
					}
				}
				if(apmacs != null && apmacs.size() > 0)
				{
					for(int j = 0; j < apmacs.size(); j++)
					{
						dmlocation.includeApMac((String)apmacs.get(j));
					}
				}
				
				for(int i = 0; i < deviceLocations.size(); i++)
				{
					DMDevicePorts dmports;
					Hashtable props = (Hashtable) deviceLocations.get(i);
					// With ALLPORTS present, "TRUE" in any case means all ports and any other
					// value means none. Without it, PORTSFROM and PORTSTO are compared as strings:
					// "5","5" gives includePort(5), while "1","24" gives includeRange(1, 24), as
					// does "05","5".
					if(props.get(ALLPORTS) != null)
					{
						String allports = (String)props.get(ALLPORTS);
					
						if(allports.equalsIgnoreCase("TRUE"))
						{
							dmports = new DMDevicePorts(true);
						}
						else
						{
							dmports = new DMDevicePorts(false);
						}
					}
					else
					{
						dmports = new DMDevicePorts(false);
						String portsFrom = (String)props.get(PORTSFROM);
						String portsTo = (String)props.get(PORTSTO);
						if(portsFrom.equalsIgnoreCase(portsTo))
							dmports.includePort(Integer.parseInt(portsFrom));
						else
							dmports.includeRange(Integer.parseInt(portsFrom), Integer.parseInt(portsTo));
					}
					dmlocation.includeDevice((String)props.get(DEVICENAME), dmports);
				}
				if(dmlocation != null)
				{
					dmcache.getlocationsTable().put(name,dmlocation);
					// One event is queued per realm; stopDMTransaction reports the summary.
					IDMEventManager.addEventToSummarize(this, "adding location: " + name);
				}
			}
		}
		return true;
	}

	/**
	 * On a failed transaction this returns the realm name; otherwise it returns the fixed string
	 * at the end. The default flag is only ever set here, never cleared.
	 */
	public String addRealm(String name, String dbid, String isDefault, ArrayList rules)
	{
		DMCache dmcache = null;
		try 
		{
			dmcache = DMConfiguration.startDMTransaction(name);
		} 
		
		catch (Exception e) 
		{
			e.printStackTrace();
			return name;
		}


		if(Boolean.parseBoolean(isDefault))
			dmcache.setIsDefaultRealm(true);
		// Global rules are rebuilt from scratch on every call.
		dmcache.getGlobalRules().clear();
		for(int i = 0; i < rules.size(); i++)
		{
			Hashtable rule = (Hashtable)rules.get(i);
			boolean bAnyLocation = false;
			boolean bRuleAnytime = false;
			boolean bRuleAllUsers = false;

			DMHi dmhi = null;

			if(rule.get(idmConfigFile.G_RULE_HI) != null)
				dmhi =new DMHi((String)rule.get(idmConfigFile.G_RULE_HI));

			DMAccessProfile dmapr = (DMAccessProfile)dmcache.getprofilesTable().get(rule.get(idmConfigFile.G_RULE_PROFILE_NAME));
			// Unlike addAPG, these flags are parsed, so a key that is present but not "true"
			// counts as false.
			if(rule.get(idmConfigFile.G_RULE_ANY_LOCATION) != null)
				bAnyLocation = Boolean.parseBoolean((String)rule.get(idmConfigFile.G_RULE_ANY_LOCATION));
			if(rule.get(idmConfigFile.G_RULE_ANY_TIME) != null)
				bRuleAnytime = Boolean.parseBoolean((String)rule.get(idmConfigFile.G_RULE_ANY_TIME));
			if(rule.get(idmConfigFile.G_RULE_ALL_USERS) != null)
				bRuleAllUsers = Boolean.parseBoolean((String)rule.get(idmConfigFile.G_RULE_ALL_USERS));
			TimeSpan ts = null;
			
			String system = (String)rule.get(idmConfigFile.G_SYSTEM);
			String user = (String)rule.get(idmConfigFile.G_RULE_USER);
			String group = (String)rule.get(idmConfigFile.G_RULE_GROUP);
			if(!bRuleAnytime)
				ts =(TimeSpan)dmcache.getTimesTable().get(rule.get(idmConfigFile.G_RULE_TIME));

			String essid = (String)rule.get(idmConfigFile.G_RULE_ESSID);
			
			if(bAnyLocation)
			{
				if(bRuleAnytime)
					dmcache.getGlobalRules().add(new DMGlobalPolicyRule(Integer.decode((String)rule.get(idmConfigFile.G_RULE_SQNO)).intValue(), dmapr,system,dmhi,bRuleAllUsers,user,group, essid));
				else
					dmcache.getGlobalRules().add(new DMGlobalPolicyRule(Integer.decode((String)rule.get(idmConfigFile.G_RULE_SQNO)).intValue(),ts, dmapr,system,dmhi,bRuleAllUsers, user,group, essid));
			}
			else
			{
				DMLocation loc = (DMLocation)dmcache.getlocationsTable().get(rule.get(idmConfigFile.G_RULE_LOCATION));
				if(bRuleAnytime)
					dmcache.getGlobalRules().add(new DMGlobalPolicyRule(Integer.decode((String)rule.get(idmConfigFile.G_RULE_SQNO)).intValue(),loc, dmapr,system,dmhi,bRuleAllUsers, user,group, essid));
				else
					dmcache.getGlobalRules().add(new DMGlobalPolicyRule(Integer.decode((String)rule.get(idmConfigFile.G_RULE_SQNO)).intValue(),loc, ts, dmapr,system,dmhi,bRuleAllUsers, user,group, essid));
			}
		}
		//we need to reorder the global rules so that the order is maintained
		Collections.sort(dmcache.getGlobalRules());

		return "bliorg";
	}

	/**
	 * Returns the same fixed string as getErrorMessages.
	 */
	public String getStatusMessages()
	{
		return "bliorg";
	}
	public String getErrorMessages()
	{
		return "bliorg";
	}
	
	/**
	 * args[0] is queued as a configuration event; a missing argument or a failure in startup exits
	 * with -1 before any users are added. The three users are then staged in one batch and
	 * committed together.
	 */
	public static void main(String args[])
	{
		try
		{
			DMCacheCreator.startCacheCreator();

			DMCacheCreator.queueNewConfigEvent(args[0]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		DMConfiguration dmconf = new DMConfiguration();
		dmconf.addUser("testrealm.example", "user1", "Default Access Policy Group", null, "003");
		dmconf.addUser("testrealm.example", "user2", "Default Access Policy Group", null, "004");
		dmconf.addUser("testrealm.example", "user3", "Default Access Policy Group", null, "005");

		stopDMTransaction();
		
		System.exit(0);
	}	
}
