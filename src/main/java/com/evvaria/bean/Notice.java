/*
 * Plain holder of a notice: an operation type with two integer parameters and one text parameter,
 * exposed read-only through getters.
 */
package com.evvaria.bean;

public class Notice {
	public int opType;
	public int param1;
	public int param2;
	public String param4;

	public int getOpType() {
		return opType;
	}

	public int getParam1() {
		return param1;
	}

	public int getParam2() {
		return param2;
	}

	public String getParam4() {
		return param4;
	}
}
