/* Stand-in for the outside upload SDK (com.b): the parameters of a resumable upload ("fileName" names the key). */
package com.b.d;

import java.util.Map;

public class a {
    public Map<String, String> a;
}
