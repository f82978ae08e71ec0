/*
 * Supplies the fixed separator string "##" to callers.
 */
package com.zaltatro.common.datacollect.senter;

public class PacketSeparator {
	
	public String getSeparator(){
		return "##";
	}

}
