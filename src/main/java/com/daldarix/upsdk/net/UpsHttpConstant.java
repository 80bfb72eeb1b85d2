/*
 * Empty class that declares no constants or members.
 */
package com.daldarix.upsdk.net;

public class UpsHttpConstant {
}
