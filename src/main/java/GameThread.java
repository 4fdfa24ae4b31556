/*
 * Runs the game loop on its own thread. Each pass of run() takes at most one pending key action
 * from the reader, advances the logic of the current screen, then refreshes the reader, pacing
 * frames at about 100 ms. The current screen is the integer gameData.index. Key handlers move
 * between screens through reader.mapKey or reader.pushScreen. All state is in the shared
 * GameState, which run() uses at once, so gameData must be set before start(). commandAction
 * reacts only while screen 9 is current, and the loop ends once gameData.finished is set.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameThread extends Thread implements CommandListener
{
	/**
	 * Shared by run() and commandAction; commandAction is called by the display's command
	 * dispatch, not by this loop.
	 */
	public GameState gameData = null;
	
	/**
	 * When true, the next updateGame clears it and passes pendingMenuId to reader.mapKey, so the
	 * screen switch happens on this thread inside a frame.
	 */
	public boolean pendingRedraw = false;
	public int pendingMenuId = 0;

	/**
	 * On OK from nickBox the text is checked with fitsNickName and is either stored in nickHolder,
	 * returning to the reader, or rejected with an alert. OK from locationList, or any other
	 * command, also returns to the reader.
	 */
	public final void commandAction( Command c, Displayable d )
	{
		if(gameData.index == 9)
		{
			if(c.equals(gameData.okCommand))
			{
				if(d == gameData.nickBox)
				{
					final String nick = gameData.nickBox.getString();
					
					if(GameState.fitsNickName(nick))
					{
						gameData.nickHolder.nickname = nick;
						
						GameMidlet.show(gameData.reader);
					}
					else
					{
						// An alert with no timeout stays until it is dismissed, and passing
						// nickBox as the next displayable brings the user back to the box to edit
						// the name.
						final Alert notice = new Alert(null, gameData.texts[131], null, AlertType.CONFIRMATION);
						
						notice.setTimeout(Alert.FOREVER);
					
						notice.addCommand(gameData.okCommand);
						
						Display.getDisplay(gameData.midlet).setCurrent(notice, gameData.nickBox);
					}
				}
				else if(d == gameData.locationList)
				{
					gameData.locationList.getSelectedIndex();
					
					GameMidlet.show(gameData.reader);
				}
			}
			else
			{
				// A non-OK command, even one from nickBox, leaves the nickname unchanged.
				GameMidlet.show(gameData.reader);
			}
		}
	}

	public final void run()
	{
		long lastTime = 0;
		
		long newTime;
		
		long delay;

		// Runs until shutdown() sets finished, so every exit path must go through shutdown() for
		// the loop to end.
		while(!gameData.finished)
		{
			// The delay below subtracts the work time, so a frame that took 30 ms sleeps 70 ms,
			// while one that took 120 ms gives -20 and only yields.
			newTime = System.currentTimeMillis();
			
			handleKeyInput();
			updateGame();
			
			// Starts the sound once with a third argument of level*100/5 (level 3 gives 60), then
			// clears locked and sets busy so later frames do not restart it.
			if(gameData.locked && !gameData.busy)
			{
				gameData.soundPlayer.play(0, 0, gameData.level * 100 / 5);
				
				gameData.locked = false;
				
				gameData.busy = true;
			}
			
			gameData.reader.refresh();
			
			// keep a frame time of about 100 ms
			delay = 100 - (System.currentTimeMillis() - newTime);
			
			if(delay > 0)
			{
				try 
				{
					sleep(delay);
				}
				catch(final Exception e) {}
			}
			else
			{
				Thread.yield();
			}
		}
		
		shutdown();
	}
	
	/**
	 * Skipped while the MIDlet is paused. Any exception from a screen is swallowed, so a failing
	 * frame does not end the loop.
	 */
	private void updateGame()
	{
		if(GameMidlet.paused)
			return;

		try
		{
			// Screens 5 and 6 move on once timer passes 20, roughly two seconds of frames at the
			// 100 ms pace.
			gameData.timer++;
			
			if(pendingRedraw)
			{
				pendingRedraw = false;
				
				gameData.reader.mapKey(pendingMenuId);
			}
			
			switch(gameData.index)
			{
			case 1:
				updateLevel();
				break;
				
			case 5:
				
				if(gameData.timer > 20)
				{
					gameData.reader.mapKey(6);
				}
				
				break;
				
			case 6:
				
				if(gameData.timer > 20)
				{
					gameData.reader.mapKey(31);
				}
				
				break;
				
			// Screen 19 counts mode down one per frame and shuts down at zero. handleStartKey sets
			// mode to 20, about two seconds, and handleTimerKey sets it to 0 to end on the next
			// frame.
			case 19:
				
				if(gameData.mode > 0)
				{
					gameData.mode--;
				}
				
				checkRoundEnd();
				break;
			}
		}
		catch(final Exception e) {}
	}
	
	/**
	 * Per-frame logic of screen 1. Track phase 2 moves to screen 17, and turnCount is chosen from
	 * the track's column. The phase counters move hits toward saved, tempX and tempY slide, and
	 * the track and the button animations advance.
	 */
	private void updateLevel()
	{
		if(gameData.track.phase == 2)
		{
			gameData.reader.mapKey(17);
		}
		
		// INIT gives 2 once phaseE reaches 2, and 1 before that. PLAY gives 1 while step is
		// positive, otherwise 2.
		switch(gameData.track.column)
		{
		case NoteTrack.INIT:
			
			if(gameData.phaseE >= 2)
			{
				gameData.turnCount = 2;
			}
			else
			{
				gameData.turnCount = 1;
			}
		
			break;
		
		case NoteTrack.PLAY:
			
			if(gameData.track.step > 0)
			{
				gameData.turnCount = 1;
			}
			else
			{
				gameData.turnCount = 2;
			}
			
			break;
		
		case NoteTrack.FIRST_PRESS:
		case NoteTrack.FIRST_RELEASE:
		case NoteTrack.SECOND_PRESS:
		case NoteTrack.SECOND_RELEASE:
		case NoteTrack.THIRD_PRESS:
			
			gameData.turnCount = 1;
			
			break;
			
		case 7:
			
			gameData.turnCount = 2;
			
			break;
		}

		// Outside INIT, phaseC mirrors hits modulo 3; for example 7 hits give 1. In INIT phaseF
		// counts frames 0 to 5 and the work below runs on the seventh frame, after which phaseF
		// resets.
		if(gameData.track.column != NoteTrack.INIT)
		{
			gameData.phaseC = gameData.track.hits % 3;
		}
		else if(gameData.phaseF > 5)
		{
			// Each step moves one unit from phaseC to phaseD. When phaseC reaches zero, phaseE and
			// tickCount reset and saved starts the slide.
			if(gameData.phaseC > 0)
			{
				gameData.phaseC--;
				gameData.phaseD++;
				
				if(gameData.phaseC <= 0) 
				{
					gameData.phaseE = 0;
					
					gameData.tickCount = 0;
					
					gameData.saved = true;
				}
			}
			
			// After the slide has finished, phaseD drains into phaseE one unit per step.
			if(gameData.ended && gameData.phaseD > 0)
			{
				gameData.phaseD--;
				
				gameData.phaseE++;
			}
			
			gameData.phaseF = 0;
		}
		else
		{
			gameData.phaseF++;
		}

		// From 0, tempX takes 11 frames of 16 to reach 176 and tempY 11 frames to reach 11, so
		// ended is set on the twelfth frame. When saved is false they slide back, and ended clears
		// once either is back at 0.
		if(gameData.saved)
		{
			if (gameData.tempX < 176)
			{
				gameData.tempX += 16;
			}
			else
			{
				gameData.ended = true;
			}

			if(gameData.tempY < 11)
			{
				gameData.tempY++;
			}
			else
			{
				gameData.ended = true;
			}
		}
		else
		{
			if(gameData.tempX > 0)
			{
				gameData.tempX -= 16;
			}
			else
			{
				gameData.ended = false;
			}

			if(gameData.tempY > 0)
			{
				gameData.tempY--;
			}
			else
			{
				gameData.ended = false;
			}
		}

		if(gameData.saved)
		{
			gameData.tickCount++;

			// After 41 frames with saved set, the track's column becomes PLAY and the slide reverses.
			if(gameData.tickCount > 40)
			{
				gameData.track.column = NoteTrack.PLAY;
				
				gameData.saved = false;
			}
		}
		
		// Runs after the column change above, so the track sees PLAY on the same frame that saved
		// ends.
		gameData.track.update();
		
		// Each pressed flag is cleared every frame. The left button's frame cycles 0 to 3 and the
		// others cycle 0 to 1.
		gameData.reader.leftButton.pressed = 0;
		gameData.reader.leftButton.frame = (gameData.reader.leftButton.frame + 1) % 4;
		
		gameData.reader.centerButton.pressed = 0;
		gameData.reader.centerButton.frame = (gameData.reader.centerButton.frame + 1) % 2;
		
		gameData.reader.rightButton.pressed = 0;
		gameData.reader.rightButton.frame = (gameData.reader.rightButton.frame + 1) % 2;
	}
	
	private void checkRoundEnd()
	{
		if(gameData.mode <= 0)
		{
			shutdown();
		}
	}
	
	/**
	 * Nothing is dispatched while the reader is busy or muted is false, and codes -1 and -2 are
	 * ignored. Otherwise the key goes to the handler for the current screen, and exceptions are
	 * swallowed.
	 */
	private void handleKeyInput()
	{
		if(!gameData.reader.consumeAction())
			return;
		
		if(gameData.reader.busy)
			return;
		
		if(gameData.muted && !gameData.reader.busy)
		{
			try
			{
				int key;
				
				if((key = gameData.reader.gameAction) == -2 || key == -1)
				{
					return;
				}
				
				switch(gameData.index)
				{
				case 1: handleRaceKey( key ); break;
				case 2: handleConfirmKey( key ); break;
				case 7: handleShopKey( key ); break;
				case 8: handleCreditsKey( key ); break;
				case 9: handleOptionsKey( key ); break;
				case 10: handleHelpKey( key ); break;
				case 11: handleSettingsKey( key ); break;
				case 12: handleAboutKey( key ); break;
				case 13: handleStartKey( key ); break;
				case 14: handleMainMenuKey( key ); break;
				case 15: handleOptionKey( key ); break;
				case 16: handleSelectPlayerKey( key ); break;
				case 17: goToMainMenu(); break;
				case 18: handleTitleKey( key ); break; 
				case 19: handleTimerKey( key ); break;
				case 20: gameData.reader.mapKey( 7 ); break;
				case 21: handleSoundKey( key ); break;
				case 22: handleScoreKey( key ); break;
				case 23: handlePauseKey( key ); break;
				case 24: handleLevelSelectKey( key ); break;
				case 31: 
				// With no sound data this goes to screen 7 and skips screen 21.
				if(SoundPlayer.sndBuf.length != 0)
				{
					gameData.reader.mapKey( 21 );
				}
				else
				{
					gameData.reader.mapKey( 7 );
				}
				break;
				}
			}
			catch(final Exception e) {}
		}
	}

	/**
	 * Setting finished ends run()'s loop; the exit request then goes to GameMidlet.
	 */
	private void shutdown()
	{
		// Exits once: the call after run()'s loop follows the one that ended it.
		if(gameData.finished)
			return;
		
		gameData.finished = true;
		
		GameMidlet.exit();
	}

	/**
	 * Edits a name letter by letter: savedLevels holds one alphabet index per position, and
	 * bestScore is the position being edited. Keys 8/15 and 2/14 change the letter, 22 moves back
	 * a position or leaves for screen 7 from the first, and select moves forward.
	 */
	private void handleOptionKey( int key )
	{
		switch( key )
		{
		case 8:
		case 15:
			
			GameState.savedLevels[ gameData.bestScore ]++;
			
			// The letter at position bestScore cycles through alphabet and wraps at both ends.
			if(GameState.savedLevels[ gameData.bestScore ] > GameState.alphabet.length - 1)
			{
				// With an alphabet of n letters, index n-1 plus one becomes 0, and below 0 becomes
				// n-1.
				GameState.savedLevels[ gameData.bestScore ] = 0;
			}
			
			break;
			
		case 2:
		case 14:
			
			GameState.savedLevels[ gameData.bestScore ]--;
			
			if(GameState.savedLevels[ gameData.bestScore ] < 0)
			{
				GameState.savedLevels[ gameData.bestScore ] = GameState.alphabet.length - 1;
			}
			
			break;
			
		case 22:
			
			if(gameData.bestScore <= 0)
			{
				gameData.reader.mapKey(7);
			}
			else if(gameData.bestScore > 0)
			{
				gameData.bestScore--;
			}
			
			break;
			
		case 18:
		case 21:
		case 23:
			
			// On the last position the select key stores the entry instead of advancing.
			if(gameData.bestScore >= GameState.savedLevels.length - 1)
			{
				// shift lower entries down to make room for the new one
				for(int i = GameState.historySize - 1; i > GameState.cursorPos; i--)
				{
				    GameState.history[ i ] = GameState.history[ i - 1 ];
				    GameState.historyScores[ i ] = GameState.historyScores[ i - 1 ];
				}
				
				GameState.history[ GameState.cursorPos ] = GameState.lastError;
				GameState.historyScores[ GameState.cursorPos ] = gameData.roomCount;
				
				// Saved after the insert, so the stored table includes the new entry.
				gameData.saveProgress();
				
				gameData.reader.mapKey(7);
			}
			else if(gameData.bestScore < GameState.savedLevels.length - 1)
			{
				gameData.bestScore++;
			}
			
			break;
		}
	}

	/**
	 * Back returns to screen 7; other keys move the cursor with a jump of 9.
	 */
	private final void handleHelpKey(final int key)
	{
		switch(key)
		{
		default:
			
			handleNavigationKey(key, 9);
			
			break;
			
		case 22:
			
			gameData.reader.mapKey(7);
			
			break;
		}
	}

	/**
	 * Like handleHelpKey, but back goes to screen 19.
	 */
	private final void handleSettingsKey(final int key)
	{
		switch(key)
		{
		default:
			
			handleNavigationKey(key, 9);
			
			break;
			
		case 22:
			
			gameData.reader.mapKey(19);
			
			break;
		}
	}
	
	private final void handleScoreKey( final int key )
	{
		switch(key)
		{
		default:
			
			handleNavigationKey(key, 9);
			
			break;
			
		case 22:
			
			gameData.reader.mapKey(7);
			
			break;
		}
	}
	
	/**
	 * Back pushes screen 18 rather than mapping a screen.
	 */
	private final void handlePauseKey(final int key)
	{
		switch(key)
		{
		default:
			
			handleNavigationKey(key, 9);
			
			break;
			
		case 22:
			
			gameData.reader.pushScreen(18);
			
			break;
		}
	}
	
	/**
	 * Up and down wrap over menuLabels; with 3 labels, 0 minus one gives (0-1+3)%3 = 2. Select
	 * stores the row as stage and starts screen 1.
	 */
	private final void handleLevelSelectKey(final int key)
	{
		switch(key)
		{
		default:
		break;

		case 16:
		case 4:
		case 14:
		case 2:
			gameData.bestScore = (gameData.bestScore - 1 + GameState.menuLabels.length) % GameState.menuLabels.length;

			break;

		case 8:
		case 17:
		case 15:
		case 5:
			gameData.bestScore = (gameData.bestScore + 1) % GameState.menuLabels.length;

			break;

		case 22:
			gameData.reader.mapKey(7);

			break;

		case 23:
		case 21:
		case 18:
			gameData.stage = gameData.bestScore;
			
			gameData.reader.mapKey( 1 );
			
			break;
		}
	}

	private final void handleAboutKey(final int key)
	{
		switch( key )
		{
		default:
			handleNavigationKey(key, 9);

			break;

		case 22:
			gameData.reader.mapKey(7);
			break;
		}
	}

	/**
	 * Back returns to the screen held in count. Select sets mode to 20, the countdown screen 19
	 * uses, and goes to screen 11.
	 */
	private final void handleStartKey(final int key)
	{
		switch (key)
		{
		default:

			handleNavigationKey(key, 9);

			break;

		case 22:
			gameData.reader.mapKey(gameData.count);
			break;

		case 18:
		case 21:
		case 23:
			gameData.mode = 20;
			
			gameData.reader.mapKey(11);

			break;
		}
	}

	/**
	 * Back turns sound off (ready false, level 0) and select turns it on at level 3; both continue
	 * to screen 7.
	 */
	private final void handleSoundKey(final int key)
	{
		switch (key)
		{
		default:
			break;

		case 22:
			GameState.ready = false;
		
			gameData.level = 0;

			gameData.reader.mapKey(7);

			break;

		case 21:
		case 23:
		case 18:
			GameState.ready = true;
		
			gameData.level = 3;

			gameData.reader.mapKey(7);

			break;
		}
	}

	private final void handleMainMenuKey(final int key)
	{
		switch (key)
		{
		default:
			handleNavigationKey(key, 9);

			break;

		case 22:
			gameData.reader.pushScreen(18);

			break;

		case 18:
		case 21:
		case 23:
			gameData.reader.mapKey(19);

			break;
		}
	}

	/**
	 * Setting mode to 0 makes the next updateGame on screen 19 call checkRoundEnd and shut down.
	 */
	private final void handleTimerKey(final int key)
	{
		switch (key)
		{
		default:
			break;

		case 18:
		case 21:
		case 23:
		
			gameData.mode = 0;

			break;
		}
	}

	/**
	 * Navigation wraps over menuLabels. Select acts on rows 0 to 2 only: row 0, like back, calls
	 * initScreen, row 1 maps screen 23, and row 2 maps screen 7 and then calls tick.
	 */
	private final void handleTitleKey(final int key)
	{
		switch (key)
		{
		default:
			break;

		case 16:
		case 4:
		case 14:
		case 2:
		
			gameData.bestScore = (gameData.bestScore - 1 + GameState.menuLabels.length)
					% GameState.menuLabels.length;

			break;

		case 8:
		case 17:
		case 15:
		case 5:
		
			gameData.bestScore = (gameData.bestScore + 1) % GameState.menuLabels.length;

			break;

		case 22:
			
			gameData.reader.initScreen();
			
			break;

		case 18:
		case 21:
		case 23:
		
			switch (gameData.bestScore)
			{
			case 0:
				gameData.reader.initScreen();
				break;

			case 1:
				gameData.reader.mapKey(23);

				break;

			case 2:
				gameData.reader.mapKey(7);
				
				gameData.tick();
				
				break;
			}

			break;
		}
	}

	/**
	 * Only the select keys react, moving to screen 15.
	 */
	private final void handleConfirmKey(final int key)
	{
		switch (key)
		{
		default:
			break;
			
		case 18:
		case 21:
		case 23:
			gameData.reader.mapKey(15);
			break;
		}
	}

	private final void goToMainMenu()
	{
		gameData.reader.mapKey( 7 );
	}

	private final void handleCreditsKey(final int key)
	{
		switch (key)
		{
		default:

			handleNavigationKey(key, 9);

			break;

		case 22:

			gameData.reader.mapKey( 7 );

			break;
		}
	}

	/**
	 * Navigation wraps over labels. Select runs the action for the highlighted row through order,
	 * and back goes to screen 13.
	 */
	private final void handleShopKey(final int key)
	{
		switch (key)
		{
		default:
			break;

		case 2:
		case 4:
		case 14:
		case 16:
			gameData.bestScore = (gameData.bestScore - 1 + gameData.labels.length)
					% gameData.labels.length;

			break;

		case 5:
		case 8:
		case 17:
		case 15:
			gameData.bestScore = (gameData.bestScore + 1) % gameData.labels.length;

			break;

		case 18:
		case 21:
		case 23:
			// order maps the highlighted row to an action, so rows can be reordered without
			// changing these cases.
			switch (gameData.order[gameData.bestScore])
			{
			case 0:

				gameData.reader.mapKey( 16 );
				
				break;

			case 1:

				gameData.reader.mapKey( 8 );
				
				break;

			case 2:

				gameData.reader.mapKey( 20 );
				
				break;

			case 3:

				gameData.reader.mapKey( 9 );
				
				break;

			case 4:

				gameData.reader.mapKey( 10 );
				
				break;

			case 5:

				gameData.reader.mapKey( 12 );
				
				break;

			case 6:

				gameData.reader.mapKey( 13 );
				
				break;

			case 7:

				gameData.reader.mapKey( 22 );
				
				break;
			}

			break;

		case 22:

			gameData.reader.mapKey(13);
			
			break;
		}
	}

	/**
	 * All keys are ignored once the track is in phase 2, which updateLevel uses to leave for
	 * screen 17. Otherwise direction and select keys go to the track, and back pushes screen 18.
	 */
	private final void handleRaceKey(final int key)
	{
		if(gameData.track.phase != 2)
		{
			switch (key)
			{
			default:
				break;

			case 2:
			case 14:
				gameData.track.onKey(NoteTrack.LEFT);
				
				break;

			case 6:
			case 18:
			case 19:
			case 21:
			case 23:
				gameData.track.onKey(NoteTrack.C);
				
				break;

			case 5:
			case 17:
				gameData.track.onKey(NoteTrack.DOWN);
				
				break;

			case 8:
			case 15:
				gameData.track.onKey(NoteTrack.RIGHT);
				
				break;

			case 4:
			case 16:
				gameData.track.onKey(NoteTrack.UP);
				
				break;

			case 22:
				
				gameData.reader.pushScreen(18);
				
				break;
			}
		}
	}

	/**
	 * Navigation wraps over helpLines, and stageIndexes[0] is kept at bestScore plus cursor. Back
	 * lowers selectedIndex down to 1, then leaves for screen 7.
	 */
	private final void handleSelectPlayerKey(final int key)
	{
		switch (key)
		{
		default:
			break;

		case 2:
		case 4:
		case 14:
		case 16:
		
			gameData.bestScore = (gameData.bestScore - 1 + gameData.helpLines.length) % gameData.helpLines.length;
			
			gameData.stageIndexes[ 0 ] = gameData.bestScore + gameData.cursor;

			break;

		case 5:
		case 8:
		case 17:
		case 15:
		
			gameData.bestScore = (gameData.bestScore + 1) % gameData.helpLines.length;
			
			gameData.stageIndexes[ 0 ] = gameData.bestScore + gameData.cursor;

			break;

		case 23:
		case 21:
		case 18:
		
			int choice = 0;

			choice = gameData.bestScore + gameData.cursor;
			
			// Runs exactly once and fills stageIndexes[0] from the highlighted choice.
			for(int i = 0; i < 1; i++)
			{
				gameData.stageIndexes[ i ] = choice;
				
				choice++;
				
				if(choice > 0)
				{
					choice = 0;
				}
			}
			
			// Screen 24 is the level select that handleLevelSelectKey drives.
			gameData.reader.mapKey(24);
			
			break;
			
		case 22:
			
			if(gameData.selectedIndex > 1)
			{
				gameData.selectedIndex--;
			}
			else
			{
				gameData.reader.mapKey(7);
			}
			
			break;
		}
	}

	/**
	 * Cursor row 0 toggles sound and row 1 toggles exiting, both with keys 4/16 or 5/17. Keys 8/15
	 * move down to row 2 at most, and 2/14 move up. Select and back set the sound level and return
	 * to the screen in count.
	 */
	private final void handleOptionsKey(final int key)
	{
		switch( key )
		{
		default:
		break;

		case 4:
		case 16:
		
			switch( gameData.cursor )
			{
			default:
				break;

			case 0:

				if(GameState.ready)
				{
					GameState.ready = false;
				}
				else
				{
					GameState.ready = true;
				}

				if(GameState.ready)
				{
					gameData.level = 3;
				}
				else
				{
					gameData.level = 0;

					// Turning sound off also stops the sound, and so does the back key.
					SoundPlayer.stopCurrent();
				}

				break;
			
			case 1:
				
				if 
				(
						GameState.exiting
				) 
				{
					GameState.exiting = false;
				}
				
				else 
					GameState.exiting = true;
				
				
				break;
			}
			
			break;
			
			
		case 8:
		case 15:
		
			// Row 2 has no toggle case, so the toggle keys do nothing there.
			if(gameData.cursor < 2)
			{
				gameData.cursor++;
			}
			
			break;
			
		case 2:
		case 14:
		
			if(gameData.cursor > 0)
			{
				// With no sound data the cursor stops at row 1, so row 0 cannot be reached by
				// moving up.
				if(SoundPlayer.sndBuf.length == 0)
				{
					gameData.cursor = 1;
				}
				else
				{
					gameData.cursor--;
				}
			}
			
			break;
			
			
		case 5:
		case 17:
		
			switch( gameData.cursor )
			{
			default:
				break;

			case 0:

				if(GameState.ready)
				{
					GameState.ready = false;
				}
				else
				{
					GameState.ready = true;
				}

				if(GameState.ready)
				{
					gameData.level = 3;
				}
				else
				{
					gameData.level = 0;

					SoundPlayer.stopCurrent();
				}

				break;

			case 1:
				
				if 
				(
						GameState.exiting
				) 
				{
					GameState.exiting = false;
				}
				
				else 
					GameState.exiting = true;
				
				
				break;
			}
			
			break;
			
		case 21:
		case 6:
		case 23:
		
			// Select turns sound on if it was off and plays it at once, with the same arguments
			// run() uses.
			if(gameData.level == 0)
			{
				gameData.level = 3;
				
				gameData.soundPlayer.play(0, 0, gameData.level * 100 / 5);
			}
			
			gameData.reader.mapKey(gameData.count);
			
			break;

		case 22:
			
			// Back always leaves sound off, even if it was on before.
			gameData.level = 0;
			
			SoundPlayer.stopCurrent();
			
			gameData.reader.mapKey(gameData.count);
			
			break;
			
		}
	}

	/**
	 * The item range comes from names.length, with step as the jump size.
	 */
	private final void handleNavigationKey(final int key, final int step)
	{
		moveCursor(key, step, gameData.names.length);
	}

	/**
	 * itemCount is lastIndex - step + 1; with 12 names and step 9 that gives 4 rows. Keys 2/14 and
	 * 8/15 move one row and wrap, while 4/16 and 5/17 jump by step, clamped to 0 and itemCount-1.
	 * With one item or fewer the cursor stays.
	 */
	private final void moveCursor(final int key, final int step, final int lastIndex)
	{
		final int itemCount;

		if((itemCount = lastIndex - step + 1) > 1)
		{
			switch(key)
			{
			default:
				break;

			case 2:
			case 14:
			
				gameData.cursor = (gameData.cursor - 1 + itemCount) % itemCount;
				
				break;

			case 4:
			case 16:
			
				// For example, cursor 3 with step 9 gives max(0, -6) = 0.
				gameData.cursor = Math.max(0, gameData.cursor - step);
				
				break;

			case 5:
			case 17:
			
				gameData.cursor = Math.min(gameData.cursor + step, itemCount - 1);
				
				break;

			case 8:
			case 15:
			
				gameData.cursor = (gameData.cursor + 1) % itemCount;
			
				break;
			}
		}
	}
}
