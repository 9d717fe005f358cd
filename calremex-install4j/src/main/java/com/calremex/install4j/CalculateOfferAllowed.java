/*
 * Callback contract for deciding whether an offer for a named partner may be shown.
 */
package com.calremex.install4j;

import com.install4j.api.context.Context;

public interface CalculateOfferAllowed
{
	boolean calculateOfferAllowed(Context context, String partner, boolean isNeverOffer);
}
