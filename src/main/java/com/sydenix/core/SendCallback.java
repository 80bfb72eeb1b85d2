package com.sydenix.core;
public interface SendCallback {
    void onResult(int status);
}
