package com.hp.nis.idm.agent.deployer;

/**
 * The agent's side of the connection to the deploying server, with its tracer. The deploying
 * server is not rebuilt here: a full-deploy request is only traced.
 */
public class DeployerAgentClientComponent
{
	private static Tracer m_tracer = new Tracer();

	public static Tracer getTracer()
	{
		return m_tracer;
	}

	public static void requestFullDeployFromServer()
	{
		m_tracer.trace1("requesting a full deploy from the server");
	}

	/**
	 * Prints trace messages with their level.
	 */
	public static class Tracer
	{
		public void trace1(String message)
		{
			System.out.println("TRACE1 " + message);
		}

		public void trace3(String message)
		{
			System.out.println("TRACE3 " + message);
		}
	}
}
