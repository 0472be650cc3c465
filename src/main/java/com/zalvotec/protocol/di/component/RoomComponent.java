package com.zalvotec.protocol.di.component;

import com.zalvotec.who.activity.RoomContainerActivity;

import dagger.Component;

/**
 * Injects the game-room screen with its RoomContainer.
 */
@Component(dependencies = ApplicationComponent.class)
public interface RoomComponent {

    void inject(RoomContainerActivity roomContainerActivity);
}
