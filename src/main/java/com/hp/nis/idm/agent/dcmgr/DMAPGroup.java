package com.hp.nis.idm.agent.dcmgr;

/**
 * An access policy group: the rules that give its users their profiles.
 */
public class DMAPGroup extends DMObject
{
	private DMPolicyRule[] m_rules;
	private boolean m_isDefault;

	public DMAPGroup(String name, DMPolicyRule[] rules, boolean isDefault)
	{
		super(name);
		m_rules = rules;
		m_isDefault = isDefault;
	}

	public String toString()
	{
		return java.util.Arrays.toString(m_rules) + (m_isDefault ? " default" : "");
	}
}
