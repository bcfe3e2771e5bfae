package com.callevex.agent;

public class AgentFactory {
	
	/**
	 * Returns a new UmengAgent on every call; callers never share one instance.
	 */
	public static IAgentData getAgent(){
		IAgentData agent = new UmengAgent();
		return agent;
	}

}
