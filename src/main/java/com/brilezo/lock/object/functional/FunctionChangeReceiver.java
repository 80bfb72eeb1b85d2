/*
 * Receives broadcasts for a LampFunctionView. The function-change action re-reads the switch into
 * owner.enabled, and the lamp-change action reloads the skin through refresh. Exceptions,
 * including one from a null action, are printed and dropped.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FunctionChangeReceiver extends BroadcastReceiver
{

    final LampFunctionView owner;

    FunctionChangeReceiver(LampFunctionView lampfunctionview)
    {
        super();
        owner = lampfunctionview;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        try
        {
            if (intent.getAction().equals("com.brilezo.lock.function.change"))
            {
                owner.enabled = LampFunctionView.isSwitchedOn();
            } else
            if ("com.brilezo.lock.lamp.change".equals(intent.getAction()))
            {
                owner.refresh();
                return;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }
}
