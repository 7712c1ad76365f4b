// Stand-in for the AdMob SDK (see AdView): a request for an ad.
package com.google.ads;

public final class AdRequest {
}
