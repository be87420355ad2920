// Stand-in for an ads mediation adapter's extras: it holds nothing, as no ad network is reached.
package com.google.ads.mediation.millennial;

public class MillennialAdapterExtras {
}
