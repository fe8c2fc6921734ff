/* Stand-in for the Mimo ad SDK's ad worker (ad service, not available here). */
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void load(String placementId);

    void loadAndShow(String placementId);

    boolean isReady();

    void show();

    void recycle();

    /** The loaded ad's view, for the caller to place. */
    View updateAdView(View convertView, int index);
}
