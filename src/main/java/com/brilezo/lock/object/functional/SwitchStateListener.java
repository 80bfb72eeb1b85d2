/*
 * Value listener that writes a toggle's on/off state into slot 5 of the panel's toggleStates as 1
 * or 0. Level updates are ignored.
 */
package com.brilezo.lock.object.functional;

import com.brilezo.lock.device.ValueListener;

final class SwitchStateListener
    implements ValueListener
{

    final FastAppPanel owner;
    final int index = 5;

    SwitchStateListener(FastAppPanel fastapppanel)
    {
        super();
        owner = fastapppanel;
    }

    @Override
    public final void onLevel(int i)
    {
    }

    @Override
    public final void onToggle(boolean flag)
    {
        if (flag)
        {
            owner.toggleStates[index] = 1;
            return;
        } else
        {
            owner.toggleStates[index] = 0;
            return;
        }
    }
}
