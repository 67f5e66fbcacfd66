package app.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import adrequests.AdRequestFactory;

import scarmodels.AdType;

import signals.BaseSignalAdapter;
import signals.QueryListener;
import signals.SignalCallbackWrapper;

/**
 * Generates query info using Google's Mobile Ads.
 */
public class QueryInfoAdapter extends BaseSignalAdapter {

  private AdRequestFactory requestBuilder;

  /**
   * Constructor
   *
   * @param requestBuilder Factory for generating ad requests.
   */
  public QueryInfoAdapter(AdRequestFactory requestBuilder) {
    this.requestBuilder = requestBuilder;
  }

  /**
   * Generates query information for the specified ad unit ID and ad type.
   *
   * @param context             Application context.
   * @param adUnitId            Ad unit ID.
   * @param adType              Ad type.
   * @param googleSignalCb      Signal callback for responding with the generated query information.
   * @param queryListener Query information listener.
   */
  @Override
  public void generateQueryInfo(Context context, String adUnitId, AdType adType,
      a_2 googleSignalCb, QueryListener queryListener) {

    // A new request is built for every call instead of being shared between calls.
    AdRequest adRequest = requestBuilder.createRequest();
    // Both callbacks are wrapped together and bound to this ad unit ID, because QueryInfo.generate
    // reports its result asynchronously through queryInfoGenCb.
    QueryInfoCallback queryInfoGenCb =
        new QueryInfoCallback(adUnitId, new SignalCallbackWrapper<>(googleSignalCb, queryListener));

    QueryInfo.generate(context, toAdFormat(adType), adRequest, queryInfoGenCb);
  }

  @Override
  public void generateQueryInfoForType(Context context, AdType adType,
      a_2 googleSignalCb, QueryListener queryListener) {

    // The ID comes from getAdUnitId for the type, then takes the same path as an explicit ID.
    generateQueryInfo(context, getAdUnitId(adType), adType, googleSignalCb, queryListener);
  }

  /**
   * Converts an {@link AdType} into a {@link com.google.android.gms.ads.AdFormat}.
   *
   * @param adType Ad type ID.
   * @return Ad format.
   */
  public AdFormat toAdFormat(AdType adType) {
    // A null type throws NullPointerException here. Any other unmapped type falls through to
    // UNKNOWN rather than failing.
    switch (adType) {
      case BANNER:
        return AdFormat.BANNER;
      case INTERSTITIAL:
        return AdFormat.INTERSTITIAL;
      case REWARDED:
        return AdFormat.REWARDED;
    }
    return AdFormat.UNKNOWN;
  }
}
