/* Stand-in for the Dianjoy offer-wall SDK's points callback (an ad service). */
package com.jinglings;

public interface OnAddPointsListener {
	void addPointsSucceeded(String name, String unit, int points);

	void addPointsFailed(String message);
}
