/*
 * A settings Preference that adds a banner ad below its own view. Each time its view is built,
 * onCreateView creates a hidden AdView, appends it to the root layout and then calls loadAd.
 * loadAd initializes Mobile Ads, requests a banner and shows the view once an ad loads.
 */
package com.sybenix.droid.mobo.notes;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ad_pref extends Preference {

    private AdView bannerView;

    public ad_pref(Context context) {
        super(context);
    }

    public ad_pref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ad_pref(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only loads when bannerView has been created, so it must run after onCreateView has
     * assigned the view; if it runs earlier, the null check skips the load.
     */
    private void loadAd() {
        MobileAds.initialize(getContext(), getContext().getResources().getString(R.string.app_id));

        final AdRequest request = new AdRequest.Builder().addTestDevice("B241DDD9F4DE8292E08841DB36CE3223")
                .addTestDevice("7ADDA3BF99370927BE937774C9CDD1F4").addTestDevice("4DF77E128F80353ED38FC826222C89E7").addTestDevice("B44D72892A217935F80619FE58D8460A")
                .addTestDevice("BA957F546180357633B753C134B0025A").build();

        if (bannerView != null) {
            bannerView.loadAd(request);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // Each call creates a new AdView and replaces the field, so only the most recently built
        // view's banner is referenced.
        bannerView = new AdView(getContext());
        bannerView.setAdUnitId(getContext().getResources().getString(R.string.banner_ad_unit_id));
        bannerView.setAdSize(AdSize.SMART_BANNER);
        // The banner stays hidden until an ad loads. The root view is cast to LinearLayout, so the
        // preference layout has to use one.
        bannerView.setVisibility(View.GONE);
        ((LinearLayout) view).addView(bannerView);
        loadAd();

        return view;
    }
}
