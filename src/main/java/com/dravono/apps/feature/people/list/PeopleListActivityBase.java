/*
 * Wires dependency injection into a people-list activity base. The constructor registers a
 * listener so inject() runs once the activity has a context. inject() gets the component from the
 * lazily built ActivityComponentManager and passes it the activity cast to PeopleListActivity.
 * onCreate then keeps that manager's saved-state holder and onDestroy clears it. View models are
 * built through Hilt's activity factory.
 */
package com.dravono.apps.feature.people.list;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.dravono.apps.core.ui.base.BaseActivity;
import com.dravono.apps.core.ui.base.BaseViewModel;
import com.dravono.apps.core.ui.base.ViewState;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class PeopleListActivityBase<S extends ViewState, VM extends BaseViewModel<S>> extends BaseActivity<S, VM> implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private SavedStateHandleHolder componentManager;
    private final Object componentLock = new Object();
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager generatedComponentManager;
    private boolean injected;

    /**
     * The constructor is package-private, so subclasses must live in this package. Registering
     * here puts the listener in place before onCreate runs.
     */
    PeopleListActivityBase() {
        injected = false;
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(
                new androidx.activity.contextaware.OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    /**
     * Extras are set only when the holder reports itself invalid; a valid holder is kept
     * unchanged.
     */
    private void initComponentState() {
        // State is kept only when the application implements GeneratedComponentManager; otherwise componentManager
        // stays null.
        if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
            componentManager = getComponentManager().getSavedStateHandleHolder();
            if (!componentManager.isInvalid()) {
                return;
            }
            componentManager.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the volatile read skips the lock once the manager is set, and
        // the second check stops two threads from each creating one.
        if (generatedComponentManager == null) {
            synchronized (this.componentLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = createComponentManager();
                }
            }
        }
        return generatedComponentManager;
    }

    /**
     * Protected so a subclass can supply another manager; getComponentManager calls it at most
     * once, under componentLock.
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    protected void inject() {
        // injected is set before the call, so a repeated callback does nothing and a failed
        // injection is not retried.
        if (!injected) {
            injected = true;
            ((PeopleListActivityInjector) generatedComponent())
                    .injectPeopleListActivity((PeopleListActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt view models can be built, with the super factory as
        // the fallback.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponentState();
    }

    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy, so the holder stays set through the superclass teardown.
        super.onDestroy();
        // Null if onCreate never ran initComponentState or the application is not a GeneratedComponentManager.
        if (componentManager != null) {
            componentManager.clear();
        }
    }
}
