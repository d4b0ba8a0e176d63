package unnamed;

/**
 * This carries no data: Frame adds one for event kind 7 without reading the stream.
 */
public final class ResetAction
{
}
