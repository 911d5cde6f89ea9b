// Stand-in for the ad SDK's click listener (an ad service, not rebuilt): forwards each click to onViewClick.
package adsdk.core.common.utils;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
    public abstract void onViewClick(View view);

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }
}
