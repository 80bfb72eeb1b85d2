package com.brilezo.lock.sync;

/**
 * Holder kept by {@link MessageSync} for the system messages it syncs; nothing reads it yet.
 */
final class MessageCache {
}
