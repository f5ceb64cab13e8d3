package com.mitenia.parentclient.activity;

import static org.junit.Assert.assertNotNull;

import com.mitenia.parentclient.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void registerThenLogin() {
        assertNotNull(Harness.register("13800000001", "secret1"));
    }
}
