package com.draradex.noms.app.modules;

import com.google.inject.AbstractModule;

/**
 * The server's Guice module (play.modules.enabled in conf/application.conf): it starts the
 * program's parts once, when the application starts.
 */
public class StartModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ServerStart.class).asEagerSingleton();
    }
}
