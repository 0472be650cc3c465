/*
 * Implements RoomComponent: inject hands a RoomContainerActivity a RoomContainer from a plain
 * factory, through a members injector set up in initialize. The Builder requires an
 * ApplicationComponent before build.
 */
package com.zalvotec.protocol.di.component;

import com.zalvotec.who.activity.RoomContainerActivity;
import com.zalvotec.who.activity.RoomContainerActivity_MembersInjector;
import com.zalvotec.who.container.RoomContainer;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * This component injects the game-room screen. Each injection gets a new RoomContainer.
 */
public final class DaggerRoomComponent implements RoomComponent {
  private Provider<RoomContainer> roomContainerProvider;
  private MembersInjector<RoomContainerActivity> roomContainerActivityMembersInjector;

  private DaggerRoomComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.roomContainerProvider = new Factory<RoomContainer>() {
      @Override
      public RoomContainer get() {
        // Calls RoomContainer's no-argument constructor directly, taking nothing from the
        // components or modules.
        return new RoomContainer();
      }
    };
    // BaseActivity's own fields come from the application component, so the parent injector
    // does nothing here.
    this.roomContainerActivityMembersInjector = RoomContainerActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), roomContainerProvider);
  }

  @Override
  public void inject(RoomContainerActivity roomContainerActivity) {  
    // Sets only the container; call it before the activity first reads that field.
    roomContainerActivityMembersInjector.injectMembers(roomContainerActivity);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;
  
    private Builder() {  
    }
  
    /**
     * Building without applicationComponent fails with IllegalStateException; there is no module
     * to supply.
     */
    public RoomComponent build() {  
      if (applicationComponent == null) {
        throw new IllegalStateException("applicationComponent must be set");
      }
      return new DaggerRoomComponent(this);
    }
  
    /**
     * A null argument throws NullPointerException here instead of leaving build to fail.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {  
      if (applicationComponent == null) {
        throw new NullPointerException("applicationComponent");
      }
      this.applicationComponent = applicationComponent;
      return this;
    }
  }
}
