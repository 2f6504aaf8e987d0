/*
 * Checks GameState.colorIndex: flag 1 returns the given palette entry 5, flag 0 returns 0.
 */
package work.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStateTest {

	@Test
	public void markedRankingRowTakesTheNamedPaletteEntry() {
		assertEquals(5, GameState.colorIndex((byte) 1, (byte) 5));
		assertEquals(0, GameState.colorIndex((byte) 0, (byte) 5));
	}
}
