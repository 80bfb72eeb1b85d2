/*
 * Empty interface; implementing it adds no methods, only a type tag.
 */
package com.brilezo.lock.object.callback;

public interface Tag {

}
