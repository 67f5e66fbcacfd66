/*
 * Base for ad format adapters. Initialization and loading go to the AdapterLoader in field a,
 * loaded ads are kept per placement in map b, and d() shows the ad for a placement. A subclass
 * must assign field a before a() or b() is called, since nothing here sets it.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.AdType;
import ads.ScarAd;
import loader.AdapterLoader;
import loader.InitializationListener;

/**
 * Implementation of some common methods across ad formats
 */
public abstract class k_2 implements f_2 {
    /**
     * Keyed by placement name; d() reports an error through the handler when a placement has no
     * entry.
     */
    protected Map<String, ScarAd> b = new ConcurrentHashMap<>();
    protected ScarAd c;
    /**
     * Receives the error for a placement that has no ad.
     */
    protected d<m_2> d;
    protected AdapterLoader a;

    public k_2(d<m_2> errorHandler) {
            this.d = errorHandler;
        }

    /**
     * Delegates initialization to the loader, given a context and an initialization listener callback
     */
    @Override
    public void a(
            final Context context,
            final boolean shouldOmitUntargetedAds,
            final InitializationListener listener
    ) {
            a.initialize(context, shouldOmitUntargetedAds, listener);
        }

    @Override
    public void b(
            final Context context,
            final String placement,
            final AdType adType,
            final InitializationListener listener
    ) {
            a.loadAd(context, placement, adType, listener);
        }

    /**
     * Shows the ad, given an activity, a payload and a placement name.
     */
    @Override
    public void d(final Activity activity, String payload, final String placement) {
            ScarAd ad = b.get(placement);
            if (ad == null) {
                    d.handleError(b_2.f(
                        placement, payload, "Could not find ad for placement '" + placement + "'."
                    ));
                }
            else {
                    c = ad;
                    // Showing is wrapped in a Runnable handed to l_2.a; the Runnable reads field c
                    // when it runs, not the local ad.
                    l_2.a(
                        new Runnable() {
                            @Override
                            public void run() {
                                    c.show(activity);
                                }
                        }
                    );
                }
        }
}
