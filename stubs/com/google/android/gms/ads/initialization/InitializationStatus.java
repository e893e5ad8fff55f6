// Stand-in for Google Mobile Ads (not served by any registry): the outcome of initialisation.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
