/*
 * Plain holder for an item's kind, label, count and status. Kind and label can be read back, while
 * count and status have setters only.
 */
package com.telmerex.flocker.common.data;

public final class ItemState {

	private int kind;
	private String label;
	private int count;
	private int status;

	public final int getKind() {
		return kind;
	}

	public final void setKind(int kind) {
		this.kind = kind;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

}
