/*
 * Empty public class with no fields or methods, so it holds no state.
 */
package com.daldarix.upsdk.rice.os.df;

public class AdTypes {
}
