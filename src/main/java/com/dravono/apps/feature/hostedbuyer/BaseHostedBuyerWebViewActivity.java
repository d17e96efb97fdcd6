/*
 * The Hilt base of the hosted-buyer activity. A context-available listener registered in the
 * constructor injects the activity from its Activity component, which happens before onCreate's
 * body runs. onCreate and onDestroy manage the saved-state holder that Hilt's view-model factory
 * uses. The component manager is created lazily, once, and each component lookup goes through it.
 */
package com.dravono.apps.feature.hostedbuyer;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of [HostedBuyerWebViewActivity]: injects it from its Activity component once a context is
 * available, before onCreate's body runs, and keeps its saved-state holder between onCreate and onDestroy.
 */
public abstract class BaseHostedBuyerWebViewActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

    private SavedStateHandleHolder savedStateHandleHolder;
    private final Object componentLock = new Object();
    private volatile ActivityComponentManager componentManager;
    /**
     * Guards inject, so a second context callback does not inject twice.
     */
    private boolean injected = false;

    BaseHostedBuyerWebViewActivity() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked with a volatile field and a lock, so concurrent first calls create only
        // one manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((HostedBuyerWebViewActivityInjector) generatedComponent())
                    .injectHostedBuyerWebViewActivity(UnsafeCasts.<HostedBuyerWebViewActivity>unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory wraps the default factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only when the application holds Hilt's components. Otherwise the holder stays
        // null and onDestroy skips it.
        if (getApplication() instanceof GeneratedComponentManagerHolder) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder gets this activity's default creation extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            // The holder is released after the superclass's onDestroy.
            savedStateHandleHolder.clear();
        }
    }
}
