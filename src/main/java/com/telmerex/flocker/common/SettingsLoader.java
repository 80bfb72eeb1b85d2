/*
 * Background thread that reloads a SettingsDatabase while holding its monitor, so the load cannot
 * interleave with the owner's locked sections.
 */
package com.telmerex.flocker.common;

final class SettingsLoader extends Thread {
    final SettingsDatabase owner;

    SettingsLoader(SettingsDatabase owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (owner) {
            owner.loadSettings();
        }
    }
}
