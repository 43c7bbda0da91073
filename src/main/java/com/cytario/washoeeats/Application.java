package com.cytario.washoeeats;

import android.content.Context;

/**
 * Keeps the application context where classes without one of their own, such as FavoriteManager,
 * can reach it.
 */
public class Application extends android.app.Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
