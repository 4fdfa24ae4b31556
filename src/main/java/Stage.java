/**
 * One block of cs.dat: its lines, each split at '|'.
 */
public final class Stage
{
	public String[][] fields;

	public Stage(String[][] fields)
	{
		this.fields = fields;
	}
}
