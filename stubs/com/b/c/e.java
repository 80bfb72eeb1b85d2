/* Stand-in for the outside upload SDK (com.b): the parameters of a direct upload ("fileName" names the key). */
package com.b.c;

import java.util.Map;

public class e {
    public Map<String, String> a;
}
