/*
 * Plays each job end to end through the Game helper. Most tests start from Game.menu or Game.play,
 * with the loop's thread stopped so that the test steps every frame. They send keys through press
 * and hold, then read the world's state number, level, cursor, tune states and fields reached by
 * reflection. job01 and job13 keep the loop's thread running and wait on it instead. Tests that
 * restart through Game.relaunch read back what the previous instance left in the record store,
 * which is how saving is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in JOBS.md, played through the canvas as the host plays it. */
public class JobsTest {

    @Test
    public void job01StartShowsTheLogosInTurnThenTheMenuWithTheStartTune() throws Exception {
        // Launched without clocked, so the loop's thread keeps stepping frames while the test
        // presses keys.
        Game game = Game.launch();
        assertEquals(1, game.world.state);
        // One FIRE moves to the second logo but leaves the state at 1; the menu then comes only
        // from the loop's own frame count.
        game.press(Game.FIRE);
        assertEquals(1, Game.get(game.world, "logoIndex"));

        // The loop's thread shows the second logo for 32 frames of 50 ms, then the menu.
        long started = System.currentTimeMillis();
        game.await(2);
        assertEquals(2, game.world.state);
        // 32 frames of 50 ms make 1600 ms; the bound of 1200 ms allows for timing slack while
        // still showing that the menu did not come at once.
        assertTrue(System.currentTimeMillis() - started > 1200);
        assertSame(game.canvas, Display.getDisplay(game.midlet).getCurrent());
        assertEquals(Player.STARTED, game.tune(0));
    }

    @Test
    public void job02MenuSkipsTheGreyedContinueAndOpensTheEntry() throws Exception {
        Game game = Game.menu();
        // Renders one frame into an off-screen image of the canvas size so that the menu's pixels
        // can be read. Rows 90 to 104 must hold the grey and no white: with no save yet, Continue
        // is drawn greyed.
        Image screen = Image.createImage(game.canvas.screenWidth, game.canvas.screenHeight);
        game.world.render(screen.getGraphics());
        assertTrue(hasColour(screen, 90, 104, 0x969696));
        assertFalse(hasColour(screen, 90, 104, 0xffffff));

        // From cursor 0, DOWN jumps over the greyed entry 1 to 2, and UP from 2 comes back to 0,
        // so a disabled Continue is never selected.
        game.press(Game.DOWN);
        assertEquals(2, game.world.menuCursor);
        game.press(Game.UP);
        assertEquals(0, game.world.menuCursor);
        // Four DOWNs go 0, 2, 3, 4 and then stay at 4: the cursor stops at the last entry and does
        // not wrap.
        for (int i = 0; i < 4; i++) game.press(Game.DOWN);
        assertEquals(4, game.world.menuCursor);
        // Two UPs go 4, 3, 2, and FIRE on entry 2 opens state 3, the entry that job10 uses for the
        // options.
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(3, game.world.state);
    }

    @Test
    public void job03StartGameShowsHelpThenTheLevelOneIntroThenPlay() throws Exception {
        Game game = Game.menu();
        // The first FIRE on Start Game shows the help screen (state 0). The second starts level 1
        // in the intro state 5, with 2 lives and no score.
        game.press(Game.FIRE);
        assertEquals(0, game.world.state);
        game.press(Game.FIRE);
        assertEquals(5, game.world.state);
        assertEquals(1, game.world.level);
        assertEquals(2, game.player().lives);
        assertEquals(0, game.player().score);
        // The intro lasts exactly 39 frames after the press: the state is still 5 after 38 and
        // becomes play state 6 after one more, which is why Game.play steps 39.
        game.frames(38);
        assertEquals(5, game.world.state);
        game.frames(1);
        assertEquals(6, game.world.state);
        // Map 0 holds 13 'L' cells and two 'E' openings, each opening giving one enemy, and the
        // player starts on the 'P' cell.
        assertEquals(13, game.lamps().litCount);
        assertEquals(2, game.enemies().liveCount);
        assertEquals(game.scenery().startX, game.player().x);
        assertEquals(game.scenery().startY, game.player().y);
    }

    @Test
    public void job04MovingWalksJumpsAndLandsOnTheFloor() throws Exception {
        Game game = Game.play();
        Player2 player = game.player();
        // From the start cell (0, 136), 20 held frames and one more leave the player 30 pixels to
        // the right. y 136 is the 16-pixel sprite standing on the wall row 19, which begins at y
        // 152.
        game.hold(Game.RIGHT, 20);
        game.frames(1);
        assertEquals(30, player.x);
        assertEquals(136, player.y);

        // UP starts a jump, so two frames later y is above the floor. DOWN in mid-air must start
        // the fall timer, and 60 frames later the player is back on the floor at 136.
        game.press(Game.UP);
        game.frames(2);
        int rising = player.y;
        assertTrue(rising < 136);
        game.press(Game.DOWN);
        assertTrue(player.fallTimer >= 0);
        game.frames(60);
        assertEquals(136, player.y);
    }

    @Test
    public void job05LampsScoreUntilTheLastEndsTheLevel() throws Exception {
        Game game = Game.play();
        LampBoard lamps = game.lamps();
        ScorePopups popups = (ScorePopups) Game.get(game.world, "popups");
        long score = 0;
        // Touches the lamps in board order, placing the player 8 pixels above each one. Each lamp
        // scores 50 if it is the target at that moment and 15 otherwise; the target is read before
        // the touch because a taken target moves on.
        for (int i = 0; i < 13; i++) {
            int[] lamp = game.lamp(i);
            score += i == (Integer) Game.get(lamps, "targetIndex") ? 50 : 15;
            game.touch(lamp[0], lamp[1] - 8);
            assertEquals(score, game.player().score);
            assertEquals(12 - i, lamps.litCount);
            // Only the first touch checks the score popup: its text is the points just scored, and
            // its y is one pixel above the lamp's y.
            if (i == 0) {
                Object popup = popups.popups[0];
                assertEquals(score == 50 ? "50" : "15", Game.get(popup, "text"));
                assertEquals(lamp[1] - 1, Game.get(popup, "y"));
            }
        }
        // The last lamp ends the level: state 8, with tune 3 playing and the level already 2. 40
        // frames later the level 2 intro (state 5) begins, and 40 more start play with map 1's 10
        // lamps lit.
        assertEquals(8, game.world.state);
        assertEquals(Player.STARTED, game.tune(3));
        assertEquals(2, game.world.level);
        game.frames(40);
        assertEquals(5, game.world.state);
        game.frames(40);
        assertEquals(6, game.world.state);
        assertEquals(10, lamps.litCount);
    }

    @Test
    public void job06AnEnemyIsHarmlessWhileItBlinksThenCostsALife() throws Exception {
        Game game = Game.play();
        // One lamp is taken first so that, after the life is lost, the test can see that lamp stay
        // unlit.
        int[] first = game.lamp(0);
        game.touch(first[0], first[1] - 8);
        EnemyManager enemies = game.enemies();
        Object bot = enemies.sprites[0];
        // The bot is spawned at the floor's left end, and the player is moved beside it for the
        // frames below.
        enemies.spawn(1, 0, 136);
        game.touch(0, 126);
        game.frames(47);
        // The spawn is followed by 49 frames in which contact leaves play running while the bot
        // blinks. Contact in the 50th frame costs a life.
        game.touch((Integer) Game.get(bot, "x"), 126);
        assertEquals(6, game.world.state);

        game.touch((Integer) Game.get(bot, "x"), 126);
        assertEquals(7, game.world.state);
        assertEquals(1, game.player().lives);
        assertEquals(Player.STARTED, game.tune(1));
        // During the death state the player moves down from 126 to 131 in 5 frames. After 40
        // frames in all, play resumes with the lamps as they were (12 lit, lamp 0 still dark),
        // both openings' enemies back and the player at the start.
        game.frames(5);
        assertEquals(131, game.player().y);
        game.frames(35);
        assertEquals(6, game.world.state);
        assertEquals(12, game.lamps().litCount);
        assertEquals(0, game.lamp(0)[2]);
        assertEquals(2, enemies.liveCount);
        assertEquals(game.scenery().startY, game.player().y);
    }

    @Test
    public void job07PickupsComeEvery400PointsAndPowerUpsFreezeTheEnemies() throws Exception {
        Game game = Game.play();
        PickupManager pickups = game.pickups();
        EnemyManager enemies = game.enemies();
        // At 399 points no pickup exists (kind -1). Reaching 400 brings one into slot 0 and raises
        // spawnCount to 2.
        game.player().score = 399;
        game.frames(1);
        assertEquals(-1, Game.get(pickups.slots[0], "kind"));
        game.player().score = 400;
        game.frames(1);
        // A pickup that comes out on the player is collected in the same frame.
        assertTrue((Integer) Game.get(pickups.slots[0], "kind") >= 0 || game.tune(4) == Player.STARTED);
        assertEquals(2, pickups.spawnCount);

        pickups.attach(game.player(), enemies);
        // A pickup collected on the spot above may have scored or frozen the enemies.
        game.player().score = 400;
        enemies.alarmed = false;
        // Score and alarm are reset so that the points pickup's effect can be measured alone: it
        // adds 100, to 500, and starts tune 4.
        pickups.spawn(60, 16, pickups.typePoints);
        game.touch(60, 16);
        assertEquals(500, game.player().score);
        assertEquals(Player.STARTED, game.tune(4));

        // A fresh bot is spawned, and the player is moved away to (88, 136) for the 50 frames
        // during which the bot is harmless. The power-up is then taken against a bot that can be
        // hit.
        enemies.spawn(1, 0, 136);
        game.touch(88, 136);
        game.frames(49);
        pickups.spawn(60, 16, pickups.typePowerUp);
        // The power-up sets the alarm and scores nothing. Touching the frozen bot then leaves play
        // running, kills the bot and adds 20.
        game.touch(60, 16);
        assertTrue(enemies.alarmed);
        assertEquals(500, game.player().score);
        game.touch((Integer) Game.get(enemies.sprites[0], "x"), 126);
        assertEquals(6, game.world.state);
        assertEquals(enemies.stateDead, Game.get(enemies.sprites[0], "state"));
        assertEquals(520, game.player().score);
        // 200 frames are enough for the alarm to wear off.
        game.frames(200);
        assertFalse(enemies.alarmed);
    }

    @Test
    public void job08GameOverDeletesTheSaveAndKeepsABeatenHighScore() throws Exception {
        Game game = Game.play();
        // Starting a game has already written a save.
        assertTrue(game.world.hasSave());
        game.player().lives = 0;
        game.player().score = 700;
        // With no lives left, loseLife goes straight to game over (state 10). Tune 2 plays, the
        // save is deleted and the 700 points become the high score.
        game.world.loseLife();
        assertEquals(10, game.world.state);
        assertEquals(Player.STARTED, game.tune(2));
        assertFalse(game.world.hasSave());
        assertEquals(700, game.world.highScore);
        game.press(Game.FIRE);
        assertEquals(2, game.world.state);

        // A relaunch on the same record store shows that the high score was stored.
        assertEquals(700, Game.relaunch().world.highScore);
    }

    @Test
    public void job09ContinueResumesTheSavedLevelStart() throws Exception {
        Game game = Game.play();
        // Clearing all 13 lamps and waiting 80 frames (40 for the level end, 40 for the intro)
        // brings level 2 into play.
        for (int i = 0; i < 13; i++) {
            int[] lamp = game.lamp(i);
            game.touch(lamp[0], lamp[1] - 8);
        }
        game.frames(80);
        assertEquals(2, game.world.level);
        long score = game.player().score;
        // Score and level are then changed in memory, so Continue can only restore them from the
        // save. NO pauses, and YES leaves for the menu.
        game.player().score = 5;
        game.press(Game.NO);
        game.press(Game.YES);
        assertEquals(2, game.world.state);
        game.world.level = 1;

        // With a save, DOWN from 0 stops on Continue (1) instead of skipping it.
        game.press(Game.DOWN);
        assertEquals(1, game.world.menuCursor);
        game.press(Game.FIRE);
        // Continue enters level 2's intro with 2 lives and the saved score, and play starts 40
        // frames later with map 1's 10 lamps.
        assertEquals(5, game.world.state);
        assertEquals(2, game.world.level);
        assertEquals(2, game.player().lives);
        assertEquals(score, game.player().score);
        game.frames(40);
        assertEquals(6, game.world.state);
        assertEquals(10, game.lamps().litCount);
    }

    @Test
    public void job10OptionsAreSavedOnExitAndKeptAfterARestart() throws Exception {
        Game game = Game.menu();
        // DOWN and FIRE open the options (state 3); the first FIRE there turns sound off.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(3, game.world.state);
        game.press(Game.FIRE);
        assertFalse(game.options().soundEnabled);
        game.press(Game.DOWN);
        // Five FIREs on the language line give 1, 2, 3, 0, 1: the language cycles through four
        // values.
        for (int language = 1; language <= 5; language++) {
            game.press(Game.FIRE);
            assertEquals(language % 4, game.options().language);
        }
        // The line below the language leaves for the menu, which is when the options are saved.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(2, game.world.state);

        // The relaunched game reads sound off and language 1, and its start string comes from that
        // language's column.
        GameOptions kept = Game.relaunch().options();
        assertFalse(kept.soundEnabled);
        assertEquals(1, kept.language);
        assertEquals("Inizio Gioco", kept.strings[0][kept.language]);
    }

    @Test
    public void job11CreditsOpenFromTheMenuAndFireGoesBack() throws Exception {
        Game game = Game.menu();
        // Two DOWNs go 0, 2, 3, skipping the greyed Continue; entry 3 opens the credits, state 4.
        for (int i = 0; i < 2; i++) game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(4, game.world.state);
        game.press(Game.FIRE);
        assertEquals(2, game.world.state);
    }

    @Test
    public void job12PauseStopsPlayAndYesGoesToTheMenuWithContinue() throws Exception {
        Game game = Game.play();
        // NO toggles pause. While paused, 10 held frames of RIGHT leave x unchanged; a second NO
        // resumes, and RIGHT then moves the player.
        game.press(Game.NO);
        assertTrue(game.world.paused);
        int x = game.player().x;
        game.hold(Game.RIGHT, 10);
        assertEquals(x, game.player().x);
        game.press(Game.NO);
        assertFalse(game.world.paused);
        game.hold(Game.RIGHT, 10);
        assertTrue(game.player().x > x);

        // Two pauseApp calls from the host leave the game paused rather than toggling it back.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertTrue(game.world.paused);
        // YES while paused clears the pause and goes to the menu. Continue can then be selected,
        // since play has written a save.
        game.press(Game.YES);
        assertFalse(game.world.paused);
        assertEquals(2, game.world.state);
        game.press(Game.DOWN);
        assertEquals(1, game.world.menuCursor);
    }

    @Test
    public void job13ExitClosesTheTunesAndEndsTheMidlet() throws Exception {
        // This test keeps the loop's thread running. Exit is entry 4, three DOWNs from 0.
        Game game = Game.launch();
        game.await(2);
        for (int i = 0; i < 3; i++) game.press(Game.DOWN);
        game.press(Game.FIRE);
        // Exit closes all five tunes, and the MIDlet is no longer the current one.
        for (int i = 0; i < 5; i++) assertEquals(Player.CLOSED, game.tune(i));
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        game.loop.join(5000);
        // As the window's host does after its grace period: a frame begun while Exit ran waits in
        // serviceRepaints for a paint that the destroyed display never does.
        game.loop.interrupt();
        game.loop.join(5000);
        assertFalse(game.loop.isAlive());

        // A second launch checks that destroyApp from the host also ends the loop's thread within
        // 5 seconds.
        Game running = Game.launch();
        MIDletBridge.getMIDletAccess(running.midlet).destroyApp(true);
        running.loop.join(5000);
        assertFalse(running.loop.isAlive());
    }

    @Test
    public void job14TunesPlayOneAtATimeAndNoneWithSoundOff() throws Exception {
        Game game = Game.play();
        // Level 1 play still has tune 0 playing. Taking a kind 0 pickup starts tune 4 and returns
        // tune 0 to PREFETCHED, so only one tune plays at a time.
        assertEquals(Player.STARTED, game.tune(0));
        game.pickups().spawn(60, 16, 0);
        game.touch(60, 16);
        assertEquals(Player.STARTED, game.tune(4));
        assertEquals(Player.PREFETCHED, game.tune(0));

        // With sound off, losing a life still enters state 7, but its tune 1 does not start.
        game.options().soundEnabled = false;
        game.world.loseLife();
        assertEquals(7, game.world.state);
        assertFalse(game.tune(1) == Player.STARTED);
    }

    private static boolean hasColour(Image image, int top, int bottom, int rgb) {
        int width = image.getWidth();
        int[] row = new int[width];
        for (int y = top; y <= bottom; y++) {
            image.getRGB(row, 0, width, 0, y, width, 1);
            // getRGB returns ARGB, so the alpha byte is masked off before the comparison. Rows top
            // to bottom are all scanned, both ends included.
            for (int x = 0; x < width; x++) if ((row[x] & 0xffffff) == rgb) return true;
        }
        return false;
    }
}
