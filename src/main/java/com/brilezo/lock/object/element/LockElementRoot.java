package com.brilezo.lock.object.element;

/**
 * Root of the lock screen element types. LockElement extends it; it carries no state of its own,
 * since LockElement declares every field and hook its subclasses use.
 */
public abstract class LockElementRoot {
}
