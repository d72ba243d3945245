// Stand-in for Stetho (Maven Central lists it but serves no jar): the debug bridge is not available, so
// initialize only records that the app asked for it.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public class Stetho {

    private static final String TAG = "stetho";

    public interface DumperPluginsProvider {
    }

    public interface InspectorModulesProvider {
    }

    public static final class Initializer {
        final Context context;
        final boolean dumpapp;
        final boolean webKitInspector;

        Initializer(InitializerBuilder builder) {
            context = builder.context;
            dumpapp = builder.dumperPluginsProvider != null;
            webKitInspector = builder.inspectorModulesProvider != null;
        }
    }

    public static final class InitializerBuilder {
        final Context context;
        DumperPluginsProvider dumperPluginsProvider;
        InspectorModulesProvider inspectorModulesProvider;

        InitializerBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            dumperPluginsProvider = provider;
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            inspectorModulesProvider = provider;
            return this;
        }

        public Initializer build() {
            return new Initializer(this);
        }
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder(context);
    }

    /**
     * The returned provider has no methods and supplies no plugins, where Stetho's default
     * supplies its built-in dumpapp plugins; only its non-null presence is recorded.
     */
    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static void initialize(Initializer initializer) {
        Log.i(TAG, "debug bridge not available here (dumpapp " + initializer.dumpapp
                + ", inspector " + initializer.webKitInspector + ")");
    }
}
