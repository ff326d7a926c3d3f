/*
 * Sets up app-wide services when the process starts: it initialises crash reporting and starts the
 * listening service by action name. It also puts a Guice module at the front of RoboGuice's module
 * list that binds the preferences file name and the stored username and password for injection.
 */
package com.jalvaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.crittercism.app.Crittercism;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.util.List;

import roboguice.application.RoboApplication;
import roboguice.inject.SharedPreferencesName;

public class JalvarenApplication extends RoboApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Crittercism.initialize(getApplicationContext(), getString(R.string.crittericism_id));
        // setPackage limits the implicit START_LISTENING intent to this app's own package.
        startService(new Intent(Constants.Actions.START_LISTENING).setPackage(getPackageName()));
    }


    @Override
    protected void addApplicationModules(List<Module> modules) {
        Module applicationModule = new Module() {
            @Override
            public void configure(Binder binder) {
                final SharedPreferences preferences = getSharedPreferences("com.jalvaren", Context.MODE_PRIVATE);

                binder.bindConstant().annotatedWith(SharedPreferencesName.class).to("com.jalvaren");
                // toInstance fixes the value read when configure runs, so a preference changed
                // after that is not seen through this binding.
                binder.bind(String.class).annotatedWith(Names.named(Constants.SettingsKeys.USERNAME)).toInstance(preferences.getString(Constants.SettingsKeys.USERNAME, ""));
                binder.bind(String.class).annotatedWith(Names.named(Constants.SettingsKeys.PASSWORD)).toInstance(preferences.getString(Constants.SettingsKeys.PASSWORD, ""));
            }
        };

        // Inserted at index 0 so this module comes before any module already in the list.
        modules.add(0, applicationModule);
    }
}
