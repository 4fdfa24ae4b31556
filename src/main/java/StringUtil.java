/*
 * Text and record-store helpers: split and wrap turn data-file text into pieces and screen lines,
 * and the record calls keep one UTF-8 string per record. Records are read and written by id, so a
 * store must first be filled with addRecords, which numbers a new store's records from 1, before
 * readRecords or setRecords can reach those ids. The record calls that return nothing swallow
 * every exception, while readRecords and setRecords pass failures to the caller and close the
 * store in a finally block.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Text helpers for the data files, and the record store calls, one string a record.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * Empty pieces are kept, so "a||b" gives three pieces.
	 */
	public static String[] split(String s, String separator)
	{
		// "a||b|" is cut at 1, 2 and 4, which gives "a", "", "b", then "" from the tail, so four
		// pieces. A string with no separator comes back whole as one piece, and an empty string
		// gives one empty piece.
		Vector pieces = new Vector();
		int start = 0, end;
		while ((end = s.indexOf(separator, start)) >= 0)
		{
			pieces.addElement(s.substring(start, end));
			start = end + separator.length();
		}
		pieces.addElement(s.substring(start));

		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	public static String decode(byte[] data)
		throws Exception
	{
		return new String(data, "UTF-8");
	}

	/**
	 * Lines no wider than width. A line breaks at its last space where it has one.
	 */
	public static String[] wrap(Font font, String text, int width)
	{
		Vector lines = new Vector();
		int start = 0, space = -1, w = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == ' ')
			{
				space = i;
			}
			w += BaseCanvas.charWidth(c, font);
			// The check i > start makes each line keep at least one character, so a single glyph
			// wider than width still moves the loop on.
			if (w > width && i > start)
			{
				// The line ends at the last space since start when there is one; otherwise it ends
				// before the character that overflowed, which then begins the next line.
				int end = space > start ? space : i;
				lines.addElement(text.substring(start, end));
				// When the break is at a space, that space is dropped by starting one past it.
				start = space > start ? end + 1 : end;
				// The loop's i++ brings i back to start, so the new line's width is measured again
				// from its first character.
				i = start - 1;
				space = -1;
				w = 0;
			}
		}
		// The text left after the last break becomes the final line, and an empty text gives no
		// lines at all.
		if (start < text.length())
		{
			lines.addElement(text.substring(start));
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static boolean recordExists(String name)
	{
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores returns null when the MIDlet has no stores, so the null check makes
		// that case false.
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(name))
			{
				return true;
			}
		}
		return false;
	}

	public static void createRecords(String name)
	{
		try
		{
			// Opening with create set to true makes the store when it is absent, and closing at
			// once leaves it empty.
			RecordStore.openRecordStore(name, true).closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Appends one record a string, so a new store numbers them from 1.
	 */
	public static void addRecords(String name, String[] values)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < values.length; i++)
			{
				byte[] data = values[i].getBytes("UTF-8");
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	public static String[] readRecords(String name, int[] ids)
		throws Exception
	{
		// With create set to false, a missing store throws here, before the try, so there is
		// nothing to close.
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try
		{
			String[] values = new String[ids.length];
			for (int i = 0; i < ids.length; i++)
			{
				byte[] data = rs.getRecord(ids[i]);
				// A record holding no data comes back as null in its slot, not as an empty string.
				values[i] = data == null ? null : decode(data);
			}
			return values;
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	public static void setRecords(String name, String[] values, int[] ids)
		throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try
		{
			// values[i] is written to record ids[i], so values needs at least as many entries as
			// ids, and each id must already exist.
			for (int i = 0; i < ids.length; i++)
			{
				byte[] data = values[i].getBytes("UTF-8");
				rs.setRecord(ids[i], data, 0, data.length);
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	public static void deleteRecords(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}
}
