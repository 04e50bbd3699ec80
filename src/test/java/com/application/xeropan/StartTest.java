package com.application.xeropan;

import android.app.Activity;

import com.application.xeropan.game.GameActivity_;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserSeesTheStartScreen() {
        Activity screen = launch(null);
        assertTrue(screen instanceof SplashActivity_);
        awaitText(screen, "Start");
    }

    @Test
    public void storedUserGoesToTheIsland() {
        Activity screen = launch(ANNA);
        assertTrue(screen instanceof GameActivity_);
        awaitText(screen, "Travel");
    }
}
