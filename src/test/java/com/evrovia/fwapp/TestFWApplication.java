package com.evrovia.fwapp;

/**
 * FWApplication as the tests run it: Robolectric calls onTerminate after each test, and
 * FWApplication's would end the test JVM.
 */
public class TestFWApplication extends FWApplication {
    @Override
    public void onTerminate() {
    }
}
