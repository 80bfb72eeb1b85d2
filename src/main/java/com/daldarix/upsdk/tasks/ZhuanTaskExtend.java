package com.daldarix.upsdk.tasks;

import java.io.Serializable;

/**
 * One step of a task: what to do and what it pays (yuan).
 */
public class ZhuanTaskExtend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private double amount;

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setAmount(double amount) {
		this.amount = amount;
	}

	public final double getAmount() {
		return amount;
	}
}
