/**
 * Runs a timed key-sequence round. setTiming supplies per-difficulty arrays, and startLevel picks
 * their entries and resets counters; the same index also selects the timing mode in update.
 * update, called once per frame, adds increment to elapsed while pressed and sets MISS once
 * elapsed reaches length. onKey moves a cursor over names, checks C presses against
 * patterns[row][step], and steps through press and release states with UP and DOWN inside the
 * lowBound–highBound window. A C press inside the hold window counts a hit, and every repeat hits
 * resets column to INIT.
 */
public final class NoteTrack
{
	public static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, C = 4;
	public static final int LONG_PRESS = 0,
	                        COUNT = 1,
	                        TIME = 2;
	public static final int INIT = 0,
	                        PLAY = 1,
	                        FIRST_PRESS = 2,
	                        FIRST_RELEASE = 3,
	                        SECOND_PRESS = 4,
	                        SECOND_RELEASE = 5,
	                        THIRD_PRESS = 6,
	                        MISS = -1;

	public int tickInterval;
	public int timeLimit;
	public int targetCount;
	public int increment;
	public int column, level, phase, cursor, row, step;
	public int elapsed;
	public int highBound;
	public int hits, misses;
	public int length;
	public int repeat;
	public int   lowBound;
	public int   holdHighBound,
	             holdLowBound;
	public int   ticks;

	public boolean holding;
	public boolean pressed;
	public int lengths[], lowBounds[], highBounds[];
	public int holdLowBounds[], holdHighBounds[];
	public String names[];
	public String titles[];
	public int patterns[][];

	public NoteTrack(int initTimer)
	{
		this.tickInterval = initTimer;
	}

	public final void startLevel(int difficulty, 
	                  int levelLength)
	{
		level = difficulty;
		repeat = levelLength;

		length = lengths[level];
		lowBound = lowBounds[level];
		highBound = highBounds[level];
		holdLowBound = holdLowBounds[level];
		holdHighBound = holdHighBounds[level];

		// 游戏信息们
		hits = 0;
		misses = 0;

		ticks = 0;
		elapsed = 0;
		cursor = 0;
		row = 0;
		step = 0;
		column = PLAY;
		pressed = false;
		holding = false;
		phase = 0;
	}

	private void clearTime()
	{
		elapsed = 0;
		cursor = 0;
		row = 0;
		step = 0;
		column = PLAY;
		pressed = false;
		holding = false;
	}

	public final void setTiming(int lengths[], int lowBounds[], int highBounds[], int holdLowBounds[], 
	                    int holdHighBounds[], int timeIncrement)
	{
		this.lengths = lengths;
		this.lowBounds = lowBounds;
		this.highBounds = highBounds;
		this.holdLowBounds = holdLowBounds;
		this.holdHighBounds = holdHighBounds;
		increment = timeIncrement;
	}

	//每帧更新
	public final void update()
	{
		ticks++;

		if (column == INIT)
		{
			return;
		}

		//按模式计时
		switch (level)
		{
		case COUNT:
			if (hits < targetCount)
			{
				if (pressed)
				{
					elapsed += increment;
					
					if (elapsed >= length)
					{
						column = MISS;
					}
				}
			}
			else
			{
				phase = 2;
			}
			break;
		case TIME:
			if (ticks * tickInterval < timeLimit)
			{
				if (pressed)
				{
					elapsed += increment;
					if (elapsed >= length)
					{
						column = MISS;
					}
				}
			}
			else
			{
				phase = 2;
			}
			break;
		case LONG_PRESS:
			if (pressed)
			{
				elapsed += increment;
				if (elapsed >= length)
				{
					column = MISS;
				}
			}
			break;
		}
	}

	//点击按键
	public final void onKey(int key)
	{
		if (column == MISS)
		{
			clearTime();
			column = PLAY;
			return;
		}

		switch (key)
		{
		case LEFT:
			if (column == PLAY || column == THIRD_PRESS)
			{
				cursor--;
				if (cursor < 0)
				{
					cursor = names.length - 1;
				}
			}
			break;

		case RIGHT:
			if (column == PLAY || column == THIRD_PRESS)
			{
				cursor = (cursor + 1) % names.length;
			}
			break;

		case UP:
			if (column == FIRST_PRESS)
			{
				if (elapsed > lowBound && elapsed < highBound)
				{
					elapsed = 0;
					column = FIRST_RELEASE;
					holding = true;
				}
				else
				{
					//判断完毕
					misses++;

					column = MISS;
				}
			}
			else if (column == SECOND_PRESS)
			{
				if (elapsed > lowBound && elapsed < highBound)
				{
					elapsed = 0;
					column = SECOND_RELEASE;
					holding = true;
				}
				else
				{
					misses++;

					column = MISS;
				}
			}
			break;

		case DOWN:
			if (column == FIRST_RELEASE)
			{
				if (elapsed > lowBound && elapsed < highBound)
				{
					elapsed = 0;
					column = SECOND_PRESS;
					holding = false;
				}
				else
				{
					misses++;

					column = MISS;
				}
			}
			else if (column == SECOND_RELEASE)
			{
				if (elapsed > lowBound && elapsed < highBound)
				{
					elapsed = 0;
					column = THIRD_PRESS;
					holding = false;
					pressed = false;
				}
				else
				{
					misses++;

					column = MISS;
				}
			}
			break;

		case C:
			switch (column)
			{
			case PLAY:
				if (patterns[row][step] == cursor)
				{
					// 第4个选项开始计时
					if (cursor == 3)
					{
						elapsed = 0;
						column = FIRST_PRESS;
						holding = false;
						pressed = true;
					}

					step++;

				}
				else
				{
					misses++;

					column = MISS;
				}
				break;

			case THIRD_PRESS:
					if (pressed)
					{
						if (elapsed > holdLowBound && elapsed < holdHighBound)
						{
							elapsed = 0;
							column = PLAY;
							holding = false;
							pressed = false;

							hits++;

							clearTime();

							if (hits % repeat == 0)
							{
								column = INIT;
							}
						}
						else
						{
							misses++;

							column = MISS;
						}
					}
					// 第5个选项开始最后计时
					else if (cursor == 4)
					{
						pressed = true;
					}
					else
					{
						misses++;

						column = MISS;
					}
				break;
			}
			break;
		}
	}

	// 关键字
	public final int indexOfName(String sp)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equals(sp))
			{
				return i;
			}
		}
		return 0;
	}
}
