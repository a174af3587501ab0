// Stand-in for the Tapjoy SDK's TJPlacement: requestContent answers on the main thread with content available;
// showContent shows the offer wall as a dialog over the Tapjoy activity, reports onContentShow, a click on the
// wall as onClick, and the wall's dismissal as onContentDismiss.
package com.tapjoy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public boolean isContentAvailable() {
        // Fixed true here, even before requestContent, while Tapjoy gives true only once content
        // has loaded.
        return true;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onRequestSuccess(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        Dialog wall = new Dialog(Tapjoy.sActivity);
        TextView offers = new TextView(Tapjoy.sActivity);
        offers.setText("Offer wall: " + mName);
        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(TJPlacement.this);
            }
        });
        wall.setContentView(offers);
        wall.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onContentDismiss(TJPlacement.this);
            }
        });
        wall.show();
        mListener.onContentShow(this);
    }
}
