package com.telbevex.cloudz;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric turns System.loadLibrary into a no-op in the classes it instruments, so RijndaelCrypt
 * is left as written and loads cryptolib from java.library.path.
 */
public class CloudzTestRunner extends RobolectricTestRunner {

    public CloudzTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.telbevex.cloudz.crypto.RijndaelCrypt").build();
    }
}
