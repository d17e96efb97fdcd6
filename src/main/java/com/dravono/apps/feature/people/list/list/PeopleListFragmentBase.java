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

import oz.f_2;

import qz.c_2;
import qz.d_2;

/**
 * Injects this list fragment on attach and hands out a wrapped context and inflater instead of the
 * host's.
 */
public abstract class PeopleListFragmentBase<T, S extends ListViewState<T>, VM extends BaseListViewModel<T, S>>
        extends BaseListFragment<T, S, VM> implements qz.b_2 {

    private ContextWrapper contextWrapper;
    private boolean contextReady;
    private volatile f_2 componentManagerInstance;
    private final Object componentLock = new Object();
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads can run for one attach, so wrapping and injection are each
        // guarded to happen once.
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Fails when a wrapper already exists for a different activity; the fragment must not
        // outlive its host.
        c_2.c(
                contextWrapper == null || f_2.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        ensureContextWrapper();
        inject();
    }

    private void ensureContextWrapper() {
        // Built once and reused; contextReady is captured at the same moment.
        if (contextWrapper == null) {
            contextWrapper = f_2.b(super.getContext(), this);
            contextReady = kz.a_2.a(super.getContext());
        }
    }

    @Override
    public final Object c1() {
        return getComponentManager().c1();
    }

    @Override
    public Context getContext() {
        // Before attach this returns null rather than wrapping a null context, unless contextReady
        // was set.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return nz.a_2.b(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloned so views inflated here see the wrapped context.
        return localInflater.cloneInContext(f_2.c(localInflater, this));
    }

    public final f_2 getComponentManager() {
        // Double-checked locking; volatile lets later calls skip the lock.
        if (componentManagerInstance == null) {
            synchronized (componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    protected void inject() {
        // The flag stops the second onAttach overload from injecting again.
        if (!injected) {
            injected = true;
            ((PeopleListFragmentInjector) c1())
                    .injectPeopleListFragment((PeopleListFragment) d_2.a(this));
        }
    }
}
