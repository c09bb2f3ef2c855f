package com.ralrarex.logistics;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;

import com.ralrarex.AppHost;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startWithNobodyLoggedInShowsTheLogin() {
        OnTimeDriver a = host.launch().get();
        Fragment login = a.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull(login);
    }
}
