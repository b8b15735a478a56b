package com.hp.nis.idm.agent.deployer.interfaces;

import com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate.HibernateWrapperComponent;

import java.util.ArrayList;

/**
 * Stores RADIUS users as radcheck rows through HibernateWrapperComponent; the PNACConfiguration
 * methods do no work here.
 */
public class RADIUSConfiguration implements PNACConfiguration{
   
    public void init(Object arg){
    }
    
  /**
     * add a user into database
     *
     * @param username username
     * @param password user password
     *
     */
    public void addUser( String username, String password ){
	// A null or empty name or password leaves the database unchanged.
	if ( username == null || password == null)
	    return;
	if ( username.length() < 1 || password.length() < 1)
	    return;
	// Existing rows for this name are removed first, matched without regard to case, so the user
	// ends up with a single password row.
	delUser( username );
    
	radcheck radchk = new radcheck();

	radchk.setUserName( username );
	radchk.setOp( radcheck.OP_EQ );
	if (password != null )  
	    radchk.setValue( password);
	radchk.setAttribute("User-Password");


	HibernateWrapperComponent.storeObject( radchk );	
    }


   /**
     * delete all database users that are not in the given list;
     * an empty list deletes every user
     *
     * @param users usernames to keep
     */
    public void reconcileUsers(ArrayList users){
	ArrayList ulist = HibernateWrapperComponent.getQueryList( null, "radcheck");
	if ( users.size() == 0){
	    for (int i= 0; i<ulist.size();i ++){
		radcheck rchk = (radcheck)ulist.get(i);
		HibernateWrapperComponent.delObject( rchk);
	    }
	    return;
	}
	for (int i= 0; i<ulist.size();i ++){
	    radcheck rchk = (radcheck)ulist.get(i);
	    // indexOf uses equals, so this keep-check is case-sensitive, unlike delUser: "Bob" in the
	    // list does not keep a row for "bob".
	    if ( users.indexOf(rchk.getUserName()) < 0)
		HibernateWrapperComponent.delObject( rchk);
	}
    }
    /**
     * delete a user from database
     *
     * @param username username
     */
    public void delUser( String username ){
	// user names are compared case-insensitively
	String name = String.valueOf( username );
	ArrayList ulist = HibernateWrapperComponent.getQueryList( null, "radcheck");

	for (int i= 0; i<ulist.size();i ++){
	    radcheck radchk = (radcheck)ulist.get(i);
	    if ( name.equalsIgnoreCase( radchk.getUserName() ) )
		HibernateWrapperComponent.delObject( radchk);
	}
	
    }
  
    /**
     * perform a PNAC action
     * 
     * @return boolean: to indicate sucessful or failed
     */
    public boolean performAction(){
	return true;
    }
    /**
     * get status messages
     * 
     * @return String: status messages
     */
    public String getStatusMessages(){
	return "exampleorg";
    }
    /**
     * get error messages
     * 
     * @return String: error messages
     */
    public String getErrorMessages(){
	return "exampleorg";
    }

}
