// Stand-in for the MoPub SDK's MoPubView: a banner view that "loads" once it is on screen (fails at once without an
// ad unit id), then hands an impression to the ImpressionsEmitter listeners; a click on it is a banner click.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250);

        final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }

        /** The size of the given height, or MATCH_VIEW when there is none. */
        public static MoPubAdSize valueOf(int height) {
            for (MoPubAdSize size : values()) {
                if (size.height == height) return size;
            }
            return MATCH_VIEW;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String mAdUnitId;
    private String mKeywords;
    private String mUserDataKeywords;
    private Map<String, Object> mLocalExtras = new HashMap<>();
    private BannerAdListener mListener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onBannerClicked(MoPubView.this);
            }
        });
    }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setKeywords(String keywords) { mKeywords = keywords; }
    public void setUserDataKeywords(String keywords) { mUserDataKeywords = keywords; }
    public void setLocalExtras(Map<String, Object> localExtras) { mLocalExtras = new HashMap<>(localExtras); }
    public Map<String, Object> getLocalExtras() { return mLocalExtras; }
    public void setBannerAdListener(BannerAdListener listener) { mListener = listener; }

    public void loadAd(MoPubAdSize size) {
        if (TextUtils.isEmpty(mAdUnitId)) {
            if (mListener != null) mListener.onBannerFailed(this, MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, size.height > 0 ? size.height : LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.DKGRAY);
        // As a real banner, it answers later: once it is on screen, unless destroyed meanwhile.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                mListener.onBannerLoaded(MoPubView.this);
                // The impression JSON holds only adunit_id here, while MoPub's ImpressionData also
                // carries revenue, network and format fields.
                ImpressionsEmitter.send(mAdUnitId, new ImpressionData("{\"adunit_id\":" + org.json.JSONObject.quote(mAdUnitId) + "}"));
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
