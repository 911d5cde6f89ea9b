/*
 * Wraps the BeiZi splash SDK behind BaseSplashAd. initSdk must run with the application before
 * showSplashAd, which builds one SplashAd, requests it at screen size and shows it in the caller's
 * container once loaded. Load failure and close reach the caller's SplashAdListener; clicks are
 * only logged.
 */
package com.calnelor.cloudgame.ad

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup

import androidx.lifecycle.DefaultLifecycleObserver

import com.beizi.fusion.AdListener
import com.beizi.fusion.BeiZis
import com.beizi.fusion.SplashAd
import com.calnelor.cloudgame.R

import common.core.base.util.ScreenUtil
import common.core.base.ad.BaseSplashAd
import common.core.base.ad.SplashAdListener
import common.core.base.log.Logger

/**
 * @Description 贝兹开屏广告
 */
class BeiZiOpenScreenAd : BaseSplashAd(), DefaultLifecycleObserver {

    companion object {
        fun initSdk(application: Application) {
            BeiZis.init(application, application.getString(R.string.ad_id_beizi))
        }
    }

    /**
     * Null until showSplashAd runs; each call replaces it, and destroy cancels only the latest.
     */
    private var splashAd: SplashAd? = null


    override fun showSplashAd(
        context: Context,
        viewGroup: ViewGroup,
        adListener: SplashAdListener
    ) {
        splashAd = SplashAd(context, null, context.getString(R.string.ad_id_beizi_posid),
            object : AdListener() {
                // Showing waits for loading to finish, so nothing is drawn into viewGroup before
                // then.
                override fun onAdLoaded() {
                    splashAd?.show(viewGroup)
                }

                override fun onAdShown() {
                }

                // The error code is only logged; the caller gets onFail without it.
                override fun onAdFailedToLoad(i: Int) {
                    Logger.log("---", "onAdFailedToLoad$i")
                    adListener.onFail()
                }

                override fun onAdClicked() {
                    Logger.log("---", "onAdClicked")
                }

                override fun onAdClosed() {
                    Logger.log("---", "onAdClosed")
                    adListener.onClose()
                }

                override fun onAdTick(l: Long) {
                }
            }, adOptions
        )
        val width = ScreenUtil.getScreenWidth(context)
        val height = ScreenUtil.getScreenHeight(context)
        splashAd?.loadAd(width.toInt(), height.toInt())
        splashAd?.setSupportRegionClick(true)

    }


    /**
     * Only keyCode decides; event is ignored.
     */
    fun isBackOrHome(keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
    }


    /**
     * Does nothing extra if showSplashAd was never called.
     */
    override fun destroy() {
        super.destroy()
        splashAd?.cancel(null)
    }
}
