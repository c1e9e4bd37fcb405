/*
 * Runs a set of numbered menu screens. update adopts a screen requested through setResult.
 * buildMenu then lays that screen out once, building its title, body, items or message lines, and
 * finishLayout clears needsRedraw. On every frame buildMenu also rebuilds the key-to-command table
 * and the soft key labels, which prepareFrame wiped after the previous keys were handled.
 * handleKey matches a key against that table, and dispatchCommand or dispatchKeyAction carries out
 * the action, often by requesting another screen or changing GameScreen.state. paint picks a draw
 * routine for screenState: a selectable item list, a score table, paged or scrolling text, or a
 * keypad text field. Every field is static and shared, so values the layout setters store are read
 * by the draw routines on later frames.
 */
package unnamed;

public final class MenuScreen {
    // Layout and scrolling geometry
    private static final int widthLimit = BaseCanvas.screenWidth - 10;
    /**
     * Both limits are fixed when the class initializes, from the screen size at that moment.
     * getSoftKeyX and getSoftKeyY return them when the game is not paused, and most screens pass
     * them to setArea as width and height.
     */
    private static final int heightLimit = BaseCanvas.screenHeight - (10 + GameScreen.fontHeight);

    // Active menu state currently being edited and drawn
    public static int screenState;

    // Flags/counters used while building and updating menu pages
    public static boolean needsRedraw;
    /**
     * Set to true at the end of every buildMenu; most screens pass it to setArea as the last
     * argument.
     */
    public static boolean rendered = true;
    /**
     * Chooses where key 7 leads from screen 6: screen 1 when set, screen 3 otherwise. Laying out
     * screen 3 sets it to false.
     */
    private static boolean helpFromPause = false;
    /**
     * First score row drawn by drawMessage. scrollUp and scrollDown move it, and laying out screen
     * 11 resets it to 0.
     */
    public static int scrollLine;

    /**
     * Number of rows in the current score table, set by drawMessage; scrollDown keeps scrollLine
     * below entryCount - 1.
     */
    private static int entryCount;

    // Shared arrow sprite strip and its size
    public static Sprite menuArrowsImage = null;

    /**
     * Read from the arrow strip by loadArrows. The strip holds two arrows side by side, and
     * drawArrows shows the whole strip or one half of it.
     */
    public static byte arrowWidth;
    /**
     * Also sets the bottom margin: bottomY and visibleLines both reserve arrowHeight + 2 pixels at
     * the screen bottom.
     */
    public static byte arrowHeight;

    // String indices of the soft key labels, -1 hides a key
    public static byte leftSoftKey;
    /**
     * Both soft keys are reset to -1 at the start of each buildMenu and by clearAll. The draw
     * routines draw a label only when its index is 0 or more.
     */
    public static byte rightSoftKey;

    /**
     * Selected list item, used as the index into itemCodes and itemParams by command type 3. On
     * screen 505 it records which of the two fields has focus, 0 or 1.
     */
    public static int cursorIndex;
    /**
     * First item drawn by drawList. scrollUp and scrollDown move it so that cursorIndex stays on
     * screen.
     */
    public static int scrollTop;

    // Multi-page list pagination anchors
    private static int pageEnd;
    /**
     * Lowest y for content, recomputed by each paint as the screen height minus arrowHeight + 2.
     * Score rows stop above it, and the credits of screens 16 and 17 start from it.
     */
    private static int bottomY;

    /**
     * Number of list items after the last finishLayout; clearAll does not reset it.
     */
    private static int itemCount;
    /**
     * Wrapped lines stored by setMessage and drawn by drawPagedText. drawMessage also fills it
     * when Engine has no table to show.
     */
    private static String[] messageLines;

    // Shared paged-text scroll position state
    private static int textY;
    /**
     * First message line drawPagedText shows; selectPrevious and selectNext move it one line at a
     * time.
     */
    private static short selectedIndex;

    // Page content helpers for paged screens
    private static boolean atEnd;
    /**
     * Set by drawPagedText once every credit line has scrolled above the content top. On the next
     * frame buildMenu reacts to it for screens 16 and 17, and a new layout of those screens resets
     * it.
     */
    private static boolean overflowFlag = false;

    /**
     * Text of the first input field. insertChar keeps it within maxInputLength by overwriting the
     * last character once the buffer is full.
     */
    public static StringBuffer inputBuffer = new StringBuffer(10);

    public static StringBuffer secondInputBuffer = new StringBuffer(10);

    /**
     * Selects which buffer receives keypad input. In the second buffer each press writes the key's
     * digit directly instead of cycling through letters.
     */
    public static boolean usingSecondBuffer;

    public static int maxInputLength = 10;

    /**
     * Frames left until the text cursor next toggles.
     */
    public static int blinkCounter = -1;

    public static boolean cursorVisible = true;

    /**
     * Time, in System.currentTimeMillis terms, after which a cycling character is committed. A
     * value of 0 commits it on the next edit frame, and -1 means nothing is pending.
     */
    public static long blinkDeadline = -1L;

    /**
     * Position of the cycling character within its key's character list, or -1 when no character
     * is cycling.
     */
    public static int charIndex = -1;

    /**
     * Action code of the key typed last. Pressing a different key commits the pending character
     * first.
     */
    public static int lastChar = -1;

    /**
     * When true, the next key press appends a new character. When false it overwrites the last
     * one, which is how repeated presses step through A, B, C.
     */
    public static boolean needsCursorReset = true;

    /**
     * Count of typed characters, held at 0 or more on delete. On screen 505 scrollUp and
     * scrollDown reload it from the buffer that gains focus.
     */
    public static int inputLength;

    /**
     * Character index after which drawInputField draws the underscore cursor. It must stay between
     * 0 and the buffer length for the substring call there.
     */
    public static int cursorPos;

    // Text-entry mode and character map for the custom keypad
    private static boolean shiftActive;

    // Per key: its action (11 to 20 are the digits 0 to 9), its characters, then 0. 0xff ends a
    // set; the shifted set starts at index 60. A key's last character is its digit.
    public static final char[] keyMap = {
        11, ' ', '0', 0,
        12, '.', '-', '1', 0,
        13, 'A', 'B', 'C', '2', 0,
        14, 'D', 'E', 'F', '3', 0,
        15, 'G', 'H', 'I', '4', 0,
        16, 'J', 'K', 'L', '5', 0,
        17, 'M', 'N', 'O', '6', 0,
        18, 'P', 'Q', 'R', 'S', '7', 0,
        19, 'T', 'U', 'V', '8', 0,
        20, 'W', 'X', 'Y', 'Z', '9', 0,
        0xff,
        11, ' ', '0', 0,
        12, '.', '-', '1', 0,
        13, 'a', 'b', 'c', '2', 0,
        14, 'd', 'e', 'f', '3', 0,
        15, 'g', 'h', 'i', '4', 0,
        16, 'j', 'k', 'l', '5', 0,
        17, 'm', 'n', 'o', '6', 0,
        18, 'p', 'q', 'r', 's', '7', 0,
        19, 't', 'u', 'v', '8', 0,
        20, 'w', 'x', 'y', 'z', '9', 0,
        0xff
    };

    // Text entered in the two input fields
    public static String inputText;
    /**
     * Both strings are refreshed from their buffers after each keypad edit. Screen 9 submits
     * inputBuffer directly rather than inputText.
     */
    public static String secondInputText;

    /**
     * Screen number stored by setResult; update copies it into screenState on its next call.
     */
    public static int pendingResult = -1;

    /**
     * One-frame requests set by buildMenu's screen cases. The tail of buildMenu adds the matching
     * shared key bindings and clears each flag again.
     */
    public static boolean softKeysPlain;
    public static boolean softKeysAlt;
    public static boolean softKeysNav;
    public static boolean softKeysEdit;

    /**
     * Left edge for left-aligned text, score rows, the list highlight and the input field labels.
     */
    private static int areaX;

    /**
     * Horizontal centre of the area, x + areaWidth / 2, used for all centred text.
     */
    private static int textX;

    private static int areaTop;

    /**
     * Wrap width passed to every text setter, and the width limit for a score row.
     */
    private static int areaWidth;

    /**
     * Space that setBody centres in and from which finishLayout derives visibleLines.
     */
    private static int areaHeight;

    /**
     * Number of wrapped item lines that fit below the title and body, computed by finishLayout.
     * drawList stops adding items once its running line count would pass it.
     */
    private static int visibleLines;

    private static String[] titleLines;

    private static int titleY;

    /**
     * Pixel height of the wrapped title: one line of fontHeight + 2 per line plus 2; finishLayout
     * subtracts it from the list space.
     */
    private static int titleHeight;

    private static String[] bodyLines;

    private static int bodyY;

    /**
     * Pixel height of the wrapped body, fontHeight + 2 per line.
     */
    private static int bodyHeight;

    /**
     * Chooses centred drawing at textX or left-aligned drawing at areaX; clearAll sets it back to
     * true.
     */
    private static boolean bodyCentered;

    /**
     * Item texts after formatMessage. finishLayout leaves this array at its 30 slots, so setItem
     * can still rewrite any entry.
     */
    private static String[] itemLabels;

    /**
     * Command type run when the item is activated through type 3, with the matching itemParams
     * entry as its parameter. Both pass through a short cast when stored.
     */
    public static int[] itemCodes;

    public static int[] itemParams;

    /**
     * Indexes returned by addItemWithParams for items whose value text changes, so later frames
     * can rewrite those items with setItem.
     */
    public static int[] itemIndexes = new int[10];

    /**
     * y at which list, score table or message content begins. setTitle and setBody move it below
     * themselves; after setArea alone it is 0.
     */
    private static int contentBottom;

    /**
     * Number of items added since the arrays were created; finishLayout copies it into itemCount.
     */
    private static int itemTotal;

    private static boolean messageCentered;

    /**
     * For item i, its lines in wrappedItemLines run from itemLineStarts[i] up to itemLineStarts[i
     * + 1] - 1. The final entry holds the total line count.
     */
    private static int[] itemLineStarts;

    private static String[] wrappedItemLines;

    /**
     * Next free slot in the command arrays; clearCommandList resets it each frame.
     */
    public static int commandCount;

    /**
     * Three parallel 32-slot arrays: the key code, command type and parameter of each binding. A
     * key code of 127 matches every key.
     */
    public static int[] commandKeys;

    public static int[] commandTypes;

    public static int[] commandParams;

    /**
     * Makes handleKey report every key as used, even when no binding matched.
     */
    public static boolean consumeAllKeys;

    /**
     * The order matters: the command arrays and arrow sizes must exist before any buildMenu or
     * paint. setResult only queues the screen, which update adopts on its next call.
     */
    public MenuScreen(byte screen) {
        ensureCommandArrays();
        loadArrows();
        GameScreen.clearKeyStates();
        GameScreen.loadLocale();
        setResult(screen);
    }

    /**
     * After this, handleKey matches no binding, and ensureCommandArrays must run again before
     * clearCommandList or buildMenu use the arrays.
     */
    public static final void clearCommands() {
        commandParams = null;
        commandTypes = null;
        commandKeys = null;
        menuArrowsImage = null;
    }

    /**
     * Reads the keypad through GameScreen.isKeyDown rather than the key handleKey received. The
     * first held key in keyMap order wins, and a single key is handled per call. Letter keys go to
     * insertChar, key 9 toggles the shifted set, and keys 7 and 21 delete the last character.
     */
    private static void handleTextInput(StringBuffer buffer) {
        // read text input from the keypad
    	System.out.println("");

        int keyIndex = 0;

        if(shiftActive) {
            keyIndex += 60 ;
        }

        while(keyMap[keyIndex] != '\u00ff') {
            // keyIndex moves past the action code to the key's first character, and keyEnd stops
            // on the key's terminating 0. For unshifted key 13 the action sits at 9, the
            // characters at 10 to 13, and keyEnd is 14.
            int keyStart = keyIndex;
            char keyCode = keyMap[keyIndex++];

            int keyEnd = keyStart;
            while( keyMap[keyEnd] != 0) {
                keyEnd++;
            }

            if(GameScreen.isKeyDown(keyCode) ) {
            	System.out.println("isKeyPressed");
                // Pressing a different key while a character is still cycling commits that
                // character: the cursor moves past it and the next insert appends.
                if(charIndex != -1 && lastChar != keyCode ) {
                    needsCursorReset = true;
                    charIndex = -1;
                    cursorPos++;
                }

                insertChar(keyIndex, keyEnd, buffer);
                lastChar = keyCode;

                // When the buffer was full, the new character overwrote the last one, so the
                // cursor is pulled back onto it. With 10 of 10 characters, a commit moves
                // cursorPos to 10 and this line returns it to 9.
                if(cursorPos >= buffer.length() ) {
                    cursorPos = buffer.length() - 1;
                }

                return;
            }

            // Skips the terminating 0 so the loop lands on the next key's action code.
            keyStart = keyEnd + 1;
            keyIndex = keyStart;
        }

        // toggle the shift function
        if(GameScreen.isKeyDown(9)) {
            shiftActive = !shiftActive;
            return;
        }

        // delete the last input character
        if(GameScreen.isKeyDown(7) || GameScreen.isKeyDown(21)) {
            // Deleting also drops any pending character and puts the cursor at the new end of the
            // text.
            if(buffer.length() > 0) {
                buffer.setLength(buffer.length() - 1);
                needsCursorReset = true;
                blinkDeadline = -1L;
                charIndex = -1;
                inputLength--;
                if(inputLength < 0) {
                    inputLength = 0;
                }

                cursorPos = buffer.length();
                if(cursorPos < 0) {
                    cursorPos = 0;
                }

                cursorVisible = true;
            }
        }
    }

    /**
     * keyStart is the index of the key's first character and keyEnd the index of its terminating
     * 0. Each call moves charIndex to the next character and wraps to 0 on the terminator. For
     * unshifted key 13, four quick presses give A, B, C and 2, and a fifth gives A again.
     */
    private static void insertChar(int keyStart, int keyEnd, StringBuffer buffer) {
        // insert character + blinking text cursor logic
        charIndex++;

        if( keyMap[keyStart + charIndex] == 0 ) {
            charIndex = 0;
        }

        // The second field takes digits only. The key's last character, at keyEnd - 1, is written,
        // and the state is set so the next edit frame commits it.
        if(usingSecondBuffer) {
            if(buffer.length() < maxInputLength) {
                buffer.append( keyMap[keyEnd - 1]);
                inputLength++;
            } else {
                buffer.setCharAt(buffer.length() - 1, keyMap[keyEnd - 1]);
            }

            charIndex = -1;
            blinkDeadline = 0L;
        } else {
            if(needsCursorReset) {
                if(buffer.length() < maxInputLength) {
                    buffer.append( keyMap[keyStart + charIndex]);
                    inputLength++;
                } else {
                    buffer.setCharAt(buffer.length() - 1, keyMap[keyStart + charIndex]);
                }
            } else {
                buffer.setCharAt(buffer.length() - 1, keyMap[keyStart + charIndex]);
            }

            // The one-second window lets further presses of the same key cycle this character, and
            // buildMenu commits it once the time has passed. A key with a single character gets 0
            // instead, which commits on the next edit frame.
            blinkDeadline = System.currentTimeMillis() + 1000L;
            if(keyEnd - keyStart == 1) {
                blinkDeadline = 0L;
            }

            needsCursorReset = false;
        }
    }

    /**
     * Returns whether the key was used. Bindings are checked in the order buildMenu added them and
     * the first match wins, so a screen's own bindings beat the shared navigation ones added after
     * them.
     */
    public static final boolean handleKey(int key) {
        boolean consumed = false;

        if(commandKeys != null) {
            // key 32 always goes to the text input
            if(key == 32) {
                handleTextInput(inputBuffer);
                inputText = inputBuffer.toString();
                return true;
            }

            // Scans all 32 slots rather than only the first commandCount.
            for(int i = 0; i < commandKeys.length && !consumed; i++) {
                if(key == commandKeys[i] || commandKeys[i] == 127) {
                    consumed = true;
                    dispatchCommand(key, commandTypes[i], commandParams[i]);
                }
            }
        }

        if(consumeAllKeys) {
            consumed = true;
        }

        return consumed;
    }

    /**
     * Type 0 does nothing. Types 1 to 7 and 134 are navigation and text entry handled here, and
     * every other type is a game action passed on with its parameter to dispatchKeyAction.
     */
    private static final void dispatchCommand(int key, int type, int param) {
        switch(type) {
            case 0:
                return;
            case 1:
                scrollUp();
                return;
            case 2:
                scrollDown();
                return;
            case 3:
                // Activating an item runs its stored code and parameter through this same switch,
                // so items can hold navigation types as well as game actions. On screen 3, an item
                // with code 4 and parameter 5 requests screen 5.
                if(itemCodes != null) {
                    dispatchCommand(key, itemCodes[cursorIndex], itemParams[cursorIndex]);
                    return;
                }
                break;
            case 4:
                requestScreen(param);
                return;
            case 5:
                selectNext();
                return;
            case 6:
                selectPrevious();
                return;
            case 7:
                // leave the menu and switch the game state
                clearAll();
                GameScreen.state = param;
                return;
            case 134:
                // On screen 505 the focused field gets the edit; otherwise the first field does.
                if(usingSecondBuffer) {
                    handleTextInput(secondInputBuffer);
                    secondInputText = secondInputBuffer.toString();
                    return;
                }

                handleTextInput(inputBuffer);
                inputText = inputBuffer.toString();
                break;
            default:
                dispatchKeyAction(type, param);
                return;
        }
    }

    /**
     * Carries out game-level actions. Codes not listed here go to Engine.handleCommand only while
     * GameScreen.isRecordingValid(); otherwise they do nothing.
     */
    private static final void dispatchKeyAction(int command, int param) {
        switch(command) {
            case 110:
                GameScreen.onLevelFailed();
                return;
            case 136:
                GameScreen.updateSceneState();
                break;
            case 135:
                // start a new game
                GameScreen.startNewGame();
                return;
            case 130:
                // start a certain level from the level selection menu
                GameScreen.startLevel((byte)param);
                return;
            case 121:
                // restart current level
                GameScreen.restartLevel();
                return;
            case 120:
                // start a new game directly when there is no saved game, otherwise show screen 8 first
                if(GameScreen.savedLives == -1) {
                    GameScreen.startNewGame();
                } else {
                    requestScreen( 8);
                }

                return;
            case 124:
                // invert game sound toggle
                GameScreen.soundOn = !GameScreen.soundOn;
                GameScreen.saveRecord();
                if(GameScreen.soundOn) {
                	SoundPlayer.play(5);
                } else {
                	SoundPlayer.stop();
                }

                return;
            case 114:
                // submit the entered name as a high score
                if( screenState == 9) {
                    GameScreen.addHighScore(inputBuffer.toString(), GameScreen.score);
                    requestScreen( 11);
                    return;
                } else if(GameScreen.isRecordingValid() && screenState == 505) {
                    requestScreen( 506);
                    return;
                } else {
                    break;
                }
            case 112:
                // change the language and reload the strings when it differs
                if(GameScreen.languageIndex != param) {
                    GameScreen.unloadStrings();
                    GameScreen.languageIndex = param;
                    GameScreen.loadLocale();
                    GameScreen.saveRecord();
                    if(GameScreen.isRecordingValid()) {
                        Engine.reload();
                    }
                }

                // After the language step, soundEnabled chooses between screen 19, which asks for
                // the sound mode with a countdown, and screen 5.
                if(GameScreen.soundEnabled) {
                    requestScreen( 19);
                    return;
                } else {
                    requestScreen( 5);
                    return;
                }
            case 123:
                // cycle the difficulty setting
                GameScreen.difficulty++;
                // Wraps past 2 when unlockedNext is set and past 1 otherwise. With unlockedNext
                // false, difficulty 1 becomes 2, which exceeds 1, so it resets to 0.
                if(GameScreen.unlockedNext && GameScreen.difficulty > 2 || GameScreen.difficulty > 1 && !GameScreen.unlockedNext) {
                    GameScreen.difficulty = 0;
                }

                GameScreen.saveRecord();
                return;
            case 133:
                // exit the game
                GameScreen.requestExit();
                return;
            case 131:
                // close the menu and switch to game state 5
                GameScreen.clearKeyStates();
                clearAll();
                GameScreen.state = 5;
                // Records the tick at which state 5 began.
                GameScreen.stateTicks = GameScreen.lastGameTick;
                return;
            case 116:
                return;
            case 113:
                // open the catalog link
                BaseCanvas.openUrl(GameScreen.catalogUrl);
                return;
            case 101:
            case 102:
                // set the chosen sound mode before continuing
                GameScreen.soundOn = true;
                // Action 101 leaves sound on and 102 turns it off. Either one then restarts Engine
                // when recording is valid, or clears the menu and returns to state 0.
                if(command == 102) {
                    GameScreen.soundOn = false;
                }

                GameScreen.saveRecord();
                if(GameScreen.isRecordingValid()) {
                    Engine.restart();
                    return;
                }
                clearAll();
                GameScreen.state = 0;
                return;
            default:
                if(GameScreen.isRecordingValid()) {
                    Engine.handleCommand(command, param);
                    return;
                }
                break;
        }
    }

    private static final void selectPrevious() {
        if(selectedIndex > 0) {
            selectedIndex--;
        }
    }

    /**
     * atEnd is set by the last drawPagedText when the final line was visible, so the text does not
     * scroll past its end.
     */
    private static final void selectNext() {
        if(!atEnd && selectedIndex < messageLines.length - 1) {
            selectedIndex++;
        }
    }

    /**
     * Moves the list selection up one item, wrapping from the first item to the last, and moves
     * the score table up one row. On screen 505 it instead gives focus to the first input field,
     * with the cursor at the end of its text.
     */
    private static final void scrollUp() {
        if(GameScreen.isRecordingValid() && screenState == 505) {
            cursorIndex = 0;
            usingSecondBuffer = false;
            inputLength = inputBuffer.length();
            cursorPos = inputLength;
            return;
        }

        if(cursorIndex > 0) {
            cursorIndex--;
            if(cursorIndex < scrollTop) {
                scrollTop--;
            }
        } else {
            // Wrapping to the last item shows the final page. With 7 items and visibleLines 5,
            // scrollTop becomes 2; with fewer items than visibleLines it becomes 0.
            cursorIndex = itemCount - 1;
            scrollTop = itemCount - visibleLines;
            if(scrollTop < 0) {
                scrollTop = 0;
            }
        }

        if(scrollLine > 0) {
            scrollLine--;
        }
    }

    /**
     * Mirror of scrollUp: next item with wrap to the first, the next score row, or focus on the
     * second field on screen 505.
     */
    private static final void scrollDown() {
        if(GameScreen.isRecordingValid() && screenState == 505) {
            cursorIndex = 1;
            usingSecondBuffer = true;
            inputLength = secondInputBuffer.length();
            cursorPos = inputLength;
            return;
        }

        if(cursorIndex < itemCount - 1) {
            cursorIndex++;
            // pageEnd is the last item that fitted in the previous drawList, so stepping past it
            // scrolls the list down one item.
            if(cursorIndex > pageEnd) {
                scrollTop++;
            }
        } else {
            cursorIndex = 0;
            scrollTop = 0;
            // drawList recomputes pageEnd on the next paint.
            pageEnd = scrollTop + visibleLines;
        }

        // atEnd from drawMessage stops the table once its last row is on screen.
        if(!atEnd && scrollLine < entryCount - 1) {
            scrollLine++;
        }
    }

    /**
     * Both branches clear the whole screen to colour 0 and sleep 50 ms, so each menu frame takes
     * at least that long. It then draws the current screen from the layout buildMenu left.
     */
    public static void paint(ScaledGraphics gfx) {
        if(!needsRedraw) {
            drawBackground(gfx);
            try {
                Thread.sleep(50L);
            } catch(Exception e) {
            }
        } else {
            gfx.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            gfx.setColor(0);
            gfx.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            try {
                Thread.sleep(50L);
            } catch(Exception e) {
            }
        }

        bottomY = BaseCanvas.screenHeight - (arrowHeight + 2);
        switch(screenState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 20:
            case 21:
            case 23:
                drawList(gfx);
                return;

                case 12:
                    case 13:
                        case 14:
                            case 15:
                                case 16:
                                    case 17:
                                        case 19:
                                            case 22:
                                                drawPagedText(gfx);
                                                return;

            case 24:
            	drawBackground(gfx);
                // Screen 24 shows a single centred string. Once key 16 is taken, it switches
                // screenState straight to 19.
                GameScreen.drawCenteredLabel(gfx,  GameScreen.getString(10), textX, BaseCanvas.screenHeight / 2);
                if(GameScreen.consumeKey(16)) {
                    screenState = 19;
                    return;
                }
                break;
            default:
                if(screenState == 11) {
                    drawMessage(gfx);
                    return;
                }

                if(screenState == 9) {
                    drawInputField(gfx);
                    return;
                }

                // Screens without a draw routine here are painted by Engine while recording is
                // valid.
                if(GameScreen.isRecordingValid()) {
                    Engine.paintOverlay(gfx);
                }
                break;
        }
    }

    /**
     * Only queues the screen; nothing changes until update runs.
     */
    public static final void requestScreen(int screen) {
        setResult(screen);
    }

    /**
     * Only the latest request counts: a second call before update overwrites pendingResult.
     */
    public static final void setResult(int screen) {
        GameScreen.resultReady = true;
        pendingResult = screen;
    }

    /**
     * Runs every frame after the keys were handled and drops the commands built for them, so no
     * key reaches a menu that is no longer shown. update builds them again in state 3.
     */
    public static final void prepareFrame() {
        clearCommandList();
    }

    /**
     * Runs in state 3 before paint. A screen asked for through setResult becomes the current one
     * and is laid out anew, then the current screen's commands are built for the next keys.
     */
    public static final void update() {
        if(GameScreen.resultReady) {
            GameScreen.resultReady = false;
            screenState = pendingResult;
            needsRedraw = true;
        }

        buildMenu();
    }

    /**
     * The paused branch recomputes from the current screen height, while the other returns the
     * value fixed at class initialization. A height of 320 with fontHeight 12 gives 298.
     */
    public static final int getSoftKeyY() {
        int posY;
        if(GameConstants.isPaused) {
            posY = BaseCanvas.screenHeight - (10 + GameScreen.fontHeight);
        } else {
            posY = heightLimit;
        }

        return posY;
    }

    /**
     * Same scheme for the width; a width of 240 gives 230.
     */
    public static final int getSoftKeyX() {
        int posX;
        if(GameConstants.isPaused) {
            posX = BaseCanvas.screenWidth - 10;
        } else {
            posX = widthLimit;
        }

        return posX;
    }

    /**
     * Runs every state-3 frame. Each screen case builds its layout only while needsRedraw is set,
     * which finishLayout clears. It then sets the soft key labels and registers the key bindings
     * again, because prepareFrame removed them.
     */
    public static final void buildMenu() {
        leftSoftKey = -1;
        rightSoftKey = -1;
        switch(screenState) {
            case 1:
                // The sound value text is rebuilt every frame and written with setItem, so a
                // toggle through action 124 shows at once.
                String[] array;
                (array = new String[1])[0] = "" + GameScreen.getString(GameScreen.soundOn ? 6 : 7);
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), false);
                    setTitle( GameScreen.getString(1), null);
                    addItem( GameScreen.getString( 2), 131, -1);
                    // The returned index is kept so that later frames can rewrite this item.
                    itemIndexes[0] = addItemWithParams( GameScreen.getString(4), 124, -1, array);
                    addItem( GameScreen.getString(5), 4, 21);
                    finishLayout();
                }

                setItem(itemIndexes[0],  GameScreen.getString( 4), array, 124, -1);
                leftSoftKey = 8;
                rightSoftKey = 9;
                softKeysPlain = true;
                softKeysNav = true;
                addCommand(7, 131);
                break;
            case 2:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(23), null);
                    // Each item passes a language index from 1 to 5 as the parameter of action
                    // 112.
                    addItem( GameScreen.getString(24), 112, 1);
                    addItem( GameScreen.getString(25), 112, 2);
                    addItem( GameScreen.getString(26), 112, 3);
                    addItem( GameScreen.getString(27), 112, 4);
                    addItem( GameScreen.getString(28), 112, 5);
                    finishLayout();
                }

                leftSoftKey = 8;
                // Without soundEnabled, key 7 goes back to screen 5; otherwise this screen has no
                // back binding.
                if(!GameScreen.soundEnabled) {
                    rightSoftKey = 9;
                    addCommandWithParam(7, 4, 5);
                }

                softKeysPlain = true;
                softKeysNav = true;
                break;
            case 3:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(22), null);
                    addItem( GameScreen.getString(32), 4, 4);
                    if(GameScreen.isRecordingValid() && !Engine.helpShown) {
                        Engine.showHelp();
                    }

                    if(!GameScreen.isRecordingValid()) {
                        addItem( GameScreen.getString(38), 4, 11);
                    }

                    addItem( GameScreen.getString(39), 4, 5);
                    if(GameScreen.catalogUrl != null) {
                        addItem( GameScreen.getString(61), 4, 20);
                    }

                    helpFromPause = false;
                    addItem( GameScreen.getString(42), 4, 6);
                    addItem( GameScreen.getString(60), 4, 7);
                    finishLayout();
                }

                leftSoftKey = 8;
                rightSoftKey = 60;
                softKeysPlain = true;
                softKeysNav = true;
                addCommandWithParam(7, 4, 7);
                break;
            case 4:
                if(needsRedraw) {
                    // loadProgress runs first so that savedLives decides whether the action 121
                    // item appears.
                    GameScreen.loadProgress();
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(32), null);
                    addItem( GameScreen.getString(48), 120, -1);
                    if(GameScreen.savedLives != -1) {
                        addItem( GameScreen.getString(49), 121, -1);
                    }

                    addItem( GameScreen.getString(37), 4, 10);
                    finishLayout();
                }

                leftSoftKey = 8;
                rightSoftKey = 9;
                softKeysPlain = true;
                softKeysNav = true;
                addCommandWithParam(7, 4, 3);
                break;
            case 5:
                String[] array2;
                (array2 = new String[1])[0] = GameScreen.getString(34 + GameScreen.difficulty);
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(39), null);
                    itemIndexes[0] = addItemWithParams( GameScreen.getString(33), 123, -1, array2);
                    // addItemWithParams has already formatted the difficulty text, so the same
                    // one-slot array is reused for the sound value.
                    array2[0] =  GameScreen.getString(GameScreen.soundOn ? 6 : 7);
                    itemIndexes[1] = addItemWithParams( GameScreen.getString(4), 124, -1, array2);
                    if(GameScreen.isRecordingValid()) {
                        if(GameScreen.operatorCommunity != 1 && GameScreen.operatorCommunity != 0) {
                            addItem( GameScreen.getString(23), 4, 2);
                        }
                    } else {
                        addItem( GameScreen.getString(23), 4, 2);
                    }

                    finishLayout();
                } else {
                    // Later frames rewrite both value items so changes made by actions 123 and 124
                    // show at once.
                    setItem(itemIndexes[0], GameScreen.getString(33), array2, 123, -1);
                    array2[0] =  GameScreen.getString(GameScreen.soundOn ? 6 : 7);
                    setItem(itemIndexes[1], GameScreen.getString(4), array2, 124, -1);
                }

                leftSoftKey = 8;
                rightSoftKey = 9;
                softKeysPlain = true;
                softKeysNav = true;
                addCommandWithParam(7, 4, 3);
                break;
            case 6:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(42), null);
                    addItem( GameScreen.getString(43), 4, 12);
                    addItem( GameScreen.getString(44), 4, 13);
                    addItem( GameScreen.getString(45), 4, 14);
                    addItem( GameScreen.getString(46), 4, 15);
                    finishLayout();
                }

                leftSoftKey = 8;
                rightSoftKey = 9;
                softKeysPlain = true;
                softKeysNav = true;
                if(!helpFromPause) {
                    addCommandWithParam(7, 4, 3);
                    break;
                }

                addCommandWithParam(7, 4, 1);
                break;
            case 7:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(60), null);
                    setBody( GameScreen.getString(17), null, true, true);
                    finishLayout();
                }

                leftSoftKey = 18;
                rightSoftKey = 19;
                // Key 6 confirms with action 133, and key 7 returns to screen 3.
                addCommandWithParam(6, 133, -1);
                addCommandWithParam(7, 4, 3);
                break;
            case 8:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(17), null);
                    setBody( GameScreen.getString(63), null, true, true);
                    finishLayout();
                }

                leftSoftKey = 18;
                rightSoftKey = 19;
                addCommandWithParam(6, 135, -1);
                addCommandWithParam(7, 4, 4);
                break;
            case 10:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(37), null);
                    String[] array3 = new String[1];
                    // Adds one item per reached stage, numbered from 1; the parameter is the stage
                    // number passed to startLevel. With bestStage 0 no items are added.
                    for(int i = 0; i < GameScreen.bestStage; i++) {
                        array3[0] = "" + (i + 1);
                        addItemWithParams( GameScreen.getString(13), 130, i + 1, array3);
                    }

                    finishLayout();
                }

                leftSoftKey = 8;
                rightSoftKey = 9;
                softKeysPlain = true;
                softKeysNav = true;
                addCommandWithParam(7, 4, 4);
                break;
            case 11:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(38), null);
                    scrollLine = 0;
                    finishLayout();
                }

                leftSoftKey = -1;
                rightSoftKey = 9;
                addCommandWithParam(7, 4, 3);
                softKeysPlain = true;
                break;
            case 12:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(43), null);
                    setMessage( GameScreen.getString(50), null, false);
                    finishLayout();
                }

                leftSoftKey = -1;
                rightSoftKey = 9;
                softKeysAlt = true;
                // Key 7 returns to screen 6, whose items open screens 12 to 15.
                addCommandWithParam(7, 4, 6);
                break;
            case 13:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(44), null);
                    String[] array4;
                    (array4 = new String[1])[0] = GameScreen.getString(52);
                    setMessage( GameScreen.getString(GameConstants.isPaused  ? -1 : 51), array4, false);
                    finishLayout();
                }

                leftSoftKey = -1;
                rightSoftKey = 9;
                softKeysAlt = true;
                addCommandWithParam(7, 4, 6);
                break;
            case 14:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(45), null);
                    setMessage( GameScreen.getString(54), null, false);
                    finishLayout();
                }

                leftSoftKey = -1;
                rightSoftKey = 9;
                softKeysAlt = true;
                addCommandWithParam(7, 4, 6);
                break;
            case 15:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(46), null);
                    String[] array5;
                    (array5 = new String[3])[0] = GameScreen.appName;
                    array5[1] = GameScreen.appVersion;
                    array5[2] = GameScreen.getString(55);
                    setMessage( GameScreen.getString(47) + "\n\n" + GameScreen.getString(55), array5, false);
                    finishLayout();
                }

                leftSoftKey = -1;
                rightSoftKey = 9;
                softKeysAlt = true;
                addCommandWithParam(7, 4, 6);
                break;
            case 16:
            case 17:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), false);
                    int n;
                    if(screenState == 16) {
                        setTitle( GameScreen.getString(56), null);
                        n = 57;
                    } else {
                        setTitle( GameScreen.getString(16), null);
                        n = 58;
                    }

                    setMessage( GameScreen.getString(n) + "\n\n" +  GameScreen.getString(55), null, false);
                    finishLayout();
                    // The credits start with their first line at bottomY and rise 2 pixels each
                    // frame. With contentBottom 40 and bottomY 300, textY starts at 260 and
                    // reaches 60 after 100 frames.
                    textY = bottomY - contentBottom;
                    overflowFlag = false;
                }

                textY -= 2;
                leftSoftKey = 8;
                // Key 6 ends the credits early with the same action 136.
                addCommand(6, 136);
                // overflowFlag was set by the previous paint, so on the frame after the last line
                // leaves the top, action 136 runs on its own.
                if(overflowFlag) {
                    dispatchKeyAction(136, -1);
                    return;
                }
                break;
            case 19:
                String[] array6 = new String[2];
                if(needsRedraw) {
                    // Primes the countdown to 10000 on entry. n2 rounds up to whole thousands, so
                    // 9001 shows 10 and 9000 shows 9.
                    GameScreen.timers[0] = 10000;
                }

                int n2 = (GameScreen.timers[0] + 999) / 1000;
                array6[0] = "" +  GameScreen.getString(GameScreen.soundOn ? 6 : 7);
                array6[1] = "" + Integer.toString(n2);
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(29), null);
                    setBody( GameScreen.getString(30), array6, true, false);
                    setMessage( GameScreen.getString(68), null, true);
                    finishLayout();
                }

                // When the countdown reaches 0, the menu is left without a choice being made.
                if(GameScreen.timers[0] == 0) {
                    if(GameScreen.isRecordingValid()) {
                        Engine.restart();
                    } else {
                        GameScreen.state = 0;
                    }
                }

                // Rewraps the countdown text every frame without moving bodyY; repeating setBody
                // with centring would shift it again.
                setBodyLines( GameScreen.getString(30), array6, true);
                leftSoftKey = 18;
                rightSoftKey = 19;
                addCommand(6, 101);
                addCommand(7, 102);
                softKeysAlt = true;
                break;
            case 20:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(61), null);
                    setBody( GameScreen.getString(62), null, true, true);
                    finishLayout();
                }

                leftSoftKey = 18;
                rightSoftKey = 19;
                addCommand(6, 113);
                addCommandWithParam(7, 4, 3);
                break;
            case 21:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(17), null);
                    setBody( GameScreen.getString(21), null, true, true);
                    finishLayout();
                }

                leftSoftKey = 18;
                rightSoftKey = 19;
                addCommandWithParam(6, 110, -1);
                addCommandWithParam(7, 4, 1);
                break;
            case 22:
                if(needsRedraw) {
                    setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                    setTitle( GameScreen.getString(40), null);
                    setMessage( GameScreen.getString(41), null, false);
                    finishLayout();
                }

                leftSoftKey = 8;
                rightSoftKey = -1;
                softKeysAlt = true;
                int n3;
                // While languageIndex is -1, key 6 opens screen 2, the language list. Otherwise it
                // primes the countdown and opens screen 19.
                if(GameScreen.languageIndex == -1) {
                    n3 = 2;
                } else {
                    GameScreen.timers[0] = 10000;
                    n3 = 19;
                }

                addCommandWithParam(6, 4, n3);
                break;
            default:
                // Every unlisted screen first lets Engine close its menu when recording is valid;
                // screen 9 is the only one built here.
                if(GameScreen.isRecordingValid()) {
                    Engine.closeMenu();
                }

                if( screenState == 9) {
                    if(needsRedraw) {
                        setArea(5, 5, getSoftKeyX(), getSoftKeyY(), rendered);
                        setTitle( GameScreen.getString(38), null);
                        // A single item gives itemCount 1, which drawInputField takes as one field
                        // at mid-height.
                        addItem( GameScreen.getString(66), 134, 0);
                        // When GameScreen.resetInputOnEntry is set, the earlier text and cursor
                        // are kept. Otherwise they are cleared. finishLayout clears the flag
                        // again.
                        if(!GameScreen.resetInputOnEntry) {
                            inputText = "";
                            inputBuffer.setLength(0);
                            inputBuffer.append(inputText);
                            inputLength = 0;
                            cursorPos = 0;
                        }

                        usingSecondBuffer = false;
                        charIndex = -1;
                        lastChar = -1;
                        blinkDeadline = -1L;
                        needsCursorReset = true;
                        finishLayout();
                    }

                    leftSoftKey = 8;
                    addCommand(6, 114);
                    // The key 7 binding reaches handleTextInput, whose key 7 branch deletes. It is
                    // offered only while there is text to delete.
                    if(inputBuffer.length() > 0) {
                        rightSoftKey = 67;
                        addCommandWithParam(7, 134, -1);
                    }

                    softKeysEdit = true;
                }
                break;
            case 100:
                // Screen 100 has no layout; with soundEnabled it leaves the menu straight away.
                if(GameScreen.soundEnabled) {
                    if(GameScreen.isRecordingValid()) {
                        Engine.restart();
                    } else {
                        clearAll();
                        GameScreen.state = 0;
                    }
                }
                break;

        }

        // Shared bindings are written after the screen's own, so handleKey reaches those first.
        // Keys 6, 5 and 16 activate the selected item.
        if(softKeysNav) {
            softKeysNav = false;
            commandKeys[commandCount] = 6;
            commandTypes[commandCount] = 3;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 5;
            commandTypes[commandCount] = 3;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 16;
            commandTypes[commandCount] = 3;
            commandParams[commandCount++] = 0;
        }

        // Keys 1 and 13 scroll up, and keys 2 and 19 scroll down.
        if(softKeysPlain) {
            softKeysPlain = false;
            commandKeys[commandCount] = 1;
            commandTypes[commandCount] = 1;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 13;
            commandTypes[commandCount] = 1;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 2;
            commandTypes[commandCount] = 2;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 19;
            commandTypes[commandCount] = 2;
            commandParams[commandCount++] = 0;
        }

        // Same keys, but they move through message lines with selectPrevious and selectNext.
        if(softKeysAlt) {
            softKeysAlt = false;
            commandKeys[commandCount] = 1;
            commandTypes[commandCount] = 6;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 13;
            commandTypes[commandCount] = 6;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 2;
            commandTypes[commandCount] = 5;
            commandParams[commandCount++] = 0;
            commandKeys[commandCount] = 19;
            commandTypes[commandCount] = 5;
            commandParams[commandCount++] = 0;
        }

        // Digit keys 11 to 20 and key 9 all route to text entry, and handleTextInput then polls
        // which of them is held.
        if(softKeysEdit) {
            softKeysEdit = false;
            commandKeys[commandCount] = 11;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 12;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 13;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 14;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 15;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 16;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 17;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 18;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 19;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 20;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            commandKeys[commandCount] = 9;
            commandTypes[commandCount] = 134;
            commandParams[commandCount++] = -1;
            // Counts edit frames and reloads 8, so the cursor toggles every 8 frames. The starting
            // value -1 makes the first edit frame toggle at once.
            if(--blinkCounter <= 0) {
                blinkCounter = 8;
                cursorVisible = !cursorVisible;
            }

            // Commits a cycling character once its deadline passes: the cursor moves past it and
            // the next press appends.
            if(blinkDeadline != -1L && System.currentTimeMillis() > blinkDeadline) {
                blinkDeadline = -1L;
                needsCursorReset = true;
                cursorPos++;
                cursorVisible = true;
                charIndex = -1;
            }
        }

        rendered = true;
    }

    /**
     * When loadImage returns null, the arrow sizes keep their earlier values, 0 at first.
     */
    private static final void loadArrows() {
        menuArrowsImage = ResourcePack.loadImage("menuArrows.png");
        if(menuArrowsImage != null) {
            arrowWidth = (byte)menuArrowsImage.width;
            arrowHeight = (byte)menuArrowsImage.height;
        }
    }

    private static void drawBackground(ScaledGraphics gfx) {
        gfx.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        gfx.setColor(0);
        gfx.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    }

    /**
     * Draws the label for leftSoftKey or rightSoftKey, each a string index, in screen coordinates
     * by subtracting the graphics translation. When paused on a landscape screen, both labels sit
     * right-aligned 2 pixels from the right edge, the right one two font heights plus 2 below the
     * translation. Otherwise the left label sits at x 2 and the right one flush with the right
     * edge, on the HUD line.
     */
    public static final void drawSoftKey(ScaledGraphics gfx, boolean isLeft) {
        String drawStrIdx;
        int drawXIdx;
        int drawYIdx;
        if(GameConstants.isPaused) {
            if(BaseCanvas.screenWidth > BaseCanvas.screenHeight) {
                byte cmdIdx;
                String cmdStr;
                int labelWidth = GameScreen.measureText(cmdStr =  GameScreen.getString(cmdIdx = (isLeft ? leftSoftKey : rightSoftKey)));
                int offsetX = BaseCanvas.screenWidth - 2 - gfx.getTranslateX() - labelWidth;
                int offsetY = GameScreen.getHudY() - gfx.getTranslateY();
                if(!isLeft) {
                    offsetY = gfx.getTranslateY() + GameScreen.getFontHeight() * 2 + 2;
                }

                drawStrIdx =  GameScreen.getString(cmdIdx);
                drawXIdx = offsetX;
                drawYIdx = offsetY - 2;
            } else {
                int offsetY = GameScreen.getHudY() - gfx.getTranslateY();
                int offsetX = 2 - gfx.getTranslateX();
                byte cmdIdx = (isLeft ? leftSoftKey : rightSoftKey);
                if(!isLeft) {
                    offsetX = BaseCanvas.screenWidth - 0 -  GameScreen.measureText( GameScreen.getString(cmdIdx)) - gfx.getTranslateX();
                }

                drawStrIdx =  GameScreen.getString(cmdIdx);
                drawXIdx = offsetX;
                drawYIdx = offsetY - 2;
            }
        } else {
            int offsetY = GameScreen.getHudY() - gfx.getTranslateY() - 0;
            int offsetX = 2 - gfx.getTranslateX();
            byte cmdIdx = (isLeft ? leftSoftKey : rightSoftKey);
            if(!isLeft) {
                offsetX = BaseCanvas.screenWidth -  GameScreen.measureText( GameScreen.getString(cmdIdx)) - gfx.getTranslateX() - 0;
            }

            drawStrIdx =  GameScreen.getString(cmdIdx);
            drawXIdx = offsetX;
            drawYIdx = offsetY;
        }

        GameScreen.drawLeftText(gfx,drawStrIdx, drawXIdx, drawYIdx);
    }

    /**
     * isScrolled marks items above and hasContent items below. Both together show the whole strip,
     * centred. For one flag alone the clip is the centred half-strip: the image is drawn at the
     * clip so its left half shows, or shifted left by half a strip so its right half shows. With
     * width 176 and arrowWidth 20, the clip spans 83 to 93 and the shifted image starts at 73.
     */
    private static final void drawArrows(ScaledGraphics gfx, boolean hasContent, boolean isScrolled) {
        int offsetX = BaseCanvas.screenWidth - arrowWidth >> 1;
        int offsetY = BaseCanvas.screenHeight - (arrowHeight + 2);
        if(isScrolled && hasContent) {
            gfx.setClip(offsetX, offsetY, arrowWidth, arrowHeight);
        } else if(isScrolled) {
            offsetX = (BaseCanvas.screenWidth >> 1) - (arrowWidth >> 2);
            gfx.setClip(offsetX, offsetY, arrowWidth >> 1, arrowHeight);
        } else if(hasContent) {
            offsetX = (BaseCanvas.screenWidth >> 1) - (arrowWidth >> 2);
            gfx.setClip(offsetX, offsetY, arrowWidth >> 1, arrowHeight);
            offsetX -= arrowWidth >> 1;
        }

        if(isScrolled || hasContent) {
            gfx.drawImage(menuArrowsImage, offsetX, offsetY, 20);
        }
    }

    /**
     * Draws each title line centred at textX, fontHeight + 2 apart, tracking the widest. It then
     * underlines that width with two strokes one pixel apart, the second in colour 0.
     */
    private static final void drawTitle(ScaledGraphics gfx) {
        int lineY = titleY;
        int maxWidth = 0;

        int maxHeight;
        for(maxHeight = 0; maxHeight < titleLines.length; maxHeight++) {
            GameScreen.drawCenteredLabel(gfx, titleLines[maxHeight], textX, lineY);
            int measuredWidth;
            if((measuredWidth = GameScreen.measureText(titleLines[maxHeight])) > maxWidth) {
                maxWidth = measuredWidth;
            }

            lineY += GameScreen.fontHeight + 2;
        }

        if(titleLines.length > 0) {
            int lineStart = textX - (maxWidth >> 1) - 1;
            gfx.setClip(0, lineY, BaseCanvas.screenWidth, lineY + 3);
            gfx.setColor(16759586);
            gfx.drawThickLine(lineStart, lineY, lineStart + maxWidth, lineY);
            lineY++;
            gfx.setColor(0);
            gfx.drawThickLine(lineStart, lineY, lineStart + maxWidth, lineY);
        }
    }

    /**
     * Lines are fontHeight + 2 apart, starting at bodyY.
     */
    private static final void drawBody(ScaledGraphics gfx) {
        int lineY = bodyY;
        for(int i = 0; i < bodyLines.length; i++) {
            if(bodyCentered) {
                GameScreen.drawCenteredLabel(gfx, bodyLines[i], textX, lineY);
            } else {
                GameScreen.drawLeftText(gfx, bodyLines[i], areaX, lineY);
            }

            lineY += GameScreen.fontHeight + 2;
        }
    }

    /**
     * Draws items from scrollTop, each as its wrapped lines, with the selected item on a filled
     * band, and records pageEnd as the last item that fitted. Arrows are drawn only when there are
     * wrapped item lines.
     */
    public static final void drawList(ScaledGraphics gfx) {
        if (titleLines != null)
            drawTitle(gfx);

        if (bodyLines != null)
            drawBody(gfx);

        if (leftSoftKey >= 0) {
            drawSoftKey(gfx, true);
        }

        if (rightSoftKey >= 0) {
            drawSoftKey(gfx, false);
        }

        int startX = contentBottom;
        int maxHeight = 0;
        if (wrappedItemLines != null && wrappedItemLines.length > 0) {
            for (int i = scrollTop; i < itemCount; i++) {
                int i1 = itemLineStarts[i];
                int i2 = itemLineStarts[i + 1];
                // Adds this item's line count to the running total. When the total passes
                // visibleLines, the previous item becomes pageEnd and drawing stops, so an item
                // that would not fit whole is left out.
                if ((maxHeight += i2 - i1) > visibleLines) {
                    pageEnd = i - 1;
                    break;
                }


                if (i == cursorIndex) {
                    int itemHeight = i2 - i1;
                    // An item of n lines takes n × (fontHeight + 2) pixels. With 2 lines and
                    // fontHeight 10 that is 24, and the band starts 2 pixels above the text and is
                    // 23 high.
                    itemHeight = (itemHeight - 1) * (GameScreen.fontHeight + 2) + (GameScreen.fontHeight + 2);
                    gfx.setClip(areaX, startX - 2, areaWidth, itemHeight - 1);
                    gfx.setColor(2250035);
                    gfx.fillRect(areaX, startX - 2, areaWidth, itemHeight - 1);
                }

                for (int i3 = i1; i3 < i2; i3++) {
                    if (i == cursorIndex) {
                        int width = GameScreen.measureText(wrappedItemLines[i3]);
                    }

                    GameScreen.drawCenteredLabel(gfx, wrappedItemLines[i3], textX, startX);
                    startX += GameScreen.fontHeight + 2;
                }

                if (i == cursorIndex) {
                    gfx.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                }

                // Items are separated by 2 extra pixels.
                startX += 2;
                // Reached only when the item fitted, so if every remaining item fits, pageEnd ends
                // on the last item.
                pageEnd = itemCount - 1;
            }

            boolean isScrolled = scrollTop > 0;
            drawArrows(gfx, pageEnd < itemCount - 1, isScrolled);
        }
    }

    /**
     * Draws the score table for screen 11, or Engine's table for screen 505's follow-up screen
     * 517, as numbered rows with the name left-aligned and the score right-aligned. Drawing starts
     * at scrollLine and continues while rows fit. Any other screen would have no names or scores
     * to draw.
     */
    public static final void drawMessage(ScaledGraphics gfx) {
        int lineY;
        if (titleLines != null) {
            drawTitle(gfx);
        }

        if (bodyLines != null) {
            drawBody(gfx);
        }

        if (leftSoftKey >= 0) {
            drawSoftKey(gfx, true);
        }

        if (rightSoftKey >= 0) {
            drawSoftKey(gfx, false);
        }

        lineY = contentBottom;
        int startIdx = scrollLine;
        atEnd = false;
        boolean isStart = startIdx > 0;
        boolean isEnd = true;
        String[] names = null;
        int[] scores = null;
        if (screenState == 11) {
            names = GameScreen.highScoreNames;
            scores = GameScreen.highScores;
            entryCount = scores.length;
        } else if (GameScreen.isRecordingValid() && screenState == 517) {
            names = Engine.menuLabels;
            scores = Engine.menuValues;
            if (names == null) {
                // Without an Engine table, string 109 is shown instead. entryCount 0 then keeps
                // scrollDown from moving.
                messageLines = GameScreen.wrapText(GameScreen.getString(109) + "\n", getSoftKeyX(), null);

                for (int i = 0; i < messageLines.length; i++) {
                    GameScreen.drawLeftText(gfx, messageLines[i], areaX, lineY);
                    lineY += GameScreen.fontHeight + 4;
                }

                entryCount = 0;
                return;
            }

            entryCount = scores.length;
        }

        StringBuffer nameScore = new StringBuffer();

        // The do-while draws the first row, then continues while entries remain and another row
        // plus two font heights still fits above bottomY.
        do {
            nameScore.setLength(0);
            nameScore.append("" + (startIdx + 1) + ") ");
            String name = names[startIdx];
            String score = "   " + scores[startIdx++];
            int nameIdx = 0;

            // Name characters are added one at a time until the row plus the score reaches
            // areaWidth or the name ends; an empty name adds nothing.
            while (name.length() > 0) {
                nameScore.append(name.charAt(nameIdx++));
                if (GameScreen.measureText(nameScore.toString() + score) >= areaWidth || nameIdx >= name.length()) {
                    break;
                }
            }

            // A shortened name loses its last two added characters to make room for the ellipsis.
            // If "ABCDEFGH" stops after "ABCDE", the row ends in "ABC...".
            if (nameIdx < name.length()) {
                nameScore.delete(nameScore.length() - 2, nameScore.length());
                nameScore.append("...");
            }

            GameScreen.drawLeftText(gfx, nameScore.toString(), areaX, lineY);
            // The score text carries three leading spaces and ends 5 pixels inside the area's
            // right edge.
            GameScreen.drawLeftText(gfx, score, areaX + areaWidth - 5 - GameScreen.measureText(score), lineY);
            lineY += GameScreen.fontHeight + 4;
        } while (startIdx < entryCount && lineY + (GameScreen.fontHeight << 1) + 2 < bottomY);

        // Reaching entryCount means the last row is visible: atEnd stops scrollDown, and the half
        // of the strip for content below is hidden.
        if (startIdx == entryCount) {
            atEnd = true;
            isEnd = false;
        }

        drawArrows(gfx, isEnd, isStart);
    }

    /**
     * Draws message lines from selectedIndex down to the bottom limit, centred or left-aligned as
     * setMessage chose. Screens 16 and 17 instead scroll the whole text by textY and draw no
     * arrows.
     */
    public static final void drawPagedText(ScaledGraphics gfx) {
        int lineY;
        if (titleLines != null) {
            drawTitle(gfx);
        }

        if (bodyLines != null) {
            drawBody(gfx);
        }

        if (leftSoftKey >= 0) {
            drawSoftKey(gfx, true);
        }

        if (rightSoftKey >= 0) {
            drawSoftKey(gfx, false);
        }

        lineY = contentBottom;
        int startY = lineY;
        if (screenState == 16 || screenState == 17) {
            // Credit screens 16 and 17 shift the text by textY, which buildMenu lowers by 2 pixels
            // each frame.
            lineY += textY;
        }

        int startIdx = selectedIndex;
        atEnd = false;
        boolean isStart = startIdx > 0;
        boolean isEnd = true;
        int endY = bottomY - GameScreen.fontHeight;
        if (screenState == 16 || screenState == 17) {
            // The credits run down to near the screen bottom rather than stopping above bottomY.
            endY = BaseCanvas.screenHeight - (GameScreen.fontHeight + 2) - 5;
        }

        while (startIdx < messageLines.length && lineY + GameScreen.fontHeight < endY) {
            if (screenState == 16 || screenState == 17) {
                // Lines above the content top are skipped but still advance lineY and the index,
                // so lines vanish as they pass contentBottom.
                if (lineY < startY) {
                    lineY += GameScreen.fontHeight + 2;
                    ++startIdx;
                    continue;
                }
            }

            if (messageCentered) {
                GameScreen.drawCenteredLabel(gfx, messageLines[startIdx++], textX, lineY);
            } else {
                GameScreen.drawLeftText(gfx, messageLines[startIdx++], areaX, lineY);
            }

            lineY += GameScreen.fontHeight + 2;
        }

        // lineY still above startY after the loop means every line has scrolled past the top.
        if (lineY < startY) {
            overflowFlag = true;
        }

        if (startIdx == messageLines.length) {
            atEnd = true;
            isEnd = false;
        }

        if (screenState != 16 && screenState != 17) {
            drawArrows(gfx, isEnd, isStart);
        }
    }

    /**
     * Draws one labelled text field, or two when there are 2 items, recording is valid and
     * operatorCommunity is not 2. Only the focused field gets the blinking underscore.
     */
    public static final void drawInputField(ScaledGraphics gfx) {
        if(titleLines != null) {
            drawTitle(gfx);
        }

        if(bodyLines != null) {
            drawBody(gfx);
        }

        if(leftSoftKey >= 0) {
            drawSoftKey(gfx, true);
        }

        if(rightSoftKey >= 0) {
            drawSoftKey(gfx, false);
        }

        int midY = BaseCanvas.screenHeight >> 1;
        int fieldWidth = areaWidth - 10;
        int fieldHeight = GameScreen.fontHeight + (GameScreen.fontHeight >> 1);
        int fieldX = BaseCanvas.screenWidth - fieldWidth >> 1;
        int prevY = 0;
        int promptY;
        // One field puts its label a line above mid-height. With two fields the first label sits a
        // line above a quarter of the height and the second a line above three quarters.
        if(itemCount == 1) {
            promptY = midY;
            prevY = promptY - (GameScreen.fontHeight + 2);
        } else if(itemCount == 2 && GameScreen.isRecordingValid() && GameScreen.operatorCommunity != 2) {
            promptY = midY >> 1;
            prevY = promptY - (GameScreen.fontHeight + 2);
        }

        GameScreen.drawLeftText(gfx, itemLabels[0], fieldX, prevY);
        gfx.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        prevY += GameScreen.fontHeight + 2;
        int fieldY = prevY + (GameScreen.fontHeight >> 2);
        gfx.setColor(0);
        gfx.fillRect(fieldX, prevY, fieldWidth, fieldHeight);
        // The outline colour shows which field has focus; the second field uses the opposite
        // choice.
        gfx.setColor(usingSecondBuffer ? 526344 : 16777215);
        gfx.drawRect(fieldX, prevY, fieldWidth, fieldHeight);
        GameScreen.drawLeftText(gfx, inputBuffer.toString(), fieldX + 5, fieldY);
        if(!usingSecondBuffer && cursorVisible) {
            // The underscore is placed after the width of the text before cursorPos, 2 pixels
            // lower than the text.
            GameScreen.drawLeftText(gfx, "_", fieldX + 5 + GameScreen.measureText(inputBuffer.toString().substring(0, cursorPos)), fieldY + 2);
        }

        if(itemCount == 2 && GameScreen.isRecordingValid() && GameScreen.operatorCommunity != 2) {
            int secondLabelY = midY + (midY >> 1) - (GameScreen.fontHeight + 2);
            GameScreen.drawLeftText(gfx, itemLabels[1], fieldX, secondLabelY);
            gfx.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            secondLabelY += GameScreen.fontHeight + 2;
            gfx.setColor(0);
            gfx.fillRect(fieldX, secondLabelY, fieldWidth, fieldHeight);
            gfx.setColor(!usingSecondBuffer ? 526344 : 16777215);
            gfx.drawRect(fieldX, secondLabelY, fieldWidth, fieldHeight);
            int secondFieldY = secondLabelY + (GameScreen.fontHeight >> 2);
            GameScreen.drawLeftText(gfx, secondInputBuffer.toString(), fieldX + 5, secondFieldY);
            if(usingSecondBuffer && cursorVisible) {
                GameScreen.drawLeftText(gfx, "_", fieldX + 5 + GameScreen.measureText(secondInputBuffer.toString().substring(0, cursorPos)), secondFieldY + 2);
            }
        }

    }

    /**
     * Leaves the menu for game state 6.
     */
    public static final void clearAndLoadStage() {
        clearAll();
        GameScreen.state = 6;
    }

    /**
     * Resets the layout and selection for a new screen. Text arrays are emptied and dropped,
     * positions return to their start (titleY 5, the others 0) and both soft keys are hidden.
     * itemCount, visibleLines, itemIndexes, scrollLine and the command table are left as they are.
     */
    public static final void clearAll() {
        titleY = 5;
        contentBottom = 0;
        bodyY = 0;
        if (titleLines != null) {
            for (int i = 0; i < titleLines.length; i++) {
                titleLines[i] = null;
            }
            titleLines = null;
        }

        titleHeight = 0;
        if (bodyLines != null) {
            for (int i = 0; i < bodyLines.length; i++) {
                bodyLines[i] = null;
            }
            bodyLines = null;
        }

        if (wrappedItemLines != null) {
            for (int i = 0; i < wrappedItemLines.length; i++) {
                wrappedItemLines[i] = null;
            }
            wrappedItemLines = null;
        }

        if (itemLabels != null) {
            for (int i = 0; i < itemLabels.length; i++) {
                itemLabels[i] = null;
            }
            itemLabels = null;
        }

        bodyHeight = 0;
        bodyCentered = true;
        itemLineStarts = null;
        itemCodes = null;
        itemParams = null;
        cursorIndex = 0;
        scrollTop = 0;
        pageEnd = 0;
        itemTotal = 0;
        selectedIndex = 0;
        messageCentered = false;
        if (messageLines != null) {
            for (int i = 0; i < messageLines.length; i++) {
                messageLines[i] = null;
            }
            messageLines = null;
        }

        leftSoftKey = -1;
        rightSoftKey = -1;
    }

    /**
     * Records the content rectangle and its centre x, then clears the previous screen's layout.
     * Because clearAll runs last, contentBottom stays 0 until setTitle or setBody sets it.
     */
    public static final void setArea(int x, int y, int w, int h, boolean skipTitle) {
        areaX = x;
        areaTop = y;
        areaWidth = w;
        areaHeight = h;
        textX = x + (areaWidth >> 1);
        contentBottom = areaTop;
        clearAll();
    }

    /**
     * With fontHeight 10, one title line and areaTop 5, titleHeight is 14, and both bodyY and
     * contentBottom become 27.
     */
    public static final void setTitle(String text, String[] params) {
        titleLines = GameScreen.wrapText(text, areaWidth, params);
        titleY = areaTop;
        titleHeight = (GameScreen.fontHeight + 2) * titleLines.length + 2;
        bodyY = titleY + titleHeight + 8;
        contentBottom = bodyY;
    }

    /**
     * Without a title, bodyY is 0 after clearAll, so the body starts at areaTop. Centring moves it
     * down by half the space left below it. With areaHeight 300, bodyY 27 and two lines of 12
     * (bodyHeight 24), bodyY becomes 27 + (249 >> 1) = 151, and contentBottom becomes 183.
     */
    public static final void setBody(String text, String[] params, boolean centered, boolean centerVertically) {
        bodyLines = GameScreen.wrapText(text, areaWidth, params);
        bodyHeight = (GameScreen.fontHeight + 2) * bodyLines.length;
        if (bodyY == 0) {
            bodyY = areaTop;
        }

        // center the body vertically in the remaining area
        if (centerVertically) {
            bodyY += areaHeight - bodyY - bodyHeight >> 1;
        }

        contentBottom = bodyY + bodyHeight + 8;
        bodyCentered = centered;
    }

    /**
     * Rewraps the body in place and keeps bodyY, so a per-frame refresh does not move it.
     */
    public static final void setBodyLines(String text, String[] params, boolean centered) {
        bodyLines = GameScreen.wrapText(text, areaWidth, params);
        bodyHeight = (GameScreen.fontHeight + 2) * bodyLines.length;
        contentBottom = bodyY + bodyHeight + 8;
        bodyCentered = centered;
    }

    /**
     * Leaves contentBottom unchanged, so the message starts below whatever title or body was set
     * before it.
     */
    public static final void setMessage(String text, String[] params, boolean centered) {
        messageLines = GameScreen.wrapText(text, areaWidth, params);
        messageCentered = centered;
	}

    public static final int addItem(String label, int commandType, int param) {
        return addItemWithParams(label, commandType, param, null);
    }

    /**
     * Appends an item and returns its index. The arrays are created with 30 slots, and 31 line
     * starts, at the first item after clearAll. Codes and parameters pass through a short cast, so
     * they are kept as given only within -32768 to 32767.
     */
    public static final int addItemWithParams(String label, int commandType, int param, String[] params) {
        if (itemLabels == null) {
            itemLabels = new String[30];
            itemCodes = new int[30];
            itemParams = new int[30];
            itemLineStarts = new int[31];
            itemTotal = 0;
        }

        itemLabels[itemTotal] = GameScreen.formatMessage(label, params);
        itemCodes[itemTotal] = (short) commandType;
        itemParams[itemTotal++] = (short) param;
        return itemTotal - 1;
    }

    /**
     * Rewrites an existing item in place, then rewraps every item so the line starts match the new
     * text.
     */
    private static void setItem(int index, String label, String[] params, int commandType, int param) {
        itemLabels[index] = GameScreen.formatMessage(label, params);
        itemCodes[index] = (short) commandType;
        itemParams[index] = (short) param;
        rebuildItemLines();
    }

    /**
     * Joins the labels with newlines. The start line of item i is the number of lines the first i
     * labels wrap to on their own. Labels "Play" and "Options", one line each, give starts 0, 1
     * and 2.
     */
    private static void rebuildItemLines() {
        StringBuffer buffer = new StringBuffer();
        if (itemLabels != null) {
            // record the wrapped line index at which each item starts
            for (int i = 0; i <= itemTotal; i++) {
                String[] lines = GameScreen.wrapText(buffer.toString(), areaWidth, null);
                if (!buffer.toString().equals("")) {
                    itemLineStarts[i] = lines.length;
                } else {
                    itemLineStarts[i] = 0;
                }

                if (i < itemTotal) {
                    buffer.append(itemLabels[i] + "\n");
                }
            }

            wrappedItemLines = GameScreen.wrapText(buffer.toString(), areaWidth, null);
        }
    }

    /**
     * Ends a screen's layout; clearing needsRedraw makes buildMenu skip the layout on later
     * frames. visibleLines counts rows of fontHeight + 4 left after the arrow margin, title and
     * body. With areaHeight 300, arrowHeight 10, titleHeight 14 and fontHeight 10, (300 - 12 - 14)
     * / 14 gives 19.
     */
    public static final void finishLayout() {
        needsRedraw = false;
        GameScreen.resetInputOnEntry = false;
        rebuildItemLines();
        visibleLines = areaHeight - (arrowHeight + 2);
        if (titleLines != null) {
            visibleLines -= titleHeight;
        }

        if (bodyLines != null) {
            visibleLines -= bodyHeight;
        }

        visibleLines /= GameScreen.fontHeight + 4;
        // itemLabels keeps its 30 slots, and itemCount takes the item count only when items exist.
        if (itemCodes != null) {
            // trim the item arrays to the number of added items
            int[] oldCodes = itemCodes;
            itemCodes = new int[itemTotal];
            System.arraycopy(oldCodes, 0, itemCodes, 0, itemTotal);
            int[] oldParams = itemParams;
            itemParams = new int[itemTotal];
            System.arraycopy(oldParams, 0, itemParams, 0, itemTotal);
            int[] oldLineStarts = itemLineStarts;
            itemLineStarts = new int[itemTotal + 1];
            System.arraycopy(oldLineStarts, 0, itemLineStarts, 0, itemTotal + 1);
            itemCount = itemTotal;
        }
    }

    /**
     * Creates the 32-slot command table once; later calls keep the existing arrays and count.
     */
    private static void ensureCommandArrays() {
        if (commandKeys == null) {
            commandKeys = new int[32];
            commandTypes = new int[32];
            commandParams = new int[32];
            commandCount = 0;
        }
    }

    /**
     * Called each frame through prepareFrame, and needs the arrays to exist. Cleared slots hold
     * key 0 and type 0.
     */
    public static final void clearCommandList() {
        commandCount = 0;
        for (int idx = 0; idx < 32; ++idx) {
            commandKeys[idx] = 0;
            commandTypes[idx] = 0;
            commandParams[idx] = 0;
        }
    }

    /**
     * Binds the key with parameter 0.
     */
    public static final void addCommand(int keyCode, int commandType) {
        addCommandWithParam(keyCode, commandType, 0);
    }

    /**
     * Bindings beyond the 32nd are dropped without notice.
     */
    public static final void addCommandWithParam(int keyCode, int commandType, int param) {
        if (commandCount < 32) {
            commandKeys[commandCount] = keyCode;
            commandTypes[commandCount] = commandType;
            commandParams[commandCount++] = param;
        }
    }


}
