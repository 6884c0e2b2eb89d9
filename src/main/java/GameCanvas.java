/*
 * Runs a small game's screens as an int state machine. Each tick, update advances timers or
 * gameplay for the current state, refreshes score popups and then calls handleInput, which
 * edge-detects keys from the host's keysPressed and keysSnapshot arrays; render draws whichever
 * screen the state selects. setApp builds every gameplay object and must run before update, render
 * or playMusic, since all three dereference them. Progress and the high score are kept in the
 * record stores "SaveGame" and "HighScore", each read from the record whose ID is one below
 * getNextRecordID. Five MIDI players are created at construction and reused by playMusic.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas {
    /**
     * Host that supplies screen size, key arrays and exitGame; it is null until setApp runs.
     */
    private GameCanvas2 app;
    private Scenery scenery = null;
    private Player2 player= null;
    private LampBoard lamps = null;
    private EventSpawner spawner= null;
    private ScorePopups popups = null;
    private EnemyManager enemies = null;
    private PickupManager pickups = null;
    /**
     * Holds the language index, the sound flag and the string table, read as
     * strings[row][language].
     */
    private GameOptions texts = null;
    
    /**
     * While true, update returns at once, so no timer, gameplay or handleInput work runs; drawGame
     * then shows the pause screen instead of the field.
     */
    public boolean paused = false;
    
    /**
     * Logos are shown in this order, one per logoIndex value.
     */
    private String[] logoPaths={"/iwlogo.png","/ribeslogo.png"};
    private Image[] logos;
    /**
     * Advanced by the logo timer or by FIRE; once it passes the last index the state becomes the
     * menu, and drawLogo is no longer called with it.
     */
    private int logoIndex=0;

    public final int keyIndex0=0;
    public final int keyIndex1=1;
    public final int keyIndex2=2;
    public final int keyIndex3=3;
    public final int keyIndex4=4;
    public final int keyIndex5=5;

    public final int keyIndex6=6;
    public final int keyIndex7=7;
    public final int keyIndex8=8;
    public final int keyIndex9=9;
    public final int keyIndex10=10;
    public final int keyIndex11=11;
    public final int keyIndex12=12;
    
    public final int pauseFrames = 40;
    /**
     * Ticks counted down in state 7 after a life is lost, before advanceState rebuilds the level.
     */
    public final int  resetFrames = 40;
    /**
     * Serves both the level intro (state 5) and the level-complete wait (state 8), so finishing a
     * level waits 40 + 40 ticks before play resumes.
     */
    public final int introFrames=40;
    public final int  scoreStep = 100;
    public final int  textMarginUnused = 20;
    
    /**
     * The popup texts must match the points added: "100" pairs with scoreStep, and "20" with the
     * literal in addSmallScore.
     */
    public final String  bigScoreText = "100";
    public final String  smallScoreText = "20";
    
    /**
     * Being final with constant initialisers, these are constant variables, which is what lets
     * them serve as switch case labels; states 6 to 10 appear only as literals.
     */
    public final int  modeHelp = 0;
    public final int  modeLogos = 1;
    public final int  modeMenu = 2;
    public final int  modeOptions = 3;
    
    public final int  modeCredits = 4;
    public final int  modeIntro = 5;
    
    /**
     * One player per slot of midiFiles; a slot stays null if its creation failed, and playMusic's
     * catch then absorbs the resulting exceptions.
     */
    private Player[] midiPlayers;
    // The tunes' files in playMusic's slot order.
    private final String[] midiFiles = {"/start.mid", "/lostlife.mid", "/gameover.mid", "/endlevel.mid", "/bonus.mid"};
    
    public int  state = modeLogos;
    public int  previousState = modeHelp;
    
    /**
     * Shared by the main menu (clamped to 0..4) and the options screen (clamped to 0..2); it is
     * set to 0 when entering options or credits and when leaving options.
     */
    public int  menuCursor = 0;
    /**
     * Cached result of hasSave, refreshed by checkSave; drawMainMenu greys the load entry and
     * updateMainMenu skips it while this is false.
     */
    public boolean hasSave = false;
    public long highScore = 0;
    
    /**
     * Decremented once per unpaused tick in states 5, 7 and 8; advanceState runs when it drops
     * below 1.
     */
    public int  countdown = 0;
    /**
     * Starts at 1 in startGame and continueGame, rises in nextLevel, and is stored as the first
     * int of the save record.
     */
    public int level;
    
    public int[] colors= new int[3];
    
    private Image arrowImage;
    private Image[] titleImages;
    /**
     * Origin passed to every paint call in drawGame; set in setApp from the host's screen size.
     */
    private int fieldX;
    private int fieldY;
    
    private Font font;
    
    /**
     * Counts ticks on the current logo. It climbs from 0 to 31 over 31 ticks and advances on the
     * 32nd, so each logo shows for 32 unpaused updates unless FIRE skips it.
     */
    private int logoTimer;
    /**
     * Title animation counters, advanced inside drawMainMenu, so the animation speed follows the
     * render rate rather than update.
     */
    private int titleFrame;
    private int titleTick;
    /**
     * Advanced only by drawLevelIntro to pick the blinking player frame.
     */
    private int introTick;
    
    
    
    /**
     * Each state is an int: 0 help, 1 logo sequence, 2 main menu, 3 options, 4 credits, 5 level
     * intro, 6 playing, 7 life-lost countdown, 8 level-complete countdown, 10 game over.
     */
    public GameCanvas() {
        
        this.colors[0]= 82;
        this.colors[1]=  5373985;
        this.colors[2]= 5394176;
        
        this.state = modeLogos;
        this.previousState = modeHelp;
        this.hasSave = false;
        this.highScore = 0;
        this.logoTimer = 0;
        this.titleFrame =0;
        this.titleTick = 0;
        this.introTick=0;
        
        this.titleImages=new Image[4];
        this.logos=new Image[this.logoPaths.length];
        
        // All images load in one try: if any load throws IOException, the loads after it are
        // skipped and those entries stay null.
        try
        {
            int i=0;
            while(i<this.logoPaths.length)
            {
                this.logos[i]=Image.createImage(this.logoPaths[i]);
                i++;
            }
            
            this.arrowImage= Image.createImage("/arrow.png");
            this.titleImages[0]= Image.createImage("/title01.png");
            this.titleImages[1]= Image.createImage("/title02_04.png");
            this.titleImages[2]= Image.createImage("/title03.png");
            // Slot 3 reuses slot 1's image, so the four-frame title cycle shows frames 0, 1, 2, 1.
            this.titleImages[3]=this.titleImages[1];
        }
        catch (IOException e)
        {
        }
        
        // Font for the in-game HUD, set in drawGame before the score, lives and level strings.
        this.font= Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // None of these three calls uses the objects built in setApp; playMusic does, so nothing
        // may play before setApp.
        this.loadMusic();
        this.checkSave();
        this.loadHighScore();
        
    }
    
    public void setApp(GameCanvas2 app)
    {
        this.app = app;

        this.popups = new ScorePopups();
        this.scenery = new Scenery();
        this.player = new Player2();
        // LampBoard takes the player and popups, so those two must be built before it.
        this.lamps = new LampBoard(this.player,this.popups);
        this.spawner = new EventSpawner();
        this.enemies = new EnemyManager();
        this.pickups = new PickupManager();
        this.texts = new GameOptions();
        // Strings must be initialised here, before any screen that reads texts.strings is drawn.
        texts.initStrings();
        // This is the top-left origin of the play area. For example, on a 176x208 screen with
        // centre X 88 it gives fieldX = 24 and fieldY = 104 - 80 = 24.
        this.fieldX = this.app.screenCenterX - 64;
        this.fieldY = this.app.screenHeight/2 - 80;
    }
    
    /**
     * Dispatches on state; states 6, 7 and 8 share drawGame, so the field stays visible during the
     * life-lost and level-complete countdowns, and unknown states draw nothing.
     */
    public void render(Graphics gc) {
        switch (this.state) {
            case modeHelp:
                drawHelp(gc);
                break;
            case modeLogos:
                drawLogo(gc);
                break;
            case modeMenu:
                drawMainMenu(this.menuCursor, gc);
                break;
            case modeOptions:
                drawOptions(this.menuCursor,gc);
                break;
            case modeCredits:
                drawCredits(gc);
                break;
            case modeIntro:
                
                drawLevelIntro(gc);
                break;
            case 6:
            case 7:
            case 8:
                
                drawGame(gc);
                
                break;
            case 10:
                drawGameOver(gc);
                break;
            default:
                break;
        }
    }
    
    /**
     * Per-tick logic. The state work runs first, then popups, then handleInput, so a key press
     * acts on the state this tick's logic left behind.
     */
    public void update() {
        if (this.paused==true) return;
        
        switch (this.state)
        {
            case modeHelp:
                break;
            case modeLogos:
                // The same transition is made by updateLogo when FIRE is pressed, with
                // playMusic(0) starting the menu tune.
                if(this.logoTimer>30)
                {
                    this.logoTimer=0;
                    this.logoIndex++;
                    if (this.logoIndex>logoPaths.length-1)
                    {
                        this.playMusic(0);
                        this.state=modeMenu;
                    }
                }
                else this.logoTimer++;
                break;
            case modeMenu:
                
                break;
            case modeOptions:
                
                break;
            case modeCredits:
                
                break;
            case 7:
                this.player.drop();
                // falls through
            case modeIntro:
            case 8:
                // With countdown at 40, the value reaches 0 on the 40th tick and advanceState runs
                // on that tick.
                this.countdown--;
                if (this.countdown < 1)
                {
                    this.advanceState();
                }
                break;
            // Everything moves first and the hit checks run afterwards, so collisions are tested
            // against this tick's positions; the checks receive this canvas as an argument.
            case 6:
                this.player.update();
                this.enemies.update(this.spawner);
                this.pickups.update();
                this.spawner.tick();
                this.enemies.checkHit(this.player,this);
                this.lamps.checkHit(this.player.x,this.player.y,this);
                this.pickups.checkCollect(this);
                break;
            default:
                break;
        }
        // Popups keep animating in every unpaused state, not only during play.
        this.popups.update();
        this.handleInput();
    }
    
    public void checkSave()
    {
        // Opening the store costs a record-store call, so the result is cached rather than asked
        // for on every menu draw.
        this.hasSave = this.hasSave();
    }
    
    /**
     * Runs when a countdown ends. State 5 builds a fresh level with a save, state 7 rebuilds with
     * continued set and no save, and state 8 chains into the intro. A level completion thus runs
     * nextLevel, then state 8 for 40 ticks, then state 5 for 40 ticks, then resetGame(false) and
     * state 6.
     */
    public void advanceState() {
        switch (this.state) {
            case modeIntro:
                this.resetGame(false);
                this.state = 6;
                break;
            case 7:
                this.resetGame(true);
                this.state = 6;
                break;
            case 8:
                this.state = modeIntro;
                this.countdown = introFrames;
                break;
            default:
                break;
        }
    }
    
    /**
     * With continued false the save is written before the level is built, so it holds the level,
     * lives and score at the start of that level. The player is placed last because it reads
     * startX and startY, which scenery.reset has just set.
     */
    public   void resetGame(boolean continued)
    {
        if (continued==false)
        {
            this.saveGame();
        }
        this.scenery.reset(level, continued, lamps, spawner, enemies, this);
        this.pickups.attach(player, enemies);
        
        this.player.place(this.scenery.startX, this.scenery.startY, this.scenery);
        
    }
    
    
    /**
     * Slots follow midiFiles: 0 start, 1 life lost, 2 game over, 3 level end, 4 bonus. An
     * exception at any step abandons the rest, leaving later slots null or unrealized.
     */
    private void loadMusic()
    {
        int i;
        
        midiPlayers=new Player[5];
        
        try
        {
            midiPlayers[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/start.mid"), "audio/midi");
            
            midiPlayers[4] = Manager.createPlayer(this.getClass().getResourceAsStream("/bonus.mid"), "audio/midi");
            
            midiPlayers[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/endlevel.mid"), "audio/midi");
            
            midiPlayers[2] = Manager.createPlayer(this.getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
            
            midiPlayers[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/lostlife.mid"), "audio/midi");
            
            
            for(i=0;i<5;i++)
            {
                midiPlayers[i].realize();
            }
        }
        catch (Exception e)
        {
        }
        
    }
    
    
    public void playMusic(int index)
    {
        int i;
        
        // Muted sound makes this a no-op; it reads texts, so it needs setApp to have run.
        if(this.texts.soundEnabled==false) return;
        
        try
        {
            // All players are stopped first so that only one tune plays at a time. The loop count
            // of 1 plays the chosen tune once. The host closes a player when its tune has played
            // to its end, so a closed one is passed over here and made again from its file to play.
            for(i=0;i<5;i++) if(midiPlayers[i].getState()!=Player.CLOSED) midiPlayers[i].stop();
            if(midiPlayers[index].getState()==Player.CLOSED)
            {
                midiPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(midiFiles[index]), "audio/midi");
                midiPlayers[index].realize();
            }
            // Each start goes through prefetch first, on a player that the stop loop above has
            // just halted or that was freshly created.
            midiPlayers[index].setLoopCount(1);
            midiPlayers[index].prefetch();
            midiPlayers[index].start();
        }
        catch (Exception e)  {   }
    }
    
    public void closeMusic()
    {
        int i;
        try
        {
            // Called from exitGame so the players are released before the host exits; an exception
            // from any close ends the loop.
            for(i=0;i<5;i++)midiPlayers[i].close();
        }catch (Exception e) {   }
    }
    
    /**
     * Starts a new game from level 1: resetGame(false) builds and saves it at once, then the intro
     * runs. When the intro countdown ends, advanceState calls resetGame(false) again, rebuilding
     * the level and saving a second time.
     */
    public void startGame()
    {
        
        this.level =1;
        
        this.paused = false;
        
        this.player.reset();
        this.resetGame(false);
        
        this.pickups.spawnCount = 1;
        
        this.state = modeIntro;
        this.countdown = introFrames;
        
    }
    
    /**
     * Defaults are set before loadGame so they remain if the load fails; the loaded values are
     * then saved back and the level built before the intro.
     */
    public void continueGame()
    {
        this.level =1;
        this.pickups.spawnCount = 1;
        
        this.player.reset();
        this.loadGame();
        
        this.resetGame(false);
        this.state = modeIntro;
        this.countdown  = introFrames;
    }
    
    /**
     * The level number rises at once, while state 8 still shows the finished field for the
     * countdown.
     */
    public void nextLevel() {
        this.playMusic(3);
        this.state = 8;
        this.countdown = introFrames;
        this.level=this.level+1;
    }
    
    public void loseLife()
    {
        // player.lives is the life count, and it is what the HUD shows as LIVES. Going
        // below 0 ends the game, so with 0 shown the player is on the last life.
        this.player.animIndex = this.player.deathStart;
        this.player.lives--;
        if (this.player.lives < 0)
        {
            // With lives at 0 the decrement gives -1 and the game ends; with lives at 2 it gives
            // 1, the state becomes 7 for 40 ticks, and advanceState then calls resetGame(true).
            this.playMusic(2);
            this.gameOver();
        }
        else
        {
            this.playMusic(1);
            
            this.state = 7;
            this.countdown = resetFrames;
        }
    }
    
    public void addBigScore(int x, int y) {
        this.player.score += this.scoreStep;
        this.popups.show(x, y,1,this.bigScoreText);
    }
    
    public void addSmallScore(int x, int y) {
        this.player.score += 20;
        this.popups.show(x, y,1,this.smallScoreText);
    }
    
    /**
     * Record layout: int level, int lives, long score, int spawnCount, which makes 20 bytes;
     * loadGame reads the fields in this same order. Each call appends a record, first deleting the
     * newest when more than one exists. Records 1 and 2, for example, become 1 and 3, so the store
     * settles on the first record written and the latest.
     */
    public void saveGame()
    {
        RecordStore rs = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        byte[] data;
        
        try
        {
            rs = RecordStore.openRecordStore("SaveGame", true);
            if(rs.getNumRecords() > 1)
            {
                // The ID one below getNextRecordID is the most recently added record.
                rs.deleteRecord(rs.getNextRecordID()-1);
            }
            try {
                dout.writeInt(this.level);
                dout.writeInt(this.player.lives);
                dout.writeLong(this.player.score);
                dout.writeInt(this.pickups.spawnCount);
                
            } catch (IOException e) {
            }
            
            data = bout.toByteArray();
            rs.addRecord(data, 0, data.length);
            
            rs.closeRecordStore();
        }
        
        catch (RecordStoreException e)
        {
            // A failed delete or add still closes the store; deleteSave cannot delete an open store.
            if (rs != null) try { rs.closeRecordStore(); } catch (RecordStoreException f) {}
        }
    }
    
    /**
     * Reads the newest record. A missing store throws RecordStoreNotFoundException, which is
     * caught with every field left untouched; a record too short for a field stops the reads
     * there, leaving the rest unchanged.
     */
    public void loadGame()
    {
        RecordStore rs = null;
        byte[] data;
        ByteArrayInputStream bin;
        DataInputStream din;
        
        int id;
        
        try
        {
            rs = RecordStore.openRecordStore("SaveGame", false);
            id = rs.getNextRecordID()-1;
            data = rs.getRecord(id);
            
            bin = new ByteArrayInputStream(data);
            din = new DataInputStream(bin);
            try
            {
                this.level =  din.readInt();
                this.player.lives = din.readInt();
                this.player.score = din.readLong();
                this.pickups.spawnCount = din.readInt();
            }
            catch (IOException e) { }
            
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }
    
    public void deleteSave()
    {
        try
        {
            // Deletes the whole store, so hasSave reports false afterwards; a missing store
            // throws, and that is caught.
            RecordStore.deleteRecordStore("SaveGame");
        }
        catch (RecordStoreException e)
        {
        }
    }
    
    public boolean hasSave()
    {
        RecordStore rs;
        
        try
        {
            // Opening without create throws RecordStoreNotFoundException when the store is absent;
            // otherwise it is closed straight away, since only its existence matters.
            rs = RecordStore.openRecordStore("SaveGame", false);
            rs.closeRecordStore();
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            return false;
        }
        catch (RecordStoreException e)
        {
            return false;
        }
    }
    
    
    /**
     * Uses the same newest-record lookup as loadGame, with a single long in the record; a missing
     * store leaves the high score at 0.
     */
    public void loadHighScore()
    {
        RecordStore rs = null;
        byte[] data;
        ByteArrayInputStream bin;
        DataInputStream din;
        
        int id;
        
        try
        {
            rs = RecordStore.openRecordStore("HighScore", false);
            id = rs.getNextRecordID()-1;
            data = rs.getRecord(id);
            
            bin = new ByteArrayInputStream(data);
            din = new DataInputStream(bin);
            try
            {
                this.highScore =  din.readLong();
            }
            catch (IOException e) { }
            
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            this.highScore = 0;
        }
    }
    
    /**
     * Same two-record scheme as saveGame, with an 8-byte record holding only the high score.
     */
    public void saveHighScore()
    {
        RecordStore rs = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        byte[] data;
        
        try
        {
            rs = RecordStore.openRecordStore("HighScore", true);
            if(rs.getNumRecords() > 1)
            {
                rs.deleteRecord(rs.getNextRecordID()-1);
            }
            try {
                dout.writeLong(this.highScore);
            } catch (IOException e) {}
            
            data = bout.toByteArray();
            rs.addRecord(data, 0, data.length);
            
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
            if (rs != null) try { rs.closeRecordStore(); } catch (RecordStoreException f) {}
        }
    }
    
    public void drawGame(Graphics gc)
    {
        
        // The paused branch shows strings[3] with " ?" as a highlighted prompt and two bottom
        // corner labels from rows 13 and 14. Otherwise layers paint in order scenery, lamps,
        // enemies, player, popups, pickups, with later ones on top.
        gc.setColor(0x00000000);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        
        if(this.paused==true)
        {
            
            this.drawCenteredText(this.texts.strings[3][this.texts.language] + " ?", 50,true, gc);
            
            gc.drawString(this.texts.strings[13][this.texts.language],0+5,this.app.screenHeight-2,Graphics.BOTTOM | Graphics.LEFT);
            gc.drawString(this.texts.strings[14][this.texts.language],this.app.screenWidth-5,this.app.screenHeight-2,Graphics.BOTTOM | Graphics.RIGHT);
        }
        else
        {
            
            this.scenery.paint(gc, this.fieldX, this.fieldY, this.app.screenWidth, this.app.screenHeight,this);
            
            this.lamps.paint(gc, this.fieldX ,this.fieldY);
            this.enemies.draw(gc, this.fieldX, this.fieldY);
            this.player.paint(gc, this.fieldX,this.fieldY);
            this.popups.paint(gc, this.fieldX, this.fieldY);
            this.pickups.paint(gc, this.fieldX, this.fieldY);
            
            gc.setColor(236, 147, 0);
            gc.setFont(this.font);
            
            gc.drawString(""+this.player.score,this.fieldX,this.app.screenHeight-5,Graphics.BOTTOM | Graphics.LEFT);
            // The right-aligned HUD column sits at a fixed x of 152, which lines up with fieldX +
            // 128 only when screenCenterX is 88.
            gc.drawString(""+this.highScore,152,this.app.screenHeight-5,Graphics.BOTTOM | Graphics.RIGHT);
            
            
            gc.drawString("LIVES "+this.player.lives,this.fieldX,8,Graphics.TOP | Graphics.LEFT);
            gc.drawString("LEVEL "+this.level,152,8,Graphics.TOP | Graphics.RIGHT);
            
            
            gc.drawImage(this.arrowImage,this.app.screenWidth-5,this.app.screenHeight-1,Graphics.BOTTOM | Graphics.RIGHT);
            
        }
    }
    
    public void drawLogo(Graphics gc)
    {
        gc.setColor(0x00FFFFFF);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        // Centres the image by subtracting half its size. A 100x40 logo on a 176x208 screen goes
        // at x = 88 - 50 = 38 and y = 104 - 20 = 84.
        gc.drawImage(this.logos[this.logoIndex],app.screenCenterX-(this.logos[this.logoIndex].getWidth()/2),app.screenHeight/2-(this.logos[this.logoIndex].getHeight()/2),Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Highlighted text uses a fixed accent colour and then leaves the colour set to white for
     * later calls. Unhighlighted text uses whatever colour is current, which drawGameOver relies
     * on to draw most lines in the accent colour.
     */
    public void drawCenteredText(String s, int y,boolean highlighted,Graphics gc)
    {
        if (highlighted==true)
        {
            gc.setColor(255, 73, 0);
            gc.drawString(s,app.screenCenterX,y,Graphics.TOP | Graphics.HCENTER );
            gc.setColor(255, 255, 255);
        }
        else
        {
            
            gc.drawString(s,app.screenCenterX,y,Graphics.TOP | Graphics.HCENTER );
        }
    }
    
    public void drawMainMenu(int menuCursor, Graphics gc)
    {
        gc.setColor(0x00000000);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        // Every title frame is placed by frame 0's width. The frame changes on every 11th call,
        // because titleTick must exceed 10 after its increment.
        gc.drawImage(this.titleImages[this.titleFrame],app.screenCenterX-(this.titleImages[0].getWidth()/2),20,Graphics.TOP | Graphics.LEFT);
        this.titleTick++;
        if (titleTick>10)
        {
            this.titleTick = 0;
            this.titleFrame++;
            if(this.titleFrame>3) this.titleFrame=0;
        }
        
        gc.setColor(0x00FFFFFF);
        // Rows sit 15 pixels apart from y 75, and cursor values 3 and 4 show string rows 4 and 3,
        // so the order on screen differs from the table's row order.
        this.drawCenteredText( this.texts.strings[0][this.texts.language], 75,(menuCursor == 0),gc );
        this.drawCenteredText( this.texts.strings[1][this.texts.language], 90,(menuCursor == 1),gc );
        this.drawCenteredText( this.texts.strings[2][this.texts.language], 105,(menuCursor == 2),gc );
        this.drawCenteredText( this.texts.strings[4][this.texts.language], 120,(menuCursor == 3),gc );
        this.drawCenteredText( this.texts.strings[3][this.texts.language], 135,(menuCursor == 4),gc );
        
        // without a saved game the load entry is drawn greyed out
        if (this.hasSave==false)
        {
            // The load entry is drawn a second time at the same y in grey, covering its first
            // drawing.
            gc.setColor(150, 150, 150);
            this.drawCenteredText( this.texts.strings[1][this.texts.language],90,false,gc );
        }
    }
    
    public void drawOptions(int cursor,  Graphics gc)
    {
        gc.setColor(0x00000000);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        
        gc.setColor(0x00FFFFFF);
        // Cursor 0 toggles sound (row 7 or 9 shows the current setting), 1 cycles the language,
        // and 2 shows row 3 as the entry that saves and leaves.
        this.drawCenteredText(this.texts.strings[2][this.texts.language], 3,true,gc);
        
        if (this.texts.soundEnabled==true)
            this.drawCenteredText(this.texts.strings[7][this.texts.language], 50,(cursor == 0),gc);
        else
            this.drawCenteredText(this.texts.strings[9][this.texts.language], 50,(cursor == 0),gc);
        
        // texts.language is used as the column index into strings and languageNames. It ranges
        // from 0 to 3 and wraps in updateOptions.
        this.drawCenteredText( this.texts.languageNames[this.texts.language], 80,(cursor == 1),gc );
        
        this.drawCenteredText(this.texts.strings[3][this.texts.language], 110,(cursor == 2),gc);
    }
    
    public void drawGameOver(Graphics gc)
    {
        gc.setColor(0x00000000);
        gc.fillRect(0,0,this.app.screenWidth, this.app.screenHeight);
        
        gc.setColor(255, 73, 0);
        // The colour set just above applies to every unhighlighted line down to the white return
        // prompt at the bottom.
        this.drawCenteredText ( "GAME OVER", 30,false,gc);
        
        
        this.drawCenteredText(this.texts.strings[11][this.texts.language], 65,false,gc);
        
        this.drawCenteredText(""+this.player.score, 80,false,gc);
        this.drawCenteredText(this.texts.strings[12][this.texts.language], 110,false,gc);
        
        this.drawCenteredText(""+this.highScore, 125,false,gc);
        
        gc.setColor(0x00FFFFFF);
        
        this.drawCenteredText(this.texts.strings[3][this.texts.language], this.app.screenHeight-15,false,gc);
    }
    
    
    public void drawLevelIntro(Graphics gc)
    {
        int frame=0;
        
        gc.setColor(0x00000000);
        gc.fillRect(0,0,this.app.screenWidth, this.app.screenHeight);
        // alternate between two player frames every 30 ticks
        this.introTick++;
        // After the increment, values 1 to 30 pick frame 0 and 31 to 60 pick frame 1; at 61 the
        // tick returns to 0. player.frames must hold at least two images.
        if (this.introTick>60)
            this.introTick=0;
        
        if (this.introTick>30)
            frame=1;
        
        gc.drawImage(this.player.frames[frame],app.screenCenterX, 40,Graphics.TOP | Graphics.HCENTER);
        
        gc.setColor(255, 73, 0);
        
        this.drawCenteredText(this.texts.strings[5][this.texts.language], 70,false,gc);
        
        this.drawCenteredText(this.texts.strings[6][this.texts.language], 90,false,gc);
        
        
        this.drawCenteredText(""+this.level, 110,false,gc);
        
    }
    
    public void drawCredits(Graphics gc)
    {
        
        // All credit positions are fixed y values; only x follows the screen centre.
        int x5=this.app.screenCenterX;
        gc.setColor(0x00000000);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        gc.setColor(200,200,255);
        gc.drawString("PIXELWORKS",x5,10,Graphics.TOP | Graphics.HCENTER );
        gc.drawString("SAMPLE SOFTWARE",x5,128,Graphics.TOP | Graphics.HCENTER );
        
        
        gc.setColor(255, 255, 0);
        gc.drawString("PROGRAMMING",x5,30,Graphics.TOP | Graphics.HCENTER );
        
        gc.drawString("GRAPHICS",x5,59,Graphics.TOP | Graphics.HCENTER );
        gc.drawString("SOUND",x5,88,Graphics.TOP | Graphics.HCENTER );
        gc.drawString("PROJECT MANAGER",x5,147,Graphics.TOP | Graphics.HCENTER );
        
        gc.setColor(0x00FFFFFF);
        gc.drawString("Marco Bianchi",x5,42,Graphics.TOP | Graphics.HCENTER );
        
        gc.drawString("Piero Verdi",x5,71,Graphics.TOP | Graphics.HCENTER );
        gc.drawString("Anna Bianchi",x5,100,Graphics.TOP | Graphics.HCENTER );
        gc.drawString("Carla Neri",x5,160,Graphics.TOP | Graphics.HCENTER );
        
        this.drawCenteredText(this.texts.strings[3][this.texts.language],this.app.screenHeight-15,false,gc);
    }
    
    public void updateLogo()
    {
        // This key test appears throughout: a key counts as pressed when it is down in keysPressed
        // but not in keysSnapshot, so holding FIRE skips only one logo.
        if (
                (this.app.keysPressed[this.app.keyFire]==true) && (this.app.keysSnapshot[this.app.keyFire]==false)
                )
        {
            this.logoTimer = 0;
            this.logoIndex++;
            if (this.logoIndex>this.logoPaths.length-1)
            {
                this.playMusic(0);
                this.state=this.modeMenu;
            }
            
        }
        
    }
    
    
    public void updateMainMenu()
    {
        if (
                (this.app.keysPressed[this.app.keyDown] == true) &&
                (this.app.keysSnapshot[this.app.keyDown] == false)
                )
            this.menuCursor++;
        
        if (
                (this.app.keysPressed[this.app.keyUp] == true) &&
                (this.app.keysSnapshot[this.app.keyUp] == false)
                )
            this.menuCursor--;
        
        // The cursor is clamped rather than wrapped, so Up at 0 or Down at 4 has no effect.
        if (this.menuCursor > 4)
            this.menuCursor = 4;
        
        if (this.menuCursor < 0)
            this.menuCursor = 0;
        
        // skip the load entry when there is no saved game
        if ((this.menuCursor == 1) && (this.hasSave == false))
        {
            if (
                    (this.app.keysPressed[this.app.keyDown] == true) &&
                    (this.app.keysSnapshot[this.app.keyDown] == false)
                    )
                this.menuCursor++;
            if (
                    (this.app.keysPressed[this.app.keyUp] == true) &&
                    (this.app.keysSnapshot[this.app.keyUp] == false)
                    )
                this.menuCursor--;
        }
        
        if (
                (this.app.keysPressed[this.app.keyFire] == true) &&
                (this.app.keysSnapshot[this.app.keyFire] == false)
                )
            switch (this.menuCursor)
        {
            // The first entry shows the help screen. The game then starts from there on FIRE.
            case 0:
                this.state = this.modeHelp;
                break;
            case 1:
                this.continueGame();
                break;
            case 2:
                this.state = this.modeOptions;
                this.menuCursor = 0;
                break;
            case 3:
                this.menuCursor = 0;
                this.state = this.modeCredits;
                break;
            case 4:
                this.exitGame();
                break;
            default:
                break;
        }
    }
    
    
    public void updateOptions()
    {
        if (
                (this.app.keysPressed[this.app.keyDown] == true) &&
                (this.app.keysSnapshot[this.app.keyDown] == false)
                )
            this.menuCursor++;
        
        if (
                (this.app.keysPressed[this.app.keyUp] == true) &&
                (this.app.keysSnapshot[this.app.keyUp] == false)
                )
            this.menuCursor--;
        
        // Clamped to the three option rows, from 0 to 2.
        if (this.menuCursor > 2) this.menuCursor = 2;
        if (this.menuCursor < 0) this.menuCursor = 0;
        
        if (
                (this.app.keysPressed[this.app.keyFire] == true) &&
                (this.app.keysSnapshot[this.app.keyFire] == false)
                )
            switch (this.menuCursor)
        {
            case 0:
                this.texts.soundEnabled = !this.texts.soundEnabled;
                break;
            case 1:
                this.texts.language++;
                // With a languageCount of 4, for example, pressing at 3 wraps the language back to
                // 0.
                if (this.texts.language>this.texts.languageCount-1)
                    this.texts.language=0;
                break;
            case 2:
                // Options are stored only when leaving through this entry; toggles made before
                // that stay in memory.
                this.texts.save();
                this.state = this.modeMenu;
                this.menuCursor = 0;
                break;
            default:
                break;
        }
    }
    
    public void updateGameOver()
    {
        // The menu cursor keeps its last value; hasSave was already refreshed by gameOver.
        if (
                (this.app.keysPressed[this.app.keyFire]==true) && (this.app.keysSnapshot[this.app.keyFire]==false)
                )
            this.state = this.modeMenu;
    }
    
    public void updateCredits()
    {
        if (
                (this.app.keysPressed[this.app.keyFire]==true) && (this.app.keysSnapshot[this.app.keyFire]==false)
                )
            this.state = this.modeMenu;
    }
    
    public void exitGame()
    {
        // The players are closed before the host is asked to exit.
        this.closeMusic();
        this.app.exitGame();
    }
    
    public void returnToMenu()
    {
        // hasSave is refreshed first, so the menu greys or enables its load entry correctly.
        this.checkSave();
        this.state = modeMenu;
    }
    
    public void togglePause()
    {
        this.paused = !paused;
    }
    
    private void drawHelp(Graphics gc)
    {
        gc.setColor(0x00000000);
        gc.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
        gc.setColor(0x00FFFFFF);
        
        // Each of the four language indexes has its own block; any other value leaves only the
        // black screen. FIRE here starts the game through handleInput.
        if (this.texts.language== 0)
        {
            this.drawCenteredText("COLLECT ALL THE ITEMS", 20,true,gc);
            this.drawCenteredText("2 JUMP", 50,false,gc);
            this.drawCenteredText("4 GO LEFT", 70,false,gc);
            this.drawCenteredText("6 GO RIGHT", 90,false,gc);
            this.drawCenteredText("8 STOP JUMP", 110,false,gc);
        }
        else if(this.texts.language==2)
        {
            this.drawCenteredText("PRENDS LES OBJECTS", 20,true,gc);
            this.drawCenteredText("2 SAUT", 50,false,gc);
            this.drawCenteredText("4 GAUCHE", 70,false,gc);
            this.drawCenteredText("6 DROITE", 90,false,gc);
            this.drawCenteredText("8 ARRET LE SAUT", 110,false,gc);
        }
        else if(this.texts.language==3)
        {
            this.drawCenteredText("RECOJA LOS ARTICULOS", 20,true,gc);
            this.drawCenteredText("2 SALTO", 50,false,gc);
            this.drawCenteredText("4 IZQUIERDO", 70,false,gc);
            this.drawCenteredText("6 DERECHA", 90,false,gc);
            this.drawCenteredText("8 NO SALTO", 110,false,gc);
        }
        else if(this.texts.language==1)
        {
            this.drawCenteredText("COLLEZIONA GLI OGGETTI", 20,true,gc);
            this.drawCenteredText("2 SALTA", 50,false,gc);
            this.drawCenteredText("4 SINISTRA", 70,false,gc);
            this.drawCenteredText("6 DESTRA", 90,false,gc);
            this.drawCenteredText("8 FERMA IL SALTO", 110,false,gc);
        }
        
    }
    
    public void handleInput()
    {
        switch (this.state)
        {
            // FIRE on the help screen is what starts a new game, since the menu's first entry only
            // opens this screen.
            case modeHelp:
                if (
                        (this.app.keysPressed[this.app.keyFire]==true) && (this.app.keysSnapshot[this.app.keyFire]==false)
                        ) this.startGame();
                break;
            case modeLogos:
                this.updateLogo();
                break;
            case modeMenu:
                this.updateMainMenu();
                break;
            case modeOptions:
                this.updateOptions();
                break;
            case modeCredits:
                this.updateCredits();
                break;
            case 6:
                // Left and right act every frame while held. Jump (keyUp) and land (keyDown) act
                // only on a new press.
                if (this.app.keysPressed[this.app.keyLeft]) this.player.moveLeft();
                if (this.app.keysPressed[this.app.keyRight]) this.player.moveRight();
                if (
                        (this.app.keysPressed[this.app.keyUp]==true) &&
                        (this.app.keysSnapshot[this.app.keyUp]==false)
                        )
                    this.player.jump();
                
                if (
                        (this.app.keysPressed[this.app.keyDown]==true) &&
                        (this.app.keysSnapshot[this.app.keyDown]==false)
                        )
                    this.player.land();
                break;
            // States 5, 7 and 8 take no input, so a countdown cannot be skipped.
            case 10:
                this.updateGameOver();
                break;
            default:
                break;
        }
    }
    
    
    
    
    
    
    
    public void gameOver() {
        // The save is removed and the cached flag refreshed, so the menu's load entry greys out.
        // The high score changes, and is written, only when the final score is strictly greater.
        this.deleteSave();
        this.checkSave();
        this.state = 10;
        if (this.player.score > this.highScore)
        {
            this.highScore = this.player.score;
            this.saveHighScore();
        }
    }
    
}
