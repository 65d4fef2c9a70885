package com.lanveria.activity;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@Test
	public void starts() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		assertSame(game, Game.mGame);
	}
}
