package com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Stores, lists and deletes mapped objects through Hibernate, with the settings and mappings of
 * hibernate.cfg.xml.
 */
public class HibernateWrapperComponent
{
	private static Configuration m_configuration = null;
	private static SessionFactory m_sessionFactory = null;

	/**
	 * Reading the settings opens no connection.
	 */
	private synchronized static Configuration getConfiguration()
	{
		if(m_configuration == null)
			m_configuration = new Configuration().configure();
		return m_configuration;
	}

	private synchronized static SessionFactory getSessionFactory()
	{
		if(m_sessionFactory == null)
			m_sessionFactory = getConfiguration().buildSessionFactory();
		return m_sessionFactory;
	}

	private static void inTransaction(Consumer<Session> work)
	{
		try(Session session = getSessionFactory().openSession())
		{
			session.beginTransaction();
			work.accept(session);
			session.getTransaction().commit();
		}
	}

	public static void storeObject(Object object)
	{
		inTransaction(session -> session.save(object));
	}

	public static void delObject(Object object)
	{
		inTransaction(session -> session.delete(object));
	}

	/**
	 * @param condition the query's condition, or null for every row
	 * @param entity the name of the mapped entity
	 * @return the entity's rows
	 */
	public static ArrayList getQueryList(String condition, String entity)
	{
		String query = "from " + entity;
		if(condition != null)
			query = query + " where " + condition;
		try(Session session = getSessionFactory().openSession())
		{
			return new ArrayList(session.createQuery(query).list());
		}
	}

	public static String getDBUserName()
	{
		return getConfiguration().getProperty("hibernate.connection.username");
	}

	public static String getDBPassword()
	{
		return getConfiguration().getProperty("hibernate.connection.password");
	}
}
