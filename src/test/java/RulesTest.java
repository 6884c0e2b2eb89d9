/*
 * Checks the rules that the jobs depend on, each test gathering related cases. The areas are map
 * openness and how the player stands, falls and jumps on map 0, lamp targets, enemy movement and
 * refilling, saves, options and high scores kept in the record store, and tunes. Most tests start
 * from Game.play or Game.menu and step frames themselves. Some call world or manager methods
 * directly, such as enemies.update or saveGame, to reach a case without playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import org.junit.Test;

/** The rules that the jobs rest on, related cases together. */
public class RulesTest {

    @Test
    public void sceneryIsOpenWhereBodiesMoveAndWallElsewhereOrOutside() throws Exception {
        Game game = Game.play();
        Scenery map = game.scenery();
        // Row 18 is open and row 19 is the '#' floor. Any column outside 0 to 15 and any row
        // outside 0 to 19 counts as a wall.
        assertTrue(map.isOpen(0, 18));
        assertFalse(map.isOpen(0, 19));
        assertFalse(map.isOpen(-1, 18));
        assertFalse(map.isOpen(16, 18));
        assertFalse(map.isOpen(0, -1));
        assertFalse(map.isOpen(0, 20));

        Player2 player = game.player();
        // At x 60 the 16-pixel sprite covers columns 7 and 8. Placed at y 64, it rests on the row
        // 10 wall at y 80 and stays there.
        game.touch(60, 64);
        game.frames(30);
        assertEquals(64, player.y);

        // Walking right past that platform's end, the player falls to 104, which stands it on the
        // row 15 wall whose top is at y 120.
        game.hold(Game.RIGHT, 30);
        game.frames(60);
        assertEquals(104, player.y);

        // From y 24 at x 56 the player drops through the gap in row 5, where columns 6 to 9 are
        // open, and lands on the row 10 wall again at 64.
        game.touch(56, 24);
        game.frames(60);
        assertEquals(64, player.y);

        // From the floor at x 60, below the row 15 gap, a jump peaks between 80 and 88, which is
        // 48 to 56 pixels up. After 80 frames the player is back on the floor.
        game.touch(60, 136);
        game.press(Game.UP);
        int highest = player.y;
        for (int i = 0; i < 80; i++) {
            game.frames(1);
            highest = Math.min(highest, player.y);
        }
        assertTrue(highest >= 80 && highest < 88);
        assertEquals(136, player.y);
    }

    @Test
    public void theTargetLampScoresFiftyAndTheNearestLitLampIsNext() throws Exception {
        Game game = Game.play();
        LampBoard lamps = game.lamps();
        int target = (Integer) Game.get(lamps, "targetIndex");
        // A non-target lamp is touched first: it scores 15 and the target stays. Touching the
        // same, now unlit, lamp again scores nothing.
        int other = target == 0 ? 1 : 0;
        int[] plain = game.lamp(other);
        game.touch(plain[0], plain[1] - 8);
        assertEquals(15, game.player().score);
        assertEquals(target, Game.get(lamps, "targetIndex"));
        game.touch(plain[0], plain[1] - 8);
        assertEquals(15, game.player().score);

        int[] from = game.lamp(target);
        // Finds the lit lamp, other than the target, that is nearest the target by squared
        // distance. Strict < keeps the lowest index on a tie.
        int nearest = -1, best = Integer.MAX_VALUE;
        for (int i = 0; i < ((Object[]) Game.get(lamps, "lamps")).length; i++) {
            int[] lamp = game.lamp(i);
            int distance = (lamp[0] - from[0]) * (lamp[0] - from[0]) + (lamp[1] - from[1]) * (lamp[1] - from[1]);
            if (lamp[2] == 1 && i != target && distance < best) {
                best = distance;
                nearest = i;
            }
        }
        // Taking the target adds 50, to 65, and the new target must be that nearest lamp.
        game.touch(from[0], from[1] - 8);
        assertEquals(65, game.player().score);
        assertEquals(nearest, Game.get(lamps, "targetIndex"));
    }

    @Test
    public void botsTurnAtPlatformEndsAndFliesBounceOnceAndStayInsideTheMap() throws Exception {
        Game game = Game.play();
        EnemyManager enemies = game.enemies();
        EventSpawner spawner = game.spawner();
        // The bot is spawned on the row 10 platform (pixels 32 to 95), and the fly below it is
        // sent left and down.
        enemies.spawn(1, 40, 64);
        enemies.spawn(0, 60, 100);
        Object bot = enemies.sprites[0], fly = enemies.sprites[1];
        Game.set(fly, "dirX", -2);
        Game.set(fly, "dirY", 2);
        // climb holds the fly's expected dirY and bounced the step of its last flip. Starting
        // bounced at -2 lets a flip at step 0 pass.
        int turns = 0, heading = (Integer) Game.get(bot, "dirX"), climb = 2, bounced = -2;
        // enemies.update is called directly 1000 times. Each flip of the fly's dirY must come at
        // least two steps after the previous one, so one bounce never turns it twice.
        for (int i = 0; i < 1000; i++) {
            enemies.update(spawner);
            if ((Integer) Game.get(fly, "dirY") != climb) {
                assertTrue(i - bounced > 1);
                climb = -climb;
                bounced = i;
            }
            int x = (Integer) Game.get(bot, "x");
            // The bot keeps y 64 and an x between 24 and 88, turning back at the platform's ends;
            // each sign change of dirX counts as one turn.
            assertEquals(64, Game.get(bot, "y"));
            assertTrue(x >= 24 && x <= 88);
            if (heading * (Integer) Game.get(bot, "dirX") < 0) turns++;
            heading = (Integer) Game.get(bot, "dirX");
            int flyX = (Integer) Game.get(fly, "x"), flyY = (Integer) Game.get(fly, "y");
            assertTrue(flyX >= 0 && flyX <= 112 && flyY >= 0 && flyY <= 137);
        }
        assertTrue(turns > 0);
    }

    @Test
    public void killedEnemiesAreRefilledOneEveryHundredFramesFromAnyOfFiveOpenings() throws Exception {
        Game game = Game.play();
        EnemyManager enemies = game.enemies();
        // Two bots are kept out of reach for the 50 frames in which they are harmless. They are
        // then killed while the alarm freezes them, and play continues with no enemy left.
        enemies.spawn(1, 0, 136);
        enemies.spawn(1, 20, 136);
        game.touch(90, 136);
        game.frames(49);
        enemies.triggerAlarm();
        for (int i = 0; i < 2; i++) game.touch((Integer) Game.get(enemies.sprites[i], "x"), 126);
        assertEquals(0, enemies.liveCount);
        assertEquals(6, game.world.state);

        game.touch(90, 136);
        while (enemies.alarmed) game.frames(1);
        // Once the alarm ends, the next frame refills one enemy. The second comes 98 or 99 frames
        // after it, not earlier.
        game.frames(1);
        assertEquals(1, enemies.liveCount);
        game.frames(97);
        assertEquals(1, enemies.liveCount);
        game.frames(2);
        assertEquals(2, enemies.liveCount);

        EventSpawner spawner = game.spawner();
        spawner.count = 0;
        // Five openings are added by hand at x 0, 8, 16, 24 and 32. Each try empties the enemies,
        // zeroes the timer and fires once, and within 100 tries the fifth opening, x 32, must be
        // used at least once.
        for (int i = 0; i < 5; i++) spawner.addSlot(8 * i, 8);
        boolean fifth = false;
        for (int i = 0; i < 100 && !fifth; i++) {
            enemies.init(game.scenery());
            spawner.timer = 0;
            spawner.fire(enemies);
            fifth = (Integer) Game.get(enemies.sprites[0], "x") == 32;
        }
        assertTrue(fifth);
    }

    @Test
    public void loadGameReadsBackTheNewestSave() throws Exception {
        Game game = Game.play();
        Player2 player = game.player();
        // Two saves are written, level 2 and then level 3. loadGame must restore the later one,
        // including lives, score and pickup spawn count, over the changed values.
        game.world.level = 2;
        game.world.saveGame();
        game.world.level = 3;
        player.lives = 1;
        player.score = 1234;
        game.pickups().spawnCount = 4;
        game.world.saveGame();

        game.world.level = 1;
        player.lives = 2;
        player.score = 0;
        game.pickups().spawnCount = 1;
        game.world.loadGame();
        assertEquals(3, game.world.level);
        assertEquals(1, player.lives);
        assertEquals(1234, player.score);
        assertEquals(4, game.pickups().spawnCount);
    }

    @Test
    public void optionsAreReadBackOrDefaultWhenNeverSaved() throws Exception {
        Game game = Game.menu();
        // A first start has sound on and language 0, and a fresh GameOptions finds nothing saved.
        assertTrue(game.options().soundEnabled);
        assertEquals(0, game.options().language);
        assertFalse(new GameOptions().loadOptions());

        // After save, a new GameOptions loads true and reads the saved values.
        game.options().soundEnabled = false;
        game.options().language = 2;
        game.options().save();
        GameOptions read = new GameOptions();
        assertTrue(read.loadOptions());
        assertFalse(read.soundEnabled);
        assertEquals(2, read.language);
    }

    @Test
    public void aHighScoreThatIsNotBeatenIsNeitherChangedNorStored() throws Exception {
        Game game = Game.play();
        // gameOver with 300 points, below 900, leaves the high score unchanged, and a relaunch
        // reads 0, so nothing was written.
        game.world.highScore = 900;
        game.player().score = 300;
        game.world.gameOver();
        assertEquals(900, game.world.highScore);
        assertEquals(0, Game.relaunch().world.highScore);
    }

    @Test
    public void continueWithNoSaveAndPauseOutsidePlayDoNoHarm() throws Exception {
        Game game = Game.menu();
        // Outside play, NO does not pause and YES does not leave the menu.
        game.press(Game.NO);
        assertFalse(game.world.paused);
        game.press(Game.YES);
        assertEquals(2, game.world.state);

        // continueGame with no save starts like a new game: level 1 intro, 2 lives, no score.
        game.world.continueGame();
        assertEquals(5, game.world.state);
        assertEquals(1, game.world.level);
        assertEquals(2, game.player().lives);
        assertEquals(0, game.player().score);
    }

    @Test
    public void aTuneThatTheHostClosedAtItsEndPlaysAgainAndDoesNotSilenceTheOthers() throws Exception {
        Game game = Game.play();
        Player start = ((Player[]) Game.get(game.world, "midiPlayers"))[0];
        // With no sound output the host makes no sequencer, so the player is given an open one
        // of Java Sound's, as on a machine with sound, then closed as the host closes it at the end.
        Sequencer sequencer = MidiSystem.getSequencer(false);
        sequencer.open();
        Game.set(start, "sequencer", sequencer);
        start.close();

        // With tune 0 closed, playMusic(3) must still start tune 3. playMusic(0) then plays the
        // closed tune again and returns tune 3 to PREFETCHED.
        game.world.playMusic(3);
        assertEquals(Player.STARTED, game.tune(3));
        game.world.playMusic(0);
        assertEquals(Player.STARTED, game.tune(0));
        assertEquals(Player.PREFETCHED, game.tune(3));
    }
}
