/*
 * Hands out a new UmengAgent as the IAgentData implementation on every call.
 */
package com.callevex.agent;

public class AgentFactory {
	
	public static IAgentData getAgent(){
		return new UmengAgent();
	}

}
