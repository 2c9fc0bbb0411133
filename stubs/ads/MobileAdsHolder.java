package ads;

/**
 * Stand-in for the Google Mobile Ads SDK's process-wide holder, which hands out the shared
 * MobileAdsCore that native ad loaders are built on.
 */
public class MobileAdsHolder {
    public static final MobileAdsHolder instance = new MobileAdsHolder();

    public final MobileAdsCore core = new MobileAdsCore();
}
