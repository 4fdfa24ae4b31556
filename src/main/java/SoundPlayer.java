/*
 * Plays MIDI segments cut from one static sound buffer, caching players in three parallel Vectors
 * that share index positions. loadSoundData must run first to fill the segment table and the
 * buffer. play stops the current sound, reuses the cached player for the same id or creates a new
 * one, moves it to the end of the queues and starts it. The constructor starts a thread that,
 * every second, closes the oldest cached player while more than three are held.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends Thread // 声音播放管理
{
	private Thread t;
	/**
	 * At each index, queue 0 holds the id string, queue 1 the Player and queue 2 its input stream.
	 */
	public              Vector queues[] = new Vector[3]; // 播放队列

	
	public static byte[] sndBuf;                              // 音效数据缓冲
	/**
	 * sndSegPos[i][0] is the type of segment i and sndSegPos[i][1] is its start offset; the final
	 * row holds only the end offset.
	 */
	public static int[][] sndSegPos;                          // 各音效的类型和偏移

	public static Object current = null; // 当前声音播放器
	public static int currentType = -1;         // 当前声音类型

	public SoundPlayer()
	{
		for (int i = 0; i < queues.length; i++)
		{
			queues[i] = new Vector();
		}

		t = new Thread(this);
		t.start();
	}

	private void releaseFinished()
	{
		Player p = null;
		ByteArrayInputStream s = null;

		// 释放掉播放完的播放器对象和流对象
		synchronized (queues)
		{
			// At least three entries stay cached; the oldest is removed once four or more are
			// held.
			if (queues[0].size() > 3 && queues[1].size() > 3)
			{
				p = (Player) queues[1].firstElement();
				s = (ByteArrayInputStream) queues[2].firstElement();

				// 队列头出列
				queues[1].removeElementAt(0);
				queues[0].removeElementAt(0);
				queues[2].removeElementAt(0);
			}
		}

		// The player and stream are closed outside the lock so that play is not held up.
		if (p != null)
		{
			p.deallocate();
			p.close();
		}
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void enqueue(Object player, String id, ByteArrayInputStream is)
	{
		queues[1].addElement(player);
		queues[0].addElement(id);
		queues[2].addElement(is);
	}

	//循环释放播放完的播放器
	public final void run()
	{
		// The loop runs only while BaseCanvas.isLoaded returns false.
		while (!BaseCanvas.isLoaded()) // 未退出
		{
			try
			{
				releaseFinished();
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
			}
		}
	}

	//播放
	public final void play(int soundId, int loopCount, int volume)
	{

		// Returns before stopCurrent, so a volume of zero or less leaves the current sound
		// playing. Loop counts outside 1..200 become 200.
		if (volume <= 0)
		{
			return;
		}
		if (volume > 100)
		{
			volume = 100;
		}
		if (loopCount <= 0 || loopCount > 200)
		{
			loopCount = 200;
		}
		Object player = null;
		ByteArrayInputStream data = null;
		try
		{
			stopCurrent(); // 先停止之前播放的声音，因为同时只有一个声音在播放
			String id = Integer.toString(soundId);

			// An out-of-range soundId throws here; the exception is caught at the end, so nothing
			// plays.
			currentType = sndSegPos[soundId][0];
			// 查找播放器缓冲队列和流队列，看此id的声音之前是否有用过
			synchronized (queues)
			{
				for (int i = 0; i < queues[0].size(); i++)
				{
					Object element = queues[0].elementAt(i);
					// player then holds the matching id string, which serves both as a found flag
					// and as the key for indexOf.
					if (element.equals(id))
					{
						player = element;
						break;
					}
				}
			}

			currentType = sndSegPos[soundId][0];
			if (player == null)
			{
				switch (currentType)
				{
				case 2: // midi

					int size, dataOffs;
					Player p;

					// The size is the next segment's start minus this one's; offsets 0 and 1200
					// make segment 0 1200 bytes long.
					size = sndSegPos[soundId + 1][1] - (dataOffs = sndSegPos[soundId][1]);
					p = Manager.createPlayer((data = new ByteArrayInputStream(sndBuf, dataOffs, size)), "audio/midi");
					p.realize();
					p.prefetch();
					current = p;
					break;
					
				default:
					throw new Exception("Unsupport Type"); // 无声音类型
				}
			}

			synchronized (queues)
			{
				if (player != null) // 缓冲中有此声音了
				{
					int index = queues[0].indexOf(player); // 在队列中的位置

					// 取出播放器队列和流队列中的相应的播放器和流
					switch (currentType)
					{
					case 2: // midi

						// The cached entry is removed and then added again at the end by enqueue,
						// so recently used sounds are released last.
						current = queues[1].elementAt(index);
						data = (ByteArrayInputStream) queues[2].elementAt(index);
						queues[0].removeElementAt(index);
						queues[1].removeElementAt(index);
						queues[2].removeElementAt(index);

						break;
						
					default:
						throw new Exception("Unsupport Type");
					}
				}
				enqueue(current, id, data); // 放入队列

			}

			switch (currentType)
			{
			case 2: // midi

				Player p = (Player) current;
				try
				{
					// Rewinds the player to the start before replaying; a failure is ignored and
					// playback continues from wherever it is.
					p.setMediaTime(0);
				}
				catch (Exception e)
				{
				}
				p.setLoopCount(loopCount);
				VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
				vc.setLevel(volume);
				p.start();
				break;	
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void stopCurrent()
	{
		try
		{
			switch (currentType)
			{
			case 2:
				((Player) current).stop();
				currentType = -1;

				break;
			}
		}
		catch (Exception e)
		{
		}


		// The current sound is cleared even if stop throws.
		current = null;
		currentType = -1;
	}

	//加载音效数据
	public static void loadSoundData(String fileName)
	{

		try
		{
			InputStream is = new Object().getClass().getResourceAsStream(fileName);
			int segCnt, i;

			// The header holds a segment count followed by a type and a length for each segment,
			// all 24-bit. A count of 2 with (2,1200) and (2,800) gives offsets 0, 1200 and 2000,
			// and a 2000-byte buffer.
			sndSegPos = new int[(segCnt = BaseCanvas.readUInt24(is)) + 1][2];
			sndSegPos[0][1] = 0;
			for (i = 1; i <= segCnt; i++)
			{
				sndSegPos[i - 1][0] = BaseCanvas.readUInt24(is);
				sndSegPos[i][1] = sndSegPos[i - 1][1] + BaseCanvas.readUInt24(is);
			}

			sndBuf = new byte[sndSegPos[segCnt][1]];
			i = 0;

			// 读取各音效数据
			while (i != sndBuf.length)
			{
				int j;
				// The read is repeated because each call may return fewer bytes than requested;
				// end of stream throws and ends loading.
				if ((j = is.read(sndBuf, i, sndBuf.length - i)) < 0)
				{
					throw new IOException();
				}

				i += j;
			}
			is.close();
		}
		catch (Exception e)
		{
		}
	}


}
