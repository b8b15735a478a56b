package com.hp.nis.idm.agent.deployer.interfaces;

/**
 * PNAC implementation interface 
 */

public interface PNACConfiguration {

	/**
	 * configuration init
	 * 
	 * @param Object arg: initialization paramater
	 */
	public void init(Object arg);
	
	/**
	 * perform a PNAC action
	 * 
	 * @return boolean: to indicate sucessful or failed
	 */
	public boolean performAction();
	
	/**
	 * get status messages
	 * 
	 * @return String: status messages
	 */
	public String getStatusMessages();
	
	/**
	 * get error messages
	 * 
	 * @return String: error messages
	 */
	public String getErrorMessages();
}
