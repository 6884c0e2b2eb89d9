import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Simple enemy spawner and basic AI
public class EnemyManager {
    // Kinds of enemies
    public final int typeFly = 0;  // flying enemy
    public final int typeBot = 1;  // walking enemy
    public final int noType = -1;  // empty slot

    // State values
    public final int stateIdle = 0;
    public final int stateActive = 1;
    public final int stateDead = 2;
    public final int typeGone = 3;

    // Tunable constants
    public final int frameLimitMax = 200;
    public final int activeTimeMax = 50;
    public final int slotCount = 8;

    public int liveCount;      // enemies currently alive
    public int peakLiveCount;  // max simultaneous enemies seen

    // Slot data for a single enemy
    private class Sprite {
        public int kind;  // type or noType for empty
        public int state; // state machine value
        public int timer; // visible active timer
        public int x; // position in pixels
        public int y;
        public int dirX;  // movement per tick
        public int dirY;
        public int pixelX; // position in eighths of a pixel
        public int pixelY;
        public int frame; // animation frame
    }

    public boolean alarmed;    // enemies are frozen
    public int alarmTimer;    // ticks left on alarm

    private Scenery tileMap; // shared map instance
    private Random random;

    public Sprite[] sprites; // enemy slots

    // grafika vysla vlevo, vpravo, vysla zmrznuta, a vysla umirajici
    // pro robota musi byt atd
    private Image[][] flyImages;
    private Image[][] botImages;
    private int[][][] frameLimits;
    public EnemyManager() {
        // allocate fixed array of enemies
        random = new Random();
        sprites = new Sprite[slotCount];
        for (int i = 0; i < slotCount; i++) {
            sprites[i] = new Sprite();
        }

        // initialize enemy frame timing limits
        frameLimits = new int[4][2][2];

        frameLimits[0][0][0] = 8;
        frameLimits[0][0][1] = 14;
        frameLimits[1][0][0] = 8;
        frameLimits[1][0][1] = 14;
        frameLimits[2][0][0] = 8;
        frameLimits[2][0][1] = 16;

        frameLimits[0][1][0] = 10;
        frameLimits[0][1][1] = 20;
        frameLimits[1][1][0] = 10;
        frameLimits[1][1][1] = 20;
        frameLimits[2][1][0] = 8;
        frameLimits[2][1][1] = 16;

        frameLimits[3][1][0] = 12;
        frameLimits[3][1][1] = 24;
        frameLimits[3][0][0] = 12;
        frameLimits[3][0][1] = 24;
        // load image assets, two frames for each animation
        flyImages = new Image[4][2];
        botImages = new Image[4][2];
		
        try {
            flyImages[0][0] = Image.createImage("/flyleftside01.png");
            flyImages[0][1] = Image.createImage("/flyleftside02.png");
            flyImages[1][0] = Image.createImage("/flyrightside01.png");
            flyImages[1][1] = Image.createImage("/flyrightside02.png");
            flyImages[2][0] = Image.createImage("/flyfreez01.png");
            flyImages[2][1] = Image.createImage("/flyfreez02.png");
            flyImages[3][0] = Image.createImage("/flydeath01.png");
            flyImages[3][1] = Image.createImage("/flydeath02.png");

            botImages[0][0] = Image.createImage("/botleftside01.png");
            botImages[0][1] = Image.createImage("/botleftside02.png");
            botImages[1][0] = Image.createImage("/botrightside01.png");
            botImages[1][1] = Image.createImage("/botrightside02.png");
            botImages[2][0] = Image.createImage("/botfreez01.png");
            botImages[2][1] = Image.createImage("/botfreez02.png");
            botImages[3][0] = Image.createImage("/botdeath01.png");
            botImages[3][1] = Image.createImage("/botdeath02.png");
        } catch (IOException e) {
            // jestli nejak nepujde nacist
        }
    }

    // Reset state for a new level
    public void init(Scenery tileMapRef) {
        tileMap = tileMapRef;
        alarmed = false;
        liveCount = 0;
        peakLiveCount = 0;

        // mark all slots empty
        for (int i = 0; i < slotCount; i++) {
            sprites[i].kind = noType;
        }
    }

    // Add new enemy if slot free
    public void spawn(int kind, int x, int y) {
        for (int i = 0; i < slotCount; i++) {
            if (sprites[i].kind == noType) {
                sprites[i].kind = kind;
                sprites[i].x = x;
                sprites[i].y = y;

                // vylosuje proti jake to poleti, kdyz je 0, vybere hodota 1.
                sprites[i].dirX = 3 -  (char) random.nextInt() % 6;
                if (sprites[i].dirX == 0) sprites[i].dirX = 1;

                // randomly set vertical direction if it is a fly
                if (kind == typeFly) {
                    // Same range as dirX: -2..3, with 0 replaced by 1 so a fly always moves
                    // vertically.
                    sprites[i].dirY = 3 - (char) random.nextInt() % 6;
                    if (sprites[i].dirY == 0) sprites[i].dirY = 1;
                } else {
                    sprites[i].dirY = 0;
                }

                // The shift by 3 gives eighths of a pixel; pixel 5 is 40 eighths.
                sprites[i].pixelX = x << 3;
                sprites[i].pixelY = y << 3;
					// 0  do 15
                sprites[i].frame = (char) random.nextInt() % 16;

                sprites[i].state = stateActive;
                sprites[i].timer = activeTimeMax;
                liveCount++;
                if (liveCount > peakLiveCount) {
                    peakLiveCount = liveCount;
                }
                return;
            }
        }
    }

    // checks the tile under the leading corner
    private boolean isOpenBelow(int pixelX, int pixelY, boolean direction) {
        int leftTile = pixelX >> 3;
        // The sprite is treated as 16 pixels wide, so the right edge is two tiles past pixelX;
        // pixelX 40 gives left tile 5 and right tile 7.
        int rightTile = (pixelX + 16) >> 3;
        // The row just under a 16 pixel tall sprite; pixelY 40 gives row 7.
        int belowRow = (pixelY + 16) >> 3;
        // direction true means moving left, so only the leading corner is tested for the current
        // heading.
        if ((tileMap.isOpen(leftTile, belowRow) == true && direction == true)||
            (tileMap.isOpen(rightTile, belowRow) == true && direction == false))
            return true;
        return false;
    }

    // checks the tile at mid height of the leading side
    private boolean isOpenAhead(int pixelX, int pixelY, boolean direction) {

        int leftTile = pixelX >> 3;
        int rightTile = (pixelX + 16) >> 3;
        // Row at half height of the 16 pixel sprite; pixelY 40 gives row 6.
        int midRow = (pixelY + 8) >> 3;

        if ((tileMap.isOpen(leftTile, midRow) == true && direction == true)||
            (tileMap.isOpen(rightTile, midRow) == true && direction == false)) {

            return true;
        }

        return false;
    }
	//zmena smeru kdyz udere o zed
    private boolean isOpenAtTop(int pixelX, int pixelY, boolean direction) {
        int leftTile = pixelX >> 3;
        int rightTile = (pixelX + 16) >> 3;
        int nowTile = pixelY >> 3;
        if ((tileMap.isOpen(leftTile, nowTile) == true && direction == true)||
            (tileMap.isOpen(rightTile, nowTile) == true && direction == false))
            return true;

        return false;
    }

	//tenhle dela to bat
    // Move a fly enemy, bouncing at the screen edges
    private void moveFly(Sprite enemy) {
        // Reverse vertically if the tile below (moving down) or at the top (moving up) is a wall
        if ((enemy.dirY > 0 && isOpenBelow(enemy.x, enemy.y, (enemy.dirX < 0)) == false) ||
            (enemy.dirY < 0 && isOpenAtTop(enemy.x, enemy.y, (enemy.dirX < 0)) == false)) {
            enemy.dirY = -enemy.dirY;
        }

        // Reverse horizontally if the tile at mid height is a wall
        if (isOpenAhead(enemy.x, enemy.y, (enemy.dirX < 0)) == false) {
            enemy.dirX = -enemy.dirX;
        }
        //pokud je dir 1, pak to bude toc plus 1, kdyz je dir -1 to bunde -1
        // --- Horizontal movement ---
        int nextX = enemy.pixelX + enemy.dirX;
        if (nextX < 0) {
            enemy.pixelX = 0;
            enemy.dirX = -enemy.dirX;
        } else if ((nextX >> 3) > 113) {
            enemy.pixelX = 896;
            enemy.dirX = -enemy.dirX;
        } else {
            enemy.pixelX = nextX;
        }

        // --- Vertical movement ---
        int nextY = enemy.pixelY + enemy.dirY;
        if (nextY < 0) {
            enemy.pixelY = 0;
            enemy.dirY = -enemy.dirY;
        } else if ((nextY >> 3) > 139) {
            enemy.pixelY = 1104;
            enemy.dirY = -enemy.dirY;
        } else {
            enemy.pixelY = nextY;
        }

        // Update the pixel position
        enemy.x = enemy.pixelX >> 3;
        enemy.y = enemy.pixelY >> 3;
    }

    // Move a ground-walking enemy and drop when no ground
    private void moveBot(Sprite enemy) {
        boolean dropping = false;
		//dir < nula, jde do leva, dir>0 jde doprava
        // Drop down one tile if no ground under feet
        if (isOpenBelow(enemy.x, enemy.y, (enemy.dirX < 0)) == true) {
            // The second call tests the opposite corner, so both corners are checked before the
            // bot moves down a tile instead of sideways.
            if (isOpenBelow(enemy.x, enemy.y, (enemy.dirX > 0)) == true) {
                dropping = true;
                enemy.y = enemy.y + 1;
                enemy.pixelY = enemy.y << 3;
            } else {
                // Turn back at the platform's end
                enemy.dirX = -enemy.dirX;
            }
        }

        // A bot that dropped this tick does not also move sideways, so each tick it moves down or
        // across, never both.
        if (dropping == false) {
            int nextX = enemy.pixelX + enemy.dirX;
            if (nextX < 0) {
                enemy.pixelX = 0;
                enemy.dirX = -enemy.dirX;
            } else if ((nextX >> 3) > 113) {
                enemy.pixelX = 896;
                enemy.dirX = -enemy.dirX;
            } else {
                enemy.pixelX = nextX;
            }
        }

        // Update the pixel position
        enemy.x = enemy.pixelX >> 3;
        enemy.y = enemy.pixelY >> 3;
    }

    // Decrement an active timer and change to idle if expired
    private void countDown(int index) {
        if (sprites[index].state == stateActive) {
            sprites[index].timer = sprites[index].timer -1;
            if (sprites[index].timer < 1) {
                sprites[index].state = stateIdle;
            }
        }
    }

    // Update all enemies and spawn if needed

    public void update(EventSpawner events) {
        // While the alarm runs every enemy is frozen: no movement, no timers and no spawning until
        // alarmTimer reaches 0.
        if (alarmed == true) {
            alarmTimer = alarmTimer -1;
            if (alarmTimer < 1) {
                alarmed = false;
            }
            return;
        }
        // Fires the spawner only after at least one enemy has died, so the count can be refilled
        // toward the peak.
        if (liveCount < peakLiveCount) {
            events.fire(this);
        }

        for (int i = 0; i < slotCount; i++) {
            switch (sprites[i].kind) {
                case typeFly:
                    moveFly(sprites[i]);
                    countDown(i);
                    break;
                case typeBot:
                    moveBot(sprites[i]);
                    countDown(i);
                    break;
            }
        }
    }

    // blink while the enemy is active or when the alarm is running out
    private boolean isVisibleFrame(int i) {
        if (sprites[i].state == stateActive) {
            // Out of every 5 timer ticks the sprite is hidden on 2 (remainder 3 or 4), which makes
            // it blink.
            if ((sprites[i].timer % 5) >= 3) return false;
        } else if (alarmed == true && alarmTimer < 50) {
            if ((alarmTimer % 5) >= 3) return false;
        }
        return true;
    }

    // Draw visible enemies with animation
    public void draw(Graphics g, int cameraX, int cameraY) {
        for (int i = 0; i < slotCount; i++) {
            if (sprites[i].kind != noType) {
                int image = 0; // animation frame, 0 or 1
                int animator = 0;
                
                // Dead enemies always use the death animation row 3,
                // whatever the alarm or direction.
                if(sprites[i].state == stateDead)
                    animator = 3;
                else if(alarmed== true)
                    animator = 2; // zmrznuly frame
                else if(sprites[i].dirX > 0)
                    animator = 1; // jede vpravo
                else
                    animator = 0; // jede vlevo      

                // frameLimits[animator][kind] holds two thresholds: past the first the second
                // image is shown, past the second the cycle restarts; for a left-moving fly that
                // is frames 0..8 then 9..14.
                if (sprites[i].frame > frameLimits[animator][sprites[i].kind][0])
                    image = 1;
                if (sprites[i].frame > frameLimits[animator][sprites[i].kind][1])
                {
                    sprites[i].frame = 0;
                    // A dead enemy frees its slot once its death animation has played through one
                    // cycle, so spawn can reuse it.
                    if (sprites[i].state == stateDead)
                    {
                        sprites[i].kind = noType;
                    }
                }
                sprites[i].frame = sprites[i].frame + 1;
//kdy vykreslit
                if (isVisibleFrame(i) == true) {
                    switch (sprites[i].kind) {
                        case typeFly:
                            g.drawImage(flyImages[animator][image],
                                    sprites[i].x + cameraX,
                                    sprites[i].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        case typeBot:
                            g.drawImage(botImages[animator][image],
                                    sprites[i].x + cameraX,
                                    sprites[i].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                }
            }
        }
    }

    // Check collision between enemies and player
    public void checkHit(Player2 player, GameCanvas owner) {
        for (int i = 0; i < slotCount; i++) {
            // Only idle enemies whose active timer has run out can hit or be hit.
            if (sprites[i].kind > noType && sprites[i].state == stateIdle) {
                if (Math.abs(player.x - sprites[i].x) < (player.spriteSize-2) &&
                    Math.abs(player.y - sprites[i].y) < (player.spriteSize-2)) {
                    // Touching an unfrozen enemy costs a life and ends the check for this tick;
                    // during the alarm the enemy is killed instead.
                    if (!alarmed) {
                        owner.loseLife();
                        return;
                    }
                    sprites[i].state = stateDead;
                    // Dropping liveCount below peakLiveCount is what lets update call the spawner
                    // again.
                    liveCount = liveCount -1;
                    owner.addSmallScore(sprites[i].x, sprites[i].y);
                }
            }
        }
    }

    // Turn on global freeze alarm
    public void triggerAlarm() {
        alarmed = true;
        // 200 ticks is 10 seconds at the canvas's 50 ms frame length.
        alarmTimer = 200;
    }
}
