/*
 * Holds a realm rule: a policy rule that also says whether it applies to all users, or else to a
 * user and group. Its natural order is by sequence number, and the four constructors differ only
 * in which of location and time are given.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.util.TimeSpan;

/**
 * A realm's rule, for all users or for one user or group; realm rules are ordered by their
 * sequence number.
 */
public class DMGlobalPolicyRule extends DMPolicyRule implements Comparable<DMGlobalPolicyRule>
{
	private boolean m_allUsers;
	private String m_user;
	private String m_group;

	public DMGlobalPolicyRule(int seqno, DMLocation location, TimeSpan time, DMAccessProfile profile,
			String system, DMHi hi, boolean allUsers, String user, String group, String essid)
	{
		super(seqno, location, time, profile, system, hi, essid);
		m_allUsers = allUsers;
		m_user = user;
		m_group = group;
	}

	/**
	 * Location and time are null here, which means any location and any time.
	 */
	public DMGlobalPolicyRule(int seqno, DMAccessProfile profile, String system, DMHi hi, boolean allUsers,
			String user, String group, String essid)
	{
		this(seqno, null, null, profile, system, hi, allUsers, user, group, essid);
	}

	public DMGlobalPolicyRule(int seqno, TimeSpan time, DMAccessProfile profile, String system, DMHi hi,
			boolean allUsers, String user, String group, String essid)
	{
		this(seqno, null, time, profile, system, hi, allUsers, user, group, essid);
	}

	public DMGlobalPolicyRule(int seqno, DMLocation location, DMAccessProfile profile, String system, DMHi hi,
			boolean allUsers, String user, String group, String essid)
	{
		this(seqno, location, null, profile, system, hi, allUsers, user, group, essid);
	}

	/**
	 * Integer.compare rather than subtraction, so very large or negative sequence numbers can't
	 * overflow the result.
	 */
	public int compareTo(DMGlobalPolicyRule other)
	{
		return Integer.compare(m_seqno, other.m_seqno);
	}

	public String toString()
	{
		// When the rule is not for all users, both user and group are printed, even if one of them
		// is null.
		return super.toString() + (m_allUsers ? " all users" : " user " + m_user + " group " + m_group);
	}
}
