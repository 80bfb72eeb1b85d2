package com.brilezo.lock.object.element;

import java.util.Iterator;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class LayoutRunner
        implements TaskHandler {
    final TimeDateWeekGroup owner;

    LayoutRunner(TimeDateWeekGroup dateGroup) {
        owner = dateGroup;
    }

    @Override
    public final void handle(TaskArgs args) {
        // refreshing is set under owner.lock but cleared without it.
        synchronized (owner.lock) {
            owner.refreshing = true;
            TimeDateWeekGroup.onLayoutStart(owner);
        }
        // Every element is prepared before any is measured. Errors are swallowed, so refreshing is
        // reset and onLayoutEnd runs in every case.
        try {
            owner.loadSettings();
            for (Iterator iterator = owner.elements.iterator(); iterator.hasNext(); ) {
                WidgetElement element = (WidgetElement) iterator.next();
                element.prepare();
            }
            for (Iterator iterator = owner.elements.iterator(); iterator.hasNext(); ) {
                WidgetElement element = (WidgetElement) iterator.next();
                element.measure();
                element.measured = true;
            }
            owner.layoutElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.refreshing = false;
        TimeDateWeekGroup.onLayoutEnd(owner);
    }
}
