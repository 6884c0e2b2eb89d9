import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: TheMain started by MicroEmulator's headless launcher in this process, keys given
 * through GameCanvas2.keyPressed/keyReleased as the host gives them, frames stepped through the
 * canvas's own updateGame.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, YES = -6, NO = -7;

    final TheMain midlet;
    final GameCanvas2 canvas;
    final GameCanvas world;
    final Thread loop;

    private Game() throws Exception {
        midlet = (TheMain) MIDletBridge.getCurrentMIDlet();
        // Fields are read by name, so renaming them in GameCanvas2 fails here at run time with
        // NoSuchFieldException.
        canvas = (GameCanvas2) get(midlet, "gameView");
        world = canvas.world;
        loop = (Thread) get(canvas, "gameThread");
    }

    /** A first start, on an empty record store, with the game loop's thread running. */
    static Game launch() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "TheMain"});
        return new Game();
    }

    /** The MIDlet started again on the record store that the last one left, as after a restart. */
    static Game relaunch() throws Exception {
        // The store is taken from the running bridge so that the new MIDlet reads the records the
        // last one wrote.
        RecordStoreManager store = MIDletBridge.getRecordStoreManager();
        // The Headless instance is only a way to reach its emulator field.
        Common emulator = (Common) get(new Headless(), "emulator");
        emulator.setRecordStoreManager(store);
        emulator.initParams(new ArrayList<Object>(Arrays.asList("--usesystemclassloader", "TheMain")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        return new Game();
    }

    /** Waits, with a generous limit, until the loop's thread has brought the world to a state. */
    void await(int state) throws Exception {
        long started = System.currentTimeMillis();
        while (world.state != state && System.currentTimeMillis() - started < 30000) Thread.sleep(10);
    }

    /** The loop's thread stopped, so that only the test steps the world. */
    Game clocked() throws Exception {
        canvas.stopThread();
        // This waits at most 5 s for the thread to end.
        loop.join(5000);
        return this;
    }

    /** A first start, the two logos skipped with FIRE: the main menu. */
    static Game menu() throws Exception {
        Game game = launch().clocked();
        game.press(FIRE);
        game.press(FIRE);
        return game;
    }

    /** Start Game and the help screen: level 1 in play, with no enemy on the map. */
    static Game play() throws Exception {
        Game game = menu();
        game.press(FIRE);
        game.press(FIRE);
        // The level intro takes 39 frames after the help screen's FIRE, and then the world is in
        // play, state 6.
        game.frames(39);
        // This removes the enemies that the level spawned at its openings.
        game.enemies().init(game.scenery());
        return game;
    }

    void frames(int count) throws Exception {
        Method update = GameCanvas2.class.getDeclaredMethod("updateGame");
        update.setAccessible(true);
        // The canvas's monitor is held for the whole batch, so anything else synchronising on the
        // canvas waits until it ends.
        synchronized (canvas) {
            // updateGame is private, so it is called through reflection. An exception it throws
            // arrives wrapped in InvocationTargetException.
            for (int i = 0; i < count; i++) update.invoke(canvas);
        }
    }

    /**
     * Two frames: one with the key down and one after the release, so anything that acts on the
     * release also happens.
     */
    void press(int key) throws Exception {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    /**
     * Unlike press, no frame is played after the release.
     */
    void hold(int key, int count) throws Exception {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    /** Puts the player where a thing at (x, y) is and plays one frame. */
    void touch(int x, int y) throws Exception {
        player().place(x, y, scenery());
        frames(1);
    }

    Player2 player() throws Exception { return (Player2) get(world, "player"); }
    Scenery scenery() throws Exception { return (Scenery) get(world, "scenery"); }
    LampBoard lamps() throws Exception { return (LampBoard) get(world, "lamps"); }
    EnemyManager enemies() throws Exception { return (EnemyManager) get(world, "enemies"); }
    EventSpawner spawner() throws Exception { return (EventSpawner) get(world, "spawner"); }
    PickupManager pickups() throws Exception { return (PickupManager) get(world, "pickups"); }
    GameOptions options() throws Exception { return (GameOptions) get(world, "texts"); }
    int tune(int index) throws Exception { return ((Player[]) get(world, "midiPlayers"))[index].getState(); }

    /** Lamp i of the board: {x, y, lit 1 or 0}. */
    int[] lamp(int i) throws Exception {
        Object lamp = ((Object[]) get(lamps(), "lamps"))[i];
        // The fields must be an int x, an int y and a boolean lit, or these casts fail.
        return new int[] {(Integer) get(lamp, "x"), (Integer) get(lamp, "y"), (Boolean) get(lamp, "lit") ? 1 : 0};
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // The search walks up from the owner's class, so a private field of a superclass is found.
        // When no class declares the name, Object's NoSuchFieldException is thrown.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
