package com.hp.nis.idm.agent.deployer.interfaces;

/**
 * Thrown when a realm has no live cache; the message is the realm.
 */
public class DMCacheNotFoundException extends Exception
{
	public DMCacheNotFoundException(String realm)
	{
		super(realm);
	}
}
