/*
 * An empty marker that Frame adds for event code 10 without reading any bytes.
 */
package unnamed;

public final class FlagAction
{
}
