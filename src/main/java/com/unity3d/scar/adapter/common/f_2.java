/*
 * Methods an ad format adapter implements. a and b, as implemented in k_2, hand initialization and
 * ad loading to an AdapterLoader, and d shows the ad stored for a placement. e and f each take a
 * context, an AdSize and their own listener type; c also takes a layout, a position and an offset.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import ads.AdSize;
import ads.AdType;
import loader.InitializationListener;

/**
 * Methods every ad format adapter should implement
 */
public interface f_2 {
    void a(
            Context context,
            boolean shouldOmitUntargetedAds,
            InitializationListener listener
    );

    void b(
            Context context,
            String placement,
            AdType adType,
            InitializationListener listener
    );

    void e(
            Context context,
            AdSize size,
            h_2 listener
    );

    void f(
            Context context,
            AdSize size,
            i_2 listener
    );

    void c(
            Context context,
            RelativeLayout layout,
            AdSize size,
            int position,
            int offset,
            g_2 listener
    );

    void d(Activity activity, String payload, String placement);
}
