/*
 * Tests a name together with a suffix and returns whether the pair matches.
 */
package com.brilezo.lock.diyscence1;

public interface NamePairPredicate {
		
	public boolean matches(String name, String suffix);
}
