package com.brilezo.lock.device;

public abstract interface ValueListener {
	public abstract void onToggle(boolean paramBoolean);

	public abstract void onLevel(int paramInt);
}
