package com.dravono.apps.feature.people.list;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.dravono.apps.core.ui.base.BaseActivity;
import com.dravono.apps.core.ui.base.BaseViewModel;
import com.dravono.apps.core.ui.base.ViewState;

import oz.g_2;

/**
 * Injects this activity once a context is available and sets up component state in onCreate,
 * releasing it in onDestroy.
 */
public abstract class PeopleListActivityBase<S extends ViewState, VM extends BaseViewModel<S>> extends BaseActivity<S, VM> implements qz.b_2 {

    private g_2 componentManager;
    private final Object componentLock = new Object();
    private volatile oz.a_2 generatedComponentManager;
    private boolean injected;

    PeopleListActivityBase() {
        injected = false;
        // Registered in the constructor so injection happens before onCreate's body runs and
        // injected fields are ready for subclasses.
        registerInjectionListener();
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(
                new c.b_2() {
                    @Override
                    public void a(Context context) {
                        inject();
                    }
                });
    }

    private void initComponentState() {
        // State is kept only when the application implements qz.b_2; otherwise componentManager
        // stays null.
        if (getApplication() instanceof qz.b_2) {
            componentManager = getComponentManager().b();
            // When b() reports false, the creation extras are not handed over.
            if (!componentManager.b()) {
                return;
            }
            componentManager.c(getDefaultViewModelCreationExtras());
        }
    }

    public final oz.a_2 getComponentManager() {
        // Double-checked locking: the volatile read skips the lock once set, and the inner check
        // stops two threads creating separate managers.
        if (generatedComponentManager == null) {
            synchronized (this.componentLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = createComponentManager();
                }
            }
        }
        return generatedComponentManager;
    }

    protected oz.a_2 createComponentManager() {
        return new oz.a_2(this);
    }

    protected void inject() {
        // The flag keeps injection to a single run even if the listener fires again.
        if (!injected) {
            injected = true;
            ((PeopleListActivityInjector) c1())
                    .injectPeopleListActivity((PeopleListActivity) qz.d_2.a(this));
        }
    }

    @Override
    public final Object c1() {
        return getComponentManager().c1();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return nz.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponentState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate never ran initComponentState or the application is not a qz.b_2.
        if (componentManager != null) {
            componentManager.a();
        }
    }
}
