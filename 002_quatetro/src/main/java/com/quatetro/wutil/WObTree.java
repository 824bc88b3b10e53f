package com.quatetro.wutil;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node holding one object and an ordered list of child nodes.
 */
public class WObTree {

	private Object data;

	/**
	 * Never null; children keep the order in which they were added, and the same node may be added
	 * more than once.
	 */
	private final List<WObTree> children = new ArrayList<WObTree>();

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Appends the node as the last child.
	 */
	public void addChild(WObTree child) {
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < getChildCount().
	 */
	public WObTree getChild(int index) {
		return children.get(index);
	}
}
