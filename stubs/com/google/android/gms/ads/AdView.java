// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served here): a View that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view of the ads stand-in. It takes no space and draws nothing. No ad is ever served, so
 * a load ends, as on a device without fill, with onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The answer arrives later on the UI thread, as with the real SDK. */
    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
