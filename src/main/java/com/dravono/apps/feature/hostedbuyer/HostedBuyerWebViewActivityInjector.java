package com.dravono.apps.feature.hostedbuyer;

/** Implemented by the Activity component that [BaseHostedBuyerWebViewActivity] injects from. */
public interface HostedBuyerWebViewActivityInjector {
    void injectHostedBuyerWebViewActivity(HostedBuyerWebViewActivity activity);
}
