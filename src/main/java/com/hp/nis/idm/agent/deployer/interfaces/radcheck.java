/*
 * Bean for one row of the radcheck table, holding a user name, an attribute, an operator and a
 * value, as RADIUSConfiguration stores it for user passwords. The constructor registers the table
 * name and "username" as the uid column with HibernateBase before any field is set.
 */
package com.hp.nis.idm.agent.deployer.interfaces;

import com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate.HibernateBase;

import java.io.Serializable;

/**
 * Postgresql Table radcheck bean class
 */

public class radcheck extends HibernateBase implements Serializable{

	/**Operations*/
    public final static String OP_EQ = ":=";

	private long m_id;
    private String m_userName;
    private String m_attribute;
    private String m_op;
    private String m_value;
    

    public radcheck(){
	super();
	setTableName("radcheck");
	setUidCol("username");
    }

    public void setid(long id){
	m_id = id;
    }
    public long getid(){
	return m_id;
    }
    
    public void setUserName(String username){
	m_userName = username;
	// The user name is also passed to setUID, so it serves as this row's identifier.
	setUID( username );
    }

    public String getUserName(){
	return m_userName;
    }


    public void setAttribute(String attribute){
	m_attribute = attribute;
    }

    public String getAttribute(){
	return m_attribute;
    }

    public void setOp( String op){
	m_op = op;
    }
    
    public String  getOp(){
	return m_op;
    }

    public void setValue( String value){
	m_value = value;
    }

    public String getValue(){
	return m_value;
    }

}
