import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Core gameplay screen that owns all match logic, rendering, and input.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	public static Image groundImage;
	public static Image gatesImage;
	public static Image ballImage;
	private Image backBuffer;
	private Graphics backGraphics;
	protected static Image playersImage;
	protected static Image shadowImage;
	private final int infoCount = 19;
	private String[] infoLines;
	public static final int playerCount = 7;
	public static final int[][] playerOffsets = {{-70, -70}, {-70, 70}, {70, -70}, {70, 70}, {0, -150}, {0, 150}, {-150, 0}, {150, 0}, {-70, -200}, {-70, 200}, {70, -200}, {70, 200}};
	private static final int MESSAGE_TIME = 3000;
	public int[][][] kickTable;
	public static final int fieldWidth = 350;
	public static final int fieldHeight = 550;
	public static final int borderWidth = 10;
	public static final int fieldRight = fieldWidth - borderWidth;
	public static final int goalLeft = 140;
	public static final int goalRight = 210;
	public static final int goalTop = 30;
	public static final int fieldBottom = fieldHeight - 30;
	/**
	 * (350 - 202) / 2 = 74, so the box spans x 74..276.
	 */
	public static final int boxLeft = (fieldWidth - 202) / 2;
	public static final int boxRight = boxLeft + 202;
	public static final int boxTop = 90;
	public static final int boxBottom = 460;
	/**
	 * centerY + 200 = 275 is the halfway line used throughout.
	 */
	protected static final int centerY = 75;
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_PLAY = 1;
	protected static final int STATE_PAUSED = 2;
	protected static final int STATE_KICKOFF = 3;
	protected static final int STATE_PASS = 4;
	protected static final int STATE_GOAL = 5;
	protected static final int STATE_FULL_TIME = 6;
	protected static final int STATE_SUSPENDED = 7;
	protected static final int STATE_THROW_IN_SETUP = 8;
	protected static final int STATE_THROW_IN = 9;
	protected static final int STATE_CORNER = 10;
	protected static final int STATE_OVER_GOAL_LINE = 11;
	protected static final int STATE_CORNER_OR_GOAL_KICK = 12;
	protected static final int STATE_HALF_TIME = 13;
	protected static final int STATE_FOUL = 14;
	protected static final int STATE_PENALTY = 15;
	protected static final int STATE_FREE_KICK = 16;
	protected static int cpuTeam = 0, homeTeam = 0, cpuColor = 0, homeColor = 0;
	public static int cameraX = 0, cameraY = 0;
	public static int playerWidth, playerHeight;
	public static int screenWidth, screenHeight;
	protected static int hudHeight = 20;
	public static int viewWidth, viewHeight, tileCols, tileRows;
	/**
	 * idleTimer starts at 1000 so the first key press cannot combine with a previous direction.
	 */
	public static int keyDirection = -1, idleTimer = 1000, lastKeyDirection = -1, kickCounter = 0;
	public Sprite[] homePlayers, awayPlayers, allPlayers;
	private Sprite[] goalkeepers;
	public static PathWalker ball;
	private boolean upPressed = false, downPressed = false, leftPressed = false, rightPressed = false, actionPressed = false, halfTimeFlag = false, clockRunning = false;
	private boolean[] usedTeams;
	private int attackSide = 0, gameMode = 0, roundNumber = 0, messageTimer = 0, messageId = 0, pendingMessage = -1, kickoffTeam = 0, startTeam = 0, aimX = 0;
	private int cpuScore = 0, playerScore = 0, pauseCounter = 0, replayCounter = 0, selectedAction = 0, matchClock = 0, halfSeconds = 5, thrower = -1, stateCounter = 0, foulingTeam = 0, kickTaker = 0, actionTimer = 0;
	public static int throwInDirection = 0; // direction used for throw-ins
	protected static int gameState = 0, previousState = 0;
	private Font fontSmall, fontInfo, fontHud, fontBold;
	private Random random;
	private Thread gameThread;
	
	// Constructor initializes the full-screen canvas and base game state.
	public GameCanvas() {
		// Scale the backing buffer to the physical screen size and cache a graphics context.
		fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontInfo = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontHud = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		random = new Random();
		halfSeconds = GameMidlet.roundTime;
		screenWidth = getWidth();
		screenHeight = getHeight();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		try {
			// Load the message strings, one per line.
			InputStream stringStream = getClass().getResourceAsStream("/infostr.txt");
			infoLines = new String[infoCount];
			for (int i = 0; i < infoCount; i++) {
				infoLines[i] = "";
				int ch;
				// Lines end at LF and CR is dropped. At end of stream read() returns -1 and the
				// line ends, so any lines still unread become "".
				while ((ch = stringStream.read()) != 10) {
					if (ch != 13 && ch != -1) {
						infoLines[i] = infoLines[i] + (char)ch;
					}
					if (ch == -1) break;
				}
			}
			stringStream.close();
			// Load tile set, gate sprites, and player spritesheet into memory.
			ballImage = Image.createImage("/ball.png");
			groundImage = Image.createImage("/ground.png");
			gatesImage = Image.createImage("/gates.png");
			playersImage = Image.createImage("/players.png");
			shadowImage = Image.createImage("/shadow.png");
		} catch (Exception ex) {}
		usedTeams = new boolean[MenuCanvas.teamNames.length];
		// The player sheet is 4 frames wide and 30 frames tall.
		playerWidth = playersImage.getWidth() / 4;
		playerHeight = playersImage.getHeight() / 30;
		hudHeight = 32;
		int bottomMargin = 16;
		viewWidth = screenWidth;
		// 32 px HUD on top and 16 px below: a 128-px-high screen leaves 80.
		viewHeight = screenHeight - hudHeight - bottomMargin;
		// Two extra tiles cover the partly scrolled tile at each edge.
		tileCols = viewWidth / groundImage.getWidth() + 2;
		tileRows = viewHeight / groundImage.getHeight() + 2;
		// kickTable[team][slot] = {x, y offset from the halfway line at 275, direction} for the
		// first four players of each team at kickoff.
		kickTable = new int[2][4][3];
		kickTable[0][0][0] = 159;
		kickTable[0][0][1] = 0;
		kickTable[0][0][2] = 2;
		kickTable[0][1][0] = 190;
		kickTable[0][1][1] = 0;
		kickTable[0][1][2] = 6;
		kickTable[0][2][0] = 127;
		kickTable[0][2][1] = 34;
		kickTable[0][2][2] = 4;
		kickTable[0][3][0] = 222;
		kickTable[0][3][1] = 34;
		kickTable[0][3][2] = 0;
		kickTable[1][0][0] = 222;
		kickTable[1][0][1] = -34;
		kickTable[1][0][2] = 4;
		kickTable[1][1][0] = 127;
		kickTable[1][1][1] = -34;
		kickTable[1][1][2] = 0;
		kickTable[1][2][0] = 95;
		kickTable[1][2][1] = -10;
		kickTable[1][2][2] = 2;
		kickTable[1][3][0] = 254;
		kickTable[1][3][1] = -10;
		kickTable[1][3][2] = 6;
		// Slots 0-6 are home players, 7-13 away players, 14 and 15 the goalkeepers. Loops bounded
		// by 14 therefore skip the keepers.
		allPlayers = new Sprite[16];
		homePlayers = new Sprite[7];
		awayPlayers = new Sprite[7];
		for (int i = 0; i < 7; i++) {
			homePlayers[i] = new PlayerUnit();
			awayPlayers[i] = new PlayerUnit();
			// mode is the team index (0 home, 1 away). The code compares it directly with
			// foulingTeam and 1 - foulingTeam.
			awayPlayers[i].mode = 1;
			allPlayers[i] = homePlayers[i];
			allPlayers[7 + i] = awayPlayers[i];
		}
		goalkeepers = new Sprite[2];
		goalkeepers[0] = new PlayerUnit();
		goalkeepers[1] = new PlayerUnit();
		goalkeepers[1].mode = 1;
		allPlayers[14] = goalkeepers[0];
		allPlayers[15] = goalkeepers[1];
		ball = new PathWalker();
		ball.width = ballImage.getWidth();
		ball.height = ballImage.getHeight() / 2;
		// Same unit as drawHud reads: halfSeconds * 10 tenths.
		matchClock = halfSeconds * 10;
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	// Returns a random integer in [0, end-1].
	public int randomInt(int end) {
		// end must be positive; 0 throws ArithmeticException.
		return Math.abs(random.nextInt()) % end;
	}
	
	// Scatters both teams randomly over the pitch depending on the attacking side.
	public void placePlayers() {
		for (int i = 0; i < 7; i++) {
			// x lies in 10..339 and y in one half: 275..489 or 60..274.
			homePlayers[i].setPosition(10 + randomInt(330), attackSide == 0 ? (275 + randomInt(215)) : (60 + randomInt(215)));
			awayPlayers[i].setPosition(10 + randomInt(330), attackSide == 1 ? (275 + randomInt(215)) : (60 + randomInt(215)));
			awayPlayers[i].mode = 1;
		}
	}
	
	// Ensures both teams are unique for the round.
	public void chooseTeam() {
		if (gameMode == 0) {
			cpuTeam = MenuCanvas.awayTeam;
		} else {
			cpuTeam = homeTeam;
		}
		// Never ends unless at least one team in usedTeams is still free.
		while (usedTeams[cpuTeam]) {
			cpuTeam = randomInt(usedTeams.length);
		}
		usedTeams[cpuTeam] = true;
		// Repeats until cpuColor differs from homeColor, so MenuCanvas.colorCount must allow
		// another value.
		for (cpuColor = homeColor; cpuColor == homeColor; cpuColor = randomInt(MenuCanvas.colorCount)) {
		}
	}
	
	// Resets match state and starts the game for the chosen mode.
	public void startRound(int mode) {
		gameMode = mode;
		halfSeconds = GameMidlet.roundTime;
		roundNumber = 0;
		gameState = STATE_IDLE;
		placePlayers();
		cpuScore = 0;
		playerScore = 0;
		for (int i = 0; i < usedTeams.length; i++) {
			usedTeams[i] = false;
		}
		homeTeam = MenuCanvas.homeTeam;
		homeColor = MenuCanvas.formColor;
		usedTeams[homeTeam] = true;
		chooseTeam();
		matchClock = halfSeconds * 10;
		halfTimeFlag = false;
		kickoffTeam = randomInt(2);
		startTeam = kickoffTeam;
		clockRunning = true;
		setupFormation(0);
		if (mode == 1) {
			messageTimer = MESSAGE_TIME;
			messageId = roundNumber;
		}
	}
	
	// Positions all players for a kickoff/possession change.
	public void setupFormation(int side) {
		attackSide = side;
		actionPressed = false;
		rightPressed = false;
		leftPressed = false;
		downPressed = false;
		upPressed = false;
		aimX = 175;
		for (int i = 0; i < 7; i++) {
			if (i < 4) {
				// The y offset is negated when kickoffTeam differs from side, mirroring the
				// formation into the other half. Home uses row kickoffTeam and away uses row 1 -
				// kickoffTeam.
				homePlayers[i].setPosition(kickTable[kickoffTeam][i][0], 275 + (kickoffTeam == side ? kickTable[kickoffTeam][i][1] : -kickTable[kickoffTeam][i][1]));
				homePlayers[i].direction = kickTable[kickoffTeam][i][2];
				homePlayers[i].highlighted = false;
				awayPlayers[i].setPosition(kickTable[1 - kickoffTeam][i][0], 275 + (kickoffTeam == side ? kickTable[1 - kickoffTeam][i][1] : -kickTable[1 - kickoffTeam][i][1]));
				awayPlayers[i].direction = kickTable[1 - kickoffTeam][i][2];
			} else {
				homePlayers[i].setPosition(10 + randomInt(330), side == 0 ? (275 + randomInt(235)) : (40 + randomInt(235)));
				homePlayers[i].direction = randomInt(8);
				homePlayers[i].highlighted = false;
				awayPlayers[i].setPosition(10 + randomInt(330), side == 1 ? (275 + randomInt(235)) : (40 + randomInt(235)));
				awayPlayers[i].direction = randomInt(8);
			}
			homePlayers[i].active = false;
			awayPlayers[i].active = false;
		}
		ball.setPosition(175, 275);
		// pathStep is set to directionOffsets.length, the bound run() compares pathStep against
		// before a keeper may pick up a resting ball.
		ball.pathStep = PathWalker.directionOffsets.length;
		goalkeepers[side].setPosition(175, 523 - playerHeight);
		goalkeepers[side].speed = 2;
		goalkeepers[1 - side].setPosition(175, 27);
		goalkeepers[1 - side].speed = 2;
		goalkeepers[side].direction = 0;
		goalkeepers[1 - side].direction = 4;
		if (kickoffTeam == 0) {
			// pendingMessage is shown only after the current message runs out (see the end of the
			// run() loop).
			pendingMessage = 15;
		}
		gameState = STATE_KICKOFF;
	}
	
	// Draws a simple rounded message panel with a centered label.
	public void drawInfoBox(Graphics g, int textIndex) {
		g.setColor(0xFF);
		g.fillRoundRect(12, 50, 100, 40, 6, 6);
		g.setColor(0x000000);
		g.drawRoundRect(12, 50, 100, 40, 6, 6);
		g.setColor(0xFFFFFF);
		g.setFont(fontInfo);
		g.drawString(infoLines[textIndex], (screenWidth - fontInfo.stringWidth(infoLines[textIndex])) / 2, (screenHeight - fontInfo.getHeight()) / 2, 0);
	}
	
	// Paints the current frame into the given graphics context.
	public void paintNow(Graphics g) {
		paint(g);
	}
	
	// Renders tiled grass, pitch lines, goals, and clipping for the camera viewport.
	public void drawField(Graphics g) {
		// For example, cameraX 37 with 16-px tiles starts the first column at -5.
		int tileLeft = -(cameraX % groundImage.getWidth());
		int tileTop = -(cameraY % groundImage.getHeight());
		for (int row = 0; row < tileRows; row++) {
			for (int col = 0; col < tileCols; col++) {
				g.drawImage(groundImage, tileLeft + col * groundImage.getWidth(), tileTop + row * groundImage.getHeight() + hudHeight, 0);
			}
		}
		g.setColor(0x6BEF73);
		// Pitch lines are drawn twice, one pixel apart, for 2-px width.
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + goalTop, -cameraX + borderWidth, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + borderWidth - 1, -cameraY + hudHeight + goalTop, -cameraX + borderWidth - 1, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + fieldRight, -cameraY + hudHeight + goalTop, -cameraX + fieldRight, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + fieldRight + 1, -cameraY + hudHeight + goalTop, -cameraX + fieldRight + 1, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + goalTop, -cameraX + fieldRight, -cameraY + hudHeight + goalTop);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + goalTop - 1, -cameraX + fieldRight, -cameraY + hudHeight + goalTop - 1);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + fieldBottom, -cameraX + fieldRight, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + fieldBottom + 1, -cameraX + fieldRight, -cameraY + hudHeight + fieldBottom + 1);
		g.drawArc(-cameraX + 125, -cameraY + hudHeight + 225, 100, 100, 0, 360);
		g.drawArc(-cameraX + 126, -cameraY + hudHeight + 226, 98, 98, 0, 360);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + 275, -cameraX + fieldRight, -cameraY + hudHeight + 275);
		g.drawLine(-cameraX + borderWidth, -cameraY + hudHeight + 276, -cameraX + fieldRight, -cameraY + hudHeight + 276);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + boxTop - 1, -cameraX + boxRight, -cameraY + hudHeight + boxTop - 1);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + boxTop, -cameraX + boxRight, -cameraY + hudHeight + boxTop);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + goalTop, -cameraX + boxLeft, -cameraY + hudHeight + boxTop);
		g.drawLine(-cameraX + boxLeft + 1, -cameraY + hudHeight + goalTop, -cameraX + boxLeft + 1, -cameraY + hudHeight + boxTop);
		g.drawLine(-cameraX + boxRight - 1, -cameraY + hudHeight + goalTop, -cameraX + boxRight - 1, -cameraY + hudHeight + boxTop);
		g.drawLine(-cameraX + boxRight, -cameraY + hudHeight + goalTop, -cameraX + boxRight, -cameraY + hudHeight + boxTop);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + boxBottom, -cameraX + boxRight, -cameraY + hudHeight + boxBottom);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + boxBottom - 1, -cameraX + boxRight, -cameraY + hudHeight + boxBottom - 1);
		g.drawLine(-cameraX + boxLeft, -cameraY + hudHeight + boxBottom, -cameraX + boxLeft, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + boxLeft + 1, -cameraY + hudHeight + boxBottom, -cameraX + boxLeft + 1, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + boxRight - 1, -cameraY + hudHeight + boxBottom, -cameraX + boxRight - 1, -cameraY + hudHeight + fieldBottom);
		g.drawLine(-cameraX + boxRight, -cameraY + hudHeight + boxBottom, -cameraX + boxRight, -cameraY + hudHeight + fieldBottom);
		int goalRadius = 100;
		// The arcs' extreme points sit 35 px beyond each box line, at y 125 and 425.
		g.drawArc(-cameraX + 175 - goalRadius - 1, -cameraY + hudHeight + 125 - 2 * goalRadius - 2, 2 * goalRadius + 2, 2 * goalRadius + 2, 220, 100);
		g.drawArc(-cameraX + 175 - goalRadius, -cameraY + hudHeight + 125 - 2 * goalRadius - 1, 2 * goalRadius, 2 * goalRadius, 220, 100);
		g.drawArc(-cameraX + 175 - goalRadius - 1, -cameraY + hudHeight + fieldHeight - 125, 2 * goalRadius + 2, 2 * goalRadius + 2, 40, 100);
		g.drawArc(-cameraX + 175 - goalRadius, -cameraY + hudHeight + fieldHeight - 124, 2 * goalRadius, 2 * goalRadius, 40, 100);
		// The gates image holds both goals stacked. The top half is clipped for the top goal, and
		// the image is drawn one full height up for the bottom goal so only its lower half shows.
		if (cameraY <= gatesImage.getHeight() / 2) {
			g.setClip(-cameraX + (fieldWidth - gatesImage.getWidth()) / 2, -cameraY + hudHeight + 0, gatesImage.getWidth(), gatesImage.getHeight() / 2);
			g.drawImage(gatesImage, -cameraX + (fieldWidth - gatesImage.getWidth()) / 2, -cameraY + hudHeight + 0, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		if (cameraY >= fieldHeight - viewHeight - gatesImage.getHeight() / 2) {
			g.setClip(-cameraX + (fieldWidth - gatesImage.getWidth()) / 2, -cameraY + hudHeight + fieldHeight - gatesImage.getHeight() / 2, gatesImage.getWidth(), gatesImage.getHeight() / 2);
			g.drawImage(gatesImage, -cameraX + (fieldWidth - gatesImage.getWidth()) / 2, -cameraY + hudHeight + fieldHeight - gatesImage.getHeight(), 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
	
	// Composites the frame, applies HUD overlays, and blits to the display.
	public void paint(Graphics outputGraphics) {
		// In STATE_IDLE nothing is drawn and the display keeps its last frame.
		if (gameState != STATE_IDLE) {
			drawField(backGraphics);
			for (int i = 0; i < 7; i++) {
				homePlayers[i].draw(backGraphics);
				awayPlayers[i].draw(backGraphics);
			}
			goalkeepers[0].draw(backGraphics);
			goalkeepers[1].draw(backGraphics);
			ball.draw(backGraphics);
			backGraphics.setColor(0x9600);
			backGraphics.fillRoundRect(2, 7, screenWidth - 4, 15, 8, 8);
			backGraphics.setColor(0x000000);
			backGraphics.drawRoundRect(2, 7, screenWidth - 4, 15, 8, 8);
			backGraphics.setColor(0xFFFFFF);
			backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			backGraphics.drawString("Player", 7, 13, 0);
			backGraphics.drawString("CPU", 95, 13, 0);
			backGraphics.setColor(0x000000);
			backGraphics.drawRoundRect(40, 10, 46, 16, 8, 8);
			backGraphics.setColor(0xFF);
			backGraphics.fillRoundRect(0, -2, screenWidth - 1, 12, 8, 8);
			backGraphics.setColor(0x0);
			backGraphics.drawRoundRect(0, -2, screenWidth - 1, 12, 8, 8);
			backGraphics.setColor(0xFF);
			backGraphics.fillRoundRect(40, 10, 46, 16, 8, 8);
			backGraphics.setColor(0);
			backGraphics.fillRoundRect(42, 10, 42, 14, 8, 8);
			drawHud(backGraphics);
			backGraphics.setColor(0xFF);
			backGraphics.fillRect(0, screenHeight - 10, screenWidth, 10);
			backGraphics.setColor(0x0);
			backGraphics.drawLine(0, screenHeight - 11, screenWidth, screenHeight - 11);
			backGraphics.setColor(0xFFFFFF);
			backGraphics.setFont(fontInfo);
			backGraphics.drawString("Menu", 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
			backGraphics.drawString("Pause", screenWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
			if (gameState == STATE_GOAL) {
				drawInfoBox(backGraphics, 9);
			}
			if (messageTimer > 0) {
				drawInfoBox(backGraphics, messageId);
			}
			if (gameState == STATE_PAUSED) {
				drawInfoBox(backGraphics, 10);
			} else if (gameState == STATE_SUSPENDED) {
				backGraphics.setColor(0xFF);
				backGraphics.fillRect(0, screenHeight - 16, screenWidth, 16);
				backGraphics.setColor(0);
				backGraphics.drawLine(0, screenHeight - 17, screenWidth, screenHeight - 17);
				backGraphics.drawLine(0, screenHeight - 16, screenWidth, screenHeight - 16);
				backGraphics.setColor(0xFFFFFF);
				backGraphics.setFont(fontInfo);
				backGraphics.drawString("YES", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				backGraphics.drawString("NO", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				backGraphics.setFont(fontSmall);
				backGraphics.drawString("Confirm exit ?", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			}
			outputGraphics.drawImage(backBuffer, 0, 0, 0);
		}
	}
	
	// Draws the HUD scoreboard and timers onto the given graphics.
	public void drawHud(Graphics g) {
		g.setColor(0x62F78F);
		g.setFont(fontHud);
		// The score reads player:CPU, left to right.
		String scoreStr = playerScore + ":" + cpuScore;
		g.drawString(scoreStr, (screenWidth - (g.getFont()).stringWidth(scoreStr)) / 2, 14, 0);
		// matchClock counts in tenths of a second: 1234 shows as 2:03.
		int minutes = matchClock / 600;
		int seconds = (matchClock / 10) % 60;
		g.setFont(fontHud);
		String timeStr = new StringBuffer().append(Integer.toString(minutes)).append(":").append(seconds < 10 ? "0" : "").append(Integer.toString(seconds)).toString();
		g.setColor(0x62F78F);
		g.drawString(timeStr, screenWidth - fontInfo.stringWidth(timeStr) - 4, screenHeight - 25, 0);
		g.setFont(fontBold);
		g.setColor(0xFFFFFF);
		g.drawString(MenuCanvas.teamNames[homeTeam], 4, 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString(MenuCanvas.teamNames[cpuTeam], screenWidth - 4 - g.getFont().stringWidth(MenuCanvas.teamNames[cpuTeam]), 1, 0);
	}
	
	// Stops play and picks the message depending on whether the ball lies in a penalty box.
	public void callFoul() {
		gameState = STATE_FOUL;
		// The message chosen here decides the restart in run(): 17 leads to planPenalty, 18 to
		// planFreeKick. 17 needs the foulingTeam keeper to be the nearer one and the ball beyond
		// a box line within the box's width.
		if (goalkeepers[foulingTeam].distanceSquaredTo(ball) < goalkeepers[1 - foulingTeam].distanceSquaredTo(ball) && boxLeft <= ball.x && ball.x <= boxRight && (ball.y <= boxTop || ball.y >= boxBottom)) {
			messageId = 17;
			messageTimer = MESSAGE_TIME;
		} else {
			messageId = 18;
			messageTimer = MESSAGE_TIME;
		}
	}
	
	// Places the nearest player of the other team on the penalty spot and clears the box.
	public void planPenalty() {
		int spotX = 175;
		int spotY = boxTop - playerHeight;
		int direction = 0;
		// centerY + 200 is 275, the halfway line. A keeper below it moves the spot to the bottom
		// box edge.
		if (goalkeepers[foulingTeam].y > centerY + 200) {
			spotY = boxBottom;
			direction = 4;
		}
		int shortestDistance = -1;
		kickTaker = -1;
		for (int i = 0; i < 14; i++) {
			if (allPlayers[i].mode == 1 - foulingTeam && (kickTaker == -1 || shortestDistance > allPlayers[i].distanceSquaredToPoint(spotX, spotY))) {
				kickTaker = i;
				shortestDistance = allPlayers[i].distanceSquaredToPoint(spotX, spotY);
			}
			// Every outfield player overlapping either penalty area is pushed 20 px at a time
			// towards the middle until clear, including the one about to be placed on the spot.
			while (allPlayers[i].x + playerWidth >= boxLeft && allPlayers[i].x <= boxRight && (allPlayers[i].y <= boxTop || allPlayers[i].y + playerHeight >= boxBottom)) {
				allPlayers[i].y += allPlayers[i].y <= boxTop ? 20 : -20;
			}
			allPlayers[i].active = false;
			allPlayers[i].highlighted = false;
		}
		goalkeepers[foulingTeam].x = spotX;
		allPlayers[kickTaker].setPosition(spotX, spotY);
		allPlayers[kickTaker].direction = direction;
		allPlayers[kickTaker].activate();
		allPlayers[kickTaker].placeBall();
		gameState = STATE_PENALTY;
	}
	
	// Takes the penalty from the spot, at a random speed.
	public void takePenalty() {
		allPlayers[kickTaker].active = false;
		ball.configure(allPlayers[kickTaker].direction, 0, 3 + randomInt(5));
		ball.nextMove();
		gameState = STATE_PLAY;
	}
	
	// Fires a shooting trajectory from the active player.
	public void takeFreeKick() {
		allPlayers[kickTaker].active = false;
		ball.setDirection(allPlayers[kickTaker].direction);
		ball.nextMove();
		gameState = STATE_PLAY;
	}
	
	// Sets up a free kick at the ball and, near a goal, lines up three defenders in front of it.
	public void planFreeKick() {
		int bestDistanceSquared = -1;
		kickTaker = -1;
		// reserved keeps any team-mate from filling more than one wall slot.
		boolean[] reserved = new boolean[14];
		for (int i = 0; i < 14; i++) {
			if (allPlayers[i].mode == 1 - foulingTeam && (kickTaker == -1 || bestDistanceSquared > allPlayers[i].distanceSquaredToPoint(ball.x, ball.y))) {
				kickTaker = i;
				bestDistanceSquared = allPlayers[i].distanceSquaredToPoint(ball.x, ball.y);
			}
			reserved[i] = false;
			allPlayers[i].active = false;
			allPlayers[i].highlighted = false;
		}
		int supportSlot = 0;
		int[][] supportPoints = new int[3][2];
		int direction;
		if (ball.y >= boxTop && ball.y + ball.height <= boxBottom) {
			int offsetY;
			int offsetX;
			if (goalkeepers[foulingTeam].y < ball.y) {
				direction = 0;
				offsetX = -50;
				// supportPoints rows hold {x, y} offsets from the ball, so the x shift is offsetY.
				// Scaling by the keeper's dx/dy puts the middle wall player on the ball-to-keeper
				// line, 50 px towards the keeper. Example: keeper (175,27), ball (235,227): -50 *
				// -60 / -200 = -15, giving (220,177).
				offsetY = offsetX * (goalkeepers[foulingTeam].x - ball.x) / (goalkeepers[foulingTeam].y - ball.y);
			} else {
				direction = 4;
				offsetX = 50;
				offsetY = offsetX * (goalkeepers[foulingTeam].x - ball.x) / (goalkeepers[foulingTeam].y - ball.y);
			}
			supportPoints[0][0] = offsetY - 15;
			supportPoints[0][1] = offsetX;
			supportPoints[1][0] = offsetY;
			supportPoints[1][1] = offsetX;
			supportPoints[2][0] = offsetY + 15;
			supportPoints[2][1] = offsetX;
		} else {
			int offsetX;
			int offsetY;
			if (goalkeepers[foulingTeam].x < ball.x) {
				direction = 6;
				offsetX = 0;
				offsetY = -50;
			} else {
				direction = 2;
				offsetX = 0;
				offsetY = 50;
			}
			supportPoints[0][0] = offsetY;
			supportPoints[0][1] = offsetX - 15;
			supportPoints[1][0] = offsetY;
			supportPoints[1][1] = offsetX;
			supportPoints[2][0] = offsetY;
			supportPoints[2][1] = offsetX + 15;
		}
		allPlayers[kickTaker].setPosition(ball.x, ball.y);
		allPlayers[kickTaker].direction = direction;
		allPlayers[kickTaker].activate();
		allPlayers[kickTaker].placeBall();
		// The wall is built only while the camera shows a penalty area and the ball is nearer the
		// foulingTeam keeper. Slots whose player would stand off the pitch are skipped.
		if ((cameraY <= boxTop || cameraY + viewHeight >= boxBottom) && goalkeepers[foulingTeam].distanceSquaredTo(ball) < goalkeepers[1 - foulingTeam].distanceSquaredTo(ball)) {
			for (int i = 0; i < 3; i++) {
				if (ball.x + supportPoints[i][0] >= borderWidth && ball.x + supportPoints[i][0] + playerWidth <= fieldRight && ball.y + supportPoints[i][1] >= goalTop && ball.y + supportPoints[i][1] + playerHeight <= fieldBottom) {
					int candidate = -1;
					int minDist = -1;
					for (int a = 0; a < 14; a++) {
						if (allPlayers[a].mode == foulingTeam && !reserved[a] && (candidate == -1 || allPlayers[a].distanceSquaredTo(ball) < minDist)) {
							candidate = a;
							minDist = allPlayers[a].distanceSquaredTo(ball);
						}
					}
					// At most three of seven team-mates are reserved, so the search always finds a
					// candidate here.
					reserved[candidate] = true;
					allPlayers[candidate].setPosition(ball.x + supportPoints[i][0], ball.y + supportPoints[i][1]);
					allPlayers[candidate].direction = direction;
				}
			}
		}
		gameState = STATE_FREE_KICK;
	}
	
	// Positions the nearest player to throw the ball back into play.
	public void planThrowIn() {
		// With the ball between the goal lines the restart is a throw-in. Otherwise message 12 or
		// 13 picks, in run(), between planGoalKick and planCorner.
		if (ball.y > goalTop && ball.y + ball.height / 2 < fieldBottom) {
			thrower = -1;
			for (int i = 0; i < 14; i++) {
				allPlayers[i].active = false;
				allPlayers[i].highlighted = false;
				// arrived is preset to true for the check after the slot search below.
				allPlayers[i].arrived = true;
				if (allPlayers[i].mode == 1 - ball.lastTeam && (thrower == -1 || allPlayers[thrower].distanceSquaredTo(ball) > allPlayers[i].distanceSquaredTo(ball))) {
					thrower = i;
				}
			}
			allPlayers[thrower].setTarget(ball.x, ball.y, throwInDirection);
			int[] slotIndices = new int[2];
			// Each team walks playerOffsets with its own index, team 0 from slot 0 and team 1 from
			// slot 1. Once a team's index passes the last of the 12 slots, its remaining players
			// get no target from the search.
			slotIndices[0] = 0;
			slotIndices[1] = 1;
			for (int i = 0; i < 14; i++) {
				if (i != thrower) {
					while (slotIndices[allPlayers[i].mode] < playerOffsets.length) {
						int tx = ball.x + ball.width / 2;
						int ty = ball.y + ball.height / 2;
						int targetX;
						int targetY;
						if (allPlayers[i].mode == 1 - ball.lastTeam) {
							// The restarting team stands at 3/5 of a slot offset, the other at
							// 4/5: -70 becomes -42 or -56.
							targetX = tx + playerOffsets[slotIndices[allPlayers[i].mode]][0] * 3 / 5;
							targetY = ty + playerOffsets[slotIndices[allPlayers[i].mode]][1] * 3 / 5;
						} else {
							targetX = tx + playerOffsets[slotIndices[allPlayers[i].mode]][0] * 4 / 5;
							targetY = ty + playerOffsets[slotIndices[allPlayers[i].mode]][1] * 4 / 5;
						}
						// A target counts only if the player's centred box still touches the pitch
						// (x 10..340, y 30..520).
						if (borderWidth <= targetX + playerWidth / 2 && targetX - playerWidth / 2 <= fieldRight && goalTop <= targetY + playerHeight / 2 && targetY - playerHeight / 2 <= fieldBottom) {
							allPlayers[i].setTarget(targetX, targetY, allPlayers[i].direction);
							slotIndices[allPlayers[i].mode]++;
							break;
						}
						slotIndices[allPlayers[i].mode]++;
					}
					if (allPlayers[i].arrived) {
						allPlayers[i].setPosition(10 + randomInt(330), 40 + randomInt(470));
					}
				}
			}
			messageId = 14;
			messageTimer = MESSAGE_TIME;
			gameState = STATE_THROW_IN_SETUP;
		} else {
			for (int i = 0; i < 16; i++) {
				allPlayers[i].active = false;
				allPlayers[i].highlighted = false;
			}
			if (ball.distanceSquaredTo(goalkeepers[ball.lastTeam]) > ball.distanceSquaredTo(goalkeepers[1 - ball.lastTeam])) {
				messageId = 12;
			} else {
				messageId = 13;
			}
			messageTimer = MESSAGE_TIME;
			gameState = STATE_OVER_GOAL_LINE;
		}
	}
	
	// Takes the throw-in in the chosen direction.
	public void takeThrowIn() {
		allPlayers[thrower].active = false;
		// Odd options are used as they are. Option 0 picks 7, 0 or 1. Another even option picks
		// one of itself and its two neighbours, e.g. 4 gives 3, 4 or 5.
		if (throwInDirection % 2 == 1) {
			ball.setDirection(throwInDirection);
		} else if (throwInDirection == 0) {
			int rnd = randomInt(3);
			if (rnd == 2) {
				ball.setDirection(7);
			} else {
				ball.setDirection(rnd);
			}
		} else {
			ball.setDirection(throwInDirection - 1 + randomInt(3));
		}
		ball.nextMove();
		gameState = STATE_PLAY;
	}
	
	// Hands the restart to the goalkeeper nearest the ball and turns him towards the field.
	public void planGoalKick() {
		int keeper = 0;
		if (goalkeepers[1].distanceSquaredTo(ball) < goalkeepers[0].distanceSquaredTo(ball)) {
			keeper = 1;
		}
		goalkeepers[keeper].activate();
		// 275 is the halfway line. The top keeper faces 4 (down) and the bottom one 0 (up).
		if (goalkeepers[keeper].y < centerY + 200) {
			goalkeepers[keeper].direction = 4;
		} else {
			goalkeepers[keeper].direction = 0;
		}
		goalkeepers[keeper].placeBall();
	}
	
	// Places the nearest player at the corner closest to the ball.
	public void planCorner() {
		int targetIndex = -1;
		int anchorX = 13;
		int anchorY = 33;
		int direction = 3;
		if (ball.distanceSquaredToPoint(fieldRight, goalTop) < ball.distanceSquaredToPoint(anchorX, anchorY)) {
			anchorX = 337;
			anchorY = 33;
			direction = 5;
		}
		if (ball.distanceSquaredToPoint(fieldRight, fieldBottom) < ball.distanceSquaredToPoint(anchorX, anchorY)) {
			anchorX = 337;
			anchorY = 517;
			direction = 7;
		}
		if (ball.distanceSquaredToPoint(borderWidth, fieldBottom) < ball.distanceSquaredToPoint(anchorX, anchorY)) {
			anchorX = 13;
			anchorY = 517;
			direction = 1;
		}
		for (int i = 0; i < 14; i++) {
			if (allPlayers[i].mode == 1 - ball.lastTeam && (targetIndex == -1 || allPlayers[targetIndex].distanceSquaredToPoint(anchorX, anchorY) > allPlayers[i].distanceSquaredToPoint(anchorX, anchorY))) {
				targetIndex = i;
			}
		}
		allPlayers[targetIndex].setPosition(anchorX, anchorY);
		allPlayers[targetIndex].direction = direction;
		allPlayers[targetIndex].activate();
		allPlayers[targetIndex].placeBall();
	}
	
	// Kicks the ball from the player holding it after a corner or goal kick.
	public void takeGoalKickOrCorner() {
		for (int i = 0; i < 16; i++) {
			if (allPlayers[i].active) {
				int direction = allPlayers[i].direction;
				// For message 12 the active sprite is a goalkeeper (index 14 or 15), so the j < 14
				// search never returns itself. The kick goes straight or diagonally, whichever
				// point 10 px ahead lies nearest the closest team-mate.
				if (messageId == 12) {
					int nearest = -1;
					int nearestDist = -1;
					for (int j = 0; j < 14; j++) {
						if (allPlayers[i].mode == allPlayers[j].mode && (nearest == -1 || allPlayers[i].distanceSquaredTo(allPlayers[j]) < nearestDist)) {
							nearest = j;
							nearestDist = allPlayers[i].distanceSquaredTo(allPlayers[j]);
						}
					}
					if (allPlayers[i].y < centerY + 200) {
						direction = 4;
						int bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x, allPlayers[i].y + 10);
						if (bestScore > allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x + 10, allPlayers[i].y + 10)) {
							bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x + 10, allPlayers[i].y + 10);
							direction = 3;
						}
						if (bestScore > allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x - 10, allPlayers[i].y + 10)) {
							bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x - 10, allPlayers[i].y + 10);
							direction = 5;
						}
					} else {
						direction = 0;
						int bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x, allPlayers[i].y - 10);
						if (bestScore > allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x + 10, allPlayers[i].y - 10)) {
							bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x + 10, allPlayers[i].y - 10);
							direction = 1;
						}
						if (bestScore > allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x - 10, allPlayers[i].y - 10)) {
							bestScore = allPlayers[nearest].distanceSquaredToPoint(allPlayers[i].x - 10, allPlayers[i].y - 10);
							direction = 7;
						}
					}
				}
				allPlayers[i].active = false;
				ball.setDirection(direction);
				ball.nextMove();
			}
		}
		gameState = STATE_PLAY;
	}
	
	// Main game loop: advances the current state, follows the ball with the camera and repaints.
	public void run() {
		while (!GameMidlet.exiting) {
			try {
				if (gameState == STATE_IDLE) {
					Thread.sleep(500L);
					continue;
				}
				if (gameState == STATE_OVER_GOAL_LINE) {
					if (messageTimer <= 0) {
						if (messageId == 12) {
							planGoalKick();
						} else {
							planCorner();
						}
						stateCounter = 0;
						gameState = STATE_CORNER_OR_GOAL_KICK;
					}
				} else if (gameState == STATE_CORNER_OR_GOAL_KICK) {
					stateCounter++;
					// ball.lastTeam 1 kicks automatically after five frames; 0 waits for the
					// fire key.
					if (ball.lastTeam == 1 && stateCounter >= 5 || ball.lastTeam == 0 && actionPressed) {
						takeGoalKickOrCorner();
						actionPressed = false;
					}
				} else if (gameState == STATE_HALF_TIME && messageTimer <= 0) {
					// After the half-time message the team that did not start kicks off from the
					// other side.
					kickoffTeam = 1 - startTeam;
					setupFormation(1 - attackSide);
				} else if (gameState == STATE_FOUL && messageTimer <= 0) {
					actionTimer = 0;
					if (messageId == 17) {
						planPenalty();
					} else {
						planFreeKick();
					}
				} else if (gameState == STATE_PENALTY) {
					actionTimer++;
					if (foulingTeam == 0) {
						// The CPU turns the taker on frame 7 and kicks after frame 10, about 1.5 s
						// at 150 ms per frame.
						if (actionTimer > 10) {
							takePenalty();
						} else if (actionTimer == 7) {
							if (ball.y < 275) {
								// Direction 7 comes with chance 1/3, and 0 or 1 with 1/3 each.
								allPlayers[kickTaker].direction = randomInt(3) == 0 ? 7 : randomInt(2);
							} else {
								allPlayers[kickTaker].direction = 3 + randomInt(3);
							}
							allPlayers[kickTaker].placeBall();
						}
					} else if (actionPressed) {
						takePenalty();
					} else if (keyDirection != -1) {
						allPlayers[kickTaker].direction = keyDirection;
						allPlayers[kickTaker].placeBall();
					}
				} else if (gameState == STATE_FREE_KICK) {
					actionTimer++;
					if (foulingTeam == 0) {
						if (actionTimer > 10) {
							takeFreeKick();
						} else if (actionTimer == 7) {
							if (allPlayers[kickTaker].direction == 0) {
								allPlayers[kickTaker].direction = randomInt(3) == 0 ? 7 : randomInt(2);
							} else if (allPlayers[kickTaker].direction == 4) {
								allPlayers[kickTaker].direction = 3 + randomInt(3);
							}
							allPlayers[kickTaker].placeBall();
						}
					} else if (actionPressed) {
						takeFreeKick();
					} else if (keyDirection != -1) {
						allPlayers[kickTaker].direction = keyDirection;
						allPlayers[kickTaker].placeBall();
					}
				} else if (gameState == STATE_FULL_TIME && messageTimer <= 0) {
					// Mode 0 replays a draw and otherwise returns to the menu. In other modes a
					// CPU win or round 3 returns to the menu, a draw replays the round, and
					// anything else moves to the next round against a team from chooseTeam.
					if (gameMode == 0) {
						if (cpuScore == playerScore) {
							// A draw is replayed.
							playerScore = 0;
							cpuScore = 0;
							matchClock = halfSeconds * 10;
							clockRunning = true;
							placePlayers();
							kickoffTeam = randomInt(2);
							startTeam = kickoffTeam;
							setupFormation(0);
						} else {
							gameState = STATE_IDLE;
							GameMidlet.display.setCurrent(GameMidlet.menuCanvas);
						}
					} else if (cpuScore > playerScore) {
						gameState = STATE_IDLE;
						GameMidlet.display.setCurrent(GameMidlet.menuCanvas);
					} else if (cpuScore == playerScore) {
						playerScore = 0;
						cpuScore = 0;
						matchClock = halfSeconds * 10;
						clockRunning = true;
						placePlayers();
						kickoffTeam = randomInt(2);
						startTeam = kickoffTeam;
						setupFormation(0);
						messageTimer = MESSAGE_TIME;
						messageId = roundNumber;
					} else if (roundNumber == 3) {
						gameState = STATE_IDLE;
						GameMidlet.display.setCurrent(GameMidlet.menuCanvas);
					} else {
						roundNumber++;
						playerScore = 0;
						cpuScore = 0;
						matchClock = halfSeconds * 10;
						clockRunning = true;
						placePlayers();
						kickoffTeam = randomInt(2);
						startTeam = kickoffTeam;
						chooseTeam();
						setupFormation(0);
						messageTimer = MESSAGE_TIME;
						messageId = roundNumber;
					}
				} else if (gameState == STATE_GOAL) {
					pauseCounter++;
					// About 15 frames after a goal, play restarts with kickoffTeam as the scoring
					// branch set it.
					if (pauseCounter > 15) {
						setupFormation(attackSide);
					}
				} else if (gameState == STATE_KICKOFF) {
					if (actionPressed) {
						gameState = STATE_PLAY;
						actionPressed = false;
					}
				} else if (gameState == STATE_THROW_IN_SETUP) {
					// Each player takes three steps per frame; the state ends once everyone has arrived.
					boolean allArrived = true;
					for (int i = 0; i < 14; i++) {
						// moveToTarget() must stay the left operand. With allArrived first,
						// short-circuiting would stop moving every later player once one has not
						// arrived. Each player gets three steps per frame, and allArrived stays
						// true only if every call returned true.
						boolean stepped = allPlayers[i].moveToTarget() && allArrived;
						stepped = allPlayers[i].moveToTarget() && stepped;
						allArrived = allPlayers[i].moveToTarget() && stepped;
					}
					// A squared distance under 50 is about 7 px. The same threshold decides
					// tackles in STATE_PLAY.
					if (allPlayers[thrower].distanceSquaredTo(ball) < 50) {
						allPlayers[thrower].activate();
						allPlayers[thrower].placeBall();
					}
					if (allArrived) {
						gameState = STATE_THROW_IN;
					}
					actionPressed = false;
				} else if (gameState == STATE_THROW_IN) {
					// Indices 7 and above are away players and throw automatically; a home thrower
					// waits for fire.
					if (thrower >= 7 || actionPressed) {
						takeThrowIn();
					}
				} else if (gameState == STATE_PASS) {
					boolean allArrived = true;
					for (int i = 0; i < 7; i++) {
						// Same operand order as in STATE_THROW_IN_SETUP: the step call comes first so both
						// players of each pair always move, whatever allArrived already holds.
						boolean stepped = homePlayers[i].moveToTarget() && allArrived;
						allArrived = awayPlayers[i].moveToTarget() && stepped;
					}
					if (allArrived) {
						gameState = STATE_KICKOFF;
					}
				} else if (gameState == STATE_PLAY) {
					// Home team: the ball holder, or else the players nearest the ball, follow the input.
					int holder = -1;
					for (int i = 0; i < 7; i++) {
						if (homePlayers[i].active) {
							holder = i;
						}
					}
					boolean[] assigned = new boolean[7];
					for (int i = 0; i < 7; i++) {
						assigned[i] = false;
						homePlayers[i].highlighted = false;
					}
					if (holder != -1) {
						assigned[holder] = true;
						((PlayerUnit) homePlayers[holder]).moveByKey();
						homePlayers[holder].highlighted = true;
						if (actionPressed) {
							ball.setDirection(homePlayers[holder].direction);
							homePlayers[holder].active = false;
							actionPressed = false;
						}
					} else {
						int nearestDist = -1;
						int farthestDist = -1;
						for (int i = 0; i < 7; i++) {
							if (nearestDist == -1 || nearestDist > ball.distanceSquaredTo(homePlayers[i])) {
								nearestDist = ball.distanceSquaredTo(homePlayers[i]);
							}
							if (farthestDist < ball.distanceSquaredTo(homePlayers[i])) {
								farthestDist = ball.distanceSquaredTo(homePlayers[i]);
							}
						}
						for (int i = 0; i < 7; i++) {
							if (nearestDist == ball.distanceSquaredTo(homePlayers[i]) && (ball.distanceSquaredTo(homePlayers[i]) != farthestDist || nearestDist == farthestDist)) {
								assigned[i] = true;
								((PlayerUnit) homePlayers[i]).moveByKey();
								homePlayers[i].highlighted = true;
							}
						}
					}
					// The other home players take free slots around the ball.
					boolean[] slotTaken = new boolean[playerOffsets.length];
					for (int s = 0; s < playerOffsets.length; s++) {
						slotTaken[s] = false;
					}
					for (int i = 0; i < 7; i++) {
						if (!assigned[i]) {
							int ballX = ball.x + ball.width / 2;
							int ballY = ball.y + ball.height / 2;
							int bestDist = -1;
							int bestSlot = -1;
							for (int s = 0; s < playerOffsets.length; s++) {
								if (!slotTaken[s] && (bestSlot == -1 || bestDist > homePlayers[i].distanceSquaredToPoint(ballX + playerOffsets[s][0], ballY + playerOffsets[s][1]))) {
									bestSlot = s;
									bestDist = homePlayers[i].distanceSquaredToPoint(ballX + playerOffsets[s][0], ballY + playerOffsets[s][1]);
								}
							}
							if (bestSlot != -1) {
								slotTaken[bestSlot] = true;
								if (homePlayers[i].distanceSquaredToPoint(ballX + playerOffsets[bestSlot][0], ballY + playerOffsets[bestSlot][1])
										> homePlayers[i].scoreMove(ballX + playerOffsets[bestSlot][0], ballY + playerOffsets[bestSlot][1], ballX + playerOffsets[bestSlot][0], ballY + playerOffsets[bestSlot][1])) {
									homePlayers[i].steerToward(ballX + playerOffsets[bestSlot][0], ballY + playerOffsets[bestSlot][1], true);
								}
								assigned[i] = true;
							}
						}
					}
					// Away team: the ball carrier shoots, passes or runs towards the goal.
					int chaser = -1;
					int carrier = -1;
					for (int i = 0; i < 7; i++) {
						if (awayPlayers[i].active) {
							carrier = i;
						}
					}
					for (int i = 0; i < 7; i++) {
						assigned[i] = false;
					}
					if (carrier != -1) {
						// Once the carrier's x is within speed/2 + 1 of aimX, a new aim in
						// 145..204 is drawn.
						if (awayPlayers[carrier].x - awayPlayers[carrier].speed / 2 - 1 <= aimX && aimX <= awayPlayers[carrier].x + awayPlayers[carrier].speed / 2 + 1) {
							aimX = 145 + Math.abs(random.nextInt()) % 60;
						}
						int goalX = aimX;
						int goalY = 75;
						if (attackSide == 0) {
							goalY = 475;
						}
						int stepsToGoal = awayPlayers[carrier].stepDistance(ball.x, ball.y, goalX, goalY);
						// Within one step of the goal point the carrier shoots. The direction is
						// forced into 3..5 when attackSide is 0, and into 7, 0 or 1 when it is 1.
						if (stepsToGoal <= 1) {
							int direction = awayPlayers[carrier].direction;
							if (attackSide == 0 && (direction > 5 || direction < 3)) {
								direction = 4;
							}
							if (attackSide == 1 && direction != 7 && direction != 0 && direction != 1) {
								direction = 0;
							}
							ball.setDirection(direction);
							awayPlayers[carrier].active = false;
						} else {
							int bestDir = -1;
							int bestSteps = -1;
							// Look for a direction in which a team-mate can reach the ball.
							if (kickCounter >= 5) {
								for (int dir = 0; dir < 8; dir++) {
									int pathX = ball.x;
									int pathY = ball.y;
									int step = 0;
									boolean reachable = false;
									while (!reachable) {
										// Each direction is followed for directionOffsets.length
										// moving steps plus up to five standing steps. It
										// qualifies as soon as any away player, the carrier
										// included, needs no more steps than the ball to reach
										// that point.
										if (step >= PathWalker.directionOffsets.length + 5) {
											break;
										}
										if (step < PathWalker.directionOffsets.length) {
											pathX += PathWalker.directionOffsets[dir][step][0];
											pathY += PathWalker.directionOffsets[dir][step][1];
										}
										step++;
										for (int j = 0; j < 7; j++) {
											if (awayPlayers[j].stepDistance(awayPlayers[j].x, awayPlayers[j].y, pathX, pathY) <= step) {
												reachable = true;
												break;
											}
										}
									}
									// A direction scores its ball steps plus the steps from the
									// landing point to goal. It wins only if that beats the
									// carrier's own steps to goal.
									if (reachable && (bestDir == -1 || step + awayPlayers[0].stepDistance(pathX, pathY, goalX, goalY) < bestSteps)) {
										bestDir = dir;
										bestSteps = step + awayPlayers[0].stepDistance(pathX, pathY, goalX, goalY);
									}
								}
							}
							if (bestSteps < stepsToGoal && bestSteps != -1) {
								ball.setDirection(bestDir);
								awayPlayers[carrier].active = false;
							} else {
								awayPlayers[carrier].steerToward(goalX, goalY, true);
							}
							assigned[carrier] = true;
						}
					} else {
						int closest = -1;
						for (int i = 0; i < 7; i++) {
							int meetX = ball.x + ball.width / 2 - awayPlayers[i].width / 2;
							int meetY = ball.y + ball.height / 2 - awayPlayers[i].height / 2;
							if (closest == -1 || closest > awayPlayers[i].distanceSquaredToPoint(meetX, meetY)) {
								closest = awayPlayers[i].distanceSquaredToPoint(meetX, meetY);
							}
						}
						for (int i = 0; i < 7; i++) {
							int meetX = ball.x + ball.width / 2 - awayPlayers[i].width / 2;
							int meetY = ball.y + ball.height / 2 - awayPlayers[i].height / 2;
							// Every away player within twice the closest squared distance (about
							// 1.41 times the distance) goes for the ball.
							if (closest * 2 >= awayPlayers[i].distanceSquaredToPoint(meetX, meetY)) {
								assigned[i] = true;
								if (awayPlayers[i].scoreMove(meetX, meetY, meetX, meetY) < awayPlayers[i].distanceSquaredToPoint(meetX, meetY)) {
									awayPlayers[i].steerToward(meetX, meetY, false);
									chaser = -1;
								} else {
									chaser = i;
								}
							}
						}
					}
					for (int s = 0; s < playerOffsets.length; s++) {
						slotTaken[s] = false;
					}
					for (int i = 0; i < 7; i++) {
						if (!assigned[i]) {
							int ballX = ball.x + ball.width / 2;
							int ballY = ball.y + ball.height / 2;
							int bestDist = -1;
							int bestSlot = -1;
							for (int s = 0; s < playerOffsets.length; s++) {
								// Away support slots sit 12/10 as far out as home ones: (-70,-70)
								// becomes (-84,-84).
								if (!slotTaken[s] && (bestSlot == -1
										|| bestDist > awayPlayers[i].distanceSquaredToPoint(ballX + playerOffsets[s][0] * 12 / 10, ballY + playerOffsets[s][1] * 12 / 10))) {
									bestSlot = s;
									bestDist = awayPlayers[i].distanceSquaredToPoint(ballX + playerOffsets[s][0] * 12 / 10, ballY + playerOffsets[s][1] * 12 / 10);
								}
							}
							if (bestSlot != -1) {
								slotTaken[bestSlot] = true;
								if (awayPlayers[i].distanceSquaredToPoint(ballX + playerOffsets[bestSlot][0] * 12 / 10, ballY + playerOffsets[bestSlot][1] * 12 / 10)
										> awayPlayers[i].scoreMove(ballX + playerOffsets[bestSlot][0] * 12 / 10, ballY + playerOffsets[bestSlot][1] * 12 / 10, ballX + playerOffsets[bestSlot][0] * 12 / 10, ballY + playerOffsets[bestSlot][1] * 12 / 10)) {
									awayPlayers[i].steerToward(ballX + playerOffsets[bestSlot][0] * 12 / 10, ballY + playerOffsets[bestSlot][1] * 12 / 10, true);
								}
								assigned[i] = true;
							}
						}
					}
					kickCounter++;
					int moved = ball.nextMove();
					int keeper = 0;
					// The nearer keeper is judged by vertical distance only.
					if (Math.abs(ball.y - goalkeepers[1].y) < Math.abs(ball.y - goalkeepers[0].y)) {
						keeper = 1;
					}
					// When nextMove returns non-zero and the ball's x lies between the posts
					// (140..210), the nearer keeper saves if it covers the ball's x; otherwise a
					// goal is scored.
					if (moved != 0 && ball.x >= goalLeft && ball.x <= goalRight) {
						if (ball.x >= goalkeepers[keeper].x && ball.x < goalkeepers[keeper].x + goalkeepers[keeper].width) {
							// The goalkeeper saves and kicks the ball away.
							if (goalkeepers[keeper].y < 275) {
								ball.x = goalkeepers[keeper].x + goalkeepers[keeper].width / 2;
								ball.y = goalkeepers[keeper].y;
								ball.restart(3 + randomInt(3), -7);
							} else {
								ball.x = goalkeepers[keeper].x + goalkeepers[keeper].width / 2;
								ball.y = goalkeepers[keeper].y;
								int direction = randomInt(3);
								if (direction == 2) {
									direction = 7;
								}
								ball.restart(direction, -7);
							}
						} else {
							gameState = STATE_GOAL;
							GameSound.playSound(2);
							// A goal at a top-half keeper while attackSide is 0, or at a
							// bottom-half keeper while attackSide is 1, counts for the player, and
							// the CPU then kicks off (kickoffTeam 1).
							if (goalkeepers[keeper].y < 275 && attackSide == 0 || goalkeepers[keeper].y > 275 && attackSide == 1) {
								playerScore++;
								kickoffTeam = 1;
							} else {
								cpuScore++;
								kickoffTeam = 0;
							}
							// Move the ball one more step into the net when it is leaving the pitch between the posts.
							if (ball.pathStep < PathWalker.directionOffsets[ball.direction].length) {
								int stepX = PathWalker.directionOffsets[ball.direction][ball.pathStep][0];
								int stepY = PathWalker.directionOffsets[ball.direction][ball.pathStep][1];
								if (goalLeft <= ball.x + stepX && ball.x + ball.width + stepX <= goalRight && !(ball.y + stepY > goalTop && ball.y + stepY < fieldBottom)) {
									ball.x = ball.x + stepX;
									ball.y = ball.y + PathWalker.directionOffsets[ball.direction][ball.pathStep][1];
								}
							}
							pauseCounter = 0;
						}
					}
					// A resting ball near a goal line (y <= 40 or >= 510) in front of the keeper,
					// held by no outfield player, is cleared by that keeper.
					if (ball.pathStep >= PathWalker.directionOffsets.length && (ball.y <= 40 || ball.y >= 510) && ball.x >= goalkeepers[keeper].x
							&& ball.x <= goalkeepers[keeper].x + goalkeepers[keeper].width) {
						boolean held = false;
						for (int i = 0; i < 7; i++) {
							held = held || homePlayers[i].active || awayPlayers[i].active;
						}
						if (!held) {
							if (goalkeepers[keeper].y < 275) {
								ball.x = goalkeepers[keeper].x + goalkeepers[keeper].width / 2;
								ball.y = goalkeepers[keeper].y;
								ball.restart(3 + randomInt(3), -7);
							} else {
								ball.x = goalkeepers[keeper].x + goalkeepers[keeper].width / 2;
								ball.y = goalkeepers[keeper].y;
								int direction = randomInt(3);
								if (direction == 2) {
									direction = 7;
								}
								ball.restart(direction, -7);
							}
						}
					}
					// Goalkeepers follow the ball sideways, faster when it flies diagonally.
					for (int k = 0; k < 2; k++) {
						if (goalkeepers[k].x + goalkeepers[k].width / 2 < ball.x + ball.width / 2 && goalkeepers[k].x + goalkeepers[k].width < goalRight) {
							// Keepers step speed px (speed * 2 / 2) normally, and speed * (7..10)
							// / 2 while the ball flies diagonally: with speed 2 that is 7..10 px.
							// They move only while inside the posts.
							goalkeepers[k].x = goalkeepers[k].x + goalkeepers[k].speed * (ball.pathStep < PathWalker.directionOffsets[0].length && ball.direction % 2 == 1 ? 7 + randomInt(4) : 2) / 2;
						}
						if (goalkeepers[k].x + goalkeepers[k].width / 2 > ball.x + ball.width / 2 && goalkeepers[k].x > goalLeft) {
							goalkeepers[k].x = goalkeepers[k].x - goalkeepers[k].speed * (ball.pathStep < PathWalker.directionOffsets[0].length && ball.direction % 2 == 1 ? 7 + randomInt(4) : 2) / 2;
						}
					}
					int holderIndex = -1;
					for (int i = 0; i < 7; i++) {
						if (homePlayers[i].active) {
							holderIndex = i;
						}
						if (awayPlayers[i].active) {
							holderIndex = 7 + i;
						}
					}
					int tackler = -1;
					for (int i = 0; i < 7; i++) {
						// Only the team not holding the ball can tackle; with no holder, both can.
						// The highest index within reach wins.
						if ((holderIndex >= 7 || holderIndex == -1) && ball.distanceSquaredTo(homePlayers[i]) < 50) {
							tackler = i;
						}
						if ((holderIndex < 7 || holderIndex == -1) && ball.distanceSquaredTo(awayPlayers[i]) < 50) {
							tackler = 7 + i;
						}
					}
					if (tackler != -1) {
						for (int i = 0; i < 7; i++) {
							homePlayers[i].active = false;
							awayPlayers[i].active = false;
							if (i == tackler) {
								homePlayers[i].activate();
							}
							if (i + 7 == tackler) {
								awayPlayers[i].activate();
							}
						}
					} else if (chaser != -1) {
						awayPlayers[chaser].activate();
					}
					// A tackle on a carried ball stops play through callFoul: for home on fire
					// or 1 in 10, for away 1 in 5.
					if (holderIndex != -1 && tackler != -1) {
						if (tackler < 7 && (actionPressed || randomInt(10) == 0)) {
							foulingTeam = 0;
							callFoul();
						} else if (tackler >= 7 && randomInt(5) == 0) {
							foulingTeam = 1;
							callFoul();
						}
					}
					actionPressed = false;
					// Checked only while still in STATE_PLAY, so a goal or stoppage earlier in
					// this frame takes precedence. Leaving between the posts is not a throw-in.
					if (gameState == STATE_PLAY && (ball.x <= borderWidth || ball.x + ball.width / 2 >= fieldRight || ball.y <= goalTop
							|| ball.y + ball.height / 2 >= fieldBottom) && (ball.x < goalLeft || ball.x > goalRight)) {
						planThrowIn();
					}
					// The clock ends a half when one more tick would reach 0. It refills and
					// clears clockRunning, so the second time it runs out, play falls through to
					// the branches below. Example: halfSeconds 5 gives 50, about 25 frames per
					// half.
					if (matchClock - 2 <= 0 && clockRunning) {
						matchClock = halfSeconds * 10;
						clockRunning = false;
						gameState = STATE_HALF_TIME;
						messageTimer = MESSAGE_TIME;
						messageId = 16;
					} else if (matchClock > 0) {
						matchClock -= 2;
					} else if (cpuScore == playerScore && cpuScore == 0 && !halfTimeFlag && gameMode == 1) {
						// Mode 1 only, once, at 0:0: adds 2 * halfSeconds * 10 / 5. With
						// halfSeconds 5 that is 20, ten more frames.
						matchClock += 2 * halfSeconds * 10 / 5;
						halfTimeFlag = true;
					} else {
						messageTimer = 6000;
						// A player win shows message 6 in mode 0 or in mode 1 before round 3,
						// and message 7 otherwise. CPU wins and draws show 5 and 8 either way.
						if (gameMode != 0 && (gameMode != 1 || roundNumber >= 3)) {
							if (cpuScore > playerScore) {
								messageId = 5;
							} else if (cpuScore == playerScore) {
								messageId = 8;
							} else if (cpuScore < playerScore) {
								messageId = 7;
							}
						} else if (cpuScore > playerScore) {
							messageId = 5;
						} else if (cpuScore == playerScore) {
							messageId = 8;
						} else if (cpuScore < playerScore) {
							messageId = 6;
						}
						gameState = STATE_FULL_TIME;
					}
				}
				updateCamera(ball.x, ball.y);
				repaint();
				// A normal frame sleeps 150 ms and takes 200 off messageTimer, so MESSAGE_TIME
				// 3000 lasts 15 frames. STATE_PASS and STATE_THROW_IN_SETUP run at 20 ms and take 40 per
				// frame, so the same message also lasts 75 of those faster frames.
				if (gameState != STATE_PASS && gameState != STATE_THROW_IN_SETUP) {
					if (messageTimer > 0) {
						messageTimer -= 200;
					}
					// idleTimer grows 15 per normal frame and resets to 0 on any arrow release. So
					// the diagonal combo in keyPressed (idleTimer < 31) is open for about two
					// frames after a release.
					idleTimer += 15;
					Thread.sleep(150L);
				} else {
					if (messageTimer > 0) {
						messageTimer -= 40;
					}
					idleTimer += 4;
					Thread.sleep(20L);
				}
				if (pendingMessage != -1 && messageTimer <= 0) {
					messageId = pendingMessage;
					messageTimer = MESSAGE_TIME;
					pendingMessage = -1;
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
	
	// Handles key release events.
	protected void keyReleased(int arrowCode) {
		switch (getGameAction(arrowCode)) {
			// Releasing any arrow clears all four flags and restarts idleTimer for the diagonal
			// combo.
			case UP : upPressed = false; downPressed = false; leftPressed = false; rightPressed = false; idleTimer = 0; break;
			case DOWN : upPressed = false; downPressed = false; leftPressed = false; rightPressed = false; idleTimer = 0; break;
			case LEFT : upPressed = false; downPressed = false; leftPressed = false; rightPressed = false; idleTimer = 0; break;
			case RIGHT : upPressed = false; downPressed = false; leftPressed = false; rightPressed = false; idleTimer = 0; break;
			default :
				switch (arrowCode) {
					case KEY_NUM7 : downPressed = false; leftPressed = false; break;
					case KEY_NUM9 : downPressed = false; rightPressed = false; break;
					case KEY_NUM1 : upPressed = false; leftPressed = false; break;
					case KEY_NUM3 : upPressed = false; rightPressed = false; break;
				}
				break;
		}
		updateDirection();
	}
	
	// Opens the main menu, remembering the current game state.
	public static void openMenu() {
		// The menu keeps the current state in savedState, and the game waits in STATE_SUSPENDED.
		GameMidlet.menuCanvas.savedState = gameState;
		gameState = STATE_SUSPENDED;
		MenuCanvas.busy = 0;
		MenuCanvas.selectedItem = 0;
		GameMidlet.menuCanvas.continueHidden = false;
		GameMidlet.display.setCurrent(GameMidlet.menuCanvas);
		GameMidlet.menuCanvas.repaint();
	}
	
	// Global toggle for the pause and confirm overlays triggered via keys.
	public static void togglePause() {
		// run() has no branch for STATE_PAUSED, so play stands still while its overlay shows. A
		// second press restores previousState.
		if (gameState == STATE_SUSPENDED || gameState == STATE_PAUSED) {
			gameState = previousState;
		} else if (gameState != STATE_IDLE) {
			previousState = gameState;
			gameState = STATE_PAUSED;
		}
	}
	
	// Handles general key presses for movement, state toggles, and overlays.
	protected void keyPressed(int arrowCode) {
		if (arrowCode == KEY_STAR) {
			GameSound.enabled = !GameSound.enabled;
			// Sound state is mirrored into settings slot 6, where 0 is "on" and 1 is "off".
			SettingsCanvas.optionValues[6] = GameSound.enabled ? 0 : 1;
			return;
		}
		if (arrowCode == KEY_NUM0) {
			HelpScreen helpCanvas = new HelpScreen();
			// The help screen is given the state to return to, and the game waits in STATE_SUSPENDED.
			helpCanvas.savedState = gameState;
			gameState = STATE_SUSPENDED;
			GameMidlet.display.setCurrent(helpCanvas);
			helpCanvas.repaint();
			return;
		}
		int gameKey = getGameAction(arrowCode);
		// The left and right soft keys match the "Menu" and "Pause" labels drawn bottom-left and
		// bottom-right.
		if (arrowCode == KEY_SOFTKEY1) {
			openMenu();
		} else if (arrowCode == KEY_SOFTKEY2) {
			togglePause();
		}
		switch (gameKey) {
			// Each arrow sets its own flag, so updateDirection yields UP 0, RIGHT 2, DOWN 4, LEFT 6.
			// A second arrow pressed while idleTimer is under 31 adds the previous
			// direction's flag, making a diagonal: RIGHT then UP gives 1.
			case UP : upPressed = true; if (lastKeyDirection == 2 && idleTimer < 31) rightPressed = true; if (lastKeyDirection == 6 && idleTimer < 31) leftPressed = true; break;
			case DOWN : downPressed = true; if (lastKeyDirection == 2 && idleTimer < 31) rightPressed = true; if (lastKeyDirection == 6 && idleTimer < 31) leftPressed = true; break;
			case LEFT : leftPressed = true; if (lastKeyDirection == 0 && idleTimer < 31) upPressed = true; if (lastKeyDirection == 4 && idleTimer < 31) downPressed = true; break;
			case RIGHT : rightPressed = true; if (lastKeyDirection == 0 && idleTimer < 31) upPressed = true; if (lastKeyDirection == 4 && idleTimer < 31) downPressed = true; break;
			case FIRE : actionPressed = true; break;
			default :
				switch (arrowCode) {
					case KEY_NUM7 : downPressed = true; leftPressed = true; break;
					case KEY_NUM9 : downPressed = true; rightPressed = true; break;
					case KEY_NUM1 : upPressed = true; leftPressed = true; break;
					case KEY_NUM3 : upPressed = true; rightPressed = true; break;
				}
				break;
		}
		updateDirection();
		// lastKeyDirection keeps the last non-neutral direction for the next combo.
		if (keyDirection != -1) {
			lastKeyDirection = keyDirection;
		}
	}
	
	// Converts combined input flags into a simple 8-way direction index.
	public void updateDirection() {
		// Directions run clockwise from 0 = up: 1 up-right, 2 right, 3 down-right, 4 down, 5
		// down-left, 6 left, 7 up-left. The keypad 1/3/7/9 flag pairs land on 7/1/5/3, their
		// on-screen corners.
		if (upPressed) {
			if (leftPressed) {
				keyDirection = 7;
			} else if (rightPressed) {
				keyDirection = 1;
			} else {
				keyDirection = 0;
			}
		} else if (downPressed) {
			if (leftPressed) {
				keyDirection = 5;
			} else if (rightPressed) {
				keyDirection = 3;
			} else {
				keyDirection = 4;
			}
		} else if (leftPressed) {
			keyDirection = 6;
		} else if (rightPressed) {
			keyDirection = 2;
		} else {
			keyDirection = -1;
		}
	}
	
	// Clamps the camera to the field edges around the supplied world coordinates.
	public void updateCamera(int worldX, int worldY) {
		// The camera centres on the ball's top-left corner and is clamped to the 350x550 pitch.
		// Example with viewWidth 128: x 30 gives 0, x 300 gives 222, x 150 gives 86.
		if (worldX < viewWidth / 2) {
			cameraX = 0;
		} else if (worldX > fieldWidth - viewWidth / 2) {
			cameraX = fieldWidth - viewWidth;
		} else {
			cameraX = worldX - viewWidth / 2;
		}
		if (worldY < viewHeight / 2) {
			cameraY = 0;
		} else if (worldY > fieldHeight - viewHeight / 2) {
			cameraY = fieldHeight - viewHeight;
		} else {
			cameraY = worldY - viewHeight / 2;
		}
	}
}
