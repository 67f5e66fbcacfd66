package app.ad.listeners;

import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdNative;
import com.five_corp.ad.FiveAdNativeEventListener;
import com.five_corp.ad.internal.q_2;

/**
 * Removal callbacks for ad types.
 */
public final class AdRemoveCallbacks {

  /**
   * Creates a removal callback for custom layouts.
   *
   * @param layoutEventListener Custom layout event listener.
   * @param customLayout        Custom layout ad.
   * @return Generated removal callback.
   */
  public static q_2 customLayoutRemoveCallback(
      FiveAdCustomLayoutEventListener layoutEventListener, FiveAdCustomLayout customLayout) {

    // The callback only captures both arguments; onRemove fires later, when the returned callback
    // is invoked, not at creation.
    return () -> layoutEventListener.onRemove(customLayout);
  }

  /**
   * Creates a removal callback for native ads.
   *
   * @param nativeEventListener Native event listener.
   * @param native5Ad           Native ad.
   * @return Generated removal callback.
   */
  public static q_2 nativeAdRemoveCallback(
      FiveAdNativeEventListener nativeEventListener,
      FiveAdNative native5Ad) {

    // Same deferred form for native ads; the listener receives exactly the ad instance passed in
    // here.
    return () -> nativeEventListener.onRemove(native5Ad);
  }
}
