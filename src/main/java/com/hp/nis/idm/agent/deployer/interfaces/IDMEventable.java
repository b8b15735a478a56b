package com.hp.nis.idm.agent.deployer.interfaces;

/**
 * Declares only a display name; it has no event methods itself.
 */
public interface IDMEventable
{
	/**
	 * @return a user friendly os agent name
	 */
	public String getFriendlyName();
}
