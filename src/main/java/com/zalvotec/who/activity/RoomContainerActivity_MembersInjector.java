/*
 * Fills RoomContainerActivity's injected fields. Each injectMembers call first runs the
 * KeyboardActivity injector for the superclass members, then sets roomContainer from its provider;
 * a null instance throws NullPointerException. create builds an injector from the same two
 * dependencies.
 */
package com.zalvotec.who.activity;

import com.zalvotec.who.container.RoomContainer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomContainerActivity_MembersInjector implements MembersInjector<RoomContainerActivity> {
  private final MembersInjector<KeyboardActivity> keyboardActivityInjector;
  private final Provider<RoomContainer> roomContainerProvider;

  public RoomContainerActivity_MembersInjector(
      MembersInjector<KeyboardActivity> keyboardActivityInjector,
      Provider<RoomContainer> roomContainerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert keyboardActivityInjector != null;
    this.keyboardActivityInjector = keyboardActivityInjector;
    assert roomContainerProvider != null;
    this.roomContainerProvider = roomContainerProvider;
  }

  @Override
  public void injectMembers(RoomContainerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    keyboardActivityInjector.injectMembers(instance);
    instance.roomContainer = roomContainerProvider.get();
  }

  public static MembersInjector<RoomContainerActivity> create(
      MembersInjector<KeyboardActivity> keyboardActivityInjector,
      Provider<RoomContainer> roomContainerProvider) {
    return new RoomContainerActivity_MembersInjector(keyboardActivityInjector, roomContainerProvider);
  }
}
