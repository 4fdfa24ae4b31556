/**
 * One block of cs.dat. loadAll only constructs it.
 */
public final class Stage
{
}
