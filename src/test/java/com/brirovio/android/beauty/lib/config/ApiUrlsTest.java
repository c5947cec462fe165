package com.brirovio.android.beauty.lib.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    @Before
    public void setUp() {
        ApiUrls.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The selection is static and shared by every test in the JVM, so it is put back to choice
        // 1 after each test.
        ApiUrls.selectServer(1);
    }

    @Test
    public void pickerChoiceOneIsTheDefaultServerAndAnyOtherTheSecond() {
        ApiUrls.selectServer(0);
        assertEquals("http://localhost:8787/", ApiUrls.getApiHost());
        // The third-party login URL is built on the chosen host, so it changes along with it.
        assertEquals("http://localhost:8787/service/user/authorize", ApiUrls.getThirdPartyLoginUrl());

        ApiUrls.selectServer(1);
        assertEquals("http://127.0.0.1:8787/", ApiUrls.getApiHost());
    }
}
