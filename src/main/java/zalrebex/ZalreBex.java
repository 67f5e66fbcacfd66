/*
 * Creates banner, interstitial and rewarded loaders that all share one AdLoaderWrapper built from
 * the placement id. Each load is started inside a Runnable passed to l_2.a. After a successful
 * load, interstitial and rewarded loaders are stored in the inherited b, keyed by the ad size's
 * placement id.
 */
package zalrebex;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.UnityAdsAdConfig;

import adloaders.BannerLoader;
import adloaders.InterstitialLoader;
import adloaders.RewardedLoader;

import signaladapters.AdLoaderAdapter;

import scarmodels.AdLoadedListener;
import scarmodels.AdSize;

public class ZalreBex extends k_2 {

  private adloading.AdLoaderWrapper adLoaderWrapper;

  /**
   * The same wrapper is shared by every loader and by the AdLoaderAdapter assigned to the
   * inherited a.
   */
  public ZalreBex(d<m_2> loadCb, String placementId) {
    super(loadCb);

    UnityAdsAdConfig config = new UnityAdsAdConfig(placementId);

    adLoaderWrapper = new adloading.AdLoaderWrapper(config);
    this.a = new AdLoaderAdapter(adLoaderWrapper);
  }

  //region Banner
  @Override
  public void c(final Context context, final RelativeLayout parameter, final AdSize adSize, int width, int height, g_2 loadCallback) {

    final BannerLoader bannerLoader =
        new BannerLoader(context, parameter, adLoaderWrapper, adSize, width, height, d, loadCallback);

    l_2.a(new Runnable() {
      @Override
      public void run() {
        // Passes no listener, so banner loaders are never stored in b.
        bannerLoader.load(null);
      }
    });
  }
  //endregion

  //region Interstitial
  @Override
  public void e(final Context context, final AdSize adSize, h_2 loadCallback) {
    final InterstitialLoader interstitialLoader = new InterstitialLoader(context, adLoaderWrapper, adSize, d, loadCallback);

    l_2.a(new Runnable() {
      @Override
      public void run() {
        interstitialLoader.load(new AdLoadedListener() {
          @Override
          public void onAdLoaded() {
            // Stored only once loading succeeds. The key comes from adSize, not from the
            // constructor's placementId.
            ZalreBex.this.b.put(adSize.getPlacementId(), interstitialLoader);
          }
        });
      }
    });
  }
  //endregion

  //region Rewarded
  @Override
  public void f(final Context context, final AdSize adSize, i_2 loadCallback) {
    final RewardedLoader rewardedLoader = new RewardedLoader(context, adLoaderWrapper, adSize, d, loadCallback);

    l_2.a(new Runnable() {
      @Override
      public void run() {
        rewardedLoader.load(new AdLoadedListener() {
          @Override
          public void onAdLoaded() {
            // Stored only after a successful load, in the same way as interstitials.
            ZalreBex.this.b.put(adSize.getPlacementId(), rewardedLoader);
          }
        });
      }
    });
  }
  //endregion
}
