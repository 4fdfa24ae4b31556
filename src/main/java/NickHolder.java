/**
 * Holds one mutable nickname string, initially empty.
 */
public final class NickHolder
{
	public String nickname = "";
}
