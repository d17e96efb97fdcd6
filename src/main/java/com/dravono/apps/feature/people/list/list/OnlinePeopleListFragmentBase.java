/*
 * Adds dependency injection to a list fragment. On attach it wraps the host context, then injects
 * once through a lazily created FragmentComponentManager, passing itself as
 * OnlinePeopleListFragment. getContext and the layout inflater hand out that wrapper instead of
 * the bare host context. View models come from Hilt's fragment factory. The wrapper, the manager
 * and the injected flag are each set at most once per instance.
 */
package com.dravono.apps.feature.people.list.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import listing.BaseListFragment;
import listing.BaseListViewModel;
import listing.ListViewState;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class OnlinePeopleListFragmentBase<T, S extends ListViewState<T>, VM extends BaseListViewModel<T, S>>
        extends BaseListFragment<T, S, VM> implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    private boolean contextReady;
    private volatile FragmentComponentManager componentManagerInstance;
    private final Object componentLock = new Object();
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Throws IllegalStateException if a wrapper already exists for a different activity,
        // meaning the instance was attached to a new host. On first attach the wrapper is null and
        // the check passes.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            // Reads super.getContext() because this class's getContext returns the wrapper.
            // contextReady records whether Hilt's get-context fix is disabled.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before attach, super.getContext() is null and contextReady is false, so null is returned
        // rather than wrapping a null context. With the fix disabled, the wrapper is still
        // returned after detach.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater see a context tied to this fragment.
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking on the volatile field means only one manager is ever created.
        if (componentManagerInstance == null) {
            synchronized (this.componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void inject() {
        // The flag is set first, so a failed injection is not retried. The explicit cast throws
        // ClassCastException unless this is an OnlinePeopleListFragment.
        if (!injected) {
            injected = true;
            ((OnlinePeopleListFragmentInjector) generatedComponent())
                    .injectOnlinePeopleListFragment((OnlinePeopleListFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
