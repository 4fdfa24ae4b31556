/*
 * Holds the game's shared state, settings and saved progress in one object, which the constructor
 * publishes through the static instance field. loadAll fills it from packed resources: stage
 * blocks, then settings sections that configure the NoteTrack and unit tables, then text lines for
 * labels. It ends by loading or creating the saved record set. tick adds the track's hits and
 * misses to running totals and rewrites the stored stats. The constructor must run before loadAll,
 * and loadAll must run before tick, because tick reads track.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class GameState // 游戏状态管理类
{
	public int hp        = 161,
	           mp        = 35,
	           combo     = 7,
	           mode      = 0,
	           seed      = 17663,
	           gap       = 10,
	           baseY     = 179,
	           baseX     = 96,
	           startY    = baseY,
	           tickCount = 0;

	public boolean gameOver  = false,
	               victory   = false,
	               tutorialSeen    = false,
	               soundOn   = false;

	//音乐游戏统计
	public int killCount = 0, hitCount = 0, missCount = 0;
	public int totalHits, totalMisses, bonusHits;
	public int roundsPlayed = 0, roundsWon = 0, roundsLost = 0, retries = 0;

	public static final int[] indexes = new int[]{
		0, 1, 2, 3, 4};

	public static final int[] textIndexes = new int[]{
		108, 109, 110};

	/**
	 * With five entries in indexes, menuTop is 104 - 18 * 5 = 14 and menuGap is 13.
	 */
	public static final int menuTop = 104 - 18 * indexes.length;
	public static final int menuGap = menuTop - 1;

	public static final int[] spriteX = new int[]{
		53, 88, 123};
	public static final int[] spriteY = new int[]{
		164, 164, 164};
	public static final int[] spriteW = new int[]{
		48, 78, 93};
	public static final int[] spriteH = new int[]{
		114, 98, 108};
	public static final int[] spriteOffset = new int[]{
		-104, -100, -102};

	public static final int[] spriteAlpha = new int[]{
		150, 150, 154};

	public static String lastError = null;
	public GameMidlet midlet;
	public Stage[]    stages;
	public String[]   texts, names = new String[0];

	//用户相关信息
	public NickHolder nickHolder = new NickHolder();

	public List    locationList = new List("location", 1);
	/**
	 * The text box accepts at most 8 characters, while fitsNickName counts wide characters as two.
	 */
	public TextBox nickBox = new TextBox("Nick Name", "", 8, TextField.ANY);
	public Command okCommand = new Command("OK", Command.OK, 1);
	public GameCanvas reader;

	public int[] stageIndexes;
	public static int[] savedLevels = new int[3];
	public int stage, level, unlockedStage, turnCount, timer, wave, roomCount;
	public int lives, score, roomSize;
	public boolean paused, started, finished;
	public int index, previous, count, selectedIndex, bestScore, cursor, total, tempX, tempY,
	           phaseC, phaseD, phaseE, phaseF;
	public boolean muted, locked, busy, ended, saved;
	public static boolean ready, exiting;
	public SoundPlayer soundPlayer;

	// menu
	public static int cursorPos      = 0, historySize = 10, 
	                  historyCount = 0;
	/**
	 * Both history arrays are sized from historySize when the class loads, so changing historySize
	 * later does not resize them.
	 */
	public static String[] history  = new String[historySize];
	public static String[] menuLabels;
	public String[] labels,
	                stageNames,
	                helpLines,
	                optionLabels;

	public static int[] historyScores = new int[historySize];
	public int[] unitIds,
	             unitCosts,
	             unitPowers,
	             unitRanges,
	             unitSpeeds;

	public String[][] styledTexts;
	public int[] order;

	//显示常量
	public static final char[] alphabet = new char[]{
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
		'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	public static final Font font = BaseCanvas.smallFont;
	public NoteTrack track;

	// 静态
	public static GameState instance;
	public static boolean canAnimate = true;
	public static boolean debugMode = false;


	public GameState()
	{
		// Static helpers such as restoreStats, and parts of loadAll, write through instance, so
		// constructing a second GameState redirects them to the newer object.
		instance = this;
	}

	public final void tick() // 累计本局成绩并保存
	{	
		// track must be non-null here; it is created at the start of loadAll.
		totalHits += track.hits;
		totalMisses += track.misses;
		// Hits made in stage 2 are counted twice, once in totalHits and once in bonusHits.
		if (stage == 2)
		{
			bonusHits += track.hits;
		}

		// Each tick rewrites the stored stats record with the new totals.
		saveProgress();
	}

	public final void loadAll() // 读取数据
	{
		// Any exception ends loading at that step without a report, leaving every later field
		// unset.
		try
		{
			//节奏轨道
			instance.track = new NoteTrack(100);

			//加载音效数据
			SoundPlayer.loadSoundData("/sound.dat");

			stageIndexes = new int[1];

			// Stage blocks are separated by "<br>\n", and each line of a block is split on "|"
			// into the field rows passed to Stage.
			String[] blocks = StringUtil.split(StringUtil.decode(BaseCanvas.readResource("/cs.dat")), "<br>\n");
			stages = new Stage[blocks.length];
			for (int i = 0; i < stages.length; i++)
			{
				String[] lines = StringUtil.split(blocks[i], "\n");
				String[][] fields = new String[lines.length][];

				for (int j = 0; j < lines.length; j++)
				{
					fields[j] = StringUtil.split(lines[j], "|");
				}
				stages[i] = new Stage(fields);
			}


			// Settings sections are separated by blank lines; the first line of section 0 holds
			// the target count and the time limit.
			String sections[] = StringUtil.split(StringUtil.decode(BaseCanvas.readResource("/setting.dat")), "\n\n"),
			       fields[] = null,
			       lines[] = StringUtil.split(sections[0], "\n");

			fields = StringUtil.split(lines[0], "|");
			track.targetCount = Integer.parseInt(fields[0]);
			track.timeLimit = Integer.parseInt(fields[1]);

			lines = StringUtil.split(sections[1], "\n");
			// The last line of section 1 is skipped, so 4 lines give 3 unit entries.
			unitIds = new int[lines.length - 1];
			unitCosts = new int[lines.length - 1];
			unitPowers = new int[lines.length - 1];
			unitRanges = new int[lines.length - 1];
			unitSpeeds = new int[lines.length - 1];
			for (int i = 0; i < lines.length - 1; i++)
			{
				fields = StringUtil.split(lines[i], "|");
				unitIds[i] = Integer.parseInt(fields[0]);
				unitCosts[i] = Integer.parseInt(fields[1]);
				unitPowers[i] = Integer.parseInt(fields[2]);
				unitRanges[i] = Integer.parseInt(fields[3]);
				unitSpeeds[i] = Integer.parseInt(fields[4]);
			}

			// Names must be set before section 3 is parsed, because indexOfName searches them.
			track.names = StringUtil.split(sections[2], "\n");

			lines = StringUtil.split(sections[3], "\n");
			track.titles = new String[lines.length];
			track.patterns = new int[lines.length][];
			for (int i = 0; i < lines.length; i++)
			{
				// Each pattern line has the form "title|name,name,…"; each name becomes its index
				// in names, and an unknown name becomes 0.
				fields = StringUtil.split(lines[i], "|");
				track.titles[i] = fields[0];
				fields = StringUtil.split(fields[1], ",");
				track.patterns[i] = new int[fields.length];
				for (int j = 0; j < fields.length; j++)
				{
					track.patterns[i][j] = track.indexOfName(fields[j]);
				}
			}

			//初始化内容
			texts = StringUtil.split(StringUtil.decode(BaseCanvas.readResource("/text.dat")), "\n");

			// order selects text lines in this sequence, so labels[1] is texts[4] and labels[4] is
			// texts[7].
			order = new int[]{0, 4, 2, 1, 7, 3, 5, 6};
			labels = new String[order.length];
			for (int i = 0; i < order.length; i++)
			{
				labels[i] = texts[order[i]];
			}

			//菜单选项初始化
			menuLabels = new String[3];
			menuLabels[0] = instance.texts[27];
			menuLabels[1] = instance.texts[7];
			menuLabels[2] = instance.texts[28];

			//帮助信息
			helpLines = new String[2];
			helpLines[0] = instance.texts[119];
			helpLines[1] = instance.texts[120];

			//选择界面
			optionLabels = new String[3];
			optionLabels[0] = instance.texts[114];
			optionLabels[1] = instance.texts[115];
			optionLabels[2] = instance.texts[116];

			styledTexts = new String[textIndexes.length][];
			for (int i = 0; i < styledTexts.length; i++)
			{
				// Each styled text is wrapped to lines at most 141 pixels wide in the small font.
				styledTexts[i] = StringUtil.wrap(font, instance.texts[textIndexes[i]], 141);
			}

			//声音播放器
			soundPlayer = new SoundPlayer();

			// 默认昵称，读取进度
			instance.nickHolder.nickname = this.texts[104];

			// The default nickname is set first, so a new record stores it and an existing record
			// replaces it.
			loadProgress();
		}
		catch (Exception e)
		{
		}
	}

	private void loadProgress()
	{

		String st[];
		// Records 1 to 3 hold the level, the stats and the nickname. A parse failure deletes the
		// store and falls through, so a fresh store is created with level 5.
		if (StringUtil.recordExists("1002"))
		{
			try
			{
				// 读取保存的数据
				st = StringUtil.readRecords("1002", new int[] {1, 2, 3});

				restoreLevel(st[0]);
				restoreStats(st[1]);

				if (st[2] != null)
				{
					instance.nickHolder.nickname = st[2];
				}
				// Returning here skips creating a new store.
				return;
			}
			catch (Exception e)
			{
				StringUtil.deleteRecords("1002");
			}
		}

		level = 5;

		StringUtil.createRecords("1002");

		st = new String[3];
		st[0] = buildLevelRecord();
		st[1] = buildStatsRecord();
		st[2] = instance.nickHolder.nickname;

		StringUtil.addRecords("1002", st);

	}

	public final void saveProgress()
	{
		try
		{
			// Only record 2, the stats, is rewritten; the level and nickname keep their stored
			// values.
			StringUtil.setRecords("1002", new String[] {buildStatsRecord()}, new int[] {2});
		}
		catch (Exception e)
		{
		}
	}

	private void restoreLevel(String record)
	{
		// Only the first field is read; the trailing 0 written by buildLevelRecord is ignored.
		level = Integer.parseInt(StringUtil.split(record, "|")[0]);
	}

	private static void restoreStats(String record)
		throws Exception
	{
		String fields[] = StringUtil.split(record, "|");
		instance.totalHits = Integer.parseInt(fields[0]);
		instance.totalMisses = Integer.parseInt(fields[1]);
		instance.bonusHits = Integer.parseInt(fields[2]);
	}

	private String buildLevelRecord()
	{
		// For level 5 this gives "5|0".
		return level + "|" + 0;
	}

	private String buildStatsRecord()
	{
		// Totals of 12 hits, 3 misses and 4 bonus hits give "12|3|4|0", which restoreStats reads
		// back by position.
		String s = "";
		s += Integer.toString(totalHits) + "|";
		s += Integer.toString(totalMisses) + "|";
		s += Integer.toString(bonusHits) + "|";
		s += 0;
		return s;
	}

	public static void pause(int time)
	{
		try
		{
			// An interruption simply ends the pause early.
			Thread.sleep(time);
		}
		catch (Exception e)
		{
		}
	}

	public static boolean fitsNickName(String string)
	{
		int i = 0;
		char chars[] = string.toCharArray();
		for (int j = 0; j < chars.length; j++)
		{
			// Characters above 255 count as two units, so "AB" followed by three such characters
			// totals 8 and still fits.
			i += chars[j] > 255 ? 2 : 1;
		}

		if (i <= 8)
		{
			return true;
		}
		return false;
	}
}
