package com.callevex.list;

/** A feature paid with points: its code, the prompt shown when short, the points it needs. */
public class Action {
	public String actionCode;
	public String msg;
	/**
	 * Whole points; nothing here checks the range, so zero or negatives pass.
	 */
	public int point;

	public Action(String actionCode, String msg, int point) {
		this.actionCode = actionCode;
		this.msg = msg;
		this.point = point;
	}
}
