import javax.microedition.lcdui.Graphics;

// The level map: walls, lamps, enemy openings and the player's start, in a play area of 16 x 20
// cells of 8 pixels.
public class Scenery {

	// Cell size in pixels and map size in cells.
	public final int cellSize = 8;
	public final int columns = 16;
	public final int rows = 20;

	// The player's start, in pixels.
	public int startX, startY;

	// One row of text per map row: '#' wall, 'L' lamp, 'E' enemy opening, 'P' player start
	// (top-left cell of the 16 pixel sprite); every other cell is open. Level N plays map
	// (N - 1) mod the number of maps.
	private final String[][] maps = {
		{
			"................",
			".E...........E..",
			"................",
			"................",
			"..L.L......L.L..",
			"######....######",
			"................",
			"................",
			"................",
			"......L..L......",
			"....########....",
			"................",
			"................",
			"................",
			".L..L......L..L.",
			"#####......#####",
			"................",
			"P...............",
			"......L..L....L.",
			"################"
		},
		{
			"................",
			".E.....E........",
			"................",
			"................",
			"......L..L......",
			"....########....",
			"................",
			"................",
			"................",
			".L...........L..",
			"####........####",
			"................",
			"................",
			"................",
			"......L..L......",
			"....########....",
			"................",
			".......P........",
			".L..L.......L.L.",
			"################"
		}
	};

	/**
	 * Starts on map 0 so that isOpen and paint can read a map before the first reset.
	 */
	private String[] map;

	public Scenery() {
		map = maps[0];
	}

	// Builds the level. After a lost life (continued) the lamps stay as they were; the openings,
	// the enemies and the start are set up again every time.
	public void reset(int level, boolean continued, LampBoard lamps, EventSpawner spawner, EnemyManager enemies, GameCanvas c) {
		int kind = 0;

		// Level must be 1 or more, since a level of 0 gives index -1. With two maps, level 3 plays
		// map 0 and level 4 plays map 1.
		map = maps[(level - 1) % maps.length];
		if (!continued) lamps.reset();
		// Slots are cleared before the scan so that only this map's openings are added.
		spawner.count = 0;
		// This runs before the scan so that the enemies spawned at the openings below come after
		// it.
		enemies.init(this);

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				int x = col * cellSize;
				int y = row * cellSize;

				switch (map[row].charAt(col)) {
					case 'L':
						if (!continued) lamps.light(x, y);
						break;
					case 'E':
						// One enemy comes out of each opening, flies and bots in turn.
						spawner.addSlot(x, y);
						enemies.spawn(kind, x, y);
						// Kind goes 0, 1, 0 and so on across openings in row order, and starts
						// again at 0 on every reset.
						kind = 1 - kind;
						break;
					case 'P':
						startX = x;
						startY = y;
						break;
				}
			}
		}

		// The target is chosen only after every lamp of the map has been lit.
		if (!continued) lamps.chooseTarget();
	}

	// True for an open cell, one a body may move or fall through; false for a wall and for any
	// cell outside the map.
	public boolean isOpen(int col, int row) {
		// Bounds come first, so that charAt never gets a column or row outside the strings.
		if (col < 0 || row < 0 || col >= columns || row >= rows) return false;
		return map[row].charAt(col) != '#';
	}

	// Draws the walls, in one of the canvas colours per level in turn.
	public void paint(Graphics g, int ox, int oy, int width, int height, GameCanvas c) {
		// Level 1 takes colors[0]. With four colours, level 5 takes colors[0] again.
		g.setColor(c.colors[(c.level - 1) % c.colors.length]);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				if (map[row].charAt(col) == '#') {
					g.fillRect(ox + col * cellSize, oy + row * cellSize, cellSize, cellSize);
				}
			}
		}
	}
}
