package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * An access control list: its entries, ordered by priority once sorted.
 */
public class DMacl
{
	private String m_name;
	private ArrayList<DMace> m_aces = new ArrayList<DMace>();

	public DMacl(String name)
	{
		m_name = name;
	}

	public void addAce(DMace ace)
	{
		m_aces.add(ace);
	}

	public void sortACEs()
	{
		m_aces.sort(Comparator.comparingInt(ace -> ace.m_pri));
	}

	public String toString()
	{
		return m_name + " " + m_aces;
	}
}
