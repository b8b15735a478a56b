package com.hp.nis.idm.common;

import com.hp.nis.idm.agent.deployer.interfaces.IDMEventable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects events under the friendly name of their source and prints them together.
 */
public class IDMEventManager
{
	private static LinkedHashMap<String, ArrayList<String>> m_events = new LinkedHashMap<String, ArrayList<String>>();

	synchronized public static void addEventToSummarize(IDMEventable source, String event)
	{
		m_events.computeIfAbsent(source.getFriendlyName(), name -> new ArrayList<String>()).add(event);
	}

	/**
	 * Prints every collected event once, then forgets them.
	 */
	synchronized public static void reportSummarizedEvents()
	{
		for(Map.Entry<String, ArrayList<String>> entry : m_events.entrySet())
			System.out.println(entry.getKey() + ": " + String.join("; ", entry.getValue()));
		m_events.clear();
	}
}
