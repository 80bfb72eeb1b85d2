/*
 * Stand-in for the YouMi offer-wall SDK's internal offer listener (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

public interface OfferListener {
}
