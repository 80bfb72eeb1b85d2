/* Stand-in for the Dianjoy offer-wall SDK's task kinds (an ad service). */
package com.jinglings;

public class AdType {
	public static final int ADLIST = 0;
	public static final int ADSIGNTASKLIST = 1;
	public static final int ADTIMETASKLIST = 2;
	public static final int ADINSTALLTASKLIST = 3;
}
