/*
 * Plain record pairing a scene id with its status, last update time and callback.
 */
package com.brilezo.lock.resource;

public final class SceneInfo {

    Callback task;
    int id;
    int status;
    long lastUpdate;
}
