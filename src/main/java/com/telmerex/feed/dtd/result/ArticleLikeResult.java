/*
 * Adds no fields to BaseResult, so a like response carries only the common result data.
 */
package com.telmerex.feed.dtd.result;

public class ArticleLikeResult extends BaseResult {

    private static final long serialVersionUID = 8432348735834623487L;

}
