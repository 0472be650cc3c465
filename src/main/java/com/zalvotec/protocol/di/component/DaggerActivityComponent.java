/*
 * Implements ActivityComponent by wiring providers in initialize. The activity context and
 * FragmentManager come from the ActivityModule and are cached per component. A SignInAdapter is
 * built over that FragmentManager, and FileDownload is fetched from the ApplicationComponent. Each
 * inject call hands its activity to a members injector built from these providers. Both inputs
 * must be given to the Builder before build, which checks them.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zalvotec.protocol.di.module.ActivityModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.who.activity.MainActivity;
import com.zalvotec.who.activity.MainActivity_MembersInjector;
import com.zalvotec.who.activity.SignInActivity;
import com.zalvotec.who.activity.SignInActivity_MembersInjector;
import com.zalvotec.who.adapter.SignInAdapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * This component injects activities. Application-wide objects come from the ApplicationComponent
 * and activity-level objects from the ActivityModule.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Cached after its first get, so getActivityContext returns the same activity for this
   * component's life.
   */
  private Provider<Context> activityContextProvider;
  private Provider<FragmentManager> fragmentManagerProvider;
  private Provider<SignInAdapter> signInAdapterProvider;
  private MembersInjector<SignInActivity> signInActivityMembersInjector;
  private Provider<FileDownload> fileDownloadProvider;
  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerActivityComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.activityContextProvider = ScopedProvider.create(new Factory<Context>() {
      @Override
      public Context get() {
        // The module is read from the builder when get first runs, not when build runs.
        return builder.activityModule.provideActivityContext();
      }
    });
    this.fragmentManagerProvider = ScopedProvider.create(new Factory<FragmentManager>() {
      @Override
      public FragmentManager get() {
        return builder.activityModule.provideFragmentManager();
      }
    });
    // Not scoped: each injection builds a new adapter on the activity's FragmentManager.
    this.signInAdapterProvider = new Factory<SignInAdapter>() {
      @Override
      public SignInAdapter get() {
        return new SignInAdapter(fragmentManagerProvider.get());
      }
    };
    // BaseActivity's own fields come from the application component, so the parent injector
    // does nothing here.
    this.signInActivityMembersInjector = SignInActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), signInAdapterProvider);
    this.fileDownloadProvider = new Factory<FileDownload>() {
      @Override
      public FileDownload get() {
        // Asked anew on each get; the application component's own provider decides whether the
        // same instance comes back.
        FileDownload provided = builder.applicationComponent.getFileDownload();
        // A null from the dependency fails here rather than being injected into MainActivity.
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // Same no-op parent injector as for SignInActivity; MainActivity gets only FileDownload from
    // this component.
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), fileDownloadProvider);
  }

  @Override
  public void inject(SignInActivity signInActivity) {  
    signInActivityMembersInjector.injectMembers(signInActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {  
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public Context getActivityContext() {  
    // Yields the ActivityModule's activity, fetched on the first call and reused after.
    return activityContextProvider.get();
  }

  public static final class Builder {
    private ActivityModule activityModule;
    private ApplicationComponent applicationComponent;
  
    private Builder() {  
    }
  
    /**
     * Both inputs are required; unlike the application builder, no module gets a default here.
     */
    public ActivityComponent build() {  
      if (activityModule == null) {
        throw new IllegalStateException("activityModule must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException("applicationComponent must be set");
      }
      return new DaggerActivityComponent(this);
    }
  
    /**
     * Setters reject null at once, so build's checks only catch a setter that was never called.
     */
    public Builder activityModule(ActivityModule activityModule) {  
      if (activityModule == null) {
        throw new NullPointerException("activityModule");
      }
      this.activityModule = activityModule;
      return this;
    }
  
    public Builder applicationComponent(ApplicationComponent applicationComponent) {  
      if (applicationComponent == null) {
        throw new NullPointerException("applicationComponent");
      }
      this.applicationComponent = applicationComponent;
      return this;
    }
  }
}
