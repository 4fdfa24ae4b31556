/*
 * Sets up and paints the game's screens, chosen by an integer screen index kept in session.index.
 * mapKey and pushScreen first unload every image. They then run the init method for the new index,
 * which reloads the image ids that screen draws and resets its cursor and scroll state. Only after
 * that is the index stored. paintScreen, reached through drawGame, switches on the same index to
 * pick a draw method. session.muted acts as a ready flag: it is cleared while a screen is being
 * set up and set again afterwards, and while it is false paintScreen draws only the animated
 * loading text. drawGame holds session.paused true while painting, and initScreen polls that flag
 * before it reloads images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends BaseCanvas {
    public GameCanvas(MIDlet midlet) {
        super(midlet);
    }

    /**
     * Ids loaded by initScreen for the play screen; each one is an index the play-screen drawing
     * reads from images. initGame passes a literal array with the same 48 ids, and initConfirm
     * loads these ids plus 43, 59 and 23, so a change here must be matched in both places.
     */
    public static final int[] gameImageIds = {
            54, 0, 1, 2, 3, 4, 53, 13, 56, 52, 55, 50, 9, 10, 21, 5, 6, 7, 24,
            40, 41, 42, 14, 15, 44, 16, 17, 18, 45, 46, 51, 25, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 35, 37, 38, 39, 12, 36, 19
    };

    /**
     * The three buttons are rebuilt by initGame. drawGameScreen draws leftButton and centerButton
     * on every play frame, shifted by session.tempX. rightButton is drawn only after the round has
     * ended, once per entry of the GameState sprite offset tables.
     */
    public Button centerButton;
    public Button rightButton;
    public Button leftButton;
    /**
     * Advanced once per paintScreen call.
     */
    private int frame = 0;
    /**
     * Cycles through 0 to 3 in drawLoadingDots and sets how many copies of the trailing character
     * are appended to the loading text.
     */
    public int dotPhase = 0;
    /**
     * Shared game state, read by every draw method and written by the init methods; it must be
     * assigned before any screen is set up or painted.
     */
    public GameState session;

    /**
     * Prepares a new round on the play screen. It reloads the play images, clears the saved
     * levels, the error text and the cursor, configures the note track with the unit tables and
     * starts session.stage, then rebuilds the three buttons.
     */
    private void initGame() throws Exception {
        int[] ids = new int[]{54, 0, 1, 2, 3, 4, 53, 13, 56, 52, 55, 50, 9, 10, 21, 5, 6, 7, 24, 40, 41, 42, 14, 15, 44, 16,
                17, 18, 45, 46, 51, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 37, 38, 39, 12, 36, 19};
        reloadImages(ids);
        GameState.lastError = "";
        for (int i = 0; i < GameState.savedLevels.length; i++) {
            GameState.savedLevels[i] = 0;
        }

        GameState.cursorPos = 0;
        // The timing table is set before startLevel starts the stage, and the turn and end flags
        // are reset after it.
        session.track.setTiming(session.unitIds, session.unitCosts, session.unitPowers, session.unitRanges, session.unitSpeeds, 100);
        session.track.startLevel(session.stage, 3);
        session.turnCount = 0;
        session.ended = false;
        session.saved = false;
        this.leftButton = null;
        // Each button starts at a negative x, off the left edge. It is drawn at session.tempX + x,
        // so it only comes into view once tempX is large enough to bring that sum back on screen.
        this.leftButton = new Button(images[5], 56, 27);
        this.leftButton.setPosition(-105, 152);
        this.leftButton.state = 0;
        this.leftButton.frame = 0;
        this.leftButton.visible = true;

        this.rightButton = null;
        this.rightButton = new Button(images[6], 50, 27);
        this.rightButton.setPosition(-102, 152);
        this.rightButton.state = 0;
        this.rightButton.frame = 0;
        this.rightButton.visible = true;

        this.centerButton = null;
        this.centerButton = new Button(images[7], 66, 24);
        this.centerButton.setPosition(-110, 184);
        this.centerButton.state = 0;
        this.centerButton.frame = 0;
        this.centerButton.visible = true;
        // tempX shifts the buttons and the result image, and tempY shifts the scrolling background
        // and scenery. Both start at 0 for a new round.
        session.tempX = 0;
        session.tempY = 0;
    }

    private void drawProgressBar(Graphics g, int value, int color, int secondary) {
        // Maps value onto a 124-px track starting at x = 34. Multiplying before dividing keeps
        // precision, and track.length must not be zero. For example, with length 100 and value 50 the
        // marker sits at 34 + 62 = 96.
        drawImage(g, images[51], 34 + 124 * value / session.track.length, 174, 33);
        // The color and secondary arguments are passed on as the segment's start and end positions
        // on the track, not as colors.
        drawProgressSegment(g, color, secondary);
    }

    private void drawProgressSegment(Graphics g, int x, int size) {
        // Draws the part of the track from x up to size. Its width is 124 * (size - x) / length, so
        // with length 100, x 20 and size 70 the segment is 62 px wide and starts at 58.
        fillRectColor(g, 34 + 124 * x / session.track.length, session.baseY, 124 * (size - x) / session.track.length, session.combo, session.seed);
    }

    /**
     * Mirror of drawProgressBar, measured leftward from the track's right end at x = 158 (34 +
     * 124). With length 100 and value 50, the marker sits at 158 - 62 = 96.
     */
    private void drawProgressBarReversed(Graphics g, int value, int color, int secondary) {
        drawImage(g, images[51], 158 - 124 * value / session.track.length, 174, 33);
        drawProgressSegmentReversed(g, color, secondary);
    }

    private void drawProgressSegmentReversed(Graphics g, int x, int size) {
        // The left edge is 158 minus the width minus the start offset, so the segment grows
        // leftward from the right end. With length 100, x 20 and size 70, the width is 62 and the
        // left edge is 158 - 62 - 24 = 72.
        fillRectColor(g, 158 - 124 * (size - x) / session.track.length - 124 * x / session.track.length, session.baseY, 124 * (size - x) / session.track.length, session.combo, session.seed);
    }

    /**
     * Draws the stage art chosen by stageIndexes[0], and then the extras for turnCount. Stage
     * values other than 0 and 1 draw nothing. Case 1 falls into default, which only breaks, so
     * turn 1 draws its own images, and turns other than 0, 1 and 2 add nothing.
     */
    private void drawHeader(Graphics g) {
        if (session.stageIndexes[0] == 0) {
            drawImage(g, images[14], 38, 0, 20);
            drawImage(g, images[15], 38, 0, 36);
            switch (session.turnCount) {
                case 0:
                case 2:
                    drawImage(g, images[44], 58, 123, 20);
                    break;
                case 1:
                    drawImage(g, images[46], 67, 124, 20);
                    drawImage(g, images[45], 75, 143, 20);
                default:
                    break;
            }
        } else if (session.stageIndexes[0] == 1) {
            drawImage(g, images[40], 60, 0, 20);
            drawImage(g, images[41], 60, 0, 36);
            switch (session.turnCount) {
                case 0:
                case 2:
                    break;
                case 1:
                    drawImage(g, images[42], 75, 140, 20);
                default:
                    break;
            }
        }

    }

    /**
     * Chooses the image set for the note track's current column. In INIT, image 35 or image 34 is
     * drawn only while the round has not ended, and 35 only when the session is saved and more
     * than two ticks have passed. Each later column drops one image of the previous set and adds
     * another, always keeping five. For example, FIRST_RELEASE swaps 26 for 27, and SECOND_PRESS
     * swaps 28 for 29. Columns without a case, such as MISS, draw none.
     */
    private void drawStatusIcons(Graphics g) {
        switch (session.track.column) {
            case NoteTrack.INIT:
                if (!session.ended) {
                    if (session.saved && session.tickCount > 2) {
                        drawImage(g, images[35], 107, 114, 20);
                    } else {
                        drawImage(g, images[34], 107, 114, 20);
                    }
                }
                break;
            case NoteTrack.PLAY:
            case NoteTrack.FIRST_PRESS:
                // PLAY and FIRST_PRESS draw nothing until step reaches 1.
                if (session.track.step >= 1) {
                    drawImage(g, images[25], 111, 122, 20);
                    drawImage(g, images[28], 111, 150, 20);
                    drawImage(g, images[32], 129, 93, 20);
                    drawImage(g, images[26], 86, 149, 20);
                    drawImage(g, images[30], 141, 116, 20);
                    break;
                }
                break;
            case NoteTrack.FIRST_RELEASE:
                drawImage(g, images[25], 111, 122, 20);
                drawImage(g, images[28], 111, 150, 20);
                drawImage(g, images[32], 129, 93, 20);
                drawImage(g, images[30], 141, 116, 20);
                drawImage(g, images[27], 105, 130, 20);

                break;
            case NoteTrack.SECOND_PRESS:
                drawImage(g, images[25], 111, 122, 20);
                drawImage(g, images[32], 129, 93, 20);
                drawImage(g, images[30], 141, 116, 20);
                drawImage(g, images[27], 105, 130, 20);
                drawImage(g, images[29], 121, 138, 20);
                break;
            case NoteTrack.SECOND_RELEASE:
                drawImage(g, images[25], 111, 122, 20);
                drawImage(g, images[32], 129, 93, 20);
                drawImage(g, images[27], 105, 130, 20);
                drawImage(g, images[29], 121, 138, 20);
                drawImage(g, images[31], 134, 121, 20);
                break;
            case NoteTrack.THIRD_PRESS:
                drawImage(g, images[25], 111, 122, 20);
                drawImage(g, images[27], 105, 130, 20);
                drawImage(g, images[29], 121, 138, 20);
                drawImage(g, images[31], 134, 121, 20);
                drawImage(g, images[33], 120, 116, 20);
                break;
        }

    }

    /**
     * Adds up to three overlays during PLAY or FIRST_PRESS, one more for each step past 1. For
     * example, step 3 draws images 37 and 38 but not 39.
     */
    private void drawBonusIcons(Graphics g) {
        if (session.track.column == NoteTrack.PLAY || session.track.column == NoteTrack.FIRST_PRESS) {
            if (session.track.step > 1) {
                drawImage(g, images[37], 121, 137, 20);
            }

            if (session.track.step > 2) {
                drawImage(g, images[38], 122, 136, 20);
            }

            if (session.track.step > 3) {
                drawImage(g, images[39], 116, 133, 20);
            }
        }

    }

    /**
     * The ground tiles are drawn first, then a 176 x 169 rectangle from the top. The fill
     * therefore covers everything above y = 169 and leaves the bottom band of the screen showing
     * the tiles.
     */
    private void drawBackdrop(Graphics g) {
        drawGroundTiles(g);
        fillRectColor(g, 0, 0, 176, 169, 16777215);
    }

    /**
     * Tiles image 56 across the 176-px width, with each tile's bottom on y = 208. The + 1 covers
     * the remainder: a 50-px tile gives 176 / 50 + 1 = 4 tiles spanning 200 px. A zero-width image
     * would divide by zero.
     */
    private static void drawGroundTiles(Graphics g) {
        int count = 176 / images[56].getWidth() + 1;
        for (int i = 0; i < count; i++) {
            drawImage(g, images[56], 0 + images[56].getWidth() * i, 208, 36);
        }
    }

    /**
     * Paints the play screen back to front. The order is background strip, ground, scenery,
     * header, status and bonus icons, sprites and buttons. Then comes either the result picture or
     * the input column, followed by the hit count, the optional clock, the progress bars and the
     * miss marker.
     */
    private void drawGameScreen(Graphics g) {
        // Two extra tiles, and a start one tile width to the left, let tempY shift the strip. With
        // a 40-px tile, count is 176 / 40 + 2 = 6 and the tiles start at tempY - 40, which covers
        // the screen for any tempY from 0 to 40.
        int count = 176 / images[13].getWidth() + 2;

        for (int i = 0; i < count; ++i) {
            drawImage(g, images[13], session.tempY + 0 - images[13].getWidth() + images[13].getWidth() * i, 0, 20);
        }

        drawGroundTiles(g);
        drawImage(g, images[52], session.tempY + 176, 81, 24);
        drawImage(g, images[55], session.tempY + 0, 83, 20);
        drawHeader(g);
        drawStatusIcons(g);
        drawBonusIcons(g);

        int i;
        // phaseC and phaseD give how many entries of the GameState sprite tables are drawn. The
        // second pair of tables is read from index 1, so spriteW and spriteH need phaseD + 1
        // entries.
        for (i = 0; i < session.phaseC; ++i) {
            drawImage(g, images[35], GameState.spriteX[i], GameState.spriteY[i], 20);
        }

        for (i = 0; i < session.phaseD; ++i) {
            drawImage(g, images[35], GameState.spriteW[i + 1], GameState.spriteH[i + 1], 20);
        }

        // The result image follows tempX, 154 px to its left.
        drawImage(g, images[21], session.tempX - 154, 146, 20);

        leftButton.draw(g, session.tempX + leftButton.x, leftButton.y);
        centerButton.draw(g, session.tempX + centerButton.x, centerButton.y);
        if (session.ended) {
            // Draws phaseE + 1 copies, so spriteOffset and spriteAlpha need at least phaseE + 1 entries.
            for (i = 0; i < session.phaseE + 1; ++i) {
                rightButton.draw(g, session.tempX + GameState.spriteOffset[i], GameState.spriteAlpha[i]);
            }
        }


        // Once the round has ended in the INIT column, the stage's picture replaces the input
        // column. That picture is centered on y = 104, so centerYOffset is its bottom edge. Image
        // 18 is placed from there, offset right and down by a tenth of its own size. With a stage
        // other than 0 or 1, image 18 is placed from (0, 0).
        if (session.track.column == NoteTrack.INIT && session.ended) {
            int pickedX = 0;
            int centerYOffset = 0;
            if (session.stageIndexes[0] == 1) {
                pickedX = 1;
                centerYOffset = 104 + images[16].getHeight() / 2;
                drawImage(g, images[16], 1, 104 - images[16].getHeight() / 2, 20);
            } else if (session.stageIndexes[0] == 0) {
                pickedX = 1;
                centerYOffset = 104 + images[17].getHeight() / 2;
                drawImage(g, images[17], 1, 104 - images[17].getHeight() / 2, 20);
            }
            drawImage(g, images[18], pickedX + images[18].getWidth() / 10, centerYOffset + images[18].getHeight() / 10, 20);
        } else {
            // Otherwise one image per GameState.indexes entry is stacked 36 px apart from menuTop,
            // and the cursor image is drawn at menuGap + 36 * cursor.
            for (i = 0; i < GameState.indexes.length; ++i) {
                if (session.track.column == NoteTrack.PLAY || session.track.column == NoteTrack.THIRD_PRESS) {
                    // The target row blinks only in PLAY or THIRD_PRESS and only while nothing is
                    // pressed. It is skipped whenever ticks % 4 == 0, which is one tick in four.
                    if (!session.track.pressed) {
                        // The current target blinks
                        if (i == session.track.patterns[session.track.row][session.track.step] && session.track.ticks % 4 == 0) {
                            continue;
                        }

                        drawImage(g, images[GameState.indexes[i]], 1, GameState.menuTop + 36 * i, 20);
                    } else {
                        drawImage(g, images[GameState.indexes[i]], 1, GameState.menuTop + 36 * i, 20);
                    }
                } else {
                    drawImage(g, images[GameState.indexes[i]], 1, GameState.menuTop + 36 * i, 20);
                }
            }
            drawImage(g, images[53], 0, GameState.menuGap + 36 * session.track.cursor, 20);
        }

        // The hit count's x moves 14 px left, one digit width, once it has two digits. A count of
        // 12 is drawn from x 145 and a count of 7 from 159.
        i = 159;

        if (session.track.hits > 9) {
            i -= 14;
        }

        drawSmallNumber(g, i, 21, session.track.hits);
        drawImage(g, images[24], 117, 16, 20);
        if (session.track.level == NoteTrack.TIME) {
            // Remaining time in whole seconds. For example, a timeLimit of 60000, 100 ticks and a
            // tickInterval of 100 leave 50000 ms, shown as 0:50.
            int seconds = (session.track.timeLimit - session.track.ticks * session.track.tickInterval) / 1000;
            int minutes = seconds / 60;

            drawSmallNumber(g, 145, 1, seconds % 60);
            // The separator is cut from the digit strip at source x 140, 7 px wide. The digits
            // take 14 px each from 0, so 140 lies just past digit 9.
            drawImageRegion(g, images[50], 134, 1, 140, 0, 7, 15);
            drawSmallNumber(g, 117, 1, minutes);
        }

        // The empty bar frame is shown only while the track is past INIT and the round is still
        // running.
        if (session.track.column != NoteTrack.INIT && !session.ended) {
            drawImage(g, images[12], 34, 174, 20);
        }

        // While a key is pressed, the bar follows elapsed. Press columns use the forward bar, and
        // release columns reached while holding use the reversed one. The hint image 19 is cut
        // into 20-px frames at source x 0, 20 and 40. It flashes, being hidden whenever ticks % 4
        // == 0.
        if (session.track.pressed) {
            if (!session.track.holding) {
                switch (session.track.column) {
                    case NoteTrack.FIRST_PRESS:
                    case NoteTrack.SECOND_PRESS:
                        drawProgressBar(g, session.track.elapsed, session.track.lowBound, session.track.highBound);
                        if (session.track.ticks % 4 != 0) {
                            drawImageRegion(g, images[19], 24, 184, 0, 0, 20, 20);
                        }
                        break;
                    case NoteTrack.THIRD_PRESS:
                        drawProgressBar(g, session.track.elapsed, session.track.holdLowBound, session.track.holdHighBound);
                        if (session.track.ticks % 4 != 0) {
                            drawImageRegion(g, images[19], 86, 184, 20, 0, 20, 20);
                        }
                }
            } else {
                switch (session.track.column) {
                    case NoteTrack.FIRST_RELEASE:
                    case NoteTrack.SECOND_RELEASE:
                        drawProgressBarReversed(g, session.track.elapsed, session.track.lowBound, session.track.highBound);
                        if (session.track.ticks % 4 != 0) {
                            drawImageRegion(g, images[19], 148, 184, 40, 0, 20, 20);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // In the MISS column, image 36 is drawn at baseX, mp.
        if (session.track.column == NoteTrack.MISS) {
            drawImage(g, images[36], session.baseX, session.mp, 17);
        }
        resetClip(g);
    }

    /**
     * Screen 20 is painted by drawScores, which needs image 58 and the digit strip 50.
     */
    private void initSettings() throws Exception {
        int[] ids = new int[]{58, 12, 50, 56, 40, 41, 14, 15};
        reloadImages(ids);
        session.cursor = 0;
        session.bestScore = 0;
    }

    /**
     * Each count is right-aligned by moving its x 14 px left per digit. A total of 345 starts at
     * 143 - 42 = 101, and drawNumber then advances 12 px per digit. The total is hits plus misses.
     */
    private void drawScores(Graphics g) {
        drawBackdrop(g);
        drawImage(g, images[40], 70, 82, 20);
        drawImage(g, images[41], 70, 82, 36);
        drawImage(g, images[14], -35, 82, 20);
        drawImage(g, images[15], -35, 82, 36);

        for (int i = 1; i < 3; ++i) {
            drawImage(g, images[12], -41, 14 + 30 * i, 20);
        }

        drawImage(g, images[12], -6, 104, 20);
        drawImage(g, images[12], -41, 104, 20);
        drawImage(g, images[58], 3, 12, 20);
        int total = session.totalHits + session.totalMisses;
        drawNumber(g, 143 - 14 * Integer.toString(total).length(), 17, total);
        drawNumber(g, 156 - 14 * Integer.toString(session.totalHits).length(), 47, session.totalHits);
        drawNumber(g, 156 - 14 * Integer.toString(session.totalMisses).length(), 77, session.totalMisses);
        drawNumber(g, 156 - 14 * Integer.toString(session.bonusHits).length(), 107, session.bonusHits);
    }

    /**
     * Centers texts[97] within 175 px as if four copies of the first character of texts[125]
     * followed it, then appends dotPhase copies. The start therefore stays fixed while 0 to 3
     * characters appear. With a 60-px text and a 5-px character, x is ((175 - 84) >> 1) + 2 = 47.
     * dotPhase advances on every call, so the animation speed follows the paint rate.
     */
    private void drawLoadingDots(Graphics g) {
        g.setFont(GameState.font);
        String first = session.texts[97];
        String second = session.texts[125].substring(0, 1);
        int width = (175 - (textWidth(second, GameState.font) * 4 + textWidth(first, GameState.font) + 4)) >> 1;
        int posX = width + 2;

        dotPhase++;
        dotPhase %= 4;
        for (int i = 0; i < dotPhase; i++) {
            first += second;
        }

        drawOutlinedText(g, first, posX, 96, 20, 0, 4088601);
    }

    /**
     * Switches to a screen. It clears muted so that paintScreen shows the loading text, resets the
     * timer, mode and paused flags, unloads every image and runs the init for the target. count
     * keeps the index being left. Screens 10 and 11 share an init, as do 22 and 23, and indexes
     * without a case only unload images. If an init throws, the exception is swallowed and
     * session.index keeps its old value, while consumeAction still runs and muted is still set
     * again.
     */
    public final void mapKey(int screen) {
        session.count = session.index;
        session.muted = false;
        session.timer = 0;
        session.mode = 0;
        session.paused = false;
        try {
            unloadAllImages();
            switch (screen) {
                case 1:
                    initGame();
                    break;
                case 5:
                    initLoadingA();
                    break;
                case 6:
                    initLoadingB();
                    break;
                case 7:
                    initResume();
                    break;
                case 8:
                    initMap();
                    break;
                case 9:
                    initContinue();
                    break;
                case 10:
                case 11:
                    initCourse();
                    break;
                case 12:
                    initRecords();
                    break;
                case 13:
                    initOptions();
                    break;
                case 16:
                    initNewGame();
                    break;
                case 17:
                    initSplash();
                    break;
                case 18:
                    initConfirm();
                    break;
                case 19:
                    initCountdown();
                    break;
                case 20:
                    initSettings();
                    break;
                case 21:
                    initFinish();
                    break;
                case 22:
                case 23:
                    initCourseAlt();
                    break;
                case 24:
                    initPauseMenu();
                    break;
                case 31:
                    initIntro();
            }
            // Reached only when the init did not throw.
            session.index = screen;
        } catch (Exception e) {

        }

        super.consumeAction();
        session.muted = true;
    }

    /**
     * Wraps texts[66] into lines up to 155 px wide for the scrolling list. total becomes the
     * number of scroll positions for a 9-line window: 12 lines give 12 - 9 + 1 = 4, and anything
     * under 9 lines is clamped to 1. initCourseAlt, initRecords, initOptions, initLoadRecords and
     * initMap repeat this with other texts.
     */
    private void initCourse() throws Exception {
        int[] ids = new int[]{23, 12, 56};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[66], 155);
        session.cursor = 0;
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
    }

    private void initCourseAlt() throws Exception {
        int[] ids = new int[]{23, 12, 56};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[67], 155);
        session.cursor = 0;
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
    }

    /**
     * Screen 24 is painted by drawScoreTable, which draws the scenery, header and menu from these
     * ids.
     */
    private void initPauseMenu() throws Exception {
        int[] ids = new int[]{13, 56, 52, 55, 9, 10, 59, 23, 40, 41, 42, 14, 15, 44, 45, 46};
        reloadImages(ids);
        // drawMenuItem and drawDialog use bestScore as the index of the shown option, so the inits
        // reset it to 0 to start on the first entry.
        session.bestScore = 0;
        session.cursor = 0;
    }

    private void initRecords() throws Exception {
        int[] ids = new int[]{23, 12, 56, 48};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[69], 155);
        session.cursor = 0;
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
    }

    private void initOptions() throws Exception {
        int[] ids = new int[]{22, 59, 23, 12};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[20], 155);
        session.cursor = 0;
        session.bestScore = 0;
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
    }

    private void initLoadRecords() throws Exception {
        int[] ids = new int[]{22, 59, 23};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[20], 155);
        session.cursor = 0;
        session.total = session.names.length - 9 + 1;

        if (session.total < 1) {
            session.total = 1;
        }
    }

    private void initCountdown() throws Exception {
        int[] ids = new int[]{22};
        reloadImages(ids);
        session.cursor = 0;
        // Reuses names from whichever screen set it last, so it must not be null when this
        // screen opens.
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
        // mode is set last because mapKey zeroes it before calling this init.
        session.mode = 20;
    }

    private void initFinish() throws Exception {
        int[] ids = new int[]{22, 59, 23, 12};
        reloadImages(ids);
        session.cursor = 0;
        session.names = StringUtil.wrap(GameState.font, session.texts[76], 155);
        // Uses an 8-line window, one line fewer than the other lists, so 12 lines give 12 - 8 + 1
        // = 5 positions.
        session.total = session.names.length - 8 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
        // Set after everything else, for the same reason as in initCountdown: mapKey clears mode
        // first.
        session.mode = 30;
    }

    /**
     * drawDialog repaints the whole play screen beneath the dialog, so the play images are loaded
     * together with the overlay tile 43 and the corner images 59 and 23.
     */
    private void initConfirm() throws Exception {
        int[] ids = new int[]{43, 59, 23, 54, 0, 1, 2, 3, 4, 53, 13, 56, 52, 55, 50, 9, 10, 21, 5, 6, 7, 24, 40, 41, 42, 14, 15, 44, 16, 17, 18, 45, 46, 51, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 37, 38, 39, 12, 36, 19};
        reloadImages(ids);
        session.bestScore = 0;
    }

    /**
     * Screen 17 is painted by drawResults, which needs image 57 and the digit strip. The session
     * then advances once through tick.
     */
    private void initSplash() throws Exception {
        int[] ids = new int[]{57, 12, 50, 56, 40, 41, 14, 15};
        reloadImages(ids);
        session.tick();
    }

    /**
     * Screen 8 shows these wrapped lines through drawFadeOut.
     */
    private void initMap() throws Exception {
        int[] ids = new int[]{23, 12, 56};
        reloadImages(ids);
        session.names = StringUtil.wrap(GameState.font, session.texts[151], 155);
        session.cursor = 0;
        session.total = session.names.length - 9 + 1;
        if (session.total < 1) {
            session.total = 1;
        }
    }

    /**
     * Screen 5 shows image 48 centered through drawSmallNumber's neighbor drawSplashOne; screen 6
     * uses image 47 in the same way.
     */
    private void initLoadingA() throws Exception {
        int[] ids = {48};
        reloadImages(ids);
    }

    private void initLoadingB() throws Exception {
        int[] ids = {47};
        reloadImages(ids);
    }

    private void initIntro() throws Exception {
        int[] ids = new int[]{22};
        reloadImages(ids);
    }

    /**
     * Screen 7 is painted by drawMessage. session.locked is raised before the images load.
     */
    private void initResume() throws Exception {
        session.locked = true;
        int[] ids = new int[]{22, 50, 9, 10, 59, 23};
        reloadImages(ids);
        session.bestScore = 0;
    }

    /**
     * Screen 16 is painted by drawHelpScreen. Stage index 0 and turn 0 make drawHeader show the
     * first stage's art with its turn-0 extra.
     */
    private void initNewGame() throws Exception {
        int[] ids = new int[]{13, 56, 52, 55, 9, 10, 59, 23, 40, 41, 42, 14, 15, 44, 45, 46};
        reloadImages(ids);
        session.cursor = 0;
        session.bestScore = 0;
        session.selectedIndex = 1;
        session.stageIndexes[0] = 0;
        session.turnCount = 0;
    }

    private void initContinue() throws Exception {
        int[] ids = new int[]{22, 59, 23, 12};
        reloadImages(ids);
        if (SoundPlayer.sndBuf.length == 0) {
            // With no sound data the cursor starts on the second entry.
            session.cursor = 1;
        } else {
            session.cursor = 0;
        }

        session.bestScore = 0;
        GameState.exiting = false;
    }

    /**
     * paused stays true for the whole paint so that initScreen waits instead of reloading images
     * mid-frame. Any exception from painting is swallowed, and the flag is still cleared.
     */
    public final void drawGame(Graphics g) {
        try {
            session.paused = true;
            paintScreen(g);
        } catch (Exception e) {

        }
        session.paused = false;
    }

    /**
     * Dispatches on session.index to the draw method for that screen, but only while muted is
     * true. Screens 13 and 14 share drawLoadGame, screens 9 and 21 share drawNewGame, and indexes
     * without a case get only the clip reset.
     */
    private void paintScreen(Graphics g) {
        ++frame;
        g.setFont(GameState.font);
        if (session.muted) {
            switch (session.index) {
                case 1:
                    drawGameScreen(g);
                    break;
                case 5:
                    drawSplashOne(g);
                    break;
                case 6:
                    drawSplashTwo(g);
                    break;
                case 7:
                    drawMessage(g);
                    break;
                case 8:
                    drawFadeOut(g);
                    break;
                case 9:
                    drawNewGame(g);
                    break;
                case 10:
                case 11:
                    drawGameOver(g);
                    break;
                case 12:
                    drawPause(g);
                    break;
                case 13:
                    drawLoadGame(g);
                    break;
                case 14:
                    drawLoadGame(g);
                    break;
                case 16:
                    drawHelpScreen(g);
                    break;
                case 17:
                    drawResults(g);
                    break;
                case 18:
                    drawDialog(g);
                    break;
                case 19:
                    drawNotice(g);
                    break;
                case 20:
                    drawScores(g);
                    break;
                case 21:
                    drawNewGame(g);
                    break;
                case 22:
                case 23:
                    drawAbout(g);
                    break;
                case 24:
                    drawScoreTable(g);
                    break;
                case 31:
                    drawBlinkingTitle(g);
            }
            resetClip(g);
        } else {
            drawLoadingDots(g);
        }
    }

    /**
     * Screen 8 shows the wrapped list with the title for mode 0 and the right-hand corner image.
     */
    private void drawFadeOut(Graphics g) {
        drawList(g, 0);
        drawHud(g, 1);
    }

    private static void drawSplashOne(Graphics g) {
        fillRectColor(g, 0, 0, 176, 208, 16777215);
        drawImage(g, images[48], 88, 104, 3);
    }

    private static void drawSplashTwo(Graphics g) {
        fillRectColor(g, 0, 0, 176, 208, 16777215);
        drawImage(g, images[47], 88, 104, 3);
    }

    /**
     * The text is hidden when timer / 2 % 3 == 1, which is two of every six timer steps. Timer
     * values 2 and 3 hide it, while 0, 1, 4 and 5 show it.
     */
    private void drawBlinkingTitle(Graphics g) {
        int y = session.hp;
        drawImage(g, images[22], 0, 0, 20);
        if (session.timer / 2 % 3 != 1) {
            drawOutlinedText(g, session.texts[155], 88, y, 17, 16777215, 4088601);
        }
    }

    private void drawMessage(Graphics g) {
        drawImage(g, images[22], 0, 0, 20);
        drawMenu(g, session.labels);
    }

    /**
     * Draws a band around session.hp, then the option chosen by bestScore. The arrow images 9 and
     * 10 are inset by session.gap from each side and vertically centered on the text line: a 16-px
     * font and a 10-px image give hp + 3.
     */
    private void drawMenu(Graphics g, String[] strings) {
        fillRectColor(g, 0, session.hp - 7, 176, 30, 13434624);
        fillRectColor(g, 0, session.hp - 3, 176, 3, 6736896);
        fillRectColor(g, 0, session.hp + 15, 176, 3, 6736896);
        drawMenuItem(g, strings);
        int offset = session.hp + (fontHeight(g.getFont()) - imageHeight(images[9])) / 2;
        drawImage(g, images[9], session.gap, offset, 17);
        drawImage(g, images[10], 176 - session.gap, offset, 17);
        drawHud(g, 0);
        drawHud(g, 2);
    }

    private void drawMenuItem(Graphics g, String[] strings) {
        // bestScore must be a valid index into strings. drawLoadGame and drawNewGame pass
        // one-element arrays, so it must be 0 there.
        drawOutlinedText(g, strings[session.bestScore], 88, session.hp, 17, 16777215, 4088601);
    }

    private void drawHelpScreen(Graphics g) {
        int count = 176 / images[13].getWidth() + 1;

        for (int i = 0; i < count; ++i) {
            drawImage(g, images[13], 0 + images[13].getWidth() * i, 0, 20);
        }

        drawImage(g, images[52], 176, 81, 24);
        drawImage(g, images[55], 0, 83, 20);
        drawHeader(g);
        drawGroundTiles(g);
        drawMenu(g, session.helpLines);
        drawHud(g, 0);
        drawHud(g, 2);
    }

    // Draws up to five digits from the digit strip, skipping leading zeros
    private static void drawNumber(Graphics g, int x, int y, int value) {
        int tenThousands = value / 10000;
        int thousands = value % 10000 / 1000;
        int hundreds = value % 1000 / 100;
        int tens = value % 100 / 10;
        int ones = value % 10;

        if (tenThousands > 0) {
            drawImageRegion(g, images[50], x, y, 14 * tenThousands, 0, 14, 15);
            // Each digit advances 12 px, overlapping the 14-px glyphs by 2. For 305 the glyphs go
            // at x, x + 12 and x + 24, and the inner zero is kept because a higher digit was
            // drawn.
            x = x + 14 - 2;
        }

        if (tenThousands > 0 || thousands > 0) {
            drawImageRegion(g, images[50], x, y, 14 * thousands, 0, 14, 15);
            x = x + 14 - 2;
        }

        if (tenThousands > 0 || thousands > 0 || hundreds > 0) {
            drawImageRegion(g, images[50], x, y, 14 * hundreds, 0, 14, 15);
            x = x + 14 - 2;
        }

        if (tenThousands > 0 || thousands > 0 || hundreds > 0 || tens > 0) {
            drawImageRegion(g, images[50], x, y, 14 * tens, 0, 14, 15);
            x = x + 14 - 2;
        }

        // A single-digit value is moved 4 px left, so 7 starts at x - 4. A value of 0 still draws
        // one zero.
        if (tenThousands == 0 && thousands == 0 && hundreds == 0 && tens == 0) {
            x -= 4;
        }

        drawImageRegion(g, images[50], x, y, 14 * ones, 0, 14, 15);
        resetClip(g);
    }

    /**
     * Up to three digits with a 15-px advance and no single-digit shift. For 42, the glyphs go at
     * x and x + 15.
     */
    private static void drawSmallNumber(Graphics g, int x, int y, int value) {
        int hundreds = value / 100;
        int tens = value % 100 / 10;
        int ones = value % 10;

        if (hundreds > 0) {
            drawImageRegion(g, images[50], x, y, 14 * hundreds, 0, 14, 15);
            x = x + 14 + 1;
        }

        if (hundreds > 0 || tens > 0) {
            drawImageRegion(g, images[50], x, y, 14 * tens, 0, 14, 15);
            x = x + 14 + 1;
        }

        drawImageRegion(g, images[50], x, y, 14 * ones, 0, 14, 15);
        resetClip(g);
    }

    /**
     * Maps a screen mode to a title text index and draws it over image 12 at the top center. Mode
     * 7 and unknown modes draw no title. The callers pass 0 from drawFadeOut, 3 from drawGameOver,
     * 4 from drawPause and 9 from drawAbout.
     */
    private void drawIcon(Graphics g, int mode) {
        int index = -1;
        switch (mode) {
            case 0:
                index = 1;
                break;
            case 1:
                index = 10;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 4;
                break;
            case 4:
                index = 5;
                break;
            case 5:
                index = 9;
                break;
            case 6:
                index = 2;
                break;
            case 7:
            default:
                break;
            case 8:
                index = 11;
                break;
            case 9:
                index = 7;
        }

        if (index != -1) {
            drawImage(g, images[12], 88, 5, 17);
            drawOutlinedText(g, session.texts[index], 88, 8, 17, 13158, 16777215);
        }
    }

    /**
     * Case 0 draws image 59 with its bottom-left on the screen corner (0, 208). Cases 1 and 2 both
     * draw image 23 at the bottom-right corner (176, 208). Other values draw nothing.
     */
    private static void drawHud(Graphics g, int i) {
        switch (i) {
            case 0:
                drawImage(g, images[59], 0, 208, 36);
                break;
            case 1:
                drawImage(g, images[23], 176, 208, 40);
                break;
            case 2:
                drawImage(g, images[23], 176, 208, 40);
        }

    }

    private void drawGameOver(Graphics g) {
        drawList(g, 3);
        drawHud(g, 1);
    }

    private void drawAbout(Graphics g) {
        drawList(g, 9);
        drawHud(g, 1);
    }

    private void drawScoreTable(Graphics g) {
        int count = 176 / images[13].getWidth() + 1;

        int i;
        for (i = 0; i < count; ++i) {
            drawImage(g, images[13], images[13].getWidth() * i, 0, 20);
        }

        drawImage(g, images[52], 176, 81, 24);
        drawImage(g, images[55], 0, 83, 20);
        drawHeader(g);
        drawGroundTiles(g);
        drawMenu(g, session.optionLabels);
        drawHud(g, 0);
        drawHud(g, 2);
    }

    private void drawPause(Graphics g) {
        drawBackdrop(g);
        drawIcon(g, 4);
        drawImage(g, images[48], 88, 104, 3);
        drawHud(g, 1);
    }

    private void drawLoadGame(Graphics g) {
        drawImage(g, images[22], 0, 0, 20);
        fillRectColor(g, 0, session.hp - 7, 176, 30, 13434624);
        fillRectColor(g, 0, session.hp - 3, 176, 3, 6736896);
        fillRectColor(g, 0, session.hp + 15, 176, 3, 6736896);
        drawMenuItem(g, new String[]{session.texts[20]});
        drawHud(g, 0);
        drawHud(g, 2);
    }

    private void drawNewGame(Graphics g) {
        drawImage(g, images[22], 0, 0, 20);
        fillRectColor(g, 0, session.hp - 7, 176, 30, 13434624);
        fillRectColor(g, 0, session.hp - 3, 176, 3, 6736896);
        fillRectColor(g, 0, session.hp + 15, 176, 3, 6736896);
        drawMenuItem(g, new String[]{session.texts[30]});
        drawHud(g, 0);
        drawHud(g, 2);
    }

    /**
     * Elapsed seconds are ticks * 100 / 1000, so each tick counts as 100 ms: 650 ticks give 65 s,
     * drawn as minutes 1 and seconds 5. perScore is whole seconds per hit and stays 0 when there
     * are no hits, which avoids dividing by zero.
     */
    private void drawResults(Graphics g) {
        drawBackdrop(g);
        drawImage(g, images[40], 70, 82, 20);
        drawImage(g, images[41], 70, 82, 36);
        drawImage(g, images[14], -35, 82, 20);
        drawImage(g, images[15], -35, 82, 36);

        for (int i = 0; i < 4; ++i) {
            drawImage(g, images[12], -20, 14 + 30 * i, 20);
        }

        drawImage(g, images[57], 3, 8, 20);
        int seconds = session.track.ticks * 100 / 1000;
        int perScore = 0;
        if (session.track.hits > 0) {
            perScore = seconds / session.track.hits;
        }

        int minutes = seconds / 60;

        drawSmallNumber(g, 145, 17, seconds % 60);
        drawImageRegion(g, images[50], 134, 17, 140, 0, 7, 15);
        drawSmallNumber(g, 117, 17, minutes);
        drawSmallNumber(g, 159 - 14 * Integer.toString(session.track.hits).length(), 47, session.track.hits);
        drawSmallNumber(g, 159 - 14 * Integer.toString(session.track.misses).length(), 77, session.track.misses);
        int perScoreMinutes = perScore / 60;
        drawSmallNumber(g, 145, 107, perScore % 60);
        drawImageRegion(g, images[50], 134, 107, 140, 0, 7, 15);
        drawSmallNumber(g, 117, 107, perScoreMinutes);
    }

    /**
     * Paints the play screen and tiles image 43 over all 176 x 208 px. It then centers the
     * menuLabels box on (88, 104), with a height of 16 px per label plus one row and a width taken
     * from the first label only. Three labels give a height of 64 and a top of 72. Both corner
     * images are offset by half of image 59's size from the box's bottom corners.
     */
    private void drawDialog(Graphics g) {
        drawGameScreen(g);

        int cols = 176 / images[43].getWidth() + 1;
        int rows = 208 / images[43].getHeight() + 1;

        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                drawImage(g, images[43], images[43].getWidth() * j, images[43].getHeight() * i, 20);
            }
        }

        int height = (GameState.menuLabels.length + 1) * 16;
        int width = textWidth(GameState.menuLabels[0], g.getFont()) + 16;
        MenuDrawer.drawMenu(g, GameState.menuLabels, 88 - width / 2, 104 - height / 2, 16, 4088601, 6736896, 13434624, session.bestScore);
        drawImage(g, images[59], 88 - width / 2 - images[59].getWidth() / 2, 104 - height / 2 + height - images[59].getHeight() / 2, 20);
        drawImage(g, images[23], 88 - width / 2 + width - images[59].getWidth() / 2, 104 - height / 2 + height - images[59].getHeight() / 2, 20);
    }

    private void drawNotice(Graphics g) {
        drawImage(g, images[22], 0, 0, 20);
        drawText(g, session.texts[166], 88, 89, 17, 4088601);
        drawText(g, session.texts[167], 88, 104, 17, 4088601);
    }

    /**
     * Shows session.names in a viewport at (9, 41), sized 165 x 149, from session.cursor with
     * 16-px rows. A 4-px scrollbar then goes at x 172 over names.length entries, and the title for
     * mode is drawn last.
     */
    private void drawList(Graphics g, int mode) {
        drawBackdrop(g);
        ScrollView.setViewport(9, 41, 165, 149);
        g.setColor(4088601);

        ScrollView.drawList(g, session.names, session.cursor, 16, 20, null);
        drawLabel(g, session.cursor, session.names.length, 16, 149, 36);
        drawIcon(g, mode);
        resetClip(g);
    }

    private static void drawLabel(Graphics g, int cursor, int total, int height, int scroll, int y) {
        ScrollView.setViewport(172, y, 4, scroll);
        ScrollView.drawScrollBar(g, total, cursor, height, 6736896, 6736896, 13434624, 13434624, false, 10);
    }

    /**
     * Like mapKey, but it records the screen being left in session.previous and has inits only for
     * 14, 18 and 23. It neither resets timer, mode and paused nor calls consumeAction.
     */
    public final void pushScreen(int index) {
        session.muted = false;
        try {
            unloadAllImages();
            switch (index) {
                case 14:
                    initLoadRecords();
                    break;
                case 18:
                    initConfirm();
                    break;
                case 23:
                    initCourseAlt();
            }

            session.previous = session.index;
            session.index = index;
        } catch (Exception e) {

        }
        session.muted = true;
    }

    /**
     * Returns to the play screen, index 1, without running initGame, so round state and buttons
     * are left as they are. It polls GameState.pause(50) while a paint is in progress, then
     * reloads gameImageIds without unloading the previous images first.
     */
    public final void initScreen() {
        session.muted = false;

        while (session.paused) {
            GameState.pause(50);
        }

        try {
            reloadImages(gameImageIds);
        } catch (Exception e) {

        }

        session.index = 1;
        session.muted = true;
    }

    public final void onPause() {
        // The sound is stopped before the paused flag is raised.
        SoundPlayer.stopCurrent();
        // GameMidlet.paused is a separate flag from session.paused, which only guards painting.
        GameMidlet.paused = true;
    }

    public final void onResume() {
        GameMidlet.paused = false;
    }
}
