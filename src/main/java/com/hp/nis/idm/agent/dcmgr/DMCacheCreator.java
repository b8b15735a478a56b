/*
 * Builds the access caches from an XML configuration file on one background thread.
 * queueNewConfigEvent hands the file to that thread and blocks until buildCaches is done.
 * buildCaches reads the ACLs first, gives each realm that has no live cache an empty one, and then
 * feeds profiles, times, locations, ACLs, realms, groups and users into one DMConfiguration
 * transaction. The transaction is committed with stopDMTransaction, or rolled back if any step
 * throws. startCacheCreator must run before queueNewConfigEvent, which uses m_creator as it finds
 * it.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.idm.agent.deployer.handlers.ACLXMLHandler;
import com.hp.nis.idm.agent.deployer.interfaces.DMConfiguration;
import com.hp.nis.idm.common.deployer.idmConfigFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Builds the caches from configuration files, one at a time, on the cache-creator thread.
 */
public class DMCacheCreator
{
	/**
	 * A single-thread executor, so two configuration files are never applied at the same time.
	 */
	private static ExecutorService m_creator = null;

	synchronized public static void startCacheCreator()
	{
		// Later calls keep the first executor, so there is only ever one cache-creator thread.
		if(m_creator != null)
			return;
		// A daemon thread, so a waiting cache creator does not keep the JVM running.
		m_creator = Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, "DMCacheCreator");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Hands the file to the cache-creator thread and returns once the caches are built from it.
	 * @throws Exception when the file can't be read or parsed
	 */
	public static void queueNewConfigEvent(String file) throws Exception
	{
		try
		{
			// get() blocks the caller until buildCaches returns, so the call finishes only after
			// the caches are built from the file.
			m_creator.submit(() -> {
				buildCaches(file);
				return null;
			}).get();
		}
		catch(ExecutionException e)
		{
			// The cause is unwrapped so callers see the parse or configuration exception itself; a
			// cause that is not an Exception leaves the ExecutionException as it is.
			if(e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	/**
	 * Registers an empty live cache for each new realm of the file, then applies the file in one
	 * transaction: profiles, times, locations and ACLs first, as realms and groups refer to them.
	 */
	private static void buildCaches(String file) throws Exception
	{
		// A file that can't be read or parsed throws here, before any cache or transaction is
		// touched.
		Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
				.getDocumentElement();
		ArrayList<ACLXMLHandler.IDMACL> acls = new ArrayList<ACLXMLHandler.IDMACL>();
		for(Element element : elements(config, idmConfigFile.ACL))
		{
			ACLXMLHandler.IDMACL acl = new ACLXMLHandler.IDMACL(element.getAttribute(idmConfigFile.NAME),
					element.getAttribute(idmConfigFile.DBID));
			for(Element ace : elements(element, idmConfigFile.ACE))
				acl.getAces().add(new ACLXMLHandler.IDMACE(ace.getAttribute(idmConfigFile.CMD), number(ace, idmConfigFile.PRI)));
			acls.add(acl);
		}

		for(Element realm : elements(config, idmConfigFile.REALM))
		{
			// A realm with no live cache makes its edits fail, so each new realm gets an empty
			// cache first; an existing cache is kept. These caches stay registered even if the
			// transaction is rolled back.
			if(AccessRequestRunner.getCacheForRealm(realm.getAttribute(idmConfigFile.NAME)) == null)
				AccessRequestRunner.newCacheReady(new DMCache(realm.getAttribute(idmConfigFile.NAME)));
		}
		DMConfiguration dmconf = new DMConfiguration();
		try
		{
			for(Element profile : elements(config, idmConfigFile.ACCESS_PROFILE))
				dmconf.addAccessProfile(profile.getAttribute(idmConfigFile.NAME), profile.getAttribute(idmConfigFile.VLAN_ID),
						number(profile, idmConfigFile.QOS), number(profile, idmConfigFile.BW_IN_MIN),
						number(profile, idmConfigFile.BW_IN_MAX), number(profile, idmConfigFile.BW_OUT_MIN),
						number(profile, idmConfigFile.BW_OUT_MAX), profile.getAttribute(idmConfigFile.ACL),
						profile.getAttribute(idmConfigFile.DBID));
			for(Element time : elements(config, idmConfigFile.TIME))
				dmconf.addTime(time.getAttribute(idmConfigFile.DBID), attributes(time));
			for(Element location : elements(config, idmConfigFile.LOCATION))
				dmconf.addLocation(location.getAttribute(idmConfigFile.NAME), location.getAttribute(idmConfigFile.DBID),
						attributeTables(location, idmConfigFile.DEVICE), texts(location, DMConfiguration.BSSID),
						texts(location, idmConfigFile.AP_MAC));
			dmconf.addACLs(acls);
			for(Element realm : elements(config, idmConfigFile.REALM))
			{
				String name = realm.getAttribute(idmConfigFile.NAME);
				dmconf.addRealm(name, realm.getAttribute(idmConfigFile.DBID), realm.getAttribute(idmConfigFile.IS_DEFAULT),
						attributeTables(realm, idmConfigFile.GLOBAL_RULE));
				// Groups are added before users, because addUser refuses a user whose group is
				// missing.
				for(Element apg : elements(realm, DMConfiguration.ACCESSPOLICYGROUP))
					dmconf.addAPG(apg.getAttribute(idmConfigFile.NAME), name, attributeTables(apg, idmConfigFile.RULE),
							apg.getAttribute(idmConfigFile.IS_DEFAULT), apg.getAttribute(idmConfigFile.DBID));
				for(Element user : elements(realm, DMConfiguration.USER))
					dmconf.addUser(name, user.getAttribute(idmConfigFile.NAME), user.getAttribute(idmConfigFile.USER_GROUP),
							user.getAttribute(idmConfigFile.SYSTEMS), user.getAttribute(idmConfigFile.DBID));
			}
		}
		catch(Exception e)
		{
			// Drops every pending edit of this file before the exception goes on to the caller.
			DMConfiguration.rollback();
			throw e;
		}
		// Reached only when every add returned without throwing; it commits all pending edits at
		// once.
		DMConfiguration.stopDMTransaction();
	}

	/**
	 * getElementsByTagName matches at any depth, in document order. Its list is live, so it is
	 * copied into an ArrayList.
	 */
	private static ArrayList<Element> elements(Element parent, String tag)
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for(int i = 0; i < nodes.getLength(); i++)
			elements.add((Element) nodes.item(i));
		return elements;
	}

	/**
	 * @return the element's attributes as they stand
	 */
	private static Hashtable<String, String> attributes(Element element)
	{
		Hashtable<String, String> attributes = new Hashtable<String, String>();
		// An attribute left out of the file is not in the table, so rule code sees it as absent
		// rather than as "".
		NamedNodeMap nodes = element.getAttributes();
		for(int i = 0; i < nodes.getLength(); i++)
			attributes.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
		return attributes;
	}

	private static ArrayList<Hashtable<String, String>> attributeTables(Element parent, String tag)
	{
		ArrayList<Hashtable<String, String>> tables = new ArrayList<Hashtable<String, String>>();
		for(Element element : elements(parent, tag))
			tables.add(attributes(element));
		return tables;
	}

	private static ArrayList<String> texts(Element parent, String tag)
	{
		ArrayList<String> texts = new ArrayList<String>();
		for(Element element : elements(parent, tag))
			texts.add(element.getTextContent().trim());
		return texts;
	}

	private static int number(Element element, String attribute)
	{
		// A missing attribute reads as "" and throws NumberFormatException; for example, pri="20"
		// gives 20.
		return Integer.parseInt(element.getAttribute(attribute));
	}
}
