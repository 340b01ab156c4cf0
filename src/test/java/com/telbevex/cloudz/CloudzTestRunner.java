package com.telbevex.cloudz;

import com.telbevex.cloudz.stubs.Stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests and the start under Robolectric with the replacements of stubs/ running (Stubs).
 * The stubs package is left to the JVM's own class loader, so the tests share them.
 *
 * Robolectric turns System.loadLibrary into a no-op in the classes it instruments, so RijndaelCrypt
 * is left as written and loads cryptolib from java.library.path.
 */
public class CloudzTestRunner extends RobolectricTestRunner {

    public CloudzTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Stubs.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.telbevex.cloudz.stubs.")
                .doNotInstrumentClass("com.telbevex.cloudz.crypto.RijndaelCrypt").build();
    }
}
